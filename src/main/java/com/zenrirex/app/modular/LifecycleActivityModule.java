/*
 * Gives a module the activity it was built for; the reference is fixed at construction.
 */
package com.zenrirex.app.modular;

/**
 * A module's hold on its activity.
 */
public abstract class LifecycleActivityModule {

    private final ModularActivity activity;

    public LifecycleActivityModule(ModularActivity activity) {
        this.activity = activity;
    }

    public ModularActivity getActivity() {
        return activity;
    }
}
