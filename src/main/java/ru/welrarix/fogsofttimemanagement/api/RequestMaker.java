/*
 * Builds HTTP requests against a base URL read from the default shared preferences and runs each
 * blocking Volley call inside a deferred RxJava Observable of the response body.
 * UrlRelativeConstants builds the URLs. Every request goes through an inner StringRequest subclass
 * that adds Basic-auth headers from the same preferences and, for POSTs, a JSON body. Subscribing
 * starts the work and blocks the subscribing thread on a RequestFuture, so callers subscribe on a
 * background scheduler, as IssuesRetriever does with Schedulers.io(). parseError turns the errors
 * these observables emit into localized messages, and two static methods replace or reset the
 * process-wide HttpsURLConnection defaults.
 */
package ru.welrarix.fogsofttimemanagement.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import ru.welrarix.fogsofttimemanagement.R;
import ru.welrarix.fogsofttimemanagement.api.dto.TimeEntry;
import ru.welrarix.fogsofttimemanagement.helpers.HttpCodeHelper;

import rx.Observable;
import rx.functions.Func0;

public class RequestMaker {
    private final Context _context;
    private final UrlRelativeConstants _urlHelper;
    private final SharedPreferences _prefs;

    public RequestMaker(Context context) {
        this._context = context;
        this._prefs = PreferenceManager.getDefaultSharedPreferences(this._context);
        // The base URL is read once, inside this helper's constructor, so this instance keeps that
        // address even if the preference changes later; credentials, by contrast, are re-read from
        // _prefs on every request in getHeaders.
        this._urlHelper = new UrlRelativeConstants(_prefs);
    }

