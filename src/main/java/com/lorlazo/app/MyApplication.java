/*
 * Builds the app-wide state when the process starts: AppInfo is filled first, then
 * assets/config.json is read whole into memory, decoded as UTF-8 and turned into an AppConfig
 * through DataModel's JSON reading. Other code reaches that config through the static get and
 * getConfig helpers, which go through the application context, so any Context works.
 */
package com.lorlazo.app;

import android.app.Application;
import android.content.Context;

import com.lorlazo.app.model.AppConfig;
import com.zenrirex.app.AppInfo;
import com.zenrirex.util.StreamUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The application: fills AppInfo and loads the congregation's configuration (assets/config.json)
 * at start.
 */
public class MyApplication extends Application
{
    public AppConfig config;

    @Override
    public void onCreate()
    {
        super.onCreate();
        AppInfo.init(this);
        InputStream input = null;
        try
        {
            input = getAssets().open("config.json");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            StreamUtils.copy(input, output, null);
            config = AppConfig.fromJson(AppConfig.class, new JSONObject(output.toString("UTF-8")));
        }
        catch (Exception e)
        {
            // Any failure here, whether a missing asset, unreadable stream or bad JSON, is
            // rethrown, so start-up fails rather than going on with a null config.
            throw new IllegalStateException("Cannot read assets/config.json", e);
        }
        finally
        {
            StreamUtils.closeQuietly(input);
        }
    }

    public static MyApplication get(Context context)
    {
        // The cast holds only while this class is the application class.
        return (MyApplication)context.getApplicationContext();
    }

    public static AppConfig getConfig(Context context)
    {
        return get(context).config;
    }
}
