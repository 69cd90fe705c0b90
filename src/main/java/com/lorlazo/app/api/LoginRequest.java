package com.lorlazo.app.api;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.lorlazo.app.MyApplication;
import com.zenrirex.web.WebRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The congregation backend's calls. The backend knows a member by the account id that a login
 * answers with; it is saved here and sent with every data request.
 */
public class LoginRequest
{
    private static final String PREF_KEY_ACCOUNT = "PREF_KEY_ACCOUNT";

    /**
     * The congregation's data, with the login state of the saved account.
     */
    public static WebRequest<LoginResult.LoginData> get(Context context)
    {
        // baseUrl is joined as it stands, so it must end with a slash for "api/data" to land under
        // it.
        Uri.Builder url = Uri.parse(MyApplication.getConfig(context).baseUrl + "api/data").buildUpon();
        String account = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_ACCOUNT, null);
        // Until a login has saved an account, the data request goes out without the parameter.
        if (account != null)
        {
            url.appendQueryParameter("account", account);
        }
        return new WebRequest<>(context, "GET", url.build().toString(), null, LoginResult.LoginData.class);
    }

    public static WebRequest<LoginResult.LoginData> login(Context context, String uuid, String url)
    {
        return loginRequest(context, "api/login", body("uuid", uuid, "url", url));
    }

    public static WebRequest<LoginResult.LoginData> loginWithFacebook(Context context, String token)
    {
        return loginRequest(context, "api/login/facebook", body("token", token, null, null));
    }

    /**
     * Data asked for without an account answers none (null): that keeps a login that ended
     * meanwhile.
     */
    public static void saveAccount(Context context, String accountId)
    {
        if (accountId != null)
        {
            // apply writes to disk later, but reads through the same preferences see the new value
            // at once.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_ACCOUNT, accountId).apply();
        }
    }

    /**
     * A login whose account is saved when it succeeds, whether or not the caller listens.
     */
    private static WebRequest<LoginResult.LoginData> loginRequest(final Context context, String path, JSONObject body)
    {
        // The callback keeps only the application context, so a pending login doesn't hold on to
        // the calling screen.
        final Context appContext = context.getApplicationContext();
        return new WebRequest<LoginResult.LoginData>(context, "POST", MyApplication.getConfig(context).baseUrl + path, body, LoginResult.LoginData.class)
        {
            @Override
            public void send(final Callback<LoginResult.LoginData> callback)
            {
                super.send(new Callback<LoginResult.LoginData>()
                {
                    @Override
                    public void onResult(LoginResult.LoginData result)
                    {
                        // The account is saved only when the call has no error and login_status is
                        // true. A missing accountId gives null, which saveAccount ignores.
                        if (!result.hasError() && result.getData().optBoolean("login_status"))
                        {
                            // Saved before the caller hears of the result, so a get() made from
                            // its callback already carries the new account.
                            saveAccount(appContext, result.getData().optString("accountId", null));
                        }
                        if (callback != null)
                        {
                            callback.onResult(result);
                        }
                    }
                });
            }
        };
    }

    private static JSONObject body(String key1, String value1, String key2, String value2)
    {
        // A null value leaves its key out of the body. The second pair is added only when key2 is
        // given.
        JSONObject body = new JSONObject();
        try
        {
            body.put(key1, value1);
            if (key2 != null)
            {
                body.put(key2, value2);
            }
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
        return body;
    }
}
