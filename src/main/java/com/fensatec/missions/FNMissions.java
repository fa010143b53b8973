/*
 * Sends the SDK's server requests from one background thread. Callers build a mission and put it
 * on a shared deque that FNMissionRunner drains. Each request is a form POST of the base ids plus
 * the mission's own fields, retried on network or HTTP failure. ServerMission replies are parsed
 * on the runner thread, where onData fills shared state such as FNUserinfo and GameConf, and
 * onAnswer is then posted to the UI thread. start must run before missions are served.
 */
package com.fensatec.missions;

import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.conf.GameConf;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's requests to the game's server (FN_CGI_PREFIX), queued and run one at a time by
 * FNMissionRunner.
 */
public class FNMissions {

    private static final String Tag = FNMissions.class.getSimpleName();

    /**
     * perform covers the whole request: its retries and the handling of its result.
     */
    public interface IMission {
        void perform();
    }

    /** Set once the account request has answered; login waits for it. */
    public static volatile boolean isAccountRequestFinished = false;

    /**
     * Unbounded, so offer never refuses a mission. It is shared by every calling thread and the
     * runner.
     */
    private static final BlockingDeque<IMission> queue = new LinkedBlockingDeque<IMission>();
    /**
     * Kept so that start can tell whether a runner thread is still alive.
     */
    private static FNMissionRunner runner;

    /** Starts the runner for a new run of the application, with an empty queue. */
    public static synchronized void start() {
        // Missions left from an earlier run are dropped, and the account flag returns to false
        // until the new account request answers.
        queue.clear();
        isAccountRequestFinished = false;
        // A live runner is reused with the same deque. A new one is made only when none exists or
        // the last has ended, and as a daemon it does not keep the process alive.
        if (runner == null || !runner.isAlive()) {
            runner = new FNMissionRunner(queue);
            runner.setDaemon(true);
            runner.start();
        }
    }

    public static void addToQueue(IMission mission) {
        queue.offer(mission);
    }

    /** The ids sent with every request; values not known yet are left out. */
    public static Map<String, String> createBaseParaMap() {
        FNUserinfo user = FNUserinfo.getInstance();
        // Values may still be null before the account request or login fills them. post leaves
        // null values out of the form.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
        params.put("fn_deviceid", user.FnDeviceId);
        params.put("fn_uid", user.FnUid);
        params.put("token", user.Token);
        params.put("package", FNUtils.getPackageName());
        params.put("version", FNUtils.getAppVersionName());
        params.put("android_id", FNContext.ANDROIDID);
        params.put("imei", FNContext.IMEI);
        params.put("mac", FNContext.MAC1);
        params.put("device_name", FNContext.DeviceName);
        return params;
    }

    /**
     * POSTs the base parameters and those of onPrepareParam as a form, trying up to retries
     * times; onResult gets the reply, or false with a ret -10000 reply when none came.
     */
    public static class SendHttpRequestMission implements IMission {
        private final String path;
        /**
         * A count of attempts, not of extra tries. With 0 or less, nothing is sent and the failure
         * reply is reported at once.
         */
        private final int retries;

        public SendHttpRequestMission(String path, int retries) {
            this.path = path;
            this.retries = retries;
        }

        /**
         * Hook for adding or overwriting fields in a map that already holds the base ids.
         */
        public void onPrepareParam(Map<String, String> param) {
        }

        /**
         * Runs on the runner thread.
         */
        protected void onResult(boolean success, String result) {
            Log.d(Tag, path + " -> " + success + ": " + result);
        }

        @Override
        public void perform() {
            // Built anew on each perform, so ids that earlier missions filled in, such as device
            // id and token, are included.
            Map<String, String> params = createBaseParaMap();
            onPrepareParam(params);
            String url = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + path;
            // Example with retries 3: two timeouts then a reply calls onResult once with true.
            // Three failures log three tries and then call onResult(false, ...) once.
            for (int i = 0; i < retries; i++) {
                try {
                    onResult(true, post(url, params));
                    return;
                } catch (IOException e) {
                    Log.d(Tag, path + " try " + (i + 1) + ": " + e);
                }
            }
            // The failure reply is valid JSON, so ServerMission parses it like a server answer,
            // giving ret -10000.
            onResult(false, "{\"ret\":-10000,\"msg\":\"bad network status!\"}");
        }

