package com.lorlazo.app;

import com.zenrirex.modules.ActivityModuleFacebook;
import com.zenrirex.web.WebRequest;
import com.lorlazo.app.api.LoginRequest;
import com.lorlazo.app.api.LoginResult;

class FacebookLoginCallback implements ActivityModuleFacebook.Callback
{
    final WebViewFragment.WebClient client;

    FacebookLoginCallback(WebViewFragment.WebClient webclient)
    {
        client = webclient;
    }

    @Override
    public void onToken(String s)
    {
        final WebViewFragment fragment = client.getFragment();
        fragment.activity.showLoading();
        LoginRequest.loginWithFacebook(fragment.activity, s).send(new WebRequest.Callback<LoginResult.LoginData>()
        {
            @Override
            public void onResult(LoginResult.LoginData logindata)
            {
                fragment.activity.hideLoading();
                if (logindata != null && !logindata.hasError() && logindata.getData() != null && logindata.getData().optBoolean("login_status"))
                {
                    fragment.loadUrl(fragment.url);
                }
                else
                {
                    fragment.activity.showError(logindata);
                }
            }
        });
    }

    @Override
    public void onCancel()
    {
    }
}
