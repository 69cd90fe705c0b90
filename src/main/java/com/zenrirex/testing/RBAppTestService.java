package com.zenrirex.testing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service that test runs keep alive beside the app; getInstance() is the running one, if
 * any, and stop() ends it.
 */
public class RBAppTestService extends Service {

    private static RBAppTestService instance;

    public static RBAppTestService getInstance() {
        return instance;
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, RBAppTestService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set when Android creates the service, so getInstance() is null until a start has gone
        // through.
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, so getInstance() does not hand out a service that is
        // shutting down.
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only started.
        return null;
    }
}
