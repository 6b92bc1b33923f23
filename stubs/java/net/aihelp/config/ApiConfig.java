/* Stand-in for the AIHelp SDK's screen choice (see AIHelpSupport). */
package net.aihelp.config;

public class ApiConfig {
    private final String entranceId;

    private ApiConfig(String entranceId) {
        this.entranceId = entranceId;
    }

    public String getEntranceId() { return entranceId; }

    public static class Builder {
        private String entranceId;

        public Builder setEntranceId(String entranceId) { this.entranceId = entranceId; return this; }
        public ApiConfig build() { return new ApiConfig(entranceId); }
    }
}
