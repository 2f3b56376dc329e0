/*
 * Runs the login screen: it resets the exit and home flags, requests permissions, sets up Firebase
 * messaging and notification channels, and then either forwards straight to PassengerMap when the
 * stored settings report a logged-in user or shows a form with password, Facebook and Google
 * sign-in. Each sign-in path puts its fields in a map, serializes the map to JSON with Gson,
 * prefixes a command word, appends a line terminator and hands the line to UserLoginTask.
 * UserLoginTask opens a Netty connection on a single-thread executor and writes the line.
 * ClientHandler receives the reply line on a Netty thread and posts it to the main looper, where
 * handleLogin stores the user and opens the map screen or shows an error. While mAuthTask is
 * non-null, every entry point returns without sending.
 */
package com.renvifen.mapchat;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.renvifen.activities.PassengerMap;
import com.renvifen.activities.SignUp;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.Helper;
import com.renvifen.helpers.HelperFB;
import com.renvifen.helpers.HelperPermission;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.models.AppConfig;
import com.renvifen.models.TUser;
import com.renvifen.ui.BaseCompatActivity;

import io.github.rupinderjeet.kprogresshud.KProgressHUD;
import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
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

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_NUMBERS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * The static instance lets _finish close whichever login screen is current. onCreate and onResume
 * set it, and onDestroy clears it.
 */
public class Main extends BaseCompatActivity {
    /**
     * Set by checkPlayServices, which runs from initFirebase. onCreate calls initFirebase before
     * initGoogle, so initGoogle sees the value for this launch.
     */
    public static boolean _playServices = false;

    /**
     * Does nothing once onDestroy has cleared instance, so callers need no null check of their
     * own.
     */
    public static void _finish() {
        if (instance != null) {
            instance.finish();
        }
    }

    public Context context = null;
    public Activity activity = null;
    HelperSetting appset = null;
    /**
     * group, bootstrap, channel and lastWriteFuture are replaced on each login attempt by
     * UserLoginTask. ClientHandler reads them to wait for the pending write and to shut the event
     * loop down.
     */
    EventLoopGroup group = null;
    Bootstrap bootstrap = null;
    Channel channel = null;
    /**
     * Captured in onCreate, which runs on the main thread, so Handlers built on this looper run
     * their work where views may be touched.
     */
    Looper looper = null;
    ChannelFuture lastWriteFuture = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else because every catch block below logs through it, including
        // the one in checkPermissions.
        debugger = new Debugger(this, this.getClass().getName());
        // locale is read again after Helper.setLanguage, so it holds whatever default that call
        // leaves. onResume compares it with the current default to detect a language change.
        HelperSetting.defLoc = Locale.getDefault();
        locale = Locale.getDefault();
        Helper.setLanguage(this);
        locale = Locale.getDefault();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        instance = this;
        context = this;
        activity = this;
        looper = Looper.myLooper();

        appset = new HelperSetting(this);
        // Both flags start at 0 on each creation. onResume finishes the activity when
        // HelperSetting.exited reports the exit flag, and clears that flag again when it does.
        appset.saveSetting(R.string.key_exit, 0);
        appset.saveSetting(R.string.key_btnHome, 0);

        // Permissions and Firebase setup come before checkLogin, so they still run when the
        // activity forwards to the map at once. The early return skips the layout and button setup
        // because the activity is already finishing.
        checkPermissions();
        initFirebase(prefs);
        if (checkLogin()) return;

        setContentView(R.layout.activity_main_4);
        loadToolbar();

