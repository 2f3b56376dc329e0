/*
 * Settings screen activity that shows a list of setting rows and acts on taps by row position.
 * Some rows are rewritten to show their current value. Taps toggle values, open dialogs or other
 * activities, or export debug files. While the screen is built, a background task opens a
 * line-based Netty TCP connection; incoming lines are only passed to the debugger, and the event
 * loop group is shut down in onDestroy. onResume closes the screen when certain stored flags are
 * set, and recreates it when the app language no longer matches the one captured in onCreate.
 */
package com.renvifen.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.Helper;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.helpers.ZipFolder;
import com.renvifen.mapchat.R;
import com.renvifen.ui.BaseCompatActivity;
import com.renvifen.ui.adapter.AdapterCustArray;
import com.renvifen.ui.dialog.DialogEditText_Email;
import com.renvifen.ui.dialog.DialogEditText_Name;
import com.renvifen.ui.dialog.DialogPassword;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.Delimiters;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Row positions handled in onItemClick must match the order of R.array.Settings_P plus the rows
 * that initSetting appends, because taps are dispatched purely by index.
 */
public class SettingPage extends BaseCompatActivity implements AdapterView.OnItemClickListener {
    public Context context = null;
    public Activity activity = null;
    public Locale locale;

    /**
     * Built in onCreate before initSetting, because conn reads the server address and port from
     * its config.
     */
    HelperSetting appset = null;

    private ListView listView = null;
    private ProgressDialog pDialog;
    /**
     * Labels from Settings_P, indexed by the same positions onItemClick uses; they serve both as
     * base text when a row gets a value suffix and as dialog titles.
     */
    CharSequence[] textArray;
    AlertDialog dialogA, dialogB, dialogD;

    /**
     * Stored 0/1 flags for prevent-sleep and visibility; they default to 1 and are flipped by
     * incrementing and then taking modulo 2.
     */
    int psleep = 1;
    int cansee = 1;
    int listLayout;

    private Debugger debugger = null;

    /**
     * Netty client state is created lazily by conn and reused on later calls; the event loop group
     * is released in onDestroy, which first waits on lastWriteFuture if it is set.
     */
    ChannelFuture lastWriteFuture = null;
    EventLoopGroup group = null;
    Bootstrap bootstrap = null;
    Channel channel = null;

    /**
     * Forwarded to SelectLang, LegalInfoActivity and to any recreated instance of this screen.
     */
    boolean fromMap = false;

    /**
     * Adapter indexes of the rows that get a ": value" suffix; they must stay equal to the
     * onItemClick cases 3, 4 and 1 that handle the same rows.
     */
    int canseePosi = 3;
    int sleepPosi = 4;
    int langPosi = 1;

