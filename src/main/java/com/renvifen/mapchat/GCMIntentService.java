/*
 * Receives Firebase Cloud Messaging events, writes lifecycle callbacks to a Debugger, and turns
 * incoming data payloads into Android notifications. onMessageReceived reads the data map, or a
 * JSON map nested under "message". A "cmd" entry goes to exeCMD; otherwise a generic notification
 * is built from the msg, txt, type and url fields. executeCMD picks a handler by the command's
 * prefix: chats, comments, new markers, follows or friends. Each handler parses the JSON after the
 * prefix, drops the push unless it targets the stored user id, and builds its notification through
 * the shared helpers newNoti, setIcon, setNumber, setSound and showNoti. The static count and ch
 * fields hold the unread totals that these handlers refresh and push to the app badge.
 */
package com.renvifen.mapchat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.renvifen.activities.PassengerMap;
import com.renvifen.constants.Types;
import com.renvifen.db.DBChats;
import com.renvifen.db.DBCount;
import com.renvifen.db.DBShare;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.Helper;
import com.renvifen.helpers.HelperBitmap;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.models.AppConfig;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 接收 Google message push
 */
public class GCMIntentService extends FirebaseMessagingService {

    /**
     * Set to this service in the constructor. onSendError passes it to Debugger, where the other
     * callbacks pass this directly.
     */
    private final Context context;
    /**
     * Created lazily by whichever callback runs first. The private helpers write to it without a
     * null check, which works because they are reached only through onMessageReceived, and that
     * method creates it first.
     */
    Debugger debugger;
    // 閃燈間隔
    static final int offms = 1000, onms = 1000;
    // 震動格式
    static final long[] _VIBRPATT = new long[]{500, 250, 500, 250, 500};

    /**
     * Called by Firebase when pending messages were deleted on the server; this service only logs
     * the time of that event.
     */
    @Override
    public void onDeletedMessages() {
        Log.d("FirebaseMessagingService", "onDeletedMessages");
        super.onDeletedMessages();
        if (debugger == null)
            debugger = new Debugger(this, getClass().getName());
        debugger.write(Calendar.getInstance().getTime() + " onDeletedMessages\n");
    }

    /**
     * 收到 message id
     */
    @Override
    public void onMessageSent(String s) {
        Log.d("FirebaseMessagingService", "onMessageSent");
        super.onMessageSent(s);
        if (debugger == null)
            debugger = new Debugger(this, getClass().getName());
        // Only the raw message id is written here, with no timestamp, unlike the deleted and error
        // callbacks.
        debugger.write(s);
    }

    /**
     * 發送失敗
     *
     * @param s  message id
     * @param e  error
     */
    @Override
    public void onSendError(String s, Exception e) {
        Log.d("FirebaseMessagingService", "onSendError");
        super.onSendError(s, e);
        if (debugger == null)
            debugger = new Debugger(context, getClass().getName());
        // The timestamp and message id are joined with no separator, and the exception is then
        // written as a separate entry.
        debugger.write(Calendar.getInstance().getTime() + s + " onError\n");
        debugger.write(e);
    }

