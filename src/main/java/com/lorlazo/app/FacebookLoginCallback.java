/*
 * Handles the result of a native Facebook sign-in started from the web view. The token goes to the
 * login API while a loading indicator shows, and on success the fragment reloads its start URL so
 * the page reflects the new session.
 */
package com.lorlazo.app;

import com.zenrirex.modules.ActivityModuleFacebook;
import com.zenrirex.web.WebRequest;
import com.lorlazo.app.api.LoginRequest;
import com.lorlazo.app.api.LoginResult;

class FacebookLoginCallback implements ActivityModuleFacebook.Callback
{
    final WebViewFragment.WebClient client;

    FacebookLoginCallback(WebViewFragment.WebClient webClient)
    {
        client = webClient;
    }

    @Override
    public void onToken(String token)
    {
        final WebViewFragment fragment = client.getFragment();
        fragment.activity.showLoading();
        LoginRequest.loginWithFacebook(fragment.activity, token).send(new WebRequest.Callback<LoginResult.LoginData>()
        {
            @Override
            public void onResult(LoginResult.LoginData loginData)
            {
                fragment.activity.hideLoading();
                // Success needs a non-null result without an error, whose data object has
                // login_status true; anything else, including a null result, goes to showError.
                if (loginData != null && !loginData.hasError() && loginData.getData() != null && loginData.getData().optBoolean("login_status"))
                {
                    fragment.loadUrl(fragment.url);
                }
                else
                {
                    fragment.activity.showError(loginData);
                }
            }
        });
    }

    @Override
    public void onCancel()
    {
    }
}
