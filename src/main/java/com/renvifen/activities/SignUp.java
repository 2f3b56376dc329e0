/*
 * Runs a sign-up form: fields are checked in trySignUp, and the chosen avatar is written by
 * selectAvt into two files named from the tick timestamp. When every check passes, the details are
 * saved to settings and sent as one JSON line over a Netty TCP connection, from a single-thread
 * executor. SignUpHandler stores the server's reply line and sets the volatile clientFin flag,
 * which the worker thread polls. The result is then posted to the main thread. A reply starting
 * with "ok" saves the user id, renames the avatar files to that id and opens the next screen. An
 * avatar must be picked, through the dialog and onActivityResult, before trySignUp will send
 * anything.
 */
package com.renvifen.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.GetIntentBitmap;
import com.renvifen.helpers.Helper;
import com.renvifen.helpers.HelperBitmap;
import com.renvifen.helpers.HelperIO;
import com.renvifen.helpers.HelperPermission;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.helpers.utils.Utils;
import com.renvifen.mapchat.Main;
import com.renvifen.mapchat.R;
import com.renvifen.models.AppConfig;
import com.renvifen.ui.BaseCompatActivity;
import com.renvifen.ui.dialog.DialogSelectImg2;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fields fall into two groups: form widgets bound in setButton, and network state further down.
 * The network state is shared between the main thread, the executor worker and Netty's event loop
 * thread.
 */
public class SignUp extends BaseCompatActivity {

    /**
     * Fixed when the activity is constructed and used as a temporary avatar file prefix until the
     * server returns a user id; for example, a tick of 123 gives 123_.png and 123__c.png.
     */
    private final long tick = System.currentTimeMillis();
    public Context context = null;
    public Activity activity = null;
    public Locale locale;
    /**
     * Read from the "type" intent extra in onCreate, then overwritten in trySignUp with 5, 6 or 7
     * before the request is built.
     */
    int type = 0;

    HelperSetting appset = null;

    private EditText txtPhone = null;
    private EditText txtName = null;
    private EditText txtPass = null;
    private EditText txtPass2 = null;
    private EditText txtMail = null;
    private EditText txtCode = null;
    private Spinner spinCountry = null;
    private RadioButton rdgen1 = null;
    private RadioButton rdgen2 = null;
    private RadioButton rdgen3 = null;
    private CheckBox cbAgree;