    /**
     * 取得 registration Token
     * Called if the FCM registration token is updated. This may occur if the security of the previous token had been compromised.
     * Note that this is called when the FCM registration token is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(String token) {
        Log.d("FirebaseMessagingService", "onNewToken");

        if (debugger == null)
            debugger = new Debugger(this, getClass().getName());
        debugger.write("FirebaseMessagingService.onNewToken: " + token);

        // sentTokenToServer ends up true only when registration and topic subscription both return
        // without throwing; any exception stores false instead.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Registration runs before subscription, so if it throws, the subscription and the true
        // flag are both skipped.
        try {
            // 寄 token 給 server
            HelperSetting.sendRegistrationToServer(this, token);
            // Subscribe to topic channels
            HelperSetting.subscribeTopics(this, token);
            // Store whether the generated token has been sent to the server.
            pref.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            debugger.write(e);
            pref.edit().putBoolean("sentTokenToServer", false).apply();
        }
    }

    /**
     * Called when message is received.
     * @param remoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FirebaseMessagingService", "onMessageReceived");

        super.onMessageReceived(remoteMessage);

        // The outer try covers notification building. The inner try only logs the raw data map and
        // keeps whatever fields were read before the failure.
        try {
            if (debugger == null)
                debugger = new Debugger(this, getClass().getName());
            Gson gson = new Gson();
            // Defaults: type "0" and an empty url fall through to an intent that opens Main. msg
            // first holds the raw "message" JSON and is replaced only when the parsed map has a
            // "msg" key.
            String t = "0";
            String u = "";
            String d = null;
            String msg = null, txt = null;
            boolean showNoti = true;
            try {
                Helper.setLanguage(this);

                // Commands take priority. A top-level "cmd" key goes straight to exeCMD, and no
                // generic notification is built.
                Map map_dt = remoteMessage.getData();
                if (map_dt.containsKey("cmd")) {
                    exeCMD(map_dt);
                    return;
                }
                if (map_dt.containsKey("message")) {
                    // message 內容為 JSON, 之後的欄位由它讀取
                    msg = (String) map_dt.get("message");
                    Gson j_gson = new Gson();
                    // The nested JSON must parse to a string map. An empty string makes Gson
                    // return null, so requireNonNull throws and the inner catch logs the data.
                    Map j_map = j_gson.fromJson(msg, Types.hashMapStrStr);
                    map_dt = Objects.requireNonNull(j_map);

                    // A "cmd" inside the nested map is handled exactly like a top-level one.
                    if (map_dt.containsKey("cmd")) {
                        exeCMD(map_dt);
                        return;
                    }
                }

                // k is reassigned inside each condition, so each key's lookup and read always use
                // the same name.
                String k = "showNoti";
                // Any value other than "NO", in any letter case, leaves the notification switched
                // on.
                if (map_dt.containsKey(k)) {
                    // 是否顯示 notification
                    showNoti = !"NO".equalsIgnoreCase((String) map_dt.get(k));
                }
                if (map_dt.containsKey(k = "msg")) {
                    // 推播訊息
                    msg = (String) map_dt.get(k);
                }
                if (map_dt.containsKey(k = "txt")) {
                    // 推播訊息內文
                    txt = (String) map_dt.get(k);
                }
                if (map_dt.containsKey(k = "type")) {
                    // 推播類型
                    t = (String) map_dt.get(k);
                }
                if (map_dt.containsKey(k = "url")) {
                    // 連結
                    u = (String) map_dt.get(k);
                }
                if (map_dt.containsKey(k = "data")) {
                    d = (String) map_dt.get(k);
                }
            } catch (Exception e) {
                debugger.write("onMessageReceived error: " + gson.toJson(remoteMessage.getData()));
            }
            // A missing or empty msg ends processing here, so a payload carrying only type or url
            // shows nothing.
            if (TextUtils.isEmpty(msg))
                return;

            final String channelId = getString(R.string.notification_channel_default);
            final Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // setOngoing(true) keeps the notification from being swiped away, while
            // setAutoCancel(true) still removes it when tapped.
            final NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setTicker(msg)
                            .setOngoing(true)
                            .setAutoCancel(true)
                            .setContentTitle(msg);

            int smallIcon = R.mipmap.ic_launcher;
            notificationBuilder.setSmallIcon(smallIcon);
            if (txt != null)
                notificationBuilder.setContentText(txt);
            // The tap target defaults to Main. Type "2" opens the store page for the app package,
            // and type "3" opens the url only when one was sent.
            Intent i = new Intent(this, Main.class);
            // Type "4" with non-empty data returns before anything is shown, but only while
            // AppConfig.appType is 4. Otherwise it falls through and opens Main.
            if ("2".equals(t)) {
                // 升級版本
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renvifen.mapchat"));
            } else if ("3".equals(t) && !TextUtils.isEmpty(u)) {
                // 連結
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(u));
            } else if ("4".equals(t) && !TextUtils.isEmpty(d) && AppConfig.appType == 4) {
                // 類型 4 且 appType 為 4 時不顯示通知
                return;
            }
            // With showNoti false, parsing and intent selection still run; only posting the
            // notification is skipped.
            if(showNoti)
            showNOTI(sound, notificationBuilder, i);
        } catch (Exception e) {
            debugger.write(e);
        }
    }

    /**
     * 連接通知框
     *
     * @param sound   声音
     * @param builder builder
     * @param i       intent
     */
    private void showNOTI(Uri sound, NotificationCompat.Builder builder, Intent i) {
        // The same fixed id serves as the PendingIntent request code and the notification id, so
        // each generic push replaces the previous one.
        final int id = 0;
        if (sound != null)
            builder.setSound(sound);
        builder.setVibrate(_VIBRPATT);
        // setFlags replaces any flags already on the intent, leaving FLAG_ACTIVITY_CLEAR_TASK
        // alone.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Helper._FLAG supplies the PendingIntent flags used for every notification in this class.
        builder.setContentIntent(PendingIntent.getActivity(this, id, i, Helper._FLAG()));
        NotificationManagerCompat.from(this).notify(id, builder.build());
    }

