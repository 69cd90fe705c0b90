/*
 * Base for a module that plugs into a ModularActivity. The constructor registers it with the
 * activity, and each handle method is called from the activity's matching lifecycle or menu
 * callback. Boolean handlers return true to end the event; the defaults do nothing or return
 * false.
 */
package com.zenrirex.app.modular;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

@SuppressWarnings("unused")
public abstract class ActivityModule extends LifecycleActivityModule {

    /**
     * Creating a module is enough to attach it, and modules are called in the order they were
     * created.
     */
    public ActivityModule(ModularActivity activity) {
        super(activity);
        activity.registerModule(this);
    }

    public boolean handleNavigateUp() {
        return false;
    }

    public boolean handleBackPressed() {
        return false;
    }

    public void handleCreateOptionsMenu(Menu menu) {
    }

    public void handlePostCreate(Bundle savedInstanceState) {
    }

    public boolean handleOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void handlePrepareOptionsMenu(Menu menu) {
    }

    public void handleSaveState(Bundle state) {
    }

    public void handleConfigurationChanged(Configuration newConfig) {
    }

    public void handleNewIntent(Intent intent) {
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
