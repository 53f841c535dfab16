// Stand-in for the Pgyer SDK (app update service): no release server is reached; the published release is the
// system property "mall.release" ("versionCode|releaseNote|downloadURL"). Unset, every check answers "no update".
package com.pgyersdk.update;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class PgyUpdateManager {

    public static void register(Activity activity, UpdateManagerListener listener) {
        String release = System.getProperty("mall.release", "");
        if (release.isEmpty()) {
            listener.onNoUpdateAvailable();
            return;
        }
        String[] parts = release.split("\\|", 3);
        try {
            listener.onUpdateAvailable(new JSONObject().put("versionCode", parts[0]).put("releaseNote", parts[1])
                    .put("downloadURL", parts[2]).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void unregister() {
    }
}