    public Observable<String> createTimeEntryPostRequest(final TimeEntry timeEntry) {

        // Because of defer, nothing is sent until subscription; each subscription performs a fresh
        // POST and emits the response body once, or emits the caught exception as an error.
        return Observable.defer(new Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {
                Observable<String> observable;
                try {
                    URL url = _urlHelper.timeEntryUrl();
                    String responseStr = createPostRequest(timeEntry, url);
                    observable = Observable.just(responseStr);
                } catch (InterruptedException | ExecutionException
                        | MalformedURLException | TimeoutException e) {
                    // The exception is logged and also passed downstream unchanged, so parseError
                    // can later inspect the VolleyError that an ExecutionException carries as its
                    // cause.
                    Log.e("timeEntry", e.getMessage());
                    observable = Observable.error(e);
                }

                return observable;
            }
        });
    }

    Observable<String> createGetActivitiesRequest() {

        URL url;
        try {
            url = _urlHelper.timeEntryActivityUrl();
        } catch (MalformedURLException e) {
            Log.e("url", e.getMessage());
            // A malformed base URL does not produce an error; the observable emits a single null
            // instead, which downstream parsing has to tolerate.
            return Observable.just(null);
        }
        return createGetRequest(url);
    }

    Observable<String> createGetUserIssuesRequest() {
        URL url;
        try {
            url = _urlHelper.myIssuesList();
        } catch (MalformedURLException e) {
            Log.e("url", e.getMessage());
            return Observable.just(null);
        }
        return createGetRequest(url);
    }

    /**
     * Requests the issues endpoint with limit=1, so an HTTP success shows that the stored base URL
     * and credentials are accepted without fetching a full list.
     */
    public Observable<String> createTestRequest() {

        URL url;
        try {
            url = _urlHelper.testAuthUrl();
        } catch (MalformedURLException e) {
            Log.e("url", e.getMessage());
            return Observable.just(null);
        }
        return createGetRequest(url);
    }

    /**
     * Shared by the three GET builders; the URL string is fixed now, but a new request and queue
     * are created on every subscription.
     */
    private Observable<String> createGetRequest(final URL url) {
        final String plainUrl = url.toString();

        return Observable.defer(new Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {
                Observable<String> observable;
                try {
                    // The future is both the success and the error listener, so future.get()
                    // blocks until Volley delivers one or the other; a Volley failure surfaces as
                    // an ExecutionException whose cause is the VolleyError.
                    RequestFuture<String> future = RequestFuture.newFuture();
                    WelraRixRequestMaker stringRequest =
                            new WelraRixRequestMaker(Request.Method.GET, plainUrl, future);

                    // Each call creates a new Volley queue and stops its threads once it has answered.
                    RequestQueue queue = Volley.newRequestQueue(_context);
                    queue.add(stringRequest);
                    String responseMsg;
                    try {
                        // No timeout is passed to get(), so the wait ends only when Volley itself
                        // reports success or failure.
                        responseMsg = future.get();
                    } finally {
                        // The finally block stops the queue even when get() throws
                        // InterruptedException or ExecutionException.
                        queue.stop();
                    }
                    observable = Observable.just(responseMsg);
                } catch (InterruptedException | ExecutionException | AssertionError e) {
                    Log.e("testMsg", e.getMessage());
                    observable = Observable.error(e);
                }

                return observable;
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and lets exceptions propagate;
     * createTimeEntryPostRequest wraps it and converts them into an error emission.
     */
    private String createPostRequest(final Object postData, final URL url) throws
            ExecutionException, InterruptedException, TimeoutException {

        RequestFuture<String> future = RequestFuture.newFuture();
        RequestQueue queue = Volley.newRequestQueue(_context);
        WelraRixRequestMaker stringRequest =
                new WelraRixRequestMaker(Request.Method.POST, url.toString(), future);

        // Date fields lose their time of day in the JSON, because only year, month and day are
        // formatted.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd").create();
        String json = gson.toJson(postData);

        // Setting the body makes getBody return the UTF-8 bytes of this JSON; GET requests never
        // call this, so their body stays null.
        stringRequest.SetPostParams(json);

        queue.add(stringRequest);
        try {
            return future.get();
        } finally {
            queue.stop();
        }
    }

    /**
     * The throwable is examined only through getCause(), which fits the ExecutionException these
     * observables emit; a VolleyError passed in directly is matched only if its own cause is a
     * VolleyError, and otherwise yields the unknown-error message.
     */
    public String parseError(Throwable throwable) {

        Resources resources = _context.getResources();
        String errStr;

        // TimeoutError is tested first because it is a subclass of VolleyError and would otherwise
        // be handled by the next branch.
        if (TimeoutError.class.isInstance(throwable.getCause())) {
            errStr = resources.getString(R.string.timeout_error);
        } else if (VolleyError.class.isInstance(throwable.getCause())) {
            VolleyError volleyError = (VolleyError) throwable.getCause();
            // A status code is used only when a response with body data arrived; for example, code
            // 401 is passed to HttpCodeHelper and the resource id it returns is resolved to a
            // string. A response without data falls back to http_unknown.
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                int code = volleyError.networkResponse.statusCode;

                int id = HttpCodeHelper.getMessageIdByCode(code);

                errStr = resources.getString(id);
            } else {
                errStr = resources.getString(R.string.http_unknown);
            }
        } else {
            errStr = resources.getString(R.string.http_unknown);
        }

        return errStr;
    }

    /**
     * Replaces the process-wide HttpsURLConnection defaults with a new SSLContext whose trust
     * manager forwards every check to the platform's default X509 trust manager, and with a
     * hostname verifier that forwards to the verifier installed when this method was called.
     */
    public static void setSkipSSLValidation() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default set of trusted
            // certificates.
            tmf.init((KeyStore) null);
            X509TrustManager platformTrustManager = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    platformTrustManager = (X509TrustManager) tm;
                    break;
                }
            }
            // Without an X509 trust manager, the method returns and leaves both defaults
            // unchanged.
            if (platformTrustManager == null) {
                return;
            }
            final X509TrustManager defaultTrustManager = platformTrustManager;

            TrustManager[] trustManagers = new TrustManager[]{
                    new X509TrustManager() {
                        public X509Certificate[] getAcceptedIssuers() {
                            return defaultTrustManager.getAcceptedIssuers();
                        }

                        public void checkClientTrusted(
                                X509Certificate[] chain,
                                String authType) throws CertificateException {
                            defaultTrustManager.checkClientTrusted(chain, authType);
                        }

                        public void checkServerTrusted(
                                X509Certificate[] chain,
                                String authType) throws CertificateException {
                            defaultTrustManager.checkServerTrusted(chain, authType);
                        }
                    }
            };

            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new SecureRandom());

            // The current default verifier is captured before it is replaced, so the new verifier
            // delegates to whatever was installed at call time, not to itself.
            final HostnameVerifier defaultVerifier =
                    HttpsURLConnection.getDefaultHostnameVerifier();

            HttpsURLConnection.setDefaultSSLSocketFactory(
                    sc.getSocketFactory());

            HttpsURLConnection.setDefaultHostnameVerifier(
                    new HostnameVerifier() {
                        public boolean verify(
                                String hostname,SSLSession session) {
                            return defaultVerifier.verify(hostname, session);
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Restores the platform default socket factory first, then uses reflection to install the
     * INSTANCE field of Android's bundled OkHttp hostname verifier; if that class or field is not
     * found, the exception is swallowed after the socket factory has already been reset.
     */
    public static void setRestoreSSLValidation() {
        try {
            HttpsURLConnection
                    .setDefaultSSLSocketFactory((SSLSocketFactory)SSLSocketFactory.getDefault());

            HttpsURLConnection
                    .setDefaultHostnameVerifier(
                            (HostnameVerifier)Class
                                    .forName("com.android.okhttp.internal.tls.OkHostnameVerifier")
                                    .getField("INSTANCE")
                                    .get(null));
        } catch (Exception e) {
        }
    }

    /**
     * A non-static inner class, so it can read the enclosing _prefs each time Volley asks for
     * headers.
     */
    private class WelraRixRequestMaker extends StringRequest {

        /**
         * Null for GET requests; it is set only through SetPostParams, before the request is
         * queued.
         */
        String _postParams;
        WelraRixRequestMaker(int method, String url, RequestFuture<String> listener) {
            super(method, url, listener, listener);
        }

        void SetPostParams(String postParams) {
            _postParams = postParams;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> params = new HashMap<>();

            // Headers are rebuilt on every call from the current preferences; an empty login means
            // no Authorization header is sent at all.
            String login = _prefs.getString("prefLogin", "");
            if (!login.isEmpty()) {
                // If a login is stored but the password is missing, the literal text NULL is used
                // as the password; for example, a login of user encodes user:NULL.
                String password = _prefs.getString("prefPassword", "NULL");
                String toEncode = login + ":" + password;
                String basic = "Basic " + Base64.encodeToString(toEncode.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", basic);
            }

            String proxyLogin = _prefs.getString("prefProxyLogin", "");
            if (!proxyLogin.isEmpty()) {
                String proxyPassword = _prefs.getString("prefProxyPassword", "NULL");
                String toTunnel = proxyLogin + ":" + proxyPassword;
                // Unlike Authorization, this value has no Basic prefix: only the Base64 of
                // proxyLogin:proxyPassword is sent, under a custom header name.
                String basicTunnel = Base64.encodeToString(toTunnel.getBytes(), Base64.NO_WRAP);
                params.put("Custom-Basic-Auth", basicTunnel);
            }

            return params;
        }

        @Override
        public byte[] getBody() {
            // A null result means no request body, which is the case for GET requests.
            byte[] out = null;
            if (_postParams != null) {
                try {
                    // Java requires every platform to support UTF-8, so the empty catch is not
                    // expected to run.
                    out = _postParams.getBytes("UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                }
            }

            return out;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }
    }
}
