// Stand-in for Fabric's entry point (the Fabric SDK is not served by any registry): with() keeps the
// kits it is handed so that Crashlytics.getInstance() finds the one the app started.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    private static final List<Kit> kits = new ArrayList<>();

    public static void with(Context context, Kit... started) {
        for (Kit kit : started) {
            kits.add(kit);
        }
    }

    /**
     * Before any with() this stub gives null, where Fabric throws because it is not initialized.
     */
    public static <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
