/*
 * Counts a player's online minutes and sends them, with level and payment events, to a game-center
 * server as HTTP GET requests. A background timer thread stores the minute count in
 * SharedPreferences. Both the timer and reportLevel post messages to a Handler, which turns each
 * message into a URL, holds it in a small ring buffer and sends one request at a time through an
 * AsyncTask. When a request finishes, the stored minutes are reset to zero and the next queued URL
 * goes out. init must be called first, because preferences, the app id and the timer all depend on
 * the Application and player id it stores.
 */
package com.ixbevan.crm.report;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class CrmManager {
    private static String TAG = "IXData";
    private static CrmManager instance = null;
    private Application application = null;
    // 上传数据依赖参数
    private String playerId = "";
    private String channel = "";
    private String level = "1";
    private OnlineTimer timer = null;
    private String appId = "";
    // 上传队列
    private String[] urlQueue = new String[8];
    private int queueHead = 0;
    private int queueTail = 0;
    /**
     * The report in flight, or null. The Handler starts a request only while this is null, so
     * requests go out one at a time.
     */
    private ReportTask currentTask = null;

    private CrmManager() {
    }

    /**
     * Creates the instance on first call. The Handler field is built with it, so it is bound to
     * the Looper of the thread that makes that first call.
     */
    public static CrmManager getInstance() {
        if (instance == null) {
            synchronized (CrmManager.class) {
                instance = new CrmManager();
            }
        }
        return instance;
    }

    /**
     * Does nothing until init sets the Application. It runs on the timer thread as well as on the
     * main thread, and commit writes before returning.
     */
    private void saveInt(final String key, final int value) {
        if (application != null) {
            try {
                SharedPreferences s = application.getSharedPreferences("ixbevan_crm_data", Context.MODE_PRIVATE);
                s.edit().putInt(key, value).commit();
            } catch (Exception ex) {
                CrmLog.logException(TAG, ex);
            }
        }
    }

    /**
     * Returns def when the key is missing, but 0 when init has not set the Application yet or the
     * read throws.
     */
    private int loadInt(final String key, final int def) {
        int result = 0;
        if (application != null) {
            try {
                SharedPreferences s = application.getSharedPreferences("ixbevan_crm_data", Context.MODE_PRIVATE);
                result = s.getInt(key, def);
            } catch (Exception ex) {
                CrmLog.logException(TAG, ex);
            }
        }
        return result;
    }

    /**
     * All queue changes run on the Handler's thread, so the timer thread and report tasks reach
     * the queue only through messages. Message 0 enqueues a report, 1 starts the next request if
     * none is in flight, and 2 marks the current request finished.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String level = bundle.getString("level");
                        int money = bundle.getInt("amount");
                        // A full queue drops the new report: with head 0 and tail 7, nextTail is
                        // 0, equal to head, so nothing is stored.
                        int nextTail = (queueTail + 1) % urlQueue.length;
                        if (nextTail != queueHead) {
                            // The URL is stored with a literal %d for playtime, which is filled in
                            // only when the request is sent, so it carries the online minutes at
                            // send time.
                            urlQueue[queueTail] =
                                    String.format(Locale.CHINA,
                                            "http://gamecenter.example/lua/content.lua?aid=%s&channel=%s&player=%s&level=%s&pay=%s&playtime=%s",
                                            encodeValue(CrmManager.getInstance().getAppId()),
                                            encodeValue(CrmManager.getInstance().getChannel()),
                                            encodeValue(CrmManager.getInstance().getPlayerId()),
                                            encodeValue(level),
                                            String.valueOf(money),
                                            "%d"); // 此处为播放时长占位符
                            queueTail = nextTail;
                            // Logs the entry just written. Adding the length before the modulo
                            // maps tail 0 back to slot 7.
                            CrmLog.trace("xxxx", ">> add: " + urlQueue[(queueTail - 1 + urlQueue.length) % urlQueue.length]);
                        }
                    }

                    // Asks to send even when the report was dropped, so a full queue keeps
                    // draining.
                    sendEmptyMessage(1);
                    break;

                case 1:
                    if (currentTask == null) {
                        if (queueHead != queueTail) {
                            final String url = urlQueue[queueHead];
                            if (!TextUtils.isEmpty(url)) {
                                // This second format turns the %% escapes from encodeValue back
                                // into % and puts the current online minutes in place of %d.
                                final String urlLine = String.format(url, CrmManager.getInstance().getOnlineTime());
                                CrmLog.log("xxxx", "----------------\n ++ new: " + urlLine);
                                currentTask = new ReportTask(application, urlLine);
                                currentTask.execute();
                                queueHead = (queueHead + 1) % urlQueue.length;
                            }
                        }
                    }
                    break;
                case 2:
                    // Clears the finished task before asking for the next URL; otherwise case 1
                    // would see a task in flight and send nothing more.
                    currentTask = null;
                    sendEmptyMessage(1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * URL-encodes a report value and doubles its '%' signs, so the playtime format call that
     * starts the upload gives them back as they are.
     */
    private static String encodeValue(String value) {
        // For example, "a b" encodes to a%20b, is stored as a%%20b and is sent as a%20b. A null
        // value becomes the text null.
        return Uri.encode(String.valueOf(value)).replace("%", "%%");
    }

    private void sendLevelReport(String level, int money) {
        Bundle bundle = new Bundle();
        bundle.putString("level", level);
        bundle.putInt("amount", money);

        Message msg = new Message();
        msg.what = 0;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }


    // 对外接口
    public void init(Application application, final String channel, final String playerId) {
        // A second call with a new playerId keeps any timer already running, and that timer counts
        // under the old id.
        this.application = application;
        this.channel = channel;
        this.playerId = playerId;
        appId = DpUtil.getConfigValue(this.application, "IXBEVAN_APPID");
        startTimer();
    }

    public void reportLevel(String level, int money) {
        // Kept so that timer-driven reports carry the last reported level.
        this.level = level;
        sendLevelReport(level, money);
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getLevel() {
        return level;
    }

    public int getOnlineTime() {
        // Reads the minutes the timer stored under playerId + "_time", or returns 0 when there is
        // no player id.
        if (!TextUtils.isEmpty(playerId)) {
            return loadInt(playerId + "_time", 0);
        }
        return 0;
    }

    public void startTimer() {
        // Starts at most one timer, and does nothing while playerId is empty.
        if (!TextUtils.isEmpty(playerId) && timer == null) {
            timer = new OnlineTimer(playerId);
            timer.start();
        }
    }

    public void stopTimer() {
        // Only clears the flag. The thread leaves its loop at its next check, up to 3 s later
        // after its sleep.
        if (timer != null && timer.isRunning()) {
            timer.stopRunning();
            timer = null;
        }
    }

    public void resetOnlineTime() {
        // A new timer loads its starting count from the store, so zeroing the store between stop
        // and start makes it begin again at 0.
        stopTimer();
        saveInt(playerId + "_time", 0);
        startTimer();
    }

    private class OnlineTimer extends Thread {

        private volatile boolean running = true;
        private String playerId = "";
        /**
         * -1 means the count has not been loaded yet; run replaces it with the stored count.
         */
        private int onlineMinutes = -1;
        private final int intervalMs = 60000;

        public OnlineTimer(String playerId) {
            this.playerId = playerId;
        }

        public void stopRunning() {
            this.running = false;
        }

        public boolean isRunning() {
            return this.running;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(playerId)) {
                return;
            }

            if (-1 == onlineMinutes) {
                onlineMinutes = loadInt(playerId + "_time", 0);
            }

            long lastTime = System.currentTimeMillis();

            while (running) {
                // The loop polls every 3 s, so each minute is counted up to about 3 s late.
                if (System.currentTimeMillis() > (lastTime + intervalMs)) {
                    lastTime = System.currentTimeMillis();
                    onlineMinutes += 1;

                    // Saved every minute so that getOnlineTime sees the count when a request is
                    // sent. From 10 minutes on, each further minute queues a report with amount 0
                    // until a finished request resets the count.
                    saveInt(playerId + "_time", onlineMinutes);

                    // 累计满10分钟后上报
                    if (onlineMinutes >= 10) {
                        // !! 此处上报
                        sendLevelReport(CrmManager.getInstance().getLevel(), 0);
                    }

                    CrmLog.trace(TAG, "onlineTime=" + onlineMinutes);
                }

                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one GET for a prepared URL off the main thread. onPostExecute then runs back on the
     * main thread.
     */
    private class ReportTask extends AsyncTask<String, Integer, Integer> {
        private Context context = null;
        private String url = "";

        public ReportTask(Application context, String url) {
            this.context = context;
            this.url = url;
        }

        /**
         * Returns the HTTP status code, or -1 when the request throws or the response has no
         * status line.
         */
        protected Integer sendRequest(String... params) {
            CrmLog.log(TAG, "url:" + url);
            try {
                HttpGet get = new HttpGet(url);
                HttpResponse response = ReportHttpClient.getClient(context).execute(get);
                if (response.getStatusLine() != null) {
                    return response.getStatusLine().getStatusCode();
                }
            } catch (Exception ex) {
                CrmLog.log(TAG, "ex: " + ex.toString());
            }
            return -1;
        }

        /**
         * Resets the online time whatever the status, including -1. It then sends message 2 so the
         * Handler clears this task and starts the next URL.
         */
        protected void onReportDone(Integer statusCode) {
            CrmManager.getInstance().resetOnlineTime();
            handler.sendEmptyMessage(2);
        }

        @Override
        protected Integer doInBackground(String... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onReportDone(result);
        }
    }
}
