/* Stand-in for the Facebook SDK's user profile; setting it tells each ProfileTracker. */
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;

public final class Profile {
    static Profile current;
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() { return current; }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        // Tells every tracker even when the profile is unchanged; the SDK notifies only on a
        // change.
        for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.TRACKERS)) tracker.onCurrentProfileChanged(old, profile);
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public Uri getLinkUri() { return Uri.parse("https://www.facebook.com/" + id); }
}
