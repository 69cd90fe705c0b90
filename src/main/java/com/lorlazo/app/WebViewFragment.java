/*
 * Shows one page in a WebView and keeps every navigation under its own control. The start URL
 * comes from the fragment arguments. WebClient intercepts each link: it sends payment, Play, PDF,
 * dial, mail and non-http links to other apps, starts native Facebook sign-in, and loads the rest
 * in place with an extra request header. Downloads go to the system DownloadManager, first waiting
 * for storage permission when needed. Logout loads the site's logout page and, once it finishes,
 * clears web cache and cookies before leaving the fragment. The page title and whether the start
 * URL is the account page decide the options menu.
 */
package com.lorlazo.app;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenrirex.app.managed.CustomManagedFragment.ViewFlags;
import com.zenrirex.util.CallbackTask;
import com.zenrirex.util.IntentUtils;
import com.zenrirex.util.Logger;
import com.zenrirex.util.MiscUtils;
import com.lorlazo.app1122.R;

import java.io.File;
import java.util.HashMap;

/**
 * WebViewFragment
 */
public class WebViewFragment extends BaseFragment
{
    //region VARIABLES
    String url;
    /**
     * Null until the first page finishes; until then getTitle falls back to the base title and
     * this fragment adds no menu items.
     */
    private String pageTitle;
    /**
     * Set by logout and consumed by the next onPageFinished, which clears cached web data and
     * leaves the fragment.
     */
    private boolean logoutPending;
    /**
     * Holds the user agent that was replaced for the Google accounts page; handleUri restores it
     * on the next navigation and then clears it.
     */
    private String userAgentBackup;
    /**
     * Fixed from the start URL in onPrepare; it chooses between the logout menu and the share
     * menu.
     */
    private boolean isMyAccount;
    /**
     * Sent with every load made through loadUrl, so pages opened in place carry the same header.
     */
    private HashMap<String, String> headers;
    /**
     * The download waiting on the storage permission; a new request made before the answer
     * replaces it.
     */
    private PendingDownload pendingDownload;
    private boolean trustedHost;
    //endregion

    //region POJO - PENDING DOWNLOAD CONTAINER
    @SuppressWarnings("unused")
    private class PendingDownload
    {
        private final String url;
        private final String userAgent;
        private final String contentDisposition;
        private final String mimeType;
        private final long contentLength;

        public PendingDownload(String url,
                               String userAgent,
                               String contentDisposition,
                               String mimeType,
                               long contentLength)
        {
            this.url = url;
            this.userAgent = userAgent;
            this.contentDisposition = contentDisposition;
            this.mimeType = mimeType;
            this.contentLength = contentLength;
        }
    }
    //endregion

    //region VIEWS
    private WebView webView;
    private ProgressBar progressBar;

    @SuppressWarnings("UnusedParameters")
    private void bindViews()
    {
        this.webView = findView(R.id.webView);
        this.progressBar = findView(R.id.progressBar);
    }
    //endregion

    //region ARGS
    public static WebViewFragment newInstance(String url)
    {
        // The URL travels in the arguments under ARG_KEY_URL so that onPrepare can read it back.
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("ARG_KEY_URL", url);
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    @Override
    public String getTitle(Context context)
    {
        return (this.pageTitle == null) ? super.getTitle(context) : this.pageTitle;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    protected void onPrepare(Bundle savedInstanceState, ViewFlags flags)
    {
        super.onPrepare(savedInstanceState, flags);
        this.bindViews();

        // Setup WebView
        //noinspection ConstantConditions
        this.webView.getSettings().setJavaScriptEnabled(true);
        //noinspection ConstantConditions
        this.webView.getSettings().setUserAgentString(this.webView.getSettings().getUserAgentString() + " SCAPP");
        this.webView.setWebChromeClient(new ProgressChromeClient());
        this.webView.setWebViewClient(new WebClient());

        // A missing URL ends setup here, leaving the headers unset, with no download listener and
        // no page load.
        this.url = this.getArguments().getString("ARG_KEY_URL");
        if(this.url == null)
        {
            return;
        }

        // Accept SSL errors for pages of this host
        if(isDevServerUrl(this.url))
        {
            this.trustedHost = true;
        }

        // Our account?
        if(this.url.contains("my-account.php"))
        {
            // This is a substring test on the start URL only; later navigation never changes the
            // flag.
            this.isMyAccount = true;
        }

        // Setup headers
        this.headers = new HashMap<>();
        this.headers.put("X-SC-APP-ID", "YOUR_APP_ID");

        // Downloading
        this.webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url,
                                        String userAgent,
                                        String contentDisposition,
                                        String mimeType,
                                        long contentLength)
            {
                // Every download the page starts goes through the permission check in
                // startDownload.
                startDownload(url, userAgent, contentDisposition, mimeType, contentLength);
            }
        });

