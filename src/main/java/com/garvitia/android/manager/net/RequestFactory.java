/*
 * Builds and sends the SDK's HTTP calls to its backend with OkHttp, and hands each reply to an
 * MOkHttpListener on the main thread. Each public post* method fills an ordered LinkedHashMap of
 * short parameter keys. It may add device identifiers with putLoginDeviceId, then appends the SDK
 * key and game id with signParams, and passes the map to okHttp. okHttp turns the map into a form
 * body and a checksum header, adds version and token headers from getHeaders, and enqueues the
 * call. The static helpers build headers and browser URLs without the singleton instance, using
 * only the Activity passed to them.
 */
package com.garvitia.android.manager.net;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.garvitia.android.common.ILog;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.common.Util;
import com.garvitia.android.manager.SharedPreferencesManager;

import custom.BoilerplateMain;
import custom.CfgIsdk;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class RequestFactory {

    /**
     * Process-wide instance created lazily by getInstance; it keeps the Activity passed on the
     * first call.
     */
    private static RequestFactory mSingletonInstance;

    private static final String TAG = "Indo.RF";

    /**
     * Activity used for shared preferences, string resources, system services and device id
     * lookups in every instance method.
     */
    private Activity mActivity;

    /**
     * Millisecond timeouts that getClient applies to each per-request client: 15 s to connect, 20
     * s to read, 10 s to write.
     */
    public static final int HttpConnectionTimeout = 15000; // Milisecond
    public static final int HttpReadTimeout = 20000; // Milisecond
    public static final int HttpWriteTimeout = 10000; // Milisecond

    public static final int TopupHttpConnectionTimeout = 20000; // Milisecond
    public static final int TopupHttpReadTimeout = 120000; // Milisecond

    private static final String VERSION_HEADER_NAME = "IF-SDK";

    private static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_VALUE = "application/x-www-form-urlencoded";

    /**
     * Header carrying Util.MD5 of the joined form parameters; getHeaders adds it only when that
     * joined string is non-empty.
     */
    private static final String CHECKSUM_HEADER_NAME = "vr";
    private static final String CACHE_CONTROL = "Cache-Control";
    /**
     * The two token headers are filled from the last token and security token stored in
     * SharedPreferencesManager, and are omitted when those are null or empty.
     */
    private static final String TOKEN_HEADER_NAME = "tk";
    private static final String SECURITY_TOKEN_HEADER_NAME = "sk";

    // URL

    public static String BASE_URL = "https://api.game-sdk.example/";  // hostname


    /**
     * Path prefix shared by every endpoint constant below; each request method passes its constant
     * through CfgIsdk.strApiMaker to get the full URL.
     */
    private static final String API_VERSION       = "dg2.4/"; // versioning

    // BASE API
    private static final String LOGIN_URL = API_VERSION + "auth/login";

    private static final String REGISTER_URL = API_VERSION + "auth";

    private static final String BIND_GARVITIA_ACCOUNT_URL = API_VERSION + "bindGarvitia";

    private static final String BIND_ACCOUNT_URL = API_VERSION + "user/bind";

    private static final String UPDATE_PROFILE_URL = API_VERSION + "user/update_profile";

    private static final String READ_USER_DATA = API_VERSION + "user/read";

    private static final String READ_USER_PLAYNOW_DATA = API_VERSION + "user/read/playnow";

    private static final String CHANGE_PASSWORD_URL = API_VERSION + "user/change_password";

    private static final String FORGOT_PASSWORD_URL = API_VERSION + "user/forgot-password";

    private static final String LOGOUT_URL = API_VERSION + "auth/logout";

    private static final String LOAD_VENDOR_URL = API_VERSION + "payment/vendors/load";

    private static final String LOAD_IN_APP_URL = API_VERSION + "payment/gems/load";

    public static final String PAYMENT_URL = API_VERSION + "transaction/sdk";

    private static final String LOG_TRANSACTION_URL = API_VERSION + "transaction/log";

    private static final String LOG_ADS_TRACKING_URL = API_VERSION + "ads/tracking";

    private static final String DEVICE_UPDATE_URL = API_VERSION + "user/update/device";

    public static final String   url_userInGameData  = API_VERSION + "user/in-game-character";

    public static final String   url_userTrackingTime  = API_VERSION + "tracking/time";

    public static final String   url_userTrackingEvent  = API_VERSION + "tracking/event";

    public static final String   PAYMENTH_URL  = API_VERSION + "url/history/payments/";

    public static final String   WEB_PAYMENT_URL  = API_VERSION + "url/payment/web";

    public static final String   url_config  = API_VERSION + "config";

    public static final String   EULA_URL  = API_VERSION + "url/eula/";

    public static final String   CAMPAIGN_TRACKING_URL  = API_VERSION + "tracking";

    public static final String   EVENT_URL  = API_VERSION + "url/event/";

    public static final String   BANNER_URL  = API_VERSION + "url/banners/";

    public static final String   NIMO_URL  = API_VERSION + "url/tv/";

    public static final String   CUSTOMER_SERVICE_URL  = API_VERSION + "url/cs/";

    /**
     * The base client built here is never used directly; getClient derives a configured copy from
     * it for each request.
     */
    private RequestFactory(Activity aActivity) {
        mActivity = aActivity;
        mOkHttpClient = new OkHttpClient();
    }

    /**
     * The Activity argument only matters on the first call; later calls return the existing
     * instance and ignore whatever Activity they pass.
     */
    public static RequestFactory getInstance(Activity aActivity) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new RequestFactory(aActivity);
        }
        return mSingletonInstance;
    }

    /**
     * Returns a semicolon-separated key=value string, e.g.
     * "versionName=1.2;versionCode=12;gameId=...;locale=ID;...;osVersionCode=28", or null if any
     * lookup throws.
     */
    public static String constructVersionHeader(Activity activity) {
        try {
            SharedPreferencesManager smanager = SharedPreferencesManager.getInstance(activity);
            String versionName = StringResourceReader.getGameVersionName(activity);
            int versionCode = StringResourceReader.getGameVersionCode(activity);
            String gameId = StringResourceReader.getGameId(activity);
            String location = Locale.getDefault().getCountry();
            String osVersionName = "";
            // Finds the OS codename by reflecting over Build.VERSION_CODES and matching each
            // constant's value against SDK_INT; if several constants share the value, the last one
            // matched wins, and if none match the name stays empty.
            for (Field field : Build.VERSION_CODES.class.getFields())
                if (field.getInt(null) == Build.VERSION.SDK_INT) osVersionName = field.getName();

            String version = "versionName=" + versionName + ";versionCode=" + versionCode + ";gameId=" + gameId + ";locale=" + location +
                    ";manufacturer=" + Build.MANUFACTURER + ";model=" + Build.MODEL + ";brand=" + Build.BRAND +
                    ";product=" + Build.PRODUCT + ";osVersionName=" + osVersionName +
                    ";osVersionCode=" + String.valueOf(Build.VERSION.SDK_INT);

            return version;

        } catch (Exception e) {
            ILog.e(TAG, "Failed to extract version from manifest.\n" + e.getMessage());
            return null;
        }
    }

    /**
     * aKey is the joined form-parameter string from okHttp; its digest goes into the checksum
     * header. OkHttp rejects a null header value, so a null from constructVersionHeader makes the
     * add below throw, and okHttp's catch block reports that as status -1.
     */
    public static Headers getHeaders(String aKey, Activity aActivity) {
        // Generating version string.
        String versionHeader = RequestFactory.constructVersionHeader(aActivity);

        // Every request carries a form content type, the device/version string and a no-cache
        // directive, whatever its HTTP method.
        Headers.Builder builder = new Headers.Builder()
                .add(CONTENT_TYPE_HEADER_NAME, CONTENT_TYPE_HEADER_VALUE)
                .add(VERSION_HEADER_NAME, versionHeader)
                .add(CACHE_CONTROL, "no-cache");

        String token = SharedPreferencesManager.getInstance(aActivity).getLastToken();
        String securityToken = SharedPreferencesManager.getInstance(aActivity).getLastSecurityToken();
        if (token != null && !token.isEmpty()) {
            builder.add(TOKEN_HEADER_NAME, token);
        }

        if (securityToken != null && !securityToken.isEmpty()) {
            builder.add(SECURITY_TOKEN_HEADER_NAME, securityToken);
        }

        if (aKey != null && !aKey.isEmpty()) {
            builder.add(CHECKSUM_HEADER_NAME, Util.MD5(aKey));
        }
        return builder.build();
    }

    /**
     * Callback for all requests. The status is the HTTP code on a reply, -1 when the call fails or
     * cannot be built, and 0 for the payment test stub. The bytes are the whole response body, or
     * a single zero byte on an error.
     */
    public interface MOkHttpListener {

        public void OnOkComplete(int aStatusCode, byte[] bb);

    }

    private enum HttpMethod {
        GET,
        POST
    }

    private OkHttpClient mOkHttpClient;

    /**
     * Each call gets a client built with newBuilder from the shared base client, so the timeouts
     * below and the disabled cache apply to every request while OkHttp can still share the base
     * client's connection pool.
     */
    private OkHttpClient getClient() {

        return mOkHttpClient.newBuilder()
                .connectTimeout(HttpConnectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(HttpReadTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(HttpWriteTimeout, TimeUnit.MILLISECONDS)
                .cache(null)
                .build();
    }

    /**
     * GET path: passes null form parameters, so the request has no body and the checksum header is
     * left out.
     */
    private Call okHttp(HttpMethod aMethod, String aUrl, String aKey, Map<String, String> aQueryParams,
                        MOkHttpListener aListener) {
        return okHttp(aMethod, aUrl, null, aKey, aQueryParams, aListener);
    }

    /**
     * Serialises a request body to UTF-8 text by building a copy and writing its body into an okio
     * Buffer; it returns null if writing throws IOException.
     */
    private String bodyToString(final Request request) {

        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return null;
        }
    }

    /**
     * Core sender. It builds the request, enqueues it, and returns the Call so the caller can
     * cancel it, or null if building failed. On an enqueued call the listener runs later on the
     * main thread, but when building throws it runs at once on the caller's thread.
     */
    private Call okHttp(HttpMethod aMethod, final String aUrl, Map<String, String> aFormParams,
                        final String aKey, Map<String, String> query,
                        final MOkHttpListener aListener) {

        Call call = null;
        int statusCode = -1;
        try {

            Request.Builder builder = new Request.Builder();

            // A POST needs non-null aFormParams; with null the loop throws, the catch below
            // reports -1, and no request is sent.
            if (aMethod == HttpMethod.POST) {
                FormBody.Builder formBody = new FormBody.Builder();
                for (Map.Entry<String, String> entry : aFormParams.entrySet()) {
                    // Entries with a null key or value are left out of the form body, because
                    // FormBody does not accept nulls.
                    if ((entry != null) && (entry.getKey() != null) && entry.getValue() != null) {
                        formBody.add(entry.getKey(), entry.getValue());
                    }
                }
                builder.post(formBody.build());
            }

            // Checksum source: the form params joined as key=value pairs.
            StringBuilder sb = new StringBuilder();
            int i = 0;
            if(aFormParams!=null) {
                for (Map.Entry<String, String> entry : aFormParams.entrySet()) {
                    sb.append(entry.getKey());
                    sb.append("=");
                    sb.append(entry.getValue());
                    i++;
                    if (i < aFormParams.size()) {
                        sb.append("&");
                    }
                }
            }

            builder.url(aUrl);

            Headers headers = RequestFactory.getHeaders(sb.toString(), mActivity);
            CfgIsdk.LogCfgIsdk("rf o aUrl : "+aUrl);
            CfgIsdk.LogCfgIsdk("rf o query : "+(aFormParams != null ? aFormParams.keySet() : null));

            ILog.d(TAG, "req.headers: " + headers.names());
            builder.headers(headers);
            CfgIsdk.LogCfgIsdk("rf o header : " + headers.names());

            // FORCE_NETWORK adds a no-cache directive, so any cached copy is bypassed even though
            // getClient already builds the client without a cache.
            builder.cacheControl(CacheControl.FORCE_NETWORK);
            Request request = builder.build();

            final long startTime = System.currentTimeMillis();
            call = getClient().newCall(request);
            call.enqueue(new Callback() {
                // Handler bound to the main looper, so listener callbacks can touch UI regardless
                // of which OkHttp worker thread delivers the result.
                final Handler mainHandler = new Handler(Looper.getMainLooper());

                // Network failures, including timeouts, reach the listener as status -1 with a
                // one-byte body, so listeners must not parse the body when the status is -1.
                @Override
                public void onFailure(Call call, IOException e) {
                    ILog.d(TAG, "response time: " + (System.currentTimeMillis() - startTime));
                    ILog.d(TAG, "IOException: " + e.toString());
                    e.printStackTrace();
                    if (aListener != null) {
                        final int CODE_ERROR = -1;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                aListener.OnOkComplete(CODE_ERROR, new byte[]{0x00});
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ILog.d(TAG, "response time: " + (System.currentTimeMillis() - startTime));
                    ILog.d(TAG, "statusCode: " + response.code());
                    ILog.d(TAG, "isSuccessful: " + response.isSuccessful());
                    ILog.d(TAG, "message: " + response.message());

                    if (aListener != null) {

                        final int statusCode = response.code();
                        // The body is read in full here on the OkHttp thread, before posting,
                        // because the response is closed right after the post. Reading it later on
                        // the main thread would find it closed. Non-2xx replies are delivered the
                        // same way, carrying their real status code.
                        final byte[] body = response.body().source().readByteArray();

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                CfgIsdk.LogCfgIsdk("rf o urll : "+aUrl);
                                CfgIsdk.LogCfgIsdk("rf o response : "+(new String(body)));
                                CfgIsdk.LogCfgIsdk("rf o code : "+statusCode);
                                aListener.OnOkComplete(statusCode, body);
                            }
                        });
                    }
                    // Closes the body even when there is no listener, so the connection is
                    // released either way.
                    response.body().close();
                }
            });

        } catch (Exception ex) {
            ILog.d(TAG, "Exception: " + ex.toString());
            ex.printStackTrace();
            call = null;
            if (aListener != null) {
                aListener.OnOkComplete(statusCode, new byte[]{0x00});
            }
        }

        return call;
    }

    private Call okHttpGet(String aUrl, MOkHttpListener aListener) {
        return okHttpGet(aUrl, null, aListener);
    }

    private Call okHttpGet(String aUrl, Map<String, String> aFormParams, MOkHttpListener aListener) {
        return okHttpGet(aUrl, aFormParams, null, null, aListener);
    }

    private Call okHttpGet(String aUrl, Map<String, String> aFormParams, String aKey, Map<String, String> aQueryParams,
                           MOkHttpListener aListener) {
        // The parameters go into the URL as a query string, e.g. ("u", {g=5, q=a b}) gives
        // "u?g=5&q=a+b&". With null parameters the URL is used unchanged.
        String wUrl = (aFormParams != null) ? String.format("%s?%s", aUrl, processGetParams(aFormParams)) : aUrl;
        return okHttp(HttpMethod.GET, wUrl, aKey, aQueryParams, aListener);
    }

    private Call okHttpPost(String aUrl, Map<String, String> aFormParams, MOkHttpListener aListener) {
        return okHttpPost(aUrl, aFormParams, null, null, aListener);
    }

    /**
     * POST path: the same map supplies both the form body and the checksum string.
     */
    private Call okHttpPost(String aUrl, Map<String, String> aFormParams, String aKey, Map<String, String> aQueryParams,
                            MOkHttpListener aListener) {
        return okHttp(HttpMethod.POST, aUrl, aFormParams, aKey, aQueryParams, aListener);
    }

    /**
     * Joins the entries as "key=value&" in iteration order, leaving a trailing '&'. Values are
     * URL-encoded as UTF-8 (a space becomes '+'), but keys are not encoded. An entry with an empty
     * key is skipped, a null value becomes the text "null", and a null map gives "".
     */
    private String processGetParams(Map<String, String> getParams) {

        String processedParams = "";
        if (getParams != null) {

            for (Map.Entry<String, String> param : getParams.entrySet()) {
                try {

                    String key = param.getKey();
                    if ("".equals(key)) {
                        continue;
                    }
                    String value = param.getValue();
                    if (value == null) {
                        value = "null";
                    }
                    processedParams += String.format("%s=%s&", key, URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // Just eat up... not the best practice
                }
            }
        }
        return processedParams;
    }

    /**
     * Returns the URL with the parameters appended after '?' through processGetParams, trailing
     * '&' included.
     */
    private String getSignedUrl(String url, LinkedHashMap<String, String> params) {
        return url + "?" + processGetParams(params);
    }

    /**
     * Appends the device identifiers after the caller's keys. Any exception stops the filling but
     * is swallowed, so keys added before the failure stay and later ones are missing. For example,
     * if the phone-state calls throw, dimsi and dimei are absent but the keys before them remain.
     * A null map is returned as null.
     */
    private LinkedHashMap<String, String> putLoginDeviceId(LinkedHashMap<String, String> o_hm) {
        if (null == o_hm) {
            return null;
        }

        try {
            String did = CfgIsdk.did(mActivity);

            String duid = CfgIsdk.uuid();

            String dsn = CfgIsdk.dsn();

            o_hm.put("did", did);
            o_hm.put("duid", duid);
            o_hm.put("dsn", dsn);


           String DevAdvId =
                    CfgIsdk.setget_preference_str(
                            "",
                            mActivity, CfgIsdk.get_id,
                            "ad23r43id");

            o_hm.put("adid", DevAdvId );

            // The sandbox flag is sent only when CfgIsdk.f_is_sandbox is set; otherwise the key is
            // left out entirely.
            if (CfgIsdk.f_is_sandbox) {
                o_hm.put("sandbox", "1");
            }

            TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE);

                // The IMSI and IMEI lookups are the last steps, so a failure here still leaves
                // every earlier device key in place.
                o_hm.put("dimsi",tm.getSubscriberId());
                o_hm.put("dimei",tm.getDeviceId());

        } catch (Exception e) {
        }

        return o_hm;
    }

    /**
     * Adds the SDK key as "s" and the game id as "g" last, so they come at the end of the checksum
     * string. Callers must call this after putLoginDeviceId to keep that order.
     */
    private LinkedHashMap<String, String> signParams(LinkedHashMap<String, String> o_hm) {
        if (o_hm == null) {
            return null;
        }

        o_hm.put("s", StringResourceReader.getSdkKey(mActivity));
        o_hm.put("g", StringResourceReader.getGameId(mActivity));

        return o_hm;
    }

    /**
     * Username/password login: "a" is 1, and the device ids and signature are added before the
     * post to the login endpoint.
     */
    public Call postGuestLoginRequest(String aUsername, String aPassword, MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("a", String.valueOf(1));
        hm.put("u", aUsername);
        hm.put("p", aPassword);

        hm = putLoginDeviceId(hm);

        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(LOGIN_URL), hm,
                aListener);
    }

    /**
     * Facebook login posts to the register endpoint rather than the login one, with "a" set to 2
     * to mark the provider.
     */
    public Call postFacebookLoginRequest(String aAccountId, String aToken, String aUsername, String aEmail, MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("a", String.valueOf(2));
        hm.put("ai", aAccountId);
        hm.put("t", aToken);
        hm.put("e", aEmail);
        hm.put("n", aUsername);
        hm = putLoginDeviceId(hm);
        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(REGISTER_URL), hm,
                aListener);
    }

    /**
     * Same shape as the Facebook login, but "a" is 3; the server tells the two apart only by that
     * value.
     */
    public Call postGoogleLoginRequest(String aAccountId, String aToken, String aUsername, String aEmail, MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("a", String.valueOf(3));
        hm.put("ai", aAccountId);
        hm.put("t", aToken);
        hm.put("e", aEmail);
        hm.put("n", aUsername);
        hm = putLoginDeviceId(hm);
        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(REGISTER_URL), hm,
                aListener);
    }

    public Call postRegisterGarvitiaRequest(String aUsername, String aPassword, String aEmail, MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("a", String.valueOf(1));
        hm.put("u", aUsername);
        hm.put("p", aPassword);
        hm.put("e", aEmail);

        // The tracker value comes from stored preferences; if the lookup throws, registration
        // continues without a "tracker" key.
        try {

            String tracker =
                    CfgIsdk.setget_preference_str(
                            "",
                            mActivity, CfgIsdk.get_id,
                            "tracker_referrer_x2112");

            hm.put("tracker", tracker );

        }catch (Exception e){}

        hm = putLoginDeviceId(hm);

        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(REGISTER_URL), hm,
                aListener);
    }

    /**
     * Play-now registration sends no credentials, only the "pn" flag plus the device ids and
     * signature.
     */
    public Call postRegisterPlayNowRequest(final MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("a", String.valueOf(1));
        hm.put("pn", "1");

        hm = putLoginDeviceId(hm);

        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(REGISTER_URL), hm,
                aListener);
    }

    /**
     * Bind requests identify the user by id and token in the form body and add no device
     * identifiers.
     */
    public Call postBindGarvitiaRequest(String aId, String aToken, String aUsername, String aPassword, String aEmail,
                                       MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("a", String.valueOf(1));
        hm.put("i", aId);
        hm.put("tk", aToken);
        hm.put("u", aUsername);
        hm.put("p", aPassword);
        hm.put("e", aEmail);

        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(BIND_GARVITIA_ACCOUNT_URL), hm,
                aListener);
    }

    /**
     * The provider string goes under "t" here, while in the login requests "t" carries the
     * provider token.
     */
    public Call postBindFacebookRequest(String aId, String aToken, String aAccountId, String aProvider, String aUsername,
                                        String aEmail, MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("a", String.valueOf(2));
        hm.put("i", aId);
        hm.put("tk", aToken);
        hm.put("ai", aAccountId);
        hm.put("t", aProvider);
        hm.put("e", aEmail);
        hm.put("n", aUsername);

        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(BIND_ACCOUNT_URL), hm,
                aListener);
    }

    public Call postBindGoogleRequest(String aId, String aToken, String aAccountId, String aProvider, String aUsername,
                                      String aEmail, MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("a", String.valueOf(3));
        hm.put("i", aId);
        hm.put("tk", aToken);
        hm.put("ai", aAccountId);
        hm.put("t", aProvider);
        hm.put("e", aEmail);
        hm.put("n", aUsername);

        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(BIND_ACCOUNT_URL), hm,
                aListener);
    }

    /**
     * Same keys as postReadUserPlayNowDataRequest; only the endpoint differs.
     */
    public Call postReadUserDataRequest(String aId, String aToken, MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("a", String.valueOf(1));
        hm.put("i", aId);
        hm.put("tk", aToken);

        hm = putLoginDeviceId(hm);

        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(READ_USER_DATA), hm,
                aListener);
    }

    public Call postReadUserPlayNowDataRequest(String aId, String aToken, MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("a", String.valueOf(1));
        hm.put("i", aId);
        hm.put("tk", aToken);

        hm = putLoginDeviceId(hm);

        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(READ_USER_PLAYNOW_DATA), hm,
                aListener);
    }

    /**
     * Every profile field is sent as given; a null argument is dropped from the form body but
     * still counted as "key=null" in the checksum string.
     */
    public Call postUpdateProfileRequest(String aId, String aTracker, String aName, String aEmail, String aPhoneNumber, String aGender,
                                         String aCity, String aBirthdate, String aSecurityQuestion, String aSecurityAnswer,
                                         MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("a", String.valueOf(1));
        hm.put("i", aId);
        hm.put("u", aTracker);
        hm.put("n", aName);
        hm.put("e", aEmail);
        hm.put("ph", aPhoneNumber);
        hm.put("gd", aGender);
        hm.put("ct", aCity);
        hm.put("bd", aBirthdate);
        hm.put("q", aSecurityQuestion);
        hm.put("qa", aSecurityAnswer);

        hm = signParams(hm);

        CfgIsdk.LogCfgIsdk("postUpdateProfileRequest UPDATE_PROFILE_URL " + CfgIsdk.strApiMaker(UPDATE_PROFILE_URL));
        return okHttpPost(CfgIsdk.strApiMaker(UPDATE_PROFILE_URL), hm,
                aListener);
    }

    /**
     * "np" carries the new password and "cp" the current one; note that the argument order is the
     * reverse of the order they are put into the map.
     */
    public Call postChangePasswordRequest(String aId, String aToken, String aOldPassword, String aNewPassword, MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("a", String.valueOf(1));
        hm.put("i", aId);
        hm.put("tk", aToken);
        hm.put("np", aNewPassword);
        hm.put("cp", aOldPassword);

        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(CHANGE_PASSWORD_URL), hm,
                aListener);
    }

    public Call postForgotPasswordRequest(String aEmail, MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("a", String.valueOf(1));
        hm.put("e", aEmail);

        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(FORGOT_PASSWORD_URL), hm,
                aListener);
    }

    public Call postLogoutRequest(String aId, String aToken, MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("a", String.valueOf(1));
        hm.put("i", aId);
        hm.put("tk", aToken);

        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(LOGOUT_URL), hm,
                aListener);
    }

    /**
     * Campaign tracking is the only request here that is neither signed nor given an "a" key, so
     * its checksum covers only the three tracker fields.
     */
    public Call postTrackerCampaignRequest(String _tracker, String _id_android, String  _id_telephony,
                                           MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("tracker", _tracker);
        hm.put("device_id_android", _id_android);
        hm.put("device_id_telephony", _id_telephony);

        ILog.d(TAG, "aTracker - " + _tracker);

        return okHttpPost(CfgIsdk.strApiMaker(CAMPAIGN_TRACKING_URL), hm,
                aListener);
    }

    /**
     * Order, server and character fields are added only when bp_main is non-null; without it the
     * request carries just the ids, the device keys and the signature.
     */
    public Call postLoadVendorRequest(String aId, String aGameId, String aClientId,
                                      BoilerplateMain bp_main,
                                      MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("a", String.valueOf(1));
        hm.put("i", aId);
        hm.put("gi", aGameId);
        hm.put("cl", aClientId);
        if(bp_main!=null) {
            hm.put("oi", bp_main.sGameOrderId);    //order no.
            hm.put("si", bp_main.sServerId);    //ID Server
            hm.put("sn", bp_main.sServerName);    //Nama Server
            hm.put("ci", bp_main.sCharacterId);    //Character ID
            hm.put("ig", bp_main.sInGameName);    //in-game name
            hm.put("gn", bp_main.sGoodsName);
        }

        hm = putLoginDeviceId(hm);

        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(LOAD_VENDOR_URL), hm,
                aListener);
    }

    /**
     * Plain GET of an arbitrary full URL with no query parameters; the listener gets the raw
     * response bytes, e.g. an image.
     */
    public Call getImageRequestPckg(String aUrl, MOkHttpListener aListener) {
        return okHttpGet(aUrl, aListener);
    }

    public Call postLoadInAppRequest(String aId, String aVendorData, MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("a", String.valueOf(1));
        hm.put("i", aId);
        hm.put("vd", aVendorData);

        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(LOAD_IN_APP_URL), hm,
                aListener);
    }

    /**
     * Sends the payment order. Server, character and goods details use the same short keys as
     * postLoadVendorRequest, and bp_main only adds its reference under "r".
     */
    public Call postPaymentRequest(String _id, String _id_game, String _id_server, String _nama_server, String _id_channel, String _id_character,
                                   String _name_in_game, String _id_gems, String _nama_produk, String _id_kupon, String _vendor_data,
                                   String _id_produk, String _reff, String _idvendor,
                                   String _nomor_telp, BoilerplateMain bp_main,
                                   MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("a", String.valueOf(1));
        hm.put("i", _id);
        hm.put("oi", _id_game);
        hm.put("si", _id_server);    //ID Server
        hm.put("sn", _nama_server);    //Nama Server
        hm.put("cl", _id_channel);    //Client ID , channel
        hm.put("ci", _id_character);    //Character ID
        hm.put("ig", _name_in_game);    //in-game name
        hm.put("gi", _id_gems);        //ID Gems
        hm.put("gn", _nama_produk);
        hm.put("cp", _id_kupon);
        hm.put("vd", _vendor_data);
        hm.put("gc", _id_produk);    //GOODS ID
        hm.put("pd", _nomor_telp);
        hm.put("go", _reff);
        hm.put("pt", _idvendor);

        if(bp_main!=null) {
            hm.put("r", bp_main.sReference);
            CfgIsdk.LogCfgIsdk("rf ppr  BoilerplateMain_.sReference "+bp_main.sReference);
        }

        hm = signParams(hm);

        ILog.d(TAG, "Topup::Pending Payment: " + hm);
        // With CfgIsdk.f_l3k_pay_test set, no request is made: the listener is called at once, on
        // the caller's thread, with status 0 and a canned JSON reply, and null is returned instead
        // of a Call. aListener must be non-null on this path.
        if(CfgIsdk.f_l3k_pay_test){
            CfgIsdk.LogCfgIsdk("testing mode True ");
            CfgIsdk.LogCfgIsdk("PAYMENT_URL " + CfgIsdk.strApiMaker(PAYMENT_URL));
            CfgIsdk.LogCfgIsdk("params  " + hm);

            String result_text =
                    "{\"s\":1,\"c\":0,\"id\":\"201812041759373762\",\"pesan\":\"testing doang\"}";
            CfgIsdk.LogCfgIsdk("result test  "+result_text);
            aListener.OnOkComplete(0, result_text.getBytes());
            return null;
        }

        return okHttpPost(CfgIsdk.strApiMaker(PAYMENT_URL), hm,
                aListener);
    }

    /**
     * Transaction log entries carry no "a" key and no device identifiers, only the given fields
     * and the signature.
     */
    public Call postTransactionLog(String aId, String aDataType, String aGoodsType, String aCurrency, String aServerId,
                                   String aInGameName, String aGoodsId, String aTotal, MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("i", aId);
        hm.put("dt", aDataType);
        hm.put("gt", aGoodsType);
        hm.put("cr", aCurrency);
        hm.put("sv", aServerId);
        hm.put("ig", aInGameName);
        hm.put("oi", aGoodsId);
        hm.put("ta", aTotal);

        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(LOG_TRANSACTION_URL), hm,
                aListener);
    }

    public Call postDeviceUpdate(String aId,
                                 String aFcmToken,
                                 String aDeviceId,
                                 String aDeviceModel,
                                 String aDeviceBrand,
                                 String aOperatingSystem,
                                 String aMCC,
                                 String aMNC,
                                 String aIMEI,
                                 MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("i", aId);
        hm.put("f", aFcmToken);
        // The device id, MCC, MNC and IMEI keys are added only when non-null, so they are absent
        // from both the body and the checksum. The other fields are always put in, even when null.
        if (null != aDeviceId) {
            hm.put("di", aDeviceId);
        }

        hm.put("dm", aDeviceModel);
        hm.put("db", aDeviceBrand);
        hm.put("o", aOperatingSystem);
        if (null != aMCC) {
            hm.put("mc", aMCC);
        }
        if (null != aMNC) {
            hm.put("mn", aMNC);
        }

        if (null != aIMEI) {
            hm.put("im", aIMEI);
        }

        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(DEVICE_UPDATE_URL), hm,
                aListener);
    }

    /**
     * All four fields are always put in the map; a null value is dropped from the body but still
     * appears as "key=null" in the checksum.
     */
    public Call postAdsTrackingLog(String aId, String aFcmToken, String aAdsId, String aIMEI, MOkHttpListener aListener) {
        LinkedHashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("i", aId);
        hm.put("f", aFcmToken);
        hm.put("ia", aAdsId);
        hm.put("im", aIMEI);

        hm = signParams(hm);

        return okHttpPost(CfgIsdk.strApiMaker(LOG_ADS_TRACKING_URL), hm,
                aListener);
    }

    /**
     * Builds a browser URL by appending "/" and the game id to the EULA endpoint; no request is
     * made.
     */
    public static String getEulaUrl(Activity aContext) {
        return CfgIsdk.strApiMaker(EULA_URL) + "/" + StringResourceReader.getGameId(aContext);
    }

    public static String getEventUrl(Activity aContext) {
        return CfgIsdk.strApiMaker(EVENT_URL) + "/" + StringResourceReader.getGameId(aContext);
    }

    public static String getCustomerServiceUrl(Activity aContext) {
        return CfgIsdk.strApiMaker(CUSTOMER_SERVICE_URL) + "/" + StringResourceReader.getGameId(aContext);
    }

    /**
     * Builds a web payment URL by hand. Each caller-supplied value goes through Uri.encode, while
     * the game id and the stored last user id are inserted without encoding. The keys match the
     * ones postPaymentRequest uses, except that the vendor id goes under "vi".
     */
    public static String getWebPaymentUrl(Activity aContext, String aId, String aServerId, String aServerName,
                                          String aClientId, String aCharacterId, String aInGameName, String aGoodsId,
                                          String aGoodsName, String aCouponId, String aVendorId) {
        return CfgIsdk.strApiMaker(WEB_PAYMENT_URL) + "?"
                + "g=" + StringResourceReader.getGameId(aContext) + "&"
                + "i=" + SharedPreferencesManager.getInstance(aContext).getLastUserId() + "&"
                + "oi=" + Uri.encode(aId) + "&"
                + "si=" + Uri.encode(aServerId) + "&"
                + "sn=" + Uri.encode(aServerName) + "&"
                + "cl=" + Uri.encode(aClientId) + "&"
                + "ci=" + Uri.encode(aCharacterId) + "&"
                + "ig=" + Uri.encode(aInGameName) + "&"
                + "gi=" + Uri.encode(aGoodsId) + "&"
                + "gn=" + Uri.encode(aGoodsName) + "&"
                + "cp=" + Uri.encode(aCouponId) + "&"
                + "vi=" + Uri.encode(aVendorId);
    }
}
