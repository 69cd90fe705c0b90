/*
 * Forwards activity callbacks to the ActivityModule objects added through registerModule, in
 * registration order. For back, up and options items, modules are asked first and the first one
 * returning true ends the event. Back and up then try the activity's own abstract handler before
 * the framework default. Other callbacks reach every module: before the superclass for new
 * intents, results, state saving, permissions and menus, and after it for post-create and
 * configuration changes.
 */
package com.zenrirex.app.modular;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zenrirex.util.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ModularActivity extends AppCompatActivity {
    /**
     * Set on the first registration and never reset; the callbacks check it before iterating
     * modules.
     */
    private boolean modulesRegistered;
    /**
     * CopyOnWriteArrayList lets a loop keep iterating its snapshot even if a module registers
     * during a callback.
     */
    private CopyOnWriteArrayList<ActivityModule> modules;

    void registerModule(ActivityModule module) {
        if (modules == null) {
            modules = new CopyOnWriteArrayList<>();
        }

        modulesRegistered = true;

        modules.add(module);
    }

    @Override protected void onNewIntent(Intent intent) {
        if (isModulesRegistered()) {
            for (ActivityModule module : modules) {
                module.handleNewIntent(intent);
            }
        }

        super.onNewIntent(intent);
    }

    /**
     * Final, so subclasses customise back through handleBackPress.
     */
    @Override public final void onBackPressed() {
        // MODULE BACKPRESS
        if (isModulesRegistered()) {
            for (ActivityModule module : modules) {
                if (module.handleBackPressed()) {
                    return;
                }
            }
        }

        // ACTIVITY BACKPRESS
        if (handleBackPress()) {
            return;
        }

        // NORMAL BACKPRESS
        try {
            // An exception from the framework's default back handling is logged instead of thrown.
            super.onBackPressed();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    protected abstract boolean handleBackPress();

    @Override public boolean onSupportNavigateUp() {
        // MODULES
        if (isModulesRegistered()) {
            for (ActivityModule module : modules) {
                if (module.handleNavigateUp()) {
                    return true;
                }
            }
        }

        // ACTIVITY
        if (handleNavigateUp()) {
            return true;
        }

        // Reached only when no module and not the activity handled up.
        return super.onSupportNavigateUp();
    }

    protected abstract boolean handleNavigateUp();

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isModulesRegistered()) {
            for (ActivityModule module : modules) {
                module.handleActivityResult(requestCode, resultCode, data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        if (isModulesRegistered()) {
            for (ActivityModule module : modules) {
                module.handleSaveState(outState);
            }
        }

        // Modules write into outState before the superclass saves; exceptions from that save are
        // logged.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Modules run only after the superclass has finished post-create.
        if (isModulesRegistered()) {
            for (ActivityModule module : modules) {
                module.handlePostCreate(savedInstanceState);
            }
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isModulesRegistered()) {
            for (ActivityModule module : modules) {
                module.handleConfigurationChanged(newConfig);
            }
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // MODULES
        if (isModulesRegistered()) {
            for (ActivityModule module : modules) {
                if (module.handleOptionsItemSelected(item)) {
                    return true;
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        // MODULES
        if (isModulesRegistered()) {
            for (ActivityModule module : modules) {
                module.handlePrepareOptionsMenu(menu);
            }
        }

        // Modules can change the menu, but the superclass result alone decides what is returned.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // MODULES
        if (isModulesRegistered()) {
            for (ActivityModule module : modules) {
                module.handleCreateOptionsMenu(menu);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every module sees each permission result; none can stop the others or the superclass call.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (isModulesRegistered()) {
            for (ActivityModule module : modules) {
                module.handlePermissionsResult(requestCode, permissions, grantResults);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean isModulesRegistered() {
        return modulesRegistered;
    }
}
