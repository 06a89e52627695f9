/*
 * Hosts the site in one WebView. onCreate checks connectivity once. When online it wires up both
 * sign-ins, the JsBridge, the WebView settings and pull-to-refresh, then loads the start URL. When
 * offline it only shows a dialog and leaves webView and refreshLayout null. Sign-in results are
 * pushed to the page through javascript: URLs that call an Android.* handler only if the page
 * defined it. UrlWebViewClient keeps app-host links inside and drives the splash and
 * pull-to-refresh for each page.
 */
package com.calsarel.android;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.facebook.e;
import com.facebook.f;
import com.facebook.g;
import com.facebook.i;
import com.facebook.login.m;
import com.facebook.login.o;
import com.facebook.p;
import com.facebook.s;
import com.ixrerio.ForegroundTracker;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.jaredrummler.android.widget.AnimatedSvgView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    SwipeRefreshLayout refreshLayout;
    private WebView webView;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private FrameLayout launchScreen;
    private ProgressBar progressBar;
    private AnimatedSvgView svgView;
    private e callbackManager;
    private com.google.android.gms.auth.api.signin.c signInClient;

    /**
     * Path prefixes on the app host where pull-to-refresh may be enabled, matched by whole path
     * segment.
     */
    private String[] allowedPaths = new String[]{"/mobile"};

    /**
     * True only for https app-host URLs whose path equals an allowed path or continues it after a
     * slash: /mobile and /mobile/feed pass, but /mobileapp does not. Only the path is compared, so
     * query strings don't matter.
     */
    private Boolean isAllowedUrl(String url) {
        String path = Uri.parse(url).getPath();
        // The host is checked first, so the same path on another site fails; a URL with no path
        // gives null and fails.
        if (!isAppHostUrl(url) || path == null) {
            return false;
        }
        for (String allowedPath : allowedPaths) {
            if (path.equals(allowedPath) || path.startsWith(allowedPath + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A fresh launch takes the url extra, which notification taps set, or the default when the
     * intent has no extras; a recreated activity takes the URL saved by onSaveInstanceState. An
     * exception, a null value or an off-host URL all fall back to the default.
     */
    private String startUrl(Bundle savedInstanceState) {
        String url;

        try {
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();

                if (extras == null) {
                    url = "https://calsarel.com/mobile?utm_source=homescreen";
                } else {
                    url = extras.getString("url");
                }
            } else {
                url = (String) savedInstanceState
                        .getSerializable("url");
            }
        } catch (Exception e) {
            url = "https://calsarel.com/mobile?utm_source=homescreen";
        }

        // Example: extras without url give null, and an http link fails the scheme check; both
        // become the default.
        if (url == null || !isAppHostUrl(url)) {
            url = "https://calsarel.com/mobile?utm_source=homescreen";
        }

        return url;
    }

    /**
     * The scheme is compared ignoring case, but the host must match exactly, so subdomains do not
     * count.
     */
    private boolean isAppHostUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return "https".equalsIgnoreCase(scheme)
                && "calsarel.com".equals(uri.getHost());
    }

    /**
     * Pull-to-refresh starts disabled and is enabled per page by UrlWebViewClient. A refresh
     * reloads and shows the splash again; onPageFinished hides it and stops the spinner.
     */
    private void setupRefresh() {
        // SwipeRefreshLayout
        refreshLayout = findViewById(R.id.swiperefresh);
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                webView.reload();
                svgView.b();
                launchScreen.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Must run before any page load, because UrlWebViewClient and setupRefresh use these views.
     * The state listener hides the progress bar on state 1 and shows it on state 3; other states
     * leave it unchanged.
     */
    private void setupSplash() {
        // Splash launch screen
        launchScreen = findViewById(R.id.launch_screen);
        svgView = findViewById(R.id.animated_svg_view);
        progressBar = findViewById(R.id.progressBar);

        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.scarlet),
                PorterDuff.Mode.SRC_IN);

        svgView.a(1255f, 348f);
        svgView.a();
        svgView.b();
        svgView.setOnStateChangeListener(new AnimatedSvgView.b() {
            @Override
            public void a(int state) {
                if (state == 1) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else if (state == 3) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Stores the client in signInClient, which startGoogleSignIn and signOutGoogle use; it is set
     * only when onCreate found a network.
     */
    private void setupGoogleSignIn() {
        // Google SignIn
        GoogleSignInOptions gso = new GoogleSignInOptions
                .a(GoogleSignInOptions.f)
            .b(getResources().getString(R.string.google_auth_server_client_id))
            .a(getString(R.string.google_auth_server_client_id))
            .b()
            .d();
        signInClient = com.google.android.gms.auth.api.signin.a.a(this, gso);
    }

    /**
     * callbackManager must exist because onActivityResult forwards every result to it. Of the
     * three callback methods, the one with no arguments does nothing.
     */
    private void setupFacebookLogin() {
        // Facebook Login
        callbackManager = e.a.a();
        m.a().a(callbackManager, new g<o>() {
            @Override
            public void a() {
            }

            @Override
            public void a(i error) {
                // Only an error of type f, while com.facebook.a.a() is non-null, leads to the same
                // m.a().b() call that onLogoutClick makes. Other errors are dropped, and the page
                // is not told.
                if (error instanceof f && com.facebook.a.a() != null) {
                    m.a().b();
                }
            }

            @Override
            public void a(final o loginResult) {
                // The fields parameter is attached before request.j() is called.
                p request =
                        p.a(
                                loginResult.a(),
                                new p.c() {

                                    @Override
                                    public void a(JSONObject object, s response) {
                                        try {
                                            // If response.b() returns null, data.toString() throws
                                            // and the catch swallows it, so the page is not
                                            // called. The && guard skips the call when the page
                                            // lacks the handler. Quoting keeps a quote or
                                            // backslash from ending the literal.
                                            JSONObject data = response.b();
                                            // Values are passed as quoted JS string literals
                                            webView.loadUrl("javascript:Android.handleFacebookAccessToken && Android.handleFacebookAccessToken("
                                                    + JSONObject.quote(String.valueOf(loginResult.a().b())) + ", "
                                                    + JSONObject.quote(data.toString())
                                                    + ")");
                                        } catch (Exception e) {}
                                    }

                                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,email,name,picture.type(large)");
                request.a(parameters);
                request.j();
            }
        });
    }

    private void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Cancelling the dialog or picking exit finishes the activity. Retry starts the package's
     * launch intent as a new task with CLEAR_TOP and finishes this one, so onCreate runs its
     * connectivity check again.
     */
    private void showOfflineDialog() {
        android.support.v7.app.b.a builder = new android.support.v7.app.b.a(this);
        builder.a(R.string.offline_dialog_title)
                .b(R.string.offline_dialog_message);
        builder.a(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                finish();
            }
        });
        builder.a(R.string.offline_dialog_retry,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = getBaseContext()
                                .getPackageManager()
                                .getLaunchIntentForPackage(
                                        getBaseContext()
                                                .getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }
                });
        builder.b(R.string.offline_dialog_exit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.b().show();
    }

    /**
     * Online only when an active network exists and reports connected. It is checked once, in
     * onCreate.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Only debuggable builds above Froyo get these policies. Disk and network use on the main
     * thread is logged and flashes the screen, and leaked SQLite or closeable objects are logged.
     */
    private void enableStrictMode() {
        // Enable strict mode
        boolean isDebuggable =  (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && isDebuggable) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()   // or .detectAll() for all detectable problems
                    .penaltyLog()
                    .penaltyFlashScreen() // visual indicator for violations
                    .build());

            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .build());
        }
    }

    /**
     * Request code 9001 must match the one onActivityResult checks.
     */
    public void startGoogleSignIn() {
        startActivityForResult(signInClient.a(), 9001);
    }

    public void signOutGoogle() {
        signInClient.b();
    }

    /**
     * Every result goes to callbackManager whatever its code. For 9001, the account's i() value
     * and a profile with displayName, email and photoUrl go to Android.handleGoogleSignin. If
     * reading the account throws, the failure is only logged and the page hears nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.a(requestCode, resultCode, data);

        if (requestCode == 9001) {
            com.google.android.gms.e.e<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a.a(data);
            try {
                GoogleSignInAccount account = task.a(com.google.android.gms.common.api.b.class);

                JSONObject profile = new JSONObject();
                // A JSONException leaves the keys set so far, and the page call still goes ahead.
                try {
                    profile.put("displayName", account.e());
                    profile.put("email", account.c());
                    profile.put("photoUrl", account.h());
                } catch (JSONException e) {
                }

                // Values are passed as quoted JS string literals
                webView.loadUrl("javascript:Android.handleGoogleSignin && Android.handleGoogleSignin("
                        + JSONObject.quote(String.valueOf(account.i())) + ", "
                        + JSONObject.quote(profile.toString())
                        + ")");
            } catch (com.google.android.gms.common.api.b e) {
                Log.w("MainActivity", "Google sign in failed", e);
            }
        }
    }

    /**
     * ForegroundTracker.init must run before this activity starts, so that its onActivityStarted
     * marks the app foreground. cancelNotifications runs in both branches.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableStrictMode();

        setContentView(R.layout.activity_main);
        setupSplash();

        // init registers only once, so a recreated activity adds no second callback.
        ForegroundTracker.init(getApplication());

        if (isOnline()) {
            // Setup OAuth providers
            setupFacebookLogin();
            setupGoogleSignIn();

            // Setup webview
            webView = findViewById(R.id.webview);
            // The bridge name Android is the same object the javascript: URLs in this class call
            // handlers on.
            webView.addJavascriptInterface(new JsBridge(this), "Android");

            WebSettings set = webView.getSettings();
            set.setJavaScriptEnabled(true);
            set.setDomStorageEnabled(true);
            set.setSaveFormData(true);
            webView.setHorizontalScrollBarEnabled(true);
            webView.setVerticalScrollBarEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                set.setDisplayZoomControls(false);
            }

            String url = startUrl(savedInstanceState);
            webView.loadUrl(url);
            webView.setWebViewClient(new UrlWebViewClient(this));

            // Setup pull to refresh
            setupRefresh();
        } else {
            showOfflineDialog();
        }

        cancelNotifications();
    }

    /**
     * onPageStarted hides the WebView and disables refresh. onPageFinished hides the splash, shows
     * the WebView and re-checks the URL, and doUpdateVisitedHistory re-checks it on each history
     * update.
     */
    private class UrlWebViewClient extends WebViewClient {
        Context context;

        public UrlWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                                           boolean isReload) {
            // Only show pull to refresh for autorized urls
            refreshLayout.setEnabled(isAllowedUrl(url));

            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            launchScreen.setVisibility(View.GONE);
            svgView.c();
            refreshLayout.setRefreshing(false);
            view.setVisibility(View.VISIBLE);

            // Only show pull to refresh for autorized urls
            refreshLayout.setEnabled(isAllowedUrl(url));

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.setVisibility(View.INVISIBLE);

            // Disable pull to refresh by default. Will enable at onPageFinished
            refreshLayout.setEnabled(false);
        }

        /**
         * Returning false lets the WebView load the URL itself. Anything not on the app host or
         * the two Facebook hosts, such as an http app-host link, goes to an ACTION_VIEW intent,
         * and returning true stops the load. If no app handles it, nothing happens.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();

            // Enfore that all https://calsarel.com domains open under mobile web. Every else open in external browser.

            if (isAppHostUrl(url)) {
                return false;
            }
            if ("m.facebook.com".equals(host)) {
                return false;
            }
            if ("www.facebook.com".equals(host)) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }

            return true;
        }
    }

    /**
     * refreshLayout is null after the offline branch, so the removal is skipped then.
     */
    @Override
    protected void onDestroy() {
        // Clean up
        if (refreshLayout != null) {
            refreshLayout.getViewTreeObserver().removeOnScrollChangedListener(
                    scrollListener);
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (webView != null) {
            outState.putSerializable("url", webView.getUrl());
        }
    }

    /**
     * Back walks the WebView history first; only when none is left does the default handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each return clears notifications and calls Android.onResume if the page defines it; webView
     * is null when offline.
     */
    @Override
    protected void onResume() {
        super.onResume();

        cancelNotifications();

        if (webView != null) {
            webView.loadUrl("javascript:Android.onResume && Android.onResume()");
        }
    }
}