        ActionBar actionBar = getSupportActionBar();
        // Throws if the theme provides no action bar, rather than failing later on a null.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(false);
        setTitle(R.string.app_name);
        // initGoogle reads _playServices, which initFirebase set a few lines earlier.
        setButton();
        initFB();
        initGoogle();
    }

    /**
     * Requests five permissions as one group with request code 0, then checks READ_PHONE_NUMBERS
     * separately. savePhoneNo runs only when the helper reports that permission as held. Any
     * exception is logged, and startup goes on.
     */
    private void checkPermissions() {
        try {
            HelperPermission.requestPermissions(this, 0,
                    WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_CONTACTS, ACCESS_FINE_LOCATION, RECORD_AUDIO);
            if (HelperPermission.checkAndRerquestPermission(this, READ_PHONE_NUMBERS, HelperPermission.MY_PERM_READ_PHONE_NUMBERS))
                savePhoneNo();
        } catch (Exception ex) {
            debugger.write(ex);
        }
    }

    private void savePhoneNo() {

    }

    /**
     * resID names a string resource that supplies the channel ID. Channels exist only from API 26,
     * so older devices skip this. A null name or description becomes an empty string before the
     * channel is built, and creating a channel again with an existing ID does not add a second
     * one.
     */
    private void notiChannel(int resID, String name, String description) {
        try {
            String CHANNEL_ID = getString(resID);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (name == null) name = "";
                if (description == null) description = "";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                channel.setDescription(description);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception ex) {
            debugger.write(ex);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        showProgressIfNeed();
    }

    public void showProgressIfNeed() {
    }

    @Override
    protected void onResume() {
        showProgressIfNeed();
        super.onResume();

        appset.saveSetting(R.string.key_btnHome, 0);
        instance = this;
        if (HelperSetting.exited(this)) {
            appset.saveSetting(R.string.key_exit, 0);
            finish();
            return;
        }
        if (HelperSetting.logined(this)) {
            finish();
        }
        // If the default locale changed while the activity was paused, the screen restarts itself
        // with the same forwarded extras so its strings load in the new language. Example: the
        // user switches the system language and returns here, so the locales differ and a fresh
        // copy of this activity replaces this one.
        if (!locale.equals(Locale.getDefault())) {
            Intent myIntent = new Intent(this, this.getClass());
            passIntent(myIntent, getIntent());
            startActivity(myIntent);
            finish();
        } else
            mLoginView.getRootView().setBackgroundResource(R.drawable.background);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clearing instance here stops _finish from acting on a destroyed activity. The HUD is
        // dismissed so its window does not outlive the activity.
        super.onDestroy();
        instance = null;
        if (fb_accessTokenTracker != null)
            fb_accessTokenTracker.stopTracking();
        if (mProgressbar != null && mProgressbar.isShowing()) {
            mProgressbar.dismiss();
        }
        Debug.stopMethodTracing();
    }

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Request code passed to the Play services error dialog. onActivityResult only logs the codes
     * it receives.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static Main instance;

    /**
     * When HelperSetting.logined reports true, starts PassengerMap with the incoming extras copied
     * by passIntent and finishes this screen. It returns true so onCreate stops before inflating
     * the form.
     */
    private boolean checkLogin() {
        if (HelperSetting.logined(this)) {
            Intent myIntent = new Intent(this, PassengerMap.class);
            passIntent(myIntent, getIntent());
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(myIntent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Login value at the time of the login attempt.
     */
    private String mLogin;

    /**
     * UI references.
     */
    private EditText mLoginView;
    private EditText mPasswordView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;
    private Debugger debugger;
    private KProgressHUD mProgressbar = null;

    /**
     * Toggles the inline status view and a HUD that is created on first use. The HUD is not
     * cancellable, so the user cannot dismiss it while a request is pending. Errors, such as a
     * missing status view, are only logged.
     */
    private void showProgress(final boolean show) {

        try {
            mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            if (mProgressbar == null) {
                mProgressbar = KProgressHUD.create(this);
                mProgressbar.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false);
            }
            if (show)
                mProgressbar.show();
            else
                mProgressbar.dismiss();

        } catch (Exception ex) {
            debugger.write(ex);
        }
    }

    /**
     * Has the shape of an AsyncTask: execute runs doInBackground on loginExecutor, then posts
     * onPostExecute to the main thread. Because the executor has one thread, two tasks never
     * connect at the same time.
     */
    public class UserLoginTask {

        /**
         * The complete line to send, including its command word and trailing CRLF.
         */
        String request;

        public UserLoginTask(String request) {
            this.request = request;
        }

        /**
         * Builds a new event loop group and bootstrap on each call, blocks until the connection to
         * appset.config.serverIP and serverPort is made, and writes the request. It returns null
         * as soon as the write is queued; the reply arrives later in ClientHandler. The outer
         * catch swallows anything the failure path itself throws.
         */
        protected String doInBackground() {
            try {
                try {
                    group = new NioEventLoopGroup();
                    bootstrap = new Bootstrap();
                    bootstrap.group(group).channel(NioSocketChannel.class)
                            .handler(new ClientInitializer());
                    // Make a new connection.
                    channel = bootstrap.connect(appset.config.serverIP, appset.config.serverPort).sync().channel();
                    // Send the request.
                    lastWriteFuture = channel.writeAndFlush(request);
                } catch (final Exception ex) {
                    debugger.write(ex);
                    // The Netty and executor threads cannot touch views, so the dialog and spinner
                    // update are sent to the main looper as an empty message.
                    new Handler(looper) {
                        public void handleMessage(Message msg) {
                            try {
                                Helper.showDialog(context, R.string.CannotConnecttoServer);
                                showProgress(false);
                            } catch (Exception e) {
                                debugger.write(e);
                            }
                        }
                    }.sendEmptyMessage(0);

                    // On failure this path releases the event loop itself. On success the group
                    // stays alive so the reply can be read, and ClientHandler shuts it down.
                    try {
                        // Wait for the pending write, then release the event loop.
                        if (lastWriteFuture != null)
                            lastWriteFuture.sync();
                        if (group != null)
                            group.shutdownGracefully();
                    } catch (final Exception ignored) {
                    }
                }

            } catch (final Exception ignored) {
            }
            return null;
        }

        /**
         * Runs once the request has been written, not when the reply arrives, so mAuthTask is
         * cleared at that point. handleLogin clears it again when the reply is processed.
         */
        protected void onPostExecute() {
            mAuthTask = null;
        }

        /**
         * Clears the task and hides the spinner in one step.
         */
        protected void onCancelled() {
            mAuthTask = null;
            showProgress(false);
        }

        public void execute() {
            loginExecutor.execute(() -> {
                doInBackground();
                loginHandler.post(() -> onPostExecute());
            });
        }
    }

    private UserLoginTask mAuthTask = null;
    private final Gson gson = new Gson();
    /**
     * One background thread for connecting and writing. loginHandler brings completion back to the
     * main thread.
     */
    final ExecutorService loginExecutor = Executors.newSingleThreadExecutor();
    final Handler loginHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the Netty event loop for the channel opened by UserLoginTask, so UI work is passed
     * to the main looper.
     */
    public class ClientHandler extends SimpleChannelInboundHandler<String> {

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            debugger.write("Open " + ctx.channel().remoteAddress());
        }

        @Override
        protected void channelRead0(final ChannelHandlerContext ctx, final String msg) throws Exception {
            try {
                debugger.write(msg);
                if (!msg.equals("hello") && !msg.equals("bye") && !TextUtils.isEmpty(msg)) {
                    new Handler(looper) {
                        public void handleMessage(Message msgHander) {
                            try {
                                handleLogin(msg);
                            } catch (Exception e) {
                                debugger.write(e);
                            }
                        }
                    }.sendEmptyMessage(0);
                    // Waits for the request write to finish before releasing the group, and the
                    // finally block shuts it down even if that wait fails.
                    try {
                        // Wait for the pending write, then release the event loop.
                        if (lastWriteFuture != null)
                            lastWriteFuture.sync();
                    } catch (Exception ex) {
                        debugger.write(ex);
                    } finally {
                        if (group != null) {
                            group.shutdownGracefully();
                        }
                    }
                }
            } catch (Exception ex) {
                debugger.write(ex);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable e) throws Exception {
            ctx.close();
            debugger.write(e);
            new Handler(looper) {
                public void handleMessage(Message msg) {
                    try {
                        Helper.showDialog(context, R.string.CannotConnecttoServer);
                        showProgress(false);
                    } catch (Exception e) {
                        debugger.write(e);
                    }
                }
            }.sendEmptyMessage(0);

            try {
                // Wait for the pending write, then release the event loop.
                if (lastWriteFuture != null)
                    lastWriteFuture.sync();
            } catch (Exception ex) {
                debugger.write(ex);
            } finally {
                if (group != null) {
                    group.shutdownGracefully();
                }
            }
        }
    }

    /**
     * A missing "result" counts as "" and takes the failure branch. Keys absent from an "ok" reply
     * leave the TUser defaults in place. After the type check, the user fields are saved and
     * key_logined is set to 1. Malformed JSON falls into the catch and shows LoginFailed.
     */
    void handleLogin(String response) {
        try {
            // Cleared first, so the early return for a rejected type also leaves no task blocking
            // the next attempt.
            mAuthTask = null;
            JSONObject obj = new JSONObject(response);
            String ret = obj.has("result") ? obj.getString("result") : "";
            if (ret.equals("ok")) {
                TUser user = new TUser();
                if (obj.has("IDUser"))
                    user.IDUser = obj.getLong("IDUser");
                if (obj.has("Name"))
                    user.Name = obj.getString("Name");
                if (obj.has("Type"))
                    user.Type = obj.getInt("Type");
                if (obj.has("Type2"))
                    user.Type2 = obj.getInt("Type2");
                if (obj.has("Email"))
                    user.Email = obj.getString("Email");
                // The currency code is written under two settings keys, one taken from a resource
                // and one a literal.
                if (obj.has("currCode"))
                    appset.saveSetting(R.string.key_currCode, obj.getString("currCode"));
                if (obj.has("currCode"))
                    HelperSetting.saveSetting(context, "indx_c", obj.getString("currCode"));
                // With appType 4, only user types 5, 6 and 7 may log in here. Example: a reply
                // with Type 3 shows InvalidLoginPW, saves nothing and leaves the form open.
                if (AppConfig.appType == 4 && user.Type != 5 && user.Type != 6 && user.Type != 7) {
                    showProgress(false);
                    Helper.showLong(context, R.string.InvalidLoginPW);
                    return;
                }
                Intent myIntent = null;
                // Only appType 4 gets a target screen. For other types the user is saved and the
                // screen finishes without starting another.
                if (AppConfig.appType == 4) {
                    myIntent = new Intent(activity, PassengerMap.class);
                }
                _finish();
                appset.saveSetting(R.string.key_type, user.Type);
                appset.saveSetting(R.string.key_IDuser, user.IDUser);
                appset.saveSetting(R.string.key_name, user.Name);
                appset.saveSetting(R.string.key_type2, user.Type2);
                appset.saveSetting(R.string.key_email, user.Email);
                appset.saveSetting(R.string.key_logined, 1);
                if (myIntent != null) {
                    passIntent(myIntent, getIntent());
                    // CLEAR_TOP removes any activities above an existing PassengerMap in the task
                    // instead of stacking a second copy on them.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    HelperSetting.saveSetting(this, "skipMovemarker", 1);
                    startActivity(myIntent);
                }

                finish();
            } else {
                showProgress(false);
                // The server's error text is only logged, while the user sees a generic failure
                // message.
                if (obj.has("error")) {
                    debugger.write(obj.getString("error"));
                    Helper.showLong(context, R.string.LoginFailed);
                } else
                    Helper.showLong(context, R.string.InvalidLoginPW);
            }
        } catch (Exception ex) {
            showProgress(false);
            debugger.write(ex);
            Helper.showLong(context, R.string.LoginFailed);
        }
        mAuthTask = null;
    }

    /**
     * Sets up each new connection's pipeline. Inbound bytes are split on CRLF or LF into frames of
     * up to 1024 * 1024 bytes and decoded as UTF-8 before reaching ClientHandler. Outbound Strings
     * pass only through the encoder. A longer frame without a delimiter raises an exception that
     * goes to exceptionCaught.
     */
    public class ClientInitializer extends ChannelInitializer<SocketChannel> {

        @Override
        public void initChannel(SocketChannel ch) throws Exception {
            ChannelPipeline pipeline = ch.pipeline();
            // Add the text line codec combination first,
            pipeline.addLast("framer", new DelimiterBasedFrameDecoder(1024 * 1024, Delimiters.lineDelimiter()));
            pipeline.addLast("decoder", new StringDecoder(CharsetUtil.UTF_8));
            pipeline.addLast("encoder", new StringEncoder(CharsetUtil.UTF_8));
            // and then business logic.
            pipeline.addLast("handler", new ClientHandler());
        }
    }

    public static void passIntent(Intent myIntent, Intent passinginIntent) {
        if (passinginIntent.hasExtra("u"))
            myIntent.putExtra("u", passinginIntent.getStringExtra("u"));
        if (passinginIntent.hasExtra("t"))
            myIntent.putExtra("t", passinginIntent.getStringExtra("t"));
        if (passinginIntent.hasExtra("uridata"))
            myIntent.putExtra("uridata", passinginIntent.getStringExtra("uridata"));
        Uri uri = passinginIntent.getData();
        if (uri != null)
            myIntent.putExtra("uridata", uri.toString());
    }

    /**
     * Pre-fills the login field with the stored config login and wires the IME action and the
     * login button to attemptLogin. The sign-up button opens SignUp with type 4 and the forwarded
     * extras.
     */
    private void setButton() {
        try {
            mLogin = appset.config.login;

            mLoginView = (EditText) findViewById(R.id.phone);
            mLoginStatusView = findViewById(R.id.con_pb);
            mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);
            Button btnSignPassenger = (Button) findViewById(R.id.btnSignPassenger);

            Button btnLogin = (Button) findViewById(R.id.btnLogin);

            mPasswordView = (EditText) findViewById(R.id.password);
            mLoginView.setText(appset.config.login);
            mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    // IME_NULL covers Enter on a hardware keyboard; GO covers the soft keyboard's
                    // action key.
                    if (id == EditorInfo.IME_ACTION_GO || id == EditorInfo.IME_NULL) {
                        try {
                            attemptLogin();
                        } catch (Exception ex) {
                            debugger.write(ex);
                        }
                        return true;
                    }
                    return false;
                }
            });

            btnSignPassenger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(activity, SignUp.class);
                    myIntent.putExtra("type", 4);
                    passIntent(myIntent, getIntent());
                    startActivity(myIntent);
                }
            });

            btnSignPassenger.setText(R.string.SignUp);

            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        attemptLogin();
                    } catch (Exception ex) {
                        debugger.write(ex);
                    }
                }
            });
        } catch (Exception ex) {
            debugger.write(ex);
        }
    }

    /**
     * Hiding the keyboard fails when nothing has focus, because getCurrentFocus returns null, so
     * that error is ignored. A request already in flight makes the call return without doing
     * anything.
     */
    public void attemptLogin() {

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Hide:
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }

        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mLoginView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        mLogin = mLoginView.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (password.length() < 6 || password.length() > 16) {
            mPasswordView.setError(getString(R.string.error_invalid_password_length));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check that a login was entered.
        if (TextUtils.isEmpty(mLogin)) {
            mLoginView.setError(getString(R.string.error_field_required));
            // The password is checked first, so when both fields are invalid, focus goes to the
            // password field.
            if (focusView == null)
                focusView = mLoginView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            if (focusView != null)
                focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            appset.saveSetting(R.string.key_login, mLogin);
            appset.saveSetting(R.string.key_password, password);
            mLoginStatusMessageView.setText(R.string.signing_in);
            Map<String, Object> request = new HashMap<>();
            request.put("Login", mLogin);
            request.put("Password", password);
            request.put("androidID", HelperSetting.getDeviceId(context));
            request.put("type2", "" + AppConfig.appType);
            showProgress(true);

            // Produces a line such as login
            // {"Login":"a","Password":"...","androidID":"...","type2":"4"} followed by CRLF. The
            // keys come from a HashMap, so their order in the JSON is not fixed.
            mAuthTask = new UserLoginTask("login " + gson.toJson(request) + "\r\n");
            mAuthTask.execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning activity result requests the two storage permissions again before the
        // result is passed on and logged.
        HelperPermission.requestPermissions(this, 0, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        super.onActivityResult(requestCode, resultCode, data);
        debugger.write("onActivityResult " + resultCode + " " + requestCode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true only for SUCCESS and mirrors that in _playServices. For errors the user can
     * resolve, the Play services dialog is shown, and any exception counts as unavailable.
     */
    private boolean checkPlayServices() {
        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
            debugger.write("isGooglePlayServicesAvailable " + resultCode);
            if (resultCode != ConnectionResult.SUCCESS) {
                _playServices = false;
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
            } else {
                _playServices = true;
                return true;
            }
        } catch (Exception ex) {
            _playServices = false;
        }
        return false;
    }

    ////////////Facebook FBLogin
    private CallbackManager fb_callback;
    private AccessTokenTracker fb_accessTokenTracker;
    private AccessToken fb_accessToken;
    private LoginManager fbLoginManager;

    /**
     * Logs a Base64 SHA-1 hash of each signing certificate of the package. Both a successful and a
     * cancelled login run checkLoginFB, which only proceeds when a current, unexpired token
     * exists. The tracker keeps fb_accessToken current, and the final checkLoginFB lets a session
     * kept from an earlier run sign in right away.
     */
    void initFB() {
        fb_callback = CallbackManager.Factory.create();
        fbLoginManager = LoginManager.getInstance();

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.renvifen.mapchat",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                debugger.write("fb4a KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception ex) {
            debugger.write(ex);
        }
        FacebookCallback<LoginResult> fbcallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                debugger.write("fb4a FacebookCallback onSuccess");
                checkLoginFB();
            }

            @Override
            public void onCancel() {
                debugger.write("fb4a FacebookCallback onCancel ");
                checkLoginFB();
            }

            @Override
            public void onError(FacebookException exception) {
                debugger.write("fb4a FacebookCallback onError ");
                debugger.write(exception);
            }
        };
        final LoginButton loginButton = findViewById(R.id.btnFBLogin);
        loginButton.setPermissions(HelperFB.permission);

        loginButton.registerCallback(fb_callback, fbcallback);
        fb_accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                fb_accessToken = currentAccessToken;
            }
        };
        checkLoginFB();
    }

    /**
     * Asks the Graph API for the listed profile fields and passes the returned object to loginFB
     * from the request's asynchronous callback.
     */
    private void checkLoginFB() {
        fb_accessToken = AccessToken.getCurrentAccessToken();
        // Log only the account, never the token itself.
        debugger.write("fb access token " + (fb_accessToken == null ? "none" : fb_accessToken.getUserId()));
        if (fb_accessToken == null || fb_accessToken.isExpired())
            return;
        GraphRequest request = GraphRequest.newMeRequest(fb_accessToken, (object, response) -> loginFB(object));

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,location");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Sends a "logfb" request. A missing id or name throws, which is logged, and nothing is sent.
     * Email is optional. The country starts from a fixed default. Type is "6" when gender is
     * "male" and "5" otherwise, including when gender is absent. The country is also saved under
     * key_country.
     */
    void loginFB(JSONObject object) {

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Hide:
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }

        if (mAuthTask != null) {
            return;
        }
        try {
            Map<String, Object> request = new HashMap<>();
            request.put("fb_id", object.getString("id"));
            request.put("name", object.getString("name"));
            if (object.has("email"))
                request.put("email", "" + object.getString("email"));

            String country = "10001_Hong Kong";
            try {
                if (object.has("location")) {
                    JSONObject location = object.getJSONObject("location");
                    if (location.has("name"))
                        country = location.getString("country");
                }
            } catch (Exception ex) {
            }
            if (!"".equals(country)) {
                request.put("country", country);
                HelperSetting.saveSetting(context, R.string.key_country, country);
            }
            try {
                if ("male".equals(object.getString("gender")))
                    request.put("type", "6");
                else
                    request.put("type", "5");
            } catch (Exception ex) {
                request.put("type", "5");
            }
            request.put("androidID", HelperSetting.getDeviceId(context));
            request.put("type2", "" + AppConfig.appType);

            showProgress(true);
            mAuthTask = new UserLoginTask("logfb " + gson.toJson(request) + "\r\n");
            mAuthTask.execute();
        } catch (Exception ex) {
            debugger.write(ex);
        }
    }

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches the started state. Only RESULT_OK is handled, and a failure to
     * read the credential is logged.
     */
    private final ActivityResultLauncher<IntentSenderRequest> loginResultHandler = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    try {
                        SignInCredential cred = Identity.getSignInClient(this)
                                .getSignInCredentialFromIntent(result.getData());
                        loginGoogle(cred);
                    } catch (ApiException e) {
                        debugger.write(e);
                    }
                }
            });

    /**
     * Without Play services, the method returns and leaves the Google button in its layout state.
     * Otherwise it shows the button, and a click builds a sign-in request with the server client
     * ID and launches its intent sender through loginResultHandler.
     */
    void initGoogle() {
        if (!_playServices) return;
        findViewById(R.id.btnGoogle).setVisibility(View.VISIBLE);
        ((SignInButton) findViewById(R.id.btnGoogle)).setOnClickListener(v -> {
            GetSignInIntentRequest 	g = GetSignInIntentRequest.builder().setServerClientId(getString(R.string.google_id_clientid))
                    .build();
            Identity.getSignInClient(activity)
                    .getSignInIntent(g)
                    .addOnSuccessListener(
                            result -> loginResultHandler.launch(new IntentSenderRequest.Builder(result.getIntentSender()).build()))
                    .addOnFailureListener(e -> debugger.write(e));
        });

    }

    /**
     * Reuses the "logfb" command with goo_id in place of fb_id. The credential id fills both
     * goo_id and email, the type is always "6", and the same fixed default country is sent and
     * saved.
     */
    private void loginGoogle(SignInCredential cred) {
        // Log only the account id; the credential holds tokens.
        debugger.logd("google sign-in " + cred.getId());
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Hide:
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }

        if (mAuthTask != null) {
            return;
        }
        try {
            Map<String, Object> request = new HashMap<>();
            request.put("goo_id", cred.getId());
            request.put("name", cred.getDisplayName());
            request.put("email", cred.getId());

            String country = "10001_Hong Kong";
            if (!"".equals(country)) {
                request.put("country", country);
                HelperSetting.saveSetting(context, R.string.key_country, country);
            }
            request.put("type", "6");
            request.put("androidID", HelperSetting.getDeviceId(context));
            request.put("type2", "" + AppConfig.appType);

            showProgress(true);
            mAuthTask = new UserLoginTask("logfb " + gson.toJson(request) + "\r\n");
            mAuthTask.execute();
        } catch (Exception ex) {
            debugger.write(ex);
        }
    }

    /**
     * The receiver only logs the sentTokenToServer flag. When Play services are available,
     * fetching the token records true or false in that flag, depending on whether
     * HelperSetting.tokonComplete throws. This path also enables messaging auto-init and
     * analytics, then creates seven notification channels.
     */
    private void initFirebase(SharedPreferences prefs) {
        try {
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    debugger.write("BroadcastReceiver.onReceive");
                    debugger.write("QuickstartPreferences " + prefs.getBoolean("sentTokenToServer", false));
                }
            };

            if (checkPlayServices()) {
                try {
                    FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
                    firebaseMessaging.getToken().addOnCompleteListener(task -> {
                        debugger.write("firebaseMessaging.getToken");
                        try {
                            HelperSetting.tokonComplete(context, task, debugger);
                            prefs.edit().putBoolean("sentTokenToServer", true).apply();
                        } catch (Exception ex) {
                            debugger.write(ex);
                            prefs.edit().putBoolean("sentTokenToServer", false).apply();
                        }
                    });
                    firebaseMessaging.setAutoInitEnabled(true);

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
                    // Channel IDs come from string resources, while the names and descriptions
                    // shown to the user are literal strings.
                    notiChannel(R.string.notification_channel_friend, "Friends", "Friends");
                    notiChannel(R.string.notification_channel_chat, "Chatting", "Chatting");
                    notiChannel(R.string.notification_channel_comment, "Comment", "Post Comment");
                    notiChannel(R.string.notification_channel_location, "Location", "Location");
                    notiChannel(R.string.notification_channel_marker, "Markers", "Markers");
                    notiChannel(R.string.notification_channel_follow, "Following", "Following");
                    notiChannel(R.string.notification_channel_default, "Messages", "Messages");
                } catch (Exception e) {
                    debugger.write(e);
                }
            }
        } catch (Exception ex) {
            debugger.write(ex);
        }
    }

    public Locale locale;
}
