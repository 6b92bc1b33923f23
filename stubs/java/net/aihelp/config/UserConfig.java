/* Stand-in for the AIHelp SDK's user info (see AIHelpSupport). */
package net.aihelp.config;

public class UserConfig {
    private final String serverId, userTags, customData;

    private UserConfig(Builder b) {
        serverId = b.serverId;
        userTags = b.userTags;
        customData = b.customData;
    }

    public String getServerId() { return serverId; }
    public String getUserTags() { return userTags; }
    public String getCustomData() { return customData; }

    public static class Builder {
        private String serverId, userTags, customData;

        public Builder setServerId(String serverId) { this.serverId = serverId; return this; }
        public Builder setUserTags(String userTags) { this.userTags = userTags; return this; }
        public Builder setCustomData(String customData) { this.customData = customData; return this; }
        public UserConfig build() { return new UserConfig(this); }
    }
}