    private ImageView imgHead = null;
    File path;
    DialogSelectImg2 imgDialog;
    private Debugger debugger;
    /**
     * Captured on the main thread in onCreate, so Handlers created from the worker or Netty
     * threads deliver their messages to the UI thread.
     */
    Looper looper;
    String packageDir;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        debugger = new Debugger(this, getClass().getName());
        // Avatar files are kept under external storage; creating the Avatars folder here gives the
        // FileOutputStream writes in selectAvt a parent directory.
        packageDir = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName();
        path = new File(packageDir + "/Avatars/");
        if (!path.exists() || !path.isDirectory()) {
            path.mkdirs();
        }
        // Called before setContentView, so the layout is inflated after the language call.
        Helper.setLanguage(this);
        locale = Locale.getDefault();
        type = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.activity_sign_up);

        loadToolbar();
        setTitle(R.string.SignUp);

        appset = new HelperSetting(this);
        looper = Looper.myLooper();

        // Needs the layout set above, because it looks up every widget by id.
        setButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An already logged-in or exited state closes this screen; only the exited case returns
        // early and skips the language call below.
        if (HelperSetting.logined(this)) {
            finish();
        }
        if (HelperSetting.exited(this)) {
            finish();
            return;
        }
        Helper.setLanguage(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the executor, waits for the last write and shuts down the event loop group, in
        // that order; an exception in one step skips the later steps and is only logged.
        try {
            if (signUpTask != null)
                signUpTask.shutdown();
            if (lastWriteFuture != null) {
                lastWriteFuture.sync();
            }
            if (group != null) {
                group.shutdownGracefully();
            }
        } catch (Exception e) {
            debugger.write(e);
        }
    }


    /**
     * Binds the form widgets and attaches their listeners; it must run after setContentView or the
     * lookups return null.
     */
    private void setButton() {
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        txtName = (EditText) findViewById(R.id.txtName);
        txtPass = (EditText) findViewById(R.id.txtPW);
        txtPass2 = (EditText) findViewById(R.id.txtPW2);
        txtMail = (EditText) findViewById(R.id.txtEmail);
        spinCountry = (Spinner) findViewById(R.id.spinCountry);
        txtCode = (EditText) findViewById(R.id.txtCode);

        View conGen = findViewById(R.id.conGender);
        rdgen1 = (RadioButton) findViewById(R.id.rdgen1);
        rdgen2 = (RadioButton) findViewById(R.id.rdgen2);
        rdgen3 = (RadioButton) findViewById(R.id.rdgen3);
        imgHead = (ImageView) findViewById(R.id.imgHead);

        spinCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The spinner position indexes the CallingCode array; spaces are removed and a
                    // "+" is added, so an entry "8 6" would become "+86", while an empty entry
                    // clears the field.
                    String s = getResources().getStringArray(R.array.CallingCode)[position].replace(" ", "");
                    txtCode.setText(s.equals("") ? "" : "+" + s);
                } catch (Exception e) {
                    debugger.write(e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The gender group and country spinner are shown only for appType 4; with isChina set,
        // index 40 is preselected, which also fires the listener above and fills the calling code.
        if (AppConfig.appType == 4) {
            conGen.setVisibility(View.VISIBLE);
            spinCountry.setVisibility(View.VISIBLE);
            if (AppConfig.isChina) {
                spinCountry.setSelection(40);
            }
        }

        findViewById(R.id.txtEUA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setTitle(R.string.Agreement).setMessage(R.string.EUA_C).setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        cbAgree = (CheckBox) findViewById(R.id.cbAggree);

        Button mEmailSignInButton = (Button) findViewById(R.id.btnCon);
        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    trySignUp();
                } catch (Exception e) {
                    debugger.write(e);
                }
            }
        });

        // One listener serves all three gender buttons: checking the third switches the name hint
        // to R.string.comname, and either of the others restores R.string.Name.
        CompoundButton.OnCheckedChangeListener rdoListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (buttonView == rdgen3) {
                        txtName.setHint(R.string.comname);
                    } else {
                        txtName.setHint(R.string.Name);
                    }
                }
            }
        };
        rdgen1.setOnCheckedChangeListener(rdoListener);
        rdgen2.setOnCheckedChangeListener(rdoListener);
        rdgen3.setOnCheckedChangeListener(rdoListener);

        // Starts with a placeholder picture; tapping it opens the image picker dialog.
        imgHead.setImageBitmap(HelperBitmap.readBitMap(this, R.drawable.no_img));
        imgHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    seelctAVT();
                } catch (Exception e) {
                    debugger.write(e);
                }
            }
        });
    }

    private void seelctAVT() {
        // Request codes 1000 and 1004 come back through onActivityResult, where 1000 is handled as
        // a picked image and 1004 as a camera shot.
        imgDialog = new DialogSelectImg2(this, getLayoutInflater(), debugger, 1000, 1004, null, null, null, null, null, null, null);
        imgDialog.show();
    }

    /**
     * Runs every check, marking each bad field and focusing the first one that failed; only when
     * none fail does it save settings, build the request and start the worker.
     */
    void trySignUp() {
        try {
            // Wrapped in its own try so that having no focused view, or a failed keyboard call,
            // does not stop sign-up.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String phone = txtPhone.getEditableText().toString();
        String name = txtName.getEditableText().toString().trim();
        String pass = txtPass.getEditableText().toString();
        String pass2 = txtPass2.getEditableText().toString();
        String mail = txtMail.getEditableText().toString();
        String code = txtCode.getEditableText().toString();

        // Clears errors from an earlier attempt so that only the current failures are shown.
        txtPhone.setError(null);
        txtName.setError(null);
        txtPass.setError(null);
        txtPass2.setError(null);
        txtMail.setError(null);
        txtCode.setError(null);
        cbAgree.setError(null);

        // The first spinner entry maps to -1 here, so position 0 counts as no country chosen in
        // the appType 4 check below.
        int indxCountry = spinCountry.getSelectedItemPosition() - 1;
        String nameCountry;
        boolean cancel = false;
        View focusView = null;
        // A missing agreement tick cancels the attempt but does not claim focus.
        if (!cbAgree.isChecked()) {
            cbAgree.setError(getString(R.string.Required));
            cancel = true;
        }

        // Plus signs and spaces are stripped first, so a code of "+ " counts as empty.
        if (TextUtils.isEmpty(code.replaceAll("[+ ]", ""))) {
            focusView = txtCode;
            txtCode.setError(getString(R.string.error_field_required));
            cancel = true;
        }

        // Check for a valid phone number.
        if (TextUtils.isEmpty(phone)) {
            if (focusView == null) focusView = txtPhone;
            txtPhone.setError(getString(R.string.error_field_required));
            cancel = true;
        } else if (phone.contains(" ")) {
            if (focusView == null) focusView = txtPhone;
            txtPhone.setError(getString(R.string.error_space_notallow));
            cancel = true;
        }

        if (TextUtils.isEmpty(name)) {
            if (focusView == null) focusView = txtName;
            txtName.setError(getString(R.string.error_field_required));
            cancel = true;
        }

        if (TextUtils.isEmpty(pass)) {
            if (focusView == null) focusView = txtPass;
            txtPass.setError(getString(R.string.error_field_required));
            cancel = true;
        } else if (pass.length() < 6 || pass.length() > 16) {
            txtPass.setError(getString(R.string.error_invalid_password_length));
            if (focusView == null) focusView = txtPass;
            cancel = true;
        } else if (pass.contains(" ")) {
            if (focusView == null) focusView = txtPass;
            txtPass.setError(getString(R.string.error_space_notallow));
            cancel = true;
        }

        // Checked whatever the first password's state, so an empty first field with a filled
        // second one also reports a mismatch.
        if (!pass.equals(pass2)) {
            txtPass2.setError(getString(R.string.PWnotMatch));
            if (focusView == null) focusView = txtPass2;
            cancel = true;
        }

        if (TextUtils.isEmpty(mail)) {
            if (focusView == null) focusView = txtMail;
            txtMail.setError(getString(R.string.error_field_required));
            cancel = true;
        } else if (!mail.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")) {
            txtMail.setError(getString(R.string.error_invalid_email));
            if (focusView == null) focusView = txtMail;
            cancel = true;
        } else if (mail.contains(" ")) {
            if (focusView == null) focusView = txtMail;
            txtMail.setError(getString(R.string.error_invalid_email));
            cancel = true;
        } else {
            // The avatar is checked only when the email passed; a missing tick_.png shows a short
            // message and cancels.
            File f = new File(path, tick + "_.png");
            if (!f.exists()) {
                Helper.showShort(this, R.string.PleaseSelectAvatar);
                cancel = true;
            }
        }

        if (AppConfig.appType == 4) {
            if (indxCountry < 0) {
                // Opens the spinner so the user can choose a country instead of seeing a field
                // error.
                spinCountry.performClick();
                cancel = true;
            }
        }

        if (cancel) {
            if (focusView != null)
                focusView.requestFocus();
        } else {
            // Adding 1 back gives the raw spinner position, which Utils.currCode converts to the
            // stored code.
            int currCode = indxCountry + 1;

            String cur = Utils.currCode(currCode);
            appset.saveSetting(R.string.key_currCode, cur);

            // A "+" is added only when the code lacks one; code "1" with phone "5551234" gives
            // "+15551234".
            String PhoneNum = (code.contains("+") ? code : "+" + code) + phone;
            // The first radio button gives 5, the second 6, and anything else, including none
            // checked, gives 7.
            type = rdgen1.isChecked() ? 5 : (rdgen2.isChecked() ? 6 : 7);

            // These settings are written before the request is sent, so they stay saved even if
            // sign-up then fails.
            appset.saveSetting(R.string.key_type, type);
            appset.saveSetting(R.string.key_login, PhoneNum);
            appset.saveSetting(R.string.key_name, name);
            appset.saveSetting(R.string.key_email, mail);
            appset.saveSetting(R.string.key_password, pass);

            Map<String, Object> signUp = new HashMap<String, Object>();
            signUp.put("Login", PhoneNum);
            signUp.put("Email", mail);
            signUp.put("GCMKey", "dummy");
            signUp.put("Name", name);
            signUp.put("Password", pass);
            signUp.put("currCode", cur);
            signUp.put("Phone", appset.getString(R.string.key_phone, "PhoneNA"));
            signUp.put("Type", type);
            signUp.put("Type2", AppConfig.appType);

            if (AppConfig.appType == 4) {
                nameCountry = (String) spinCountry.getSelectedItem();
                HelperSetting.saveSetting(context, "indx_c", indxCountry);
                HelperSetting.saveSetting(context, "name_c", nameCountry);

                signUp.put("indx_c", indxCountry);
                signUp.put("name_c", nameCountry);
            }

            // The full avatar and its circular thumbnail are added to the request map under the
            // keys "avt" and "avts".
            HelperIO.mapPutImg(new File(path, tick + "_.png"), signUp, "avt", debugger);
            HelperIO.mapPutImg(new File(path, tick + "__c.png"), signUp, "avts", debugger);

            String json = gson.toJson(signUp);

            // While a worker is still running, a repeated tap stops here, after the settings above
            // have been saved again.
            if (signUpTask != null) return;
            // Resets the shared reply state before the worker starts reading it.
            clientFin = false;
            signupResult = "";
            try {
                // signUpTask stays non-null from here until onPostExecute clears it, which is what
                // the guard above relies on.
                signUpTask = Executors.newSingleThreadExecutor();
                signUpTask.execute(runSignUpTask(json));
                showProgress(true);
            } catch (Exception e) {
                debugger.write(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Helper.setLanguage(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    Gson gson = new Gson();

    /**
     * Builds a Runnable that mirrors the AsyncTask pattern: doInBackground runs on the executor
     * thread, and its result is posted to the main looper for onPostExecute.
     */
    private Runnable runSignUpTask(final String... args) {
        return new Runnable() {

            protected String doInBackground(String... args) {
                try {
                    // A fresh event loop group is made for each attempt and shut down in the
                    // finally block below.
                    group = new NioEventLoopGroup();
                    bootstrap = new Bootstrap();
                    bootstrap.group(group).channel(NioSocketChannel.class).handler(new SignUpClientInitializer());
                    Channel ch = bootstrap.connect(appset.config.serverIP, appset.config.serverPort).sync().channel();
                    // The CRLF ending matches the line-delimiter framing the server side of this
                    // protocol is expected to use, and the reply is read with the same framing.
                    lastWriteFuture = ch.writeAndFlush("regis " + args[0] + "\r\n");

                    // Also ends when the channel closes without a reply (server gone, exceptionCaught).
                    while (!clientFin && ch.isActive()) {
                    }

                    // Waits until the request write completes before the event loop group is shut
                    // down.
                    if (lastWriteFuture != null) {
                        lastWriteFuture.sync();
                    }
                } catch (Exception e) {
                    // Connection or write failures show a dialog on the UI thread; the method then
                    // returns whatever signupResult holds, empty if no reply arrived, and
                    // onPostExecute treats that as a failure.
                    debugger.write(e);
                    new Handler(looper) {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                Helper.showDialog(context, R.string.CannotConnecttoServer);
                                showProgress(false);
                            } catch (Exception e) {
                                debugger.write(e);
                            }
                        }
                    }.sendEmptyMessage(0);
                } finally {
                    if (group != null) {
                        group.shutdownGracefully();
                    }
                }
                return signupResult;
            }

            protected void onPostExecute(String val) {
                // Success means the reply starts with "ok"; for "ok 42", substring(3) yields "42"
                // as the user id.
                if (val.indexOf("ok") == 0) {
                    Intent intent = null;
                    if (AppConfig.appType == 4) {
                        intent = new Intent(activity, PassengerMap.class);
                    }
                    try {
                        // A parse or rename error is swallowed, so the files keep their tick names
                        // but the login steps below still run.
                        long idUser = Long.parseLong(val.substring(3));
                        appset.saveSetting(R.string.key_IDuser, Long.valueOf(idUser));
                        File f = new File(path, tick + "_.png");
                        // Renaming gives the avatars the user id as their name, for example 42.png
                        // and 42_c.png.
                        if (f.exists()) {
                            f.renameTo(new File(path, idUser + ".png"));
                        }
                        File f2 = new File(path, tick + "__c.png");
                        if (f2.exists()) {
                            f2.renameTo(new File(path, idUser + "_c.png"));
                        }
                    } catch (Exception e) {
                    }
                    Main._finish();
                    // The logged-in flag is set before the next screen starts, so onResume here
                    // will finish this activity if it is shown again.
                    appset.saveSetting(R.string.key_logined, 1);
                    Main.passIntent(intent, getIntent());
                    startActivity(intent);
                    finish();
                } else {
                    showProgress(false);
                    // The duplicate-phone reply is matched in three forms: plain, bracketed and
                    // bracketed with quotes; any other text is shown to the user as-is.
                    if ("Phone Number alreadly Existed".equals(val) || "[Phone Number alreadly Existed]".equals(val) || "[\"Phone Number alreadly Existed\"]".equals(val)) {
                        Helper.showLong(context, R.string.PhoneNoExisted);
                    } else {
                        Helper.showLong(context, val);
                    }
                }
                // Clearing the executor reference lets trySignUp start a new attempt.
                signUpTask.shutdown();
                signUpTask = null;
            }


            @Override
            public void run() {
                // Blocks this worker thread until the exchange ends, then hands the result to the
                // main thread, because onPostExecute touches views.
                final String val = doInBackground(args);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(val);
                    }
                });
            }
        };
    }

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    ExecutorService signUpTask = null;

    /**
     * Swaps the form container for the progress bar while a request is running, and back again.
     */
    private void showProgress(final boolean show) {
        findViewById(R.id.con_signup_ver).setVisibility(show ? View.GONE : View.VISIBLE);
        findViewById(R.id.con_pb).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Storage permissions are requested on every result, before the result code is checked.
        HelperPermission.requestPermissions(this, 0, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        super.onActivityResult(requestCode, resultCode, data);
        debugger.write("onActivityResult " + resultCode + " " + requestCode);
        // Cancelled picks leave the current avatar and files unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1000:
                try {
                    selectAvt(data, false);
                } catch (Exception e) {
                    debugger.write(e);
                }
                break;
            case 1004:
                try {
                    selectAvt(data, true);
                } catch (Exception e) {
                    debugger.write(e);
                }
                break;
        }
    }

    /**
     * Writes two files: tick_.png holds the whole image at JPEG quality 80, and tick__c.png holds
     * a centre-cropped circular thumbnail, decoded with 114 and saved at quality 10. trySignUp
     * requires the first file; the second is optional.
     */
    private void selectAvt(Intent data, boolean isCamera) {
        debugger.timeLog("SELECT_PHOTO 1");
        try {
            GetIntentBitmap mGetIntentBitmap = new GetIntentBitmap(data, isCamera, 600).invoke(imgDialog.tempPicFile, this);
            Bitmap bitmap = mGetIntentBitmap.getBitmap();
            Uri uri = mGetIntentBitmap.getUri();

            // Only the preview is centre-cropped; the file written below uses the uncropped
            // bitmap.
            Bitmap resized = HelperBitmap.cropCenter(bitmap);
            imgHead.setImageBitmap(resized);
            File f = new File(path, tick + "_.png");
            FileOutputStream outFile = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outFile);
            outFile.flush();
            outFile.close();

            // Kept in a separate try so that a thumbnail failure still leaves the main avatar
            // saved.
            try {
                Bitmap bm;
                // Gallery picks are decoded and rotated through their content URI, while camera
                // shots use the dialog's temporary picture file.
                if (!isCamera && data != null) {
                    bm = HelperBitmap.decodeFile2(context, uri, 114);
                    bm = HelperBitmap.rotateBitmap(this, uri, bm);
                } else {
                    Bitmap orb = HelperBitmap.decodeFile(imgDialog.tempPicFile, 114);
                    bm = HelperBitmap.rotateBitmap(imgDialog.tempPicFile, orb);
                }

                Bitmap thum = HelperBitmap.cropCenter(bm);
                thum = HelperBitmap.cropCircle(thum);

                f = new File(path, tick + "__c.png");
                outFile = new FileOutputStream(f);
                thum.compress(Bitmap.CompressFormat.JPEG, 10, outFile);
                outFile.flush();
                outFile.close();
            } catch (IOException e) {
                debugger.write(e);
            }
        } catch (Exception e) {
            debugger.write(e);
        }
        debugger.timeLog("SELECT_PHOTO 2");
    }

    /**
     * Volatile because Netty's event loop thread writes it and the worker thread polls it; the
     * write to signupResult comes before it, so the worker sees the reply once it sees true.
     */
    public volatile boolean clientFin = false;
    Bootstrap bootstrap = null;
    /**
     * Kept as a field so onDestroy can wait on the pending write.
     */
    ChannelFuture lastWriteFuture = null;
    EventLoopGroup group = null;
    public String signupResult = "";

    @ChannelHandler.Sharable
    public class SignUpHandler extends SimpleChannelInboundHandler<String> {
        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            debugger.write("Open " + ctx.channel().remoteAddress());
        }

        /**
         * Skips "hello", "bye" and empty lines; any other line is stored as the result, answered
         * with "bye" and ends the worker's wait. A later line of the same kind overwrites the
         * stored result.
         */
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) throws Exception {
            try {
                debugger.write(msg);
                if (!msg.equals("hello") && !msg.equals("bye") && !TextUtils.isEmpty(msg)) {
                    signupResult = msg;
                    ctx.channel().writeAndFlush("bye\r\n");
                    clientFin = true;
                }
            } catch (Exception e) {
                debugger.write(e);
            }
        }

        /**
         * Closing the channel makes ch.isActive() false, which ends the worker's polling loop; the
         * error dialog is posted through the main-thread looper.
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
                throws Exception {
            ctx.close();
            debugger.write(cause);
            new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    Helper.showDialog(context, R.string.CannotConnecttoServer);
                    showProgress(false);
                }
            }.sendEmptyMessage(0);
        }
    }

    /**
     * Builds each channel's pipeline in order: inbound bytes are split into lines, decoded to
     * UTF-8 strings and passed to the handler, while outbound strings are encoded to UTF-8.
     */
    public class SignUpClientInitializer extends ChannelInitializer<SocketChannel> {

        private final StringDecoder DECODER = new StringDecoder(CharsetUtil.UTF_8);
        private final StringEncoder ENCODER = new StringEncoder(CharsetUtil.UTF_8);
        /**
         * A single handler instance is reused for every channel this initializer sets up, which is
         * why SignUpHandler is marked Sharable.
         */
        private final SignUpHandler CLIENTHANDLER = new SignUpHandler();

        @Override
        public void initChannel(SocketChannel ch) throws Exception {
            ChannelPipeline pipeline = ch.pipeline();
            // Splits frames on "\n" or "\r\n", allowing up to 1048576 bytes per line.
            pipeline.addLast("framer", new DelimiterBasedFrameDecoder(1048576, Delimiters.lineDelimiter()));
            pipeline.addLast("decoder", DECODER);
            pipeline.addLast("encoder", ENCODER);
            pipeline.addLast("handler", CLIENTHANDLER);
        }
    }
}
