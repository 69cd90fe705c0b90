// Stand-in for Crashlytics Answers (not served by any registry): custom events go to
// android.util.Log under the tag "Answers".
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers instance = new Answers();

    /**
     * Always an instance in this stub, even without Fabric.with; in Fabric, Answers is a kit found
     * only once started.
     */
    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