    /**
     * Delegates unchanged to the Firebase base class.
     */
    @Override
    protected Intent getStartCommandIntent(Intent intent) {
        return super.getStartCommandIntent(intent);
    }

    /**
     * The framework instantiates the service, and context is fixed to this instance here.
     */
    public GCMIntentService() {
        Log.d("FirebaseMessagingService", "GCMIntentService");
        context = this;
    }

    /**
     * On Android O and later, every startService call made by this class goes through
     * startForegroundService; handleNewChat uses it to start MessageService and ImagesService.
     */
    @Override
    public ComponentName startService(Intent service) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            return startForegroundService(service);
        else
            return super.startService(service);
    }

    /**
     * 執行推播命令
     * @param m 参数
     */
    private void exeCMD(Map<String, String> m) {
        // The command string is logged only after executeCMD returns. A missing "cmd" value
        // reaches executeCMD as null.
        try {
            String cmd = m.get("cmd");
            executeCMD(this, cmd, m);
            debugger.write(cmd);
        } catch (Exception e) {
            debugger.write(e);
        }
    }

    /**
     * 依命令前綴分派處理
     * @param context  Context
     * @param cmd 命令
     * @param m 参数
     */
    private void executeCMD(Context context, String cmd, Map<String, String> m) {
        try {
            // to defaults to empty, which never equals the stored user id, so handlers that
            // compare the two reject commands without a "to" key. handleNewChat ignores to and
            // checks its own id fields.
            String to = "";
            if (m.containsKey("to"))
                to = m.get("to");
            // Each prefix ends with a space, and the substring offset equals the prefix length;
            // for example, "cmmt {...}" passes "{...}" starting at index 5. A cmd matching no
            // prefix is ignored, and a null cmd throws and is logged below.
            if (cmd.indexOf("nchat ") == 0) {
                // 新的 chat 訊息
                handleNewChat(context, cmd.substring(6));
            } else if (cmd.indexOf("cmmt ") == 0) {
                handleNewCMMT(context, cmd.substring(5), to);
            } else if (cmd.indexOf("newmk ") == 0) {
                handleNewMRKR(context, cmd.substring(6), to);
            } else if (cmd.indexOf("follo ") == 0) {
                // 處理新追蹤者
                handleFollow(context, cmd.substring(6), to);
            } else if (cmd.indexOf("frd ") == 0) {
                // 處理好友
                handleFrd(context, cmd.substring(4), to);
            }
        } catch (Exception e) {
            debugger.write(e);
        }
    }

    /**
     * 新的 chat(文字,語音,拍照) 訊息
     * @param context  Context
     * @param msg 訊息
     */
    private void handleNewChat(Context context, String msg) {
        // The payload is parsed into a raw HashMap and its values are read as String. Fields
        // therefore have to be JSON strings; a JSON number fails the cast, and executeCMD's catch
        // logs it.
        HashMap<String, String> m = new Gson().fromJson(msg, HashMap.class);
        String id = m.get("id"), type = m.get("c"), t = m.get("time");
        long time = (t != null) ? Long.parseLong(t) : 0L;
        // The recipient comes from "id", falling back to "toid". The chat is dropped unless it
        // equals the stored user id, and an unset id is compared as "0".
        if (TextUtils.isEmpty(id))
            id = m.get("toid");
        if (!(HelperSetting.getLong(context, R.string.key_IDuser, 0) + "").equals(id))
            return;
        String _id = m.get("from");
        // "from" is required: a missing value throws NullPointerException, a non-numeric one
        // throws NumberFormatException, and executeCMD logs either.
        Objects.requireNonNull(_id);
        long ID = Long.parseLong(_id);
        String name = m.get("name");
        msg = m.get("msg");
        // Types "3" and "2" replace the text with localized labels, so photo and voice chats show
        // those labels instead of their payload.
        if ("3".equals(type))
            msg = getString(R.string.Photo);
        else if ("2".equals(type))
            msg = getString(R.string.VoiceMail);
        try {
            // The two services run only while PassengerMap has no instance; a running map screen
            // takes the chat itself. ImagesService gets "idtime" as sender id and raw time, for
            // example "42_1700".
            Intent ms = new Intent(context, MessageService.class);
            ms.putExtra("from", ID);
            ms.putExtra("name", name);
            ms.putExtra("msg", msg);
            ms.putExtra("time", time);
            ms.putExtra("c", type);

            // uid is the sender id as text, while the ImagesService "c" extra repeats the chat
            // type.
            Intent img = new Intent(context, ImagesService.class);
            img.putExtra("idtime", ID + "_" + t);
            img.putExtra("uid", ID +"");
            img.putExtra("c", type);
            if (!PassengerMap.instanceNotNull()) {
                // 地图程序未开启时启动服务
                startService(ms);
                startService(img);
            } else
                PassengerMap.gotChat_S(ms, img);
        } catch (Exception e) {
            debugger.write(e);
        }

        // No notification is posted when PassengerMap.cchatsIDisEqual reports this sender's id.
        if (!PassengerMap.cchatsIDisEqual(ID)) {
            try {
                final NotificationCompat.Builder e = newNoti(context, time, R.string.notification_channel_chat);
                // The large icon comes from the sender's avatar file under the app's external data
                // folder; for example, sender 42 maps to .../Avatars/42.png. A missing file leaves
                // the notification without a large icon.
                String path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/Avatars/" + ID + ".png";
                setIcon(e, path);
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (alarmSound != null) {
                    // Chat sound and vibration use key_sound and key_vibr, which default to 1
                    // (on), unlike the _LC keys that setSound reads for the other handlers.
                    int k = HelperSetting.getInt(context, R.string.key_sound, 1);
                    if (k == 1)
                        e.setSound(alarmSound);
                }
                int vibr = HelperSetting.getInt(context, R.string.key_vibr, 1);
                if (vibr == 1)
                    e.setVibrate(_VIBRPATT);
                e.setContentTitle(getString(R.string.NewMsg))
                        .setTicker(getString(R.string.NewMsg))
                        .setContentText(((name != null && !name.isEmpty()) ?
                                name + ": " : "") + msg);
                // CLEAR_TOP with SINGLE_TOP brings an existing PassengerMap to the front instead
                // of stacking a new one, and passes operate "unread" with the sender id as uid.
                Intent i = new Intent(context, PassengerMap.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // 未曾讀
                i.putExtra("operate", "unread");
                i.putExtra("uid", ID);
                // The request code is the sender id cast to int, so each sender gets its own
                // PendingIntent even though the notification slot is shared.
                e.setContentIntent(
                        PendingIntent.getActivity(context, (int) ID, i, Helper._FLAG()))
                        .setPriority(NotificationCompat.PRIORITY_MAX);
                // updateCount refreshes the static ch before it is read for the notification
                // number; if it throws, the previous value is used.
                try {
                    updateCount(context);
                } catch (Exception r) {
                    debugger.write(r);
                }
                if (ch > 0)
                    e.setNumber(ch);
                // An empty tag with id 4 makes each new chat notification replace the previous
                // one.
                final String tag = "";
                NotificationManagerCompat.from(this).notify(tag, 4, e.build());
            } catch (Exception e) {
                debugger.write(e);
            }
        }
    }

    /**
     * 新点评 (讚, 圖片, 留言, 位置變更)
     */
    private void handleNewCMMT(Context context, String msg, String To) {
        // Comment, marker, follow and friend pushes all share the key_noti_lc switch, which
        // defaults to 1; any other stored value suppresses them.
        int allow = HelperSetting.getInt(context, R.string.key_noti_lc, 1);
        if (allow != 1)
            return;

        HashMap<String, String> m = new Gson().fromJson(msg, HashMap.class);
        String pn = m.get("pn"),     // 地標
                cn = m.get("cn"),     // 上傳者
                uid = m.get("uid");     // 上傳者 uid
        String owner_ = m.get("pu"), // 地標 uid
                ti_ = m.get("ti"), // 上傳時間
                pt_ = m.get("pt"); // 地標時間

        // Missing numeric fields become 0, while present but non-numeric ones throw, and
        // executeCMD logs the error.
        long owner = (owner_ != null) ? Long.parseLong(owner_) : 0L,
                ti = (ti_ != null) ? Long.parseLong(ti_) : 0L,
                pt = (pt_ != null) ? Long.parseLong(pt_) : 0L;

        // 是否是此 user To
        String ID = HelperSetting.getLong(context, R.string.key_IDuser, 0) + "";
        // Rejected when the uploader is this user, when "to" names someone else, or when the
        // marker name is empty.
        if (ID.equals(uid) || !ID.equals(To) || TextUtils.isEmpty(pn))
            return;

        String data = null;
        DBShare db = new DBShare(context);
        // The push is dropped when DBShare.getFollow returns 0 for the marker owner, the marker
        // time and this user.
        if (db.getFollow(owner, pt, Long.valueOf(ID)) == 0)
            return;

        // The flags are checked in the order like, img, cmt, chl, and the first one equal to "1"
        // wins. On the user's own marker, the shorter text without the marker name is used.
        if ("1".equals(m.get("like"))) {
            if (ID.equals(owner_))
                data = String.format(getString(R.string.BLikeYourMarker), cn);
            else
                data = String.format(getString(R.string.BLikeAMarker), cn, pn);
        } else if ("1".equals(m.get("img"))) {
            if (ID.equals(owner_))
                data = String.format(getString(R.string.SomePutSOnYourMarker), cn);
            else
                data = String.format(getString(R.string.SomePutSOnSomesMarker), cn, pn);
        } else if ("1".equals(m.get("cmt"))) {
            if (ID.equals(owner_))
                data = String.format(getString(R.string.BCommentYourMarker), cn);
            else
                data = String.format(getString(R.string.BCommentAMarker), cn, pn);
        } else if ("1".equals(m.get("chl"))) {
            // chLoc builds and posts its own notification with the open db, which is closed only
            // after chLoc returns.
            chLoc(context, m, pn, cn, uid, owner_, ti_, pt_, owner, ti, pt, ID, db);
            db.close();
            return;
        } else
            data = m.get("data");

        // With no recognised flag, the "data" field supplies the text; if it is absent too,
        // nothing is shown.
        if (data == null)
            return;

        final NotificationCompat.Builder e = newNoti(context, ti, R.string.notification_channel_comment);
        setIcon(context, uid, e);
        // setNumber counts each (uploader uid, upload time) pair once, so a repeated push does not
        // raise the number.
        setNumber(context, uid, ti_, e);
        e.setContentTitle(cn).setTicker(data).setContentText(data);
        setSound(context, e);
        // Tapping opens PassengerMap with operate "cmmt" on the marker (pt, owner), using the
        // owner id as the request code.
        setPendingIntent(context, owner, e, resultIntent(context, pt, owner));

        // The stop action starts UnsubService with the marker's owner and time. The marker time,
        // cast to int, is the request code, so different markers get separate PendingIntents.
        final Intent unsubService = new Intent(this, UnsubService.class);
        unsubService.putExtra("PUID", owner);
        unsubService.putExtra("PTID", pt);
        PendingIntent pendingIntent = PendingIntent.
                getService(this, (int) pt, unsubService, Helper._FLAG());
        e.addAction(android.R.drawable.ic_media_pause, getString(R.string.StopMarkerReceive),
                pendingIntent).setPriority(NotificationCompat.PRIORITY_MAX);
        final String tag = "";
        // Empty tag with id 44 is also used by chLoc and showNoti, so comment, location, follow
        // and marker notifications replace one another.
        NotificationManagerCompat.from(this).notify(tag, 44, e.build());
    }

    /**
     * 新地标位置更新
     */
    private void chLoc(Context context, HashMap<String, String> m, String pn, String cn, String uid,
                       String owner_, String ti_, String pt_, long owner, long ti, long pt,
                       String ID, DBShare db) {
        try {
            String data;
            if (ID.equals(owner_))
                data = String.format(getString(R.string.SomeMovesYourMarker), cn);
            else
                data = String.format(getString(R.string.SomeMovesOnSomesMarker), cn, pn);

            String lat = m.get("lat"),
                    lng = m.get("lng"),
                    gid = m.get("gid");
            // Without a group id, only the shared row matching the owner and marker time gets the
            // new coordinates. With one, every row in that group is updated.
            if (gid == null || gid.equals(""))
                db.rawUpdate("UPDATE TShare SET lat=?, lng=? WHERE uid=? AND time=?", new String[]{lat, lng, owner_, pt_});
            else
                db.rawUpdate("UPDATE TShare SET lat=?, lng=? WHERE grouped=?", new String[]{lat, lng, gid});


            final NotificationCompat.Builder e = newNoti(context, ti, R.string.notification_channel_location);
            setIcon(context, uid, e);
            setNumber(context, uid, ti_, e);
            e.setContentTitle(cn).setTicker(data).setContentText(data);
            setSound(context, e);

            // The tap intent carries operate "chLoc", the marker keys pt and pu, and the new lat
            // and lng as strings.
            final Intent resultIntent = new Intent(context, PassengerMap.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtra("operate", "chLoc");
            resultIntent.putExtra("pt", pt);
            resultIntent.putExtra("pu", owner);
            resultIntent.putExtra("lat", lat);
            resultIntent.putExtra("lng", lng);
            setPendingIntent(context, owner, e, resultIntent);

            final Intent unsubService = new Intent(this, UnsubService.class);
            unsubService.putExtra("PUID", owner);
            unsubService.putExtra("PTID", pt);
            PendingIntent pendingIntent = PendingIntent.
                    getService(this, (int) pt, unsubService, Helper._FLAG());
            e.addAction(android.R.drawable.ic_media_pause, getString(R.string.StopMarkerReceive),
                    pendingIntent).setPriority(NotificationCompat.PRIORITY_MAX);
            final String tag = "";
            NotificationManagerCompat.from(this).notify(tag, 44, e.build());
        } catch (Exception e) {
            debugger.write(e);
        }
    }

    /** 好友資訊處理 */
    private void handleFrd(Context context, String msg, String To) {
        int allow = HelperSetting.getInt(context, R.string.key_noti_lc, 1);
        if (allow != 1)
            return;

        HashMap<String, String> m = new Gson().fromJson(msg, HashMap.class);
        String pn = m.get("pn"),     // 被添加者 name
                uid = m.get("uid"),  // 被添加者 uid
                status = m.get("status");

        // No time field is read; the notification is stamped with the moment it is handled.
        long ti = System.currentTimeMillis();
        // 是否是被添加者
        String ID = "" + HelperSetting.getLong(context, R.string.key_IDuser, 0);
        // Rejected when the uid is this user, when "to" names someone else, or when the name is
        // empty.
        if (ID.equals(uid) || !ID.equals(To) || TextUtils.isEmpty(pn))
            return;

        String data;
        // Status "0" means removal and "1" means confirmation. Any other value, including "11" or
        // a missing status, gets the request text.
        if ("0".equals(status))
            data = getString(R.string.RemoveYouFromFriendList);
        else if ("1".equals(status))
            data = getString(R.string.ConfirmToAddYouAsFriend);
        else
            data = getString(R.string.RequestToAddYouAsFriend);
        // Formatting with an empty string fills any %s in the chosen text with nothing; the name
        // appears only in the title.
        data = String.format(data, "");

        final NotificationCompat.Builder e = newNoti(context, ti, R.string.notification_channel_friend);
        setIcon(context, uid, e);
        e.setContentTitle(pn).setTicker(data).setContentText(data);
        setSound(context, e);

        // A missing uid gives 0, and that value becomes the request code.
        long userId = (uid != null) ? Long.parseLong(uid) : 0;
        final Intent resultIntent = new Intent(context, PassengerMap.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping opens PassengerMap with t "0" and u set to the uid; this same PendingIntent also
        // backs the Profile action below.
        resultIntent.putExtra("t", "0");
        resultIntent.putExtra("u", uid);
        PendingIntent pending = PendingIntent.
                getActivity(context, (int) userId, resultIntent, Helper._FLAG());
        e.setContentIntent(pending);
        if("11".equals(status)) {
            // 狀態 11 時加上確認好友與個人資料按鈕
            final Intent resultIntent1 = new Intent(context, PassengerMap.class);
            resultIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent1.putExtra("operate", "frd_accpt");
            resultIntent1.putExtra("t", "0");
            resultIntent1.putExtra("u", uid);

            // The offset keeps the confirm action's request code apart from the tap's; for
            // example, userId 42 gives 100042 for confirm and 42 for Profile.
            PendingIntent resultPending = PendingIntent.
                    getActivity(context, (int) userId + 100000, resultIntent1, Helper._FLAG());
            e.addAction(R.drawable.ic_person_add_white_36dp, getString(R.string.ConfirmFriend),
                    resultPending).addAction(R.drawable.ic_person_white_36dp, getString(R.string.Profile),
                    pending);
        }

        Notification n = e.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        // Tag uid with id 51 gives each friend one notification slot, so a newer status from the
        // same person replaces the older one.
        final String tag = uid;
        NotificationManagerCompat.from(this).notify(tag, 51, n);
    }

    /**
     * 处理新追蹤者
     */
    private void handleFollow(Context context, String msg, String To) {
        int allow = HelperSetting.getInt(context, R.string.key_noti_lc, 1);
        if (allow != 1)
            return;

        HashMap<String, String> m = new Gson().fromJson(msg, HashMap.class);
        String pn = m.get("pn"),     // 被追蹤者 name
                uid = m.get("uid"),  // 被追蹤者 uid
                ti_ = m.get("ti");  // 追蹤時間

        // "ti" is a millisecond timestamp used for setWhen and the dedupe key. A
        // missing value gives 0.
        long ti = (ti_ != null) ? Long.parseLong(ti_) : 0;
        // 是否是被追蹤者
        long ID = HelperSetting.getLong(context, R.string.key_IDuser, 0);
        // Rejected when the uid is this user, when "to" names someone else, or when the name is
        // empty.
        if ((ID + "").equals(uid) || !(ID + "").equals(To) || TextUtils.isEmpty(pn))
            return;

        String data = String.format(getString(R.string.BFollolwYou), pn);

        final NotificationCompat.Builder e = newNoti(context, ti, R.string.notification_channel_follow);
        setIcon(context, uid, e);
        // The follower's uid and raw "ti" string form the pair that setNumber counts once.
        setNumber(context, uid, ti_, e);
        e.setContentTitle(pn).setTicker(data).setContentText(data);
        setSound(context, e);
        // showNoti opens PassengerMap with pt set to ti and pu set to this user's own id, using
        // that id as the request code.
        showNoti(context, ti, ID, e);
    }

    /**
     * 新通知
     * @param context 上下文
     * @param time 通知时间
     * @return
     */
    private NotificationCompat.Builder newNoti(Context context, long time, int strId) {
        // A strId of 0 falls back to the default channel; every caller in this class passes a
        // specific channel string.
        String channelId;
        if(strId == 0)
            strId = R.string.notification_channel_default;
        channelId = getString(strId);

        final NotificationCompat.Builder e =
                new NotificationCompat.Builder(context, channelId);

        // Tapping dismisses the notification, and the LED blinks green with 1000 ms on and 1000 ms
        // off.
        e.setOngoing(false)
                .setAutoCancel(true)
                .setWhen(time)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLights(Color.GREEN, onms, offms);
        e.setSmallIcon(R.drawable.ic_launcher);
        return e;
    }

    /**
     * 設定聲音
     * @param context  上下文
     * @param e 通知 builder
     */
    private void setSound(Context context, NotificationCompat.Builder e) {
        // The _LC keys default to 0, so comment, location, friend, follow and marker notifications
        // stay silent and still until the user enables them.
        int vibr_LC = HelperSetting.getInt(context, R.string.key_vibr_LC, 0);
        if (vibr_LC == 1)
            e.setVibrate(_VIBRPATT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (alarmSound != null) {
            int k = HelperSetting.getInt(context, R.string.key_sound_LC, 0);
            if (k == 1)
                e.setSound(alarmSound);
        }
    }

    /**
     * 显示通知
     * @param context 上下文
     * @param time 通知时间
     * @param ownerId 拥有者 id
     * @param e 信息
     */
    private void showNoti(Context context, long time, long ownerId, NotificationCompat.Builder e) {
        // Posts with an empty tag and id 44, in the slot shared with comment and location
        // notifications.
        setPendingIntent(context, ownerId, e, resultIntent(context, time, ownerId));
        final String tag = "";
        NotificationManagerCompat.from(this).notify(tag, 44, e.build());
    }

    /**
     * 延迟 intent
     * @param context 上下文
     * @param ownerId 拥有者 id
     * @param e 信息
     * @param resultIntent 意图
     */
    private void setPendingIntent(Context context, long ownerId, NotificationCompat.Builder e, Intent resultIntent) {
        // The request code is ownerId cast to int, so notifications for the same owner share a
        // request code.
        e.setContentIntent(
                PendingIntent.getActivity(context, (int) ownerId, resultIntent, Helper._FLAG()));
    }

    /**
     * 结果意图
     * @param context 上下文
     * @param time
     * @param ownerId 所有者 id
     * @return
     */
    private Intent resultIntent(Context context, long time, long ownerId) {
        // Used for comment, follow and new-marker pushes; every one of them opens PassengerMap
        // with operate "cmmt", pt as the time and pu as the owner.
        final Intent resultIntent = new Intent(context, PassengerMap.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        resultIntent.putExtra("operate", "cmmt");
        resultIntent.putExtra("pt", time);
        resultIntent.putExtra("pu", ownerId);
        return resultIntent;
    }

    /**
     * 设定数量
     * @param context 上下文
     * @param id id
     * @param time 时间
     * @param e 信息
     */
    private void setNumber(Context context, String id, String time, NotificationCompat.Builder e) {
        // A count of 0 leaves the notification without a number. Otherwise it shows the saved
        // comment total that addCount returns.
        int count = addCount(context, id, time);
        if (count > 0)
            e.setNumber(count);
    }

    /**
     * 设定图标
     * @param context 上下文
     * @param id id
     * @param e 信息
     */
    private void setIcon(Context context, String id, NotificationCompat.Builder e) {
        // Uses the same avatar path layout as handleNewChat. Any exception is logged, and the
        // notification then has no large icon.
        try {
            String path = Environment.getExternalStorageDirectory() + "/Android/data/"
                    + context.getPackageName() + "/Avatars/" + id + ".png";
            setIcon(e, path);
        } catch (Exception ee) {
            debugger.write(ee);
        }
    }

    /**
     * 以檔案設定通知大图标
     * @param e
     * @param path 路径地址
     */
    private void setIcon(NotificationCompat.Builder e, String path) {
        // Only an existing file is decoded; it is loaded through HelperBitmap.decodeFile with 114
        // as its second argument and center-cropped before use.
        File file = new File(path);
        if (file.exists()) {
            Bitmap bmp = HelperBitmap.decodeFile(file, 114);
            bmp = HelperBitmap.cropCenter(bmp);
            e.setLargeIcon(bmp);
        }
    }

    /** 未讀總數 (地標留言 + 好友聊天) */
    static int count = 0;
    /** 未曾看過的好友聊天數 */
    static int ch = 0;

    /**
     * 更新数量
     * @param context 上下文
     */
    private void updateCount(Context context) {
        // count is rebuilt as the saved "urCMMcount" plus the unread chats, and ch as the unread
        // chats alone. The badge is pushed even if the read failed, using the old count.
        try {
            DBChats db = new DBChats(context);
            int cchat = db.unread();
            db.close();
            count = HelperSetting.getInt(context, "urCMMcount", 0) + cchat;
            ch = cchat;
        } catch (Exception e) {
            debugger.write(e);
        }
        updateBadge(context);
    }

    /**
     * 累加总数
     * @param context 上下文
     * @param id id自身
     * @param time 时间
     * @return 总数
     */
    private int addCount(Context context, String id, String time) {
        // DBCount records each (id, time) pair. A pair seen before returns the saved total
        // unchanged, so the same push is counted only once.
        DBCount db = new DBCount(context);
        boolean contained = db.count(id, time) > 0;
        // 只計算一次
        debugger.write(contained + "");
        int count = HelperSetting.getInt(context, "urCMMcount", 0);
        if (contained) {
            db.close();
            return count;
        }
        // Example: with saved 3 and a new pair, the pair is inserted, 4 is saved, the static count
        // becomes unread chats + 4, the badge is refreshed, and 4 is returned.
        db.insert(id, time);
        db.close();
        HelperSetting.saveSetting(context, "urCMMcount", ++count);

        // 好友聊天数判断
        DBChats chats = new DBChats(context);
        int cchat = chats.unread();
        chats.close();
        // The class name is needed because the local count shadows the static field.
        GCMIntentService.count = cchat + count;

        updateBadge(context);

        return count;
    }

    /**
     * 更新徽章
     * @param context
     */
    private void updateBadge(Context context) {
        // Each update is wrapped in its own try, so a failure in Helper.setBadge still lets
        // PassengerMap refresh its badge.
        try {
            // 更新徽章
            Helper.setBadge(context, count);
        } catch (Exception e) {
            debugger.write(e);
        }

        try {
            PassengerMap.updateBadge_S();
        } catch (Exception e) {
            debugger.write(e);
        }
    }

    /**
     * Notifies the user of a marker shared with them. It uses the same on-switch, target check,
     * once-only count and sound keys as the comment handler, and opens the marker through
     * showNoti.
     */
    private void handleNewMRKR(Context context, String msg, String To) {
        int allow = HelperSetting.getInt(context, R.string.key_noti_lc, 1);
        if (allow != 1)
            return;

        HashMap<String, String> m = new Gson().fromJson(msg, HashMap.class);
        String pn = m.get("pn"),     // 地標
                uid = m.get("uid"),     // 上傳者 uid
                ti_ = m.get("ti"),  // 添加時間
                data = m.get("da");  // 地标描述
        // owner is the uploader's uid, and showNoti uses it as pu and as the request code.
        long owner = (uid != null) ? Long.parseLong(uid) : 0,
                ti = (ti_ != null) ? Long.parseLong(ti_) : 0;
        // 是否是此 user To
        String ID = HelperSetting.getLong(context, R.string.key_IDuser, 0) + "";
        if (ID.equals(uid) || !ID.equals(To) || TextUtils.isEmpty(pn))
            return;
        // A description, when present, is appended after a colon and newline; for example, pn
        // "Park" with da "nice" formats sharewithyou with "Park" and ":\nnice".
        data = String.format(getString(R.string.sharewithyou),
                pn, TextUtils.isEmpty(data) ? "" : (":\n" + data));

        final NotificationCompat.Builder e = newNoti(context, ti, R.string.notification_channel_marker);
        setIcon(context, uid, e);
        setNumber(context, uid, ti_, e);
        e.setContentTitle(pn).setTicker(data).setContentText(data);
        setSound(context, e);
        showNoti(context, ti, owner, e);
    }
}
