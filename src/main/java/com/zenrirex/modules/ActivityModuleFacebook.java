/*
 * Runs Facebook login for a ModularActivity and reports the outcome through the two-method
 * Callback. signIn stores the latest callback, and on first use it initializes the SDK and
 * registers a single LoginManager callback. It then either answers at once from a current
 * unexpired token or starts the login flow. The flow's result returns through handleActivityResult
 * into callbackManager, which fires the registered FacebookCallback.
 */
package com.zenrirex.modules;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zenrirex.app.modular.ActivityModule;
import com.zenrirex.app.modular.ModularActivity;
import com.zenrirex.util.Logger;

import java.util.Arrays;

/**
 * Facebook sign-in for the activity: signIn hands the callback the user's access token, asking
 * the Facebook app or page for it when there is no current one. The SDK starts with the first
 * sign-in, and the activity's results reach it through this module.
 */
public class ActivityModuleFacebook extends ActivityModule {

    public interface Callback {
        void onToken(String token);

        void onCancel();
    }

    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private Callback callback;
    /**
     * Guards registration so repeated signIn calls register only one LoginManager callback;
     * because that callback reads the callback field, each later signIn sends results to its own
     * callback.
     */
    private boolean registered;

    public ActivityModuleFacebook(ModularActivity activity) {
        super(activity);
    }

    public void signIn(Callback callback) {
        this.callback = callback;
        if (!registered) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
            }
            registered = true;
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    ActivityModuleFacebook.this.callback.onToken(result.getAccessToken().getToken());
                }

                @Override
                public void onCancel() {
                    ActivityModuleFacebook.this.callback.onCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    // Errors are logged and then reported as a cancel, so callers only ever see a
                    // token or a cancel.
                    Logger.logException(error);
                    ActivityModuleFacebook.this.callback.onCancel();
                }
            });
        }
        // A valid cached token skips the login screen; an absent or expired token starts login
        // with the public_profile and email read permissions.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            callback.onToken(token.getToken());
        } else {
            LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding the login flow's result never reaches the registered
        // FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
