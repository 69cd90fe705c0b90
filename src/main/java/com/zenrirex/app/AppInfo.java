/*
 * Static fields filled by init from the package manager and the device build, read anywhere
 * afterwards; until init runs they are null.
 */
package com.zenrirex.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * The running app's identity, filled once at start by init.
 */
public class AppInfo
{
    public static String packageName;
    public static String versionCode;
    public static String versionString;
    public static String userAgent;

    public static void init(Context context)
    {
        packageName = context.getPackageName();
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = String.valueOf(info.versionCode);
            versionString = info.versionName;
        }
        catch (Exception e)
        {
            versionCode = "0";
        }
        // Shaped as package/version (Android release; model).
        userAgent = packageName + "/" + versionString + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