    /**
     * Single worker thread for the debug zip export; the main-looper handler brings UI work back
     * to the UI thread.
     */
    ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup is only logged, so the screen can open partly built, for
        // example without a click listener.
        try {
            debugger = new Debugger(this);
            Helper.setLanguage(this);
            locale = Locale.getDefault();

            setContentView(R.layout.activity_setting_page);

            loadToolbar();
            setTitle(R.string.Setting);

            context = this;
            activity = this;

            // Clears the close flag so that the first onResume, which finishes the screen when
            // this value is 1, does not close a freshly opened page.
            HelperSetting.saveSetting(this, "CloseSetting", 0);

            fromMap = getIntent().getBooleanExtra("MAP", false);

            appset = new HelperSetting(this);
            // Must run before the next line, because initSetting is what assigns listView.
            initSetting();

            listView.setOnItemClickListener(this);
        } catch (Exception e) {
            debugger.write(e);
        }
    }

    /**
     * Builds the list adapter and starts the connection task. Rows that show a value are replaced
     * by removing the plain label and inserting "label: value" at the same index. A version row is
     * appended, and in debug mode a Download row is inserted just before it. With twelve labels
     * (0–11), Version lands at 12; inserting Download at count−1 = 12 pushes Version to 13, so
     * Download matches onItemClick case 12.
     */
    void initSetting() throws PackageManager.NameNotFoundException {
        textArray = getResources().getTextArray(R.array.Settings_P);
        // Runs conn off the main thread because connecting blocks on sync(); it relies on appset
        // already being set.
        new connTask().execute();

        listLayout = android.R.layout.simple_list_item_1;
        AdapterCustArray adapter = new AdapterCustArray(this, listLayout, R.array.Settings_P);
        // Locale.equals also compares country, so only a plain "en" default locale matches; en_US
        // does not, and keeps the adapter's default font size.
        if (locale.equals(Locale.ENGLISH)) {
            adapter.fontSize = 16;
        }

        psleep = HelperSetting.getInt(context, R.string.key_preventSleep, 1);
        cansee = HelperSetting.getInt(context, R.string.key_cansee, 1);

        // This local variable shadows the field, which is why the check below reads this.cansee.
        String cansee = getString(R.string.Disabled);
        if (this.cansee == 1) {
            cansee = getString(R.string.Enabled);
        }
        // remove takes out the first item equal to the plain label, and insert puts the decorated
        // text at the same index, so positions stay aligned with onItemClick.
        adapter.remove(textArray[canseePosi]);
        adapter.insert(textArray[canseePosi] + ": " + cansee, canseePosi);

        String sleep = getString(R.string.Disabled);
        if (psleep == 1) {
            sleep = getString(R.string.Enabled);
        }
        adapter.remove(textArray[sleepPosi]);
        adapter.insert(textArray[sleepPosi] + ": " + sleep, sleepPosi);

        // Assigned here, so onCreate can attach the click listener only after initSetting returns.
        listView = findViewById(R.id.list_setting);

        // A NameNotFoundException here propagates to onCreate, which logs it; the adapter is then
        // never set and the click listener is never attached.
        String vn = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

        adapter.add(getString(R.string.Version) + ": " + vn);
        listView.setAdapter(adapter);

        // Runs only after textArray is loaded, because the dialog titles come from it.
        setAboutDialogs();

        String lang = getLang();
        adapter.remove(textArray[langPosi]);
        adapter.insert(textArray[langPosi] + ": " + lang, langPosi);

        // Inserted at count−1 so that it sits just before the version row, which stays last.
        if (Debugger.enabled) {
            adapter.insert("Download", adapter.getCount() - 1);
        }
    }

    /**
     * Maps the stored language code to its display name; unset storage yields "def", and any code
     * not listed keeps the initial system-language text.
     */
    String getLang() {
        String lang = getString(R.string.SystemLanguage);
        String lan = HelperSetting.getString(context, R.string.key_language, "def");

        switch (lan) {
            case "en":
                lang = getString(R.string.English);
                break;
            case "tw":
                lang = getString(R.string.TC);
                break;
            case "cn":
                lang = getString(R.string.SC);
                break;
            case "hi":
                lang = getString(R.string.HI);
                break;
            case "ar":
                lang = getString(R.string.AR);
                break;
            case "fr":
                lang = getString(R.string.FR);
                break;
            case "pt":
                lang = getString(R.string.PT);
                break;
            case "it":
                lang = getString(R.string.IT);
                break;
            case "es":
                lang = getString(R.string.ES);
                break;
            case "de":
                lang = getString(R.string.DE);
                break;
            case "def":
                lang = getString(R.string.SystemLanguage);
                break;
        }
        return lang;
    }

    /**
     * Only Resources.NotFoundException is caught here; other exceptions thrown by a case are not
     * handled in this method.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            switch (position) {
                case 0:
                    Helper.goShare(activity);
                    break;
                case 1:
                    Intent intent = new Intent(context, SelectLang.class);
                    intent.putExtra("MAP", fromMap);
                    context.startActivity(intent);
                    break;
                case 2:
                    markerNotiSetting();
                    break;
                case 3:
                    // Flip example: 1 becomes 2, and 2 % 2 gives 0; 0 becomes 1, and 1 % 2 stays
                    // 1. The result is saved before the row text is updated.
                    cansee++;
                    cansee %= 2;
                    HelperSetting.saveSetting(context, R.string.key_cansee, cansee);
                    String cansee = getString(R.string.Disabled);
                    if (this.cansee == 1) {
                        cansee = getString(R.string.Enabled);
                    }
                    ((TextView) view).setText(String.format(Locale.ENGLISH, "%s: %s", textArray[position], cansee));
                    break;
                case 4:
                    psleep++;
                    psleep %= 2;
                    HelperSetting.saveSetting(context, R.string.key_preventSleep, psleep);
                    String sleep = getString(R.string.Disabled);
                    if (psleep == 1) {
                        sleep = getString(R.string.Enabled);
                    }
                    ((TextView) view).setText(String.format(Locale.ENGLISH, "%s: %s", textArray[position], sleep));
                    break;
                case 5:
                    DialogPassword dialogPW = new DialogPassword();
                    dialogPW.Title = textArray[position].toString();
                    dialogPW.show(getSupportFragmentManager(), "resetPW");
                    break;
                case 6:
                    DialogEditText_Name dialogE = new DialogEditText_Name();
                    dialogE.Title = textArray[position].toString();
                    dialogE.show(getSupportFragmentManager(), "changename");
                    break;
                case 7:
                    DialogEditText_Email dialogR = new DialogEditText_Email();
                    dialogR.Title = textArray[position].toString();
                    dialogR.show(getSupportFragmentManager(), "resetPW");
                    break;
                case 8:
                    // The message view is looked up after show(), because the dialog's content
                    // views are created when it is shown.
                    dialogA.show();
                    ((TextView) dialogA.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                    break;
                case 9:
                    dialogB.show();
                    ((TextView) dialogB.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                    break;
                case 10:
                    intent = new Intent(context, LegalInfoActivity.class);
                    intent.putExtra("MAP", fromMap);
                    startActivity(intent);
                    break;
                case 11:
                    dialogD.show();
                    break;
                // This row exists only in debug mode, and zipDebugs checks Debugger.enabled again.
                case 12:
                    zipDebugs();
                    break;
            }
        } catch (Resources.NotFoundException e) {
            debugger.write(e);
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then on the worker thread zips the app's debugs
     * folder into the public Downloads folder as debug-MMdd-HHmmss.zip. It then deletes the plain
     * files left in that folder, keeping subfolders, and posts the dialog dismissal back to the
     * main thread.
     */
    private void zipDebugs() {
        if (!Debugger.enabled) {
            return;
        }

        pDialog = ProgressDialog.show(this, null, getString(R.string.Loading), true);
        pDialog.setCancelable(false);
        try {
            mExecutor.execute(() -> {
                try {
                    String dirPath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/debugs/";
                    File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    ZipFolder lib = new ZipFolder();

                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MMdd-HHmmss");
                    LocalDateTime now = LocalDateTime.now();
                    lib.zipFileAtPath(dirPath, outDir + "/debug-" + formatter.format(now) + ".zip");

                    // listFiles returns null when the folder is missing; requireNonNull then
                    // throws, and the catch below logs it and dismisses the dialog.
                    for (File child : Objects.requireNonNull(new File(dirPath).listFiles())) {
                        if (!child.isDirectory()) {
                            child.delete();
                        }
                    }

                    // Posted to the main looper so the dialog is dismissed from the UI thread.
                    mHandler.post(this::pDialogDismiss);
                } catch (Exception e) {
                    debugger.write(e);
                    pDialogDismiss();
                }
            });
        } catch (Exception e) {
            // Covers the executor refusing the task, so the progress dialog is not left on screen.
            pDialogDismiss();
        }
    }

    /**
     * Clears the field after dismissing, so later calls do nothing.
     */
    private void pDialogDismiss() {
        try {
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        } catch (Exception e) {
            debugger.write(e);
        }
    }

    /**
     * Shows a dialog with three checkboxes for notification, sound and vibration, stored as 0/1
     * with defaults on, off and off. Each change is saved as soon as it happens, so the dialog
     * needs only a Close button.
     */
    void markerNotiSetting() {
        int no_local = HelperSetting.getInt(context, R.string.key_noti_lc, 1);
        int sound_local = HelperSetting.getInt(context, R.string.key_sound_LC, 0);
        int vibration_local = HelperSetting.getInt(context, R.string.key_vibr_LC, 0);

        boolean[] value = {no_local == 1, sound_local == 1, vibration_local == 1};

        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.dialog_seting_marker_noti, null);
        CheckBox noLC = layout.findViewById(R.id.cb_LC);
        CheckBox soLC = layout.findViewById(R.id.cb_So);
        CheckBox viLC = layout.findViewById(R.id.cb_Vi);
        // The checked states are set before the listeners are attached, so setting them here does
        // not trigger any saves.
        noLC.setChecked(value[0]);
        soLC.setChecked(value[1]);
        viLC.setChecked(value[2]);

        // Sound and vibration can be changed only while the main notification box is checked; the
        // listener below keeps this rule in place after toggles.
        if (!value[0]) {
            soLC.setEnabled(false);
            viLC.setEnabled(false);
        }

        noLC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    HelperSetting.saveSetting(context, R.string.key_noti_lc, isChecked ? 1 : 0);
                    soLC.setEnabled(isChecked);
                    viLC.setEnabled(isChecked);
                } catch (Exception e) {
                    debugger.write(e);
                }
            }
        });

        soLC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    HelperSetting.saveSetting(context, R.string.key_sound_LC, isChecked ? 1 : 0);
                } catch (Exception e) {
                    debugger.write(e);
                }
            }
        });

        viLC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    HelperSetting.saveSetting(context, R.string.key_vibr_LC, isChecked ? 1 : 0);
                } catch (Exception e) {
                    debugger.write(e);
                }
            }
        });

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setNegativeButton(R.string.Close, null);
        adb.setTitle(R.string.LCNoti);
        adb.setView(layout);
        adb.show();
    }

    /**
     * Finishes the screen if the app is exiting or going home, if the close flag is 1, or if the
     * user is not logged in; resetting the flag makes it act only once. Otherwise it reapplies the
     * language, and if the default locale differs from the one captured in onCreate, for example
     * after returning from SelectLang, it restarts this screen with the same MAP extra.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (HelperSetting.exited(this) || HelperSetting.homed(this) || HelperSetting.getInt(this, "CloseSetting", 0) == 1 || !HelperSetting.logined(this)) {
                HelperSetting.saveSetting(this, "CloseSetting", 0);
                finish();
                return;
            }
            Helper.setLanguage(this);
            if (!locale.equals(Locale.getDefault())) {
                Intent intent = new Intent(this, this.getClass());
                intent.putExtra("MAP", fromMap);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            debugger.write(e);
        }
    }

    /**
     * Reapplies the chosen language so that a system configuration change does not override it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Helper.setLanguage(this);
    }

    /**
     * Each piece is created only when null, so repeated calls reuse the group, bootstrap and
     * channel. sync() blocks until the connection completes, which is why this runs in connTask.
     * On failure the error is logged and channel stays null.
     */
    void conn() {
        try {
            if (group == null) {
                group = new NioEventLoopGroup();
            }
            if (bootstrap == null) {
                bootstrap = new Bootstrap();
                bootstrap
                        .group(group)
                        .channel(NioSocketChannel.class)
                        .handler(new ClientInitializer());
            }
            if (channel == null) {
                channel = bootstrap.connect(appset.config.serverIP, appset.config.serverPort).sync().channel();
            }
        } catch (Exception e) {
            debugger.write(e);
        }
    }

    /**
     * Prebuilds the contact, about and agreement dialogs. Their titles come from labels 8, 9 and
     * 11, which are the same rows that open them in onItemClick.
     */
    void setAboutDialogs() {
        try {
            AlertDialog.Builder db_C = new AlertDialog.Builder(this);
            AlertDialog.Builder db_W = new AlertDialog.Builder(this);
            AlertDialog.Builder db_EUA = new AlertDialog.Builder(this);

            db_C.setMessage(R.string.ContactUs_C)
                    .setTitle(textArray[8])
                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            db_W.setTitle(textArray[9])
                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            db_W.setMessage(R.string.AboutUs_C);

            db_EUA.setMessage(R.string.EUA_C)
                    .setTitle(textArray[11])
                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            dialogA = db_C.create();
            dialogB = db_W.create();
            dialogD = db_EUA.create();
        } catch (Exception e) {
            debugger.write(e);
        }
    }

    /**
     * Only calls the superclass, so the connection stays open until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Background wrapper around conn; its result is always null and is not used.
     */
    class connTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            try {
                conn();
            } catch (Exception e) {
                debugger.write(e);
            }
            return null;
        }
    }

    /**
     * Waits for the last write if there is one, then shuts down the event loop group in finally,
     * so this happens even if the wait throws.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (lastWriteFuture != null) {
                lastWriteFuture.sync();
            }
        } catch (Exception e) {
            debugger.write(e);
        } finally {
            if (group != null) {
                group.shutdownGracefully();
            }
        }
    }

    /**
     * Each new channel gets this pipeline: incoming bytes are split into frames at line endings,
     * with frames up to 1,048,576 bytes (1 MiB); frames are decoded as UTF-8 strings, outgoing
     * strings are encoded as UTF-8, and the frames then reach the handler.
     */
    public class ClientInitializer extends ChannelInitializer<SocketChannel> {
        @Override
        public void initChannel(SocketChannel ch) throws Exception {
            ChannelPipeline pipeline = ch.pipeline();
            // Add the text line codec combination first,
            pipeline.addLast("framer", new DelimiterBasedFrameDecoder(1048576, Delimiters.lineDelimiter()));

            pipeline.addLast("decoder", new StringDecoder(CharsetUtil.UTF_8));
            pipeline.addLast("encoder", new StringEncoder(CharsetUtil.UTF_8));
            // and then business logic.
            pipeline.addLast("handler", new ClientHandler());
        }
    }

    /**
     * Received lines are only written to the debugger. On any pipeline error the channel is closed
     * first and then the cause is logged.
     */
    @ChannelHandler.Sharable
    public class ClientHandler extends SimpleChannelInboundHandler<String> {
        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {

        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) throws Exception {
            try {
                debugger.write(msg);
            } catch (Exception e) {
                debugger.write(e);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            ctx.close();
            debugger.write(cause);
        }
    }
}