        // Load URL
        this.loadUrl(this.url);
    }

    /**
     * Matches the exact host or any subdomain of it; a null URL, or one without a host, gives
     * false.
     */
    private static boolean isDevServerUrl(String url)
    {
        if(url == null)
        {
            return false;
        }

        String host = Uri.parse(url).getHost();
        return host != null && (host.equals("dev-server.example") || host.endsWith(".dev-server.example"));
    }

    private void startDownload(String url,
                               String userAgent,
                               String contentDisposition,
                               String mimeType,
                               long contentLength)
    {
        // Do we have access?
        //noinspection ConstantConditions
        if(ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // Without write permission, the arguments are kept and the request is made with code
            // 2, which onRequestPermissionsResult checks before replaying them.
            this.pendingDownload = new PendingDownload(url,
                                                       userAgent,
                                                       contentDisposition,
                                                       mimeType,
                                                       contentLength);

            this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);

            return;
        }

        // Setup downloading
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        // The name starts as URLUtil's guess and is overridden by a filename parameter in
        // Content-Disposition when one is present.
        String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
        String[] dispositionParts = (contentDisposition == null) ? new String[0] : contentDisposition.split(";");
        for(String p : dispositionParts)
        {
            // Example: 'attachment; filename="docs/a.pdf"' splits into 'attachment' and '
            // filename="docs/a.pdf"'. The second gives key filename, and after the quotes are
            // stripped and File.getName drops the directories, the value a.pdf. A part whose value
            // itself holds '=' splits into more than two pieces and is ignored.
            String[] keyVal = p.split("=");
            if(keyVal.length == 2)
            {
                String key = keyVal[0].trim();
                String val = new File(keyVal[1].trim().replaceAll("^\"|\"$", "")).getName();

                // Values made only of dots, or empty, match \.* and are rejected, so ".", ".." or
                // "" never become the name; the key must be exactly filename, so filename* is not
                // used.
                if(key.equals("filename") && !val.matches("\\.*"))
                {
                    filename = val;
                }
            }
        }

        request.allowScanningByMediaScanner();
        request.setTitle(filename);
        request.setMimeType(mimeType);

        //------------------------COOKIE!!!------------------------
        String cookies = CookieManager.getInstance().getCookie(url);
        // The WebView's cookies for the URL are copied onto the request, so the DownloadManager
        // fetches the file with the same session.
        request.addRequestHeader("Cookie", cookies);
        //----------------------------------------------------------

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved in the public Downloads directory under the derived name, and the
        // notification stays after completion.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

        //noinspection ConstantConditions
        DownloadManager dm = (DownloadManager)this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
        // The toast only confirms that the download was queued; progress and completion appear in
        // the system notification.
        Toast.makeText(this.activity.getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Replay happens only for request code 2 with the first result granted; on denial the
        // pending download stays stored.
        if(requestCode == 2 &&
           grantResults.length > 0 &&
           grantResults[0] == PackageManager.PERMISSION_GRANTED &&
           this.pendingDownload != null)
        {
            this.startDownload(this.pendingDownload.url,
                               this.pendingDownload.userAgent,
                               this.pendingDownload.contentDisposition,
                               this.pendingDownload.mimeType,
                               this.pendingDownload.contentLength);

            // Cleared after replay so that a later grant cannot start the same download twice.
            this.pendingDownload = null;
        }
    }

    //region WEB CLIENTS
    class WebClient extends WebViewClient
    {
        private WebClient()
        {
        }

        /**
         * Lets FacebookLoginCallback, which receives this client, reach the owning fragment and
         * its activity.
         */
        WebViewFragment getFragment()
        {
            return WebViewFragment.this;
        }

        /**
         * The string overload serves older platform versions and the request overload serves newer
         * ones; both go through handleUri.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return this.handleUri(Uri.parse(url));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return this.handleUri(request.getUrl());
        }

        /**
         * Always returns true, so the WebView never navigates on its own; pages that stay inside
         * load through loadUrl and so carry the fragment's headers.
         */
        private boolean handleUri(Uri uri)
        {
            // The string representation of the uri
            String url = uri.toString();

            // Make sure we remove our override user agent, if it's there
            if(userAgentBackup != null)
            {
                //noinspection ConstantConditions
                webView.getSettings().setUserAgentString(userAgentBackup);
                userAgentBackup = null;
            }

            // Handle different schemes and hosts
            if(url.contains("payment.php") || url.contains("play.google") || url.endsWith(".pdf"))
            {
                String payUrl = url;
                // With a template, every URLREPLACE in it becomes the full payment URL, and the
                // result goes through ResourceUtils.replaceAfterFirst with "?" and "&"; without a
                // template, the URL opens unchanged.
                if(url.contains("payment.php") && activity.cachedData.paymentUrlTemplate != null)
                {
                    // We need to fix the URL
                    String templatedUrl = activity.cachedData.paymentUrlTemplate.replace("URLREPLACE", url);
                    payUrl = ResourceUtils.replaceAfterFirst(templatedUrl, "?", "&");
                }

                IntentUtils.openUrl(activity, payUrl);

            }
            else if(url.startsWith("tel:"))
            {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                IntentUtils.openIntent(activity, intent, "No application found to open " + url);
            }
            else if(url.startsWith("mailto:"))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                IntentUtils.openIntent(activity, intent, "No application found to open " + url);
            }
            else if(url.contains("facebook-login"))
            {
                // The callback gets this client so it can show loading on the activity and reload
                // the fragment's start URL after a successful login.
                activity.facebook.signIn(new FacebookLoginCallback(this));
            }
            else if(MiscUtils.areEqual(uri.getHost(), "accounts.google.com"))
            {
                // Backup agent string, default to app, load URL
                //noinspection ConstantConditions
                userAgentBackup = webView.getSettings().getUserAgentString();
                //noinspection ConstantConditions
                webView.getSettings().setUserAgentString("SCAPP");
                loadUrl(url);
            }
            else if(!url.startsWith("http"))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                IntentUtils.openIntent(activity, intent, "No application found to open " + url);
            }
            else
            {
                // Plain web links load in place with the fragment's headers.
                loadUrl(url);
            }

            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            Logger.log("onReceivedSslError");

            if(trustedHost && error != null && isDevServerUrl(error.getUrl()))
            {
                handler.proceed();
            }
            else
            {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);
            // Load errors are only logged, after the platform's default handling has run.
            Logger.log("onReceivedError");
        }

        /**
         * Runs after every page load, including the logout page and the account page; it is where
         * deferred logout and the login re-check take effect.
         */
        @Override
        public void onPageFinished(final WebView view, String url)
        {
            super.onPageFinished(view, url);

            // Hide loading indicator
            //noinspection ConstantConditions
            activity.hideLoading();

            // Set title
            pageTitle = view.getTitle();

            // Pending logout?
            if(logoutPending)
            {
                // Cache and cookies are cleared synchronously and the flag is reset before
                // leaving, so a second finished page cannot repeat the logout.
                CacheCleaner.clearWebCache(activity);
                logoutPending = false;
                activity.installProviderThen(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // WebViewFragment.super.handleBack skips this class's override, which
                        // would step back through the WebView history instead of leaving the
                        // fragment.
                        WebViewFragment.super.handleBack();
                    }
                });
            }

            // My account page
            if(url.contains("my-account.php") && !activity.isLoggedIn())
            {
                // Show loading indicator
                activity.showLoading();

                // Check the login state again, then update the page
                activity.installProviderThen(new Runnable()
                {
                    // The login state is read again once installProviderThen runs this; if the
                    // user is now logged in, the history is cleared so Back cannot return to
                    // earlier pages, and the menu is rebuilt.
                    @Override
                    public void run()
                    {
                        // Hide loading indicator
                        activity.hideLoading();

                        // Is the user logged in?
                        if(activity.isLoggedIn())
                        {
                            // Clear navigation history
                            view.clearHistory();
                            //noinspection ConstantConditions
                            activity.supportInvalidateOptionsMenu();
                        }
                    }
                });
            }

            //noinspection ConstantConditions
            activity.supportInvalidateOptionsMenu();
        }
    }

    private class ProgressChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);

            // Any value below 100 shows the bar and 100 hides it, so the bar reappears for each
            // new load.
            if(newProgress < 100)
            {
                progressBar.setVisibility(View.VISIBLE);
            }
            else
            {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage)
        {
            return super.onConsoleMessage(consoleMessage);
        }
    }
    //endregion

    //region CLOSE/LOGOUT METHODS
    final void loadUrl(String url)
    {
        // A null URL is ignored, which also covers the login callback reloading a fragment that
        // had no start URL.
        if(url == null)
        {
            return;
        }

        //noinspection ConstantConditions
        webView.loadUrl(url, this.headers);
    }

    /**
     * Logout finishes asynchronously: the flag set here is acted on in onPageFinished once
     * logout.php has loaded.
     */
    public void logout()
    {
        // Show loading indicator
        //noinspection ConstantConditions
        this.activity.showLoading();

        // Set pending boolean
        this.logoutPending = true;

        // Load logout URL
        this.loadUrl(MyApplication.getConfig(this.activity).baseUrl + "logout.php");
    }
    //endregion

    public void share()
    {
        // The shared text is the page title, a space and the WebView's current URL.
        String title = this.pageTitle;
        String url = this.webView.getUrl();

        //noinspection ConstantConditions
        IntentUtils.shareText(this.activity, null, title + " " + url);
    }

    //region OPTIONS MENU
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Pending page load?
        if(this.pageTitle == null)
        {
            // No menu is added until a page has finished and set the title.
            return;
        }

        //noinspection ConstantConditions,ConstantConditions
        if(this.isMyAccount && this.activity.isLoggedIn())
        {
            // On the account page, the logout menu needs a logged-in user; a logged-out account
            // page gets no menu, and every other page gets share.
            inflater.inflate(R.menu.menu_with_logout, menu);
        }
        else if(!this.isMyAccount)
        {
            inflater.inflate(R.menu.menu_with_share, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if(id == R.id.action_logout)
        {
            this.logout();
            return true;
        }
        else if(id == R.id.action_share)
        {
            this.share();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region LIFECYCLE, etc.
    @Override
    public void handleBack()
    {
        // Hide loading indicator
        //noinspection ConstantConditions
        this.activity.hideLoading();

        // Go back within the web view if possible
        if(this.webView.canGoBack())
        {
            // Back steps through the WebView history first, and leaves the fragment only when no
            // history remains.
            this.webView.goBack();
        }
        else
        {
            super.handleBack();
        }
    }

    @Override
    public String getScreenName()
    {
        return "FragmentWebView";
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public boolean needsInternet()
    {
        return true;
    }

    @Override
    public void onPause()
    {
        //noinspection ConstantConditions
        if(this.webView != null)
        {
            // webView is null until onPrepare binds it, which is why both pause and resume check
            // it.
            this.webView.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        //noinspection ConstantConditions
        if(this.webView != null)
        {
            this.webView.onResume();
        }
    }
    //endregion

    //region CACHE CLEANER
    private static class CacheCleaner extends CallbackTask
    {
        /**
         * Created only below API 21; the newer branch of flushCookies never uses it.
         */
        private CookieSyncManager syncManager;

        @Override
        protected Object doInBackground(Object[] params)
        {
            // doInBackground delegates to flushCookies, while clearWebCache calls flushCookies
            // directly on the calling thread.
            return this.flushCookies((Void[]) params);
        }

        /**
         * Completely clear webview and cookie cache
         */
        public static void clearWebCache(Context context)
        {
            try
            {
                // A temporary WebView on the application context clears the cache, which WebView
                // shares across the whole app, and is destroyed straight after.
                WebView clearWebView = new WebView(context.getApplicationContext());
                clearWebView.clearCache(true);
                clearWebView.destroy();

                CookieSyncManager csm =
                        (Build.VERSION.SDK_INT < 21) ? CookieSyncManager.createInstance(context) : null;

                // Errors from either step are logged and swallowed, so the logout flow carries on.
                new CacheCleaner(csm).flushCookies((Void) null);
            }
            catch(Exception e)
            {
                Logger.error("FragmentWebView", e);
            }
        }

        CacheCleaner(CookieSyncManager csm)
        {
            this.syncManager = csm;
        }

        protected Void flushCookies(Void... params)
        {
            try
            {
                CookieManager cookieManager = CookieManager.getInstance();
                // Nothing is done when there are no cookies.
                if(cookieManager == null || !cookieManager.hasCookies())
                {
                    return null;
                }

                cookieManager.setAcceptCookie(true);

                if(Build.VERSION.SDK_INT >= 21)
                {
                    // From API 21, removal takes null callbacks and flush writes the change to
                    // storage; older versions bracket the removal with the sync manager's
                    // startSync, stopSync and sync.
                    cookieManager.removeAllCookies(null);
                    cookieManager.removeSessionCookies(null);
                    cookieManager.flush();
                }
                else
                {
                    this.syncManager.startSync();
                    cookieManager.removeAllCookie();
                    cookieManager.removeSessionCookie();
                    this.syncManager.stopSync();
                    this.syncManager.sync();
                }

                Logger.debug("FragmentWebView", "cookies flushed");
            }
            catch(Exception e)
            {
                Logger.error("FragmentWebView", e);
            }

            return null;
        }
    }
    //endregion
}