        private static String post(String url, Map<String, String> params) throws IOException {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    // Keys and values are URL-encoded as UTF-8 and joined with &, with none before
                    // the first pair.
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            try {
                con.setRequestMethod("POST");
                // Each attempt waits at most 5 s to connect and 5 s for data.
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                con.setDoOutput(true);
                con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                OutputStream os = con.getOutputStream();
                os.write(form.toString().getBytes(StandardCharsets.UTF_8));
                os.flush();
                // A non-200 status is thrown as an IOException, so perform counts it as a failed
                // try and retries.
                if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("http status " + con.getResponseCode());
                }
                StringBuffer body = new StringBuffer();
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                // Lines are joined without their line breaks.
                for (String s = null; (s = br.readLine()) != null; ) {
                    body.append(s);
                }
                return body.toString();
            } finally {
                // Runs after success and failure alike.
                con.disconnect();
            }
        }
    }

    /** A request whose reply is handled as {"ret":0,"data":{..}} on the UI thread. */
    private abstract static class ServerMission extends SendHttpRequestMission {
        private final Map<String, String> args;

        ServerMission(String path, Map<String, String> args) {
            // Every server mission gets three tries.
            super(path, 3);
            this.args = args;
        }

        @Override
        public void onPrepareParam(Map<String, String> param) {
            // Added after the base ids, so an argument with the same key replaces the base value.
            param.putAll(args);
        }

        @Override
        protected void onResult(boolean success, String result) {
            super.onResult(success, result);
            int ret;
            String msg;
            JSONObject data = null;
            // Example: the network failure reply gives ret -10000 and info "bad network status!".
            // A body that is not JSON or lacks ret gives ret -1 with the parser's message.
            try {
                JSONObject json = new JSONObject(result);
                ret = json.getInt("ret");
                msg = json.optString("msg");
                // onData runs only for ret 0, before the answer is posted. A JSONException it
                // throws turns ret into -1.
                if (ret == 0) {
                    data = json.optJSONObject("data");
                    onData(data);
                }
            } catch (JSONException e) {
                ret = -1;
                msg = e.getMessage();
            }
            final int code = ret;
            // info is the data object's text whenever data was read, even if onData then threw.
            // Otherwise it is msg.
            final String info = data != null ? data.toString() : msg;
            // onAnswer runs later on the UI thread, after onData's changes were made on this
            // thread.
            FNContext.getInstance().getUiThreadHandler().post(() -> onAnswer(code, info));
        }

        /** On the runner thread, for a reply with ret 0. */
        void onData(JSONObject data) throws JSONException {
        }

        /**
         * Runs on the UI thread with ret 0 for success, or else the server's ret, -10000 or -1.
         */
        abstract void onAnswer(int ret, String info);
    }

    /** The start's account request: device id and token, and the game's settings. */
    public static void addAccountRequestMission() {
        addToQueue(new ServerMission("/app/device", new HashMap<String, String>()) {
            @Override
            void onData(JSONObject data) throws JSONException {
                FNUserinfo.getInstance().initDeviceinfo(data.getString("fn_deviceid"), data.getString("token"),
                        data.getBoolean("is_new_device"));
                GameConf.initConf(data.getJSONObject("conf"));
                // Set only after the device info and the settings both loaded. A missing field
                // throws first and leaves the flag false.
                isAccountRequestFinished = true;
            }

            @Override
            void onAnswer(int ret, String info) {
                if (ret == 0) {
                    // Only a successful answer reaches the lifecycle broadcast. A failure is only
                    // logged.
                    FNLifecycleBroadcast.getInstance().onAccountRequestFinished();
                }
            }
        });
    }

    /**
     * Login of a type (1 guest, 2 WeChat, 3 QQ, 4 phone): the reply fills the user, the phone
     * token and the anti-addiction settings, which may hold the login until the player gives a
     * real name.
     */
    public static void addLoginMission(int type, Map<String, String> args, final FNLoginHandler handler) {
        // Copied so that the caller's map is left unchanged. login_type goes into the copy.
        Map<String, String> params = new HashMap<String, String>(args);
        params.put("login_type", "" + type);
        addToQueue(new ServerMission("/app/login", params) {
            @Override
            void onData(JSONObject data) throws JSONException {
                FNUserinfo.getInstance().initUserInfo(data);
                FNUserinfo.getInstance().Token = data.getString("token");
                GameConf.saveTelLoginTokenInfo(data);
                GameConf.initFcmCnf(data);
            }

            @Override
            void onAnswer(int ret, String info) {
                if (ret == 0) {
                    // Runs before the handler, so isLoginCbHolded is already set when
                    // FNLoginHandlerImpl checks it.
                    checkAntiAddiction();
                }
                handler.onLoginResult(ret, info);
            }
        });
    }

    private static void checkAntiAddiction() {
        // A player who must give a real name and has not: the login is held, the anti-addiction
        // event fires, and nothing else happens.
        if (GameConf.needRealName && !GameConf.isRealNamed) {
            FNContext.isLoginCbHolded = true;
            FNLifecycleBroadcast.getInstance().onAntiAddict();
            return;
        }
        // A ban still falls through to the countdown event.
        if (!GameConf.canLogin) {
            FNLifecycleBroadcast.getInstance().onAntiAddictBan();
        }
        FNLifecycleBroadcast.getInstance().onAntiAddictCountDown();
    }

    /** Asks the server to text a login code to params' tel. */
    public static void getVerifyCodeMission(JSONObject params, final FNLoginHandler handler) {
        Map<String, String> args = new HashMap<String, String>();
        // optString gives an empty tel when the field is absent.
        args.put("tel", params.optString("tel"));
        addToQueue(new ServerMission("/app/sms_code", args) {
            @Override
            void onAnswer(int ret, String info) {
                handler.onLoginResult(ret, info);
            }
        });
    }

    /** Binds the WeChat account of an auth code to the player; the handler gets the raw reply. */
    public static void addBindWXMission(String code, String uid, final FNResponseHandler handler) {
        // A plain request, so the handler gets the raw reply, or the -10000 failure reply, on the
        // runner thread rather than the UI thread.
        addToQueue(new SendHttpRequestMission("/app/bind_wx", 3) {
            @Override
            public void onPrepareParam(Map<String, String> param) {
                param.put("auth_code", code);
                param.put("uid", uid);
            }

            @Override
            protected void onResult(boolean success, String result) {
                super.onResult(success, result);
                try {
                    handler.onResponse(success, result);
                } catch (JSONException e) {
                    // A JSONException from the handler is printed, so the runner goes on.
                    e.printStackTrace();
                }
            }
        });
    }

    /** Tells the server that this device's player read and agreed to the privacy page. */
    public static void addReadPrivacyMission() {
        // Sends only the base ids.
        addToQueue(new SendHttpRequestMission("/app/read_privacy", 3));
    }

    /** Sends one event report (game events, anti-addiction screens). */
    public static void addReportMission(final JSONObject event) {
        addToQueue(new SendHttpRequestMission("/app/report", 3) {
            @Override
            public void onPrepareParam(Map<String, String> param) {
                // The event goes as one form field holding its JSON text.
                param.put("event", event.toString());
            }
        });
    }
}
