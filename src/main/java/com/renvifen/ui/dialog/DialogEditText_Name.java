/*
 * Shows a dialog that edits the user's display name on a server over a Netty TCP connection, then
 * reports the reply. Tapping OK checks that the field is not empty and starts a SocketTask, which
 * connects and writes one "edit" line holding a Gson-encoded map. ClientHandler receives the
 * server's line replies on a Netty thread, answers "bye", saves the name locally on success, and
 * posts a Message to handler so the UI is updated on the handler's thread. The task, group and
 * lastWriteFuture fields are shared across the UI thread, the background task and the Netty
 * thread.
 */
package com.renvifen.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.Helper;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;
import com.renvifen.models.Interface.IVoid;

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

import java.util.HashMap;
import java.util.Locale;

public class DialogEditText_Name extends DialogFragment {
    public Activity activity = null;
    public AlertDialog dialogF = null;
    public String Title;
    public boolean toClose = false;
    /**
     * Called from ClientHandler on the Netty thread after a non-chatter reply is processed, on
     * failure as well as on success.
     */
    public IVoid callback;

    HelperSetting appset = null;
    /**
     * Future of the "edit" write; the reply handler and onCancelled wait on it before closing the
     * exchange.
     */
    ChannelFuture lastWriteFuture = null;
    /**
     * Created fresh for each request in doInBackground and shut down by whichever path ends that
     * exchange: a reply, an error or a cancel.
     */
    EventLoopGroup group = null;
    Bootstrap bootstrap = null;
    String name = "";
    View progressBar;
    EditText txtName;
    View container;
    /**
     * Non-null from the moment a request starts until handler or onCancelled clears it, and used
     * as the in-flight guard against repeat taps.
     */
    SocketTask task = null;
    /**
     * Captured here so that Debugger can be built from background and Netty threads without
     * touching the fragment.
     */
    Context context;
    private Debugger debugger;

    /**
     * The buttons get empty listeners only so that they exist; the real listeners are attached in
     * onShow, and they replace the default behavior of closing the dialog on every tap.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();
        appset = new HelperSetting(activity);

        View view = inflater.inflate(R.layout.dialog_edittext, null);
        txtName = (EditText) view.findViewById(R.id.txtText);
        txtName.setHint(R.string.Name);
        // The field is prefilled with the name stored in settings.
        txtName.setText(appset.config.name);
        InputFilter[] FilterArray = new InputFilter[1];
        // The input is capped at 30 characters; text typed or pasted beyond that is dropped by the
        // filter.
        FilterArray[0] = new InputFilter.LengthFilter(30);
        txtName.setFilters(FilterArray);
        builder.setView(view).setTitle(Title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).setCancelable(false);

        // Because the builder set cancelable to false, back presses and outside taps do not close
        // the dialog; only Cancel or a successful reply does.
        dialogF = builder.create();
        // AlertDialog buttons can only be fetched after the dialog is shown, so the listeners are
        // installed here.
        dialogF.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                progressBar = dialogF.findViewById(R.id.fragPB);
                // Here the container is the text field itself, so hiding it during a request hides
                // only the input.
                container = dialogF.findViewById(R.id.txtText);
                Button b = dialogF.getButton(DialogInterface.BUTTON_POSITIVE);
                Button n = dialogF.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (b != null) {
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            txtName.setError(null);
                            // Taps are ignored while a request is in flight.
                            if (task != null) {
                                return;
                            }
                            // Progress is shown before validation; the empty-input branch undoes
                            // it at once.
                            progressBar.setVisibility(View.VISIBLE);
                            container.setVisibility(View.INVISIBLE);
                            txtName.setError(null);
                            name = txtName.getEditableText().toString();
                            // Only emptiness is rejected, so a name of just spaces, such as "  ",
                            // is still sent.
                            if (TextUtils.isEmpty(name)) {
                                txtName.setError(getString(R.string.error_field_required));
                                progressBar.setVisibility(View.GONE);
                                container.setVisibility(View.VISIBLE);
                            } else {
                                // A new task is created each time because an AsyncTask instance
                                // can execute only once.
                                task = new SocketTask();
                                task.execute();
                            }
                        }
                    });
                }

                if (n != null) {
                    n.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancelling sets the task's cancelled flag, so a connect failure
                            // after this point shows no error toast; onCancelled later waits for
                            // the write and shuts down the group.
                            if (task != null) {
                                task.cancel(true);
                            }
                            dialogF.dismiss();
                        }
                    });
                }
            }
        });
        context = dialogF.getContext();
        return dialogF;
    }

    /**
     * Built with the no-argument constructor, the handler is bound to the looper of the thread
     * that constructs the fragment. Its message protocol: obj is always shown as a toast; arg1 ==
     * 1 means success and closes the dialog; arg2 == 1 means the server refused and shows the text
     * on the field; both 0 gives only the toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clearing task lets the OK button start a new request.
            task = null;
            progressBar.setVisibility(View.GONE);
            String strMsg = (String) msg.obj;
            Helper.showLong(activity, strMsg);
            if (msg.arg1 == 1) {
                dialogF.dismiss();
            } else if (msg.arg2 == 1) {
                txtName.setError(strMsg);
            }
            container.setVisibility(View.VISIBLE);
        }
    };

    /**
     * doInBackground only connects and sends, and it returns before any reply arrives, so
     * onPostExecute has nothing to do; the reply is handled by ClientHandler.
     */
    class SocketTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strs) {
            // For example, user 42 entering "Ann" gives {"ID":"42","name":"Name","value":"Ann"},
            // with key order following HashMap iteration.
            HashMap<String, String> map = new HashMap<String, String>();
            String ser = "";
            map.put("ID", appset.config.IDUser + "");
            map.put("name", "Name");
            map.put("value", name);
            Gson gson = new Gson();
            ser = gson.toJson(map);
            try {
                // Each request gets its own event loop group, so shutting it down also closes that
                // request's connection.
                group = new NioEventLoopGroup();
                bootstrap = new Bootstrap();
                // sync() on the connect blocks this background thread until the connection
                // succeeds, or throws so the catch below reports it.
                bootstrap.group(group)
                        .channel(NioSocketChannel.class)
                        .handler(new ClientInitializer());

                // Make a new connection.
                Channel ch = bootstrap.connect(appset.config.serverIP,
                        appset.config.serverPort).sync().channel();
                // The trailing CRLF ends the line so that a line-framed peer can split it; the
                // write itself completes asynchronously.
                lastWriteFuture = ch.writeAndFlush("edit " + ser + "\r\n");


            } catch (Exception ex) {
                debugger = new Debugger(context, getClass().getName());
                debugger.write(ex);
                if (group != null) {
                    group.shutdownGracefully();
                }
                // A cancelled request gets no error toast, since the user already left.
                if (!isCancelled()) {
                    handler.sendMessage(handler.obtainMessage(0, activity.getString(R.string.CannotConnecttoServer)));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
        }

        /**
         * Runs on the UI thread after cancel(): it waits for the pending write, then releases the
         * group whether or not that wait succeeded.
         */
        @Override
        protected void onCancelled() {
            task = null;
            try {
                if (lastWriteFuture != null) {
                    lastWriteFuture.sync();
                }
            } catch (Exception e) {
                debugger = new Debugger(context, getClass().getName());
                debugger.write(e);
            } finally {
                if (group != null) {
                    group.shutdownGracefully();
                }
            }
        }
    }

    /**
     * Builds a fresh channel pipeline for each connection this request makes.
     */
    public class ClientInitializer extends ChannelInitializer<SocketChannel> {

        private final StringDecoder DECODER = new StringDecoder(CharsetUtil.UTF_8);
        private final StringEncoder ENCODER = new StringEncoder(CharsetUtil.UTF_8);
        private final ClientHandler CLIENTHANDLER = new ClientHandler();

        @Override
        public void initChannel(SocketChannel ch) throws Exception {

            // The framer splits on \n or \r\n, strips the delimiter and allows lines up to
            // 1024*1024 = 1048576 bytes; a longer line raises an error that reaches
            // exceptionCaught.
            ChannelPipeline pipeline = ch.pipeline();

            // Add the text line codec combination first,
            pipeline.addLast("framer", new DelimiterBasedFrameDecoder(
                    1024 * 1024, Delimiters.lineDelimiter()));

            // the encoder and decoder are shared, as these are sharable
            pipeline.addLast("decoder", DECODER);
            pipeline.addLast("encoder", ENCODER);

            // and then business logic.
            pipeline.addLast("handler", CLIENTHANDLER);
        }
    }

    /**
     * Runs on Netty's event loop thread, so all UI changes go through handler messages.
     */
    @ChannelHandler.Sharable
    public class ClientHandler extends SimpleChannelInboundHandler<String> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) throws Exception {
            try
            {
                debugger = new Debugger(context, getClass().getName());
                debugger.write(msg);

                // "hello", "bye" and empty lines are protocol chatter and are skipped; the first
                // other line is taken as the answer to the edit.
                if (msg.equals("hello") || msg.equals(("bye"))
                        || TextUtils.isEmpty(msg)) {
                    return;
                }

                // Answering "bye" closes the session from the client side.
                ctx.channel().writeAndFlush("bye" + "\r\n");
                Message mess = new Message();
                mess.arg1 = 0;
                mess.arg2 = 0;
                try {
                    if (lastWriteFuture != null) {
                        lastWriteFuture.sync();
                    }
                    // indexOf(...) == 0 means the reply starts with "fail" in any case. For
                    // example, "Failed: in use" is treated as a refusal with arg2 = 1, while "ok"
                    // or "done" counts as success.
                    if (msg.toLowerCase(Locale.US).indexOf("fail") == 0) {
                        mess.obj = msg;
                        mess.arg2 = 1;
                        handler.sendMessage(mess);
                    } else {
                        // The name is saved locally only after the server has accepted it.
                        appset.saveSetting(R.string.key_name, name);
                        //Update successful!
                        mess.obj = getString(R.string.Success);
                        mess.arg1 = 1;
                        handler.sendMessage(mess);
                    }
                } catch (Exception ex) {
                    // The exception leaves arg1 and arg2 at 0, so the user sees only a toast and
                    // the dialog stays open.
                    mess.obj = ex.getMessage();
                    handler.sendMessage(mess);
                    debugger = new Debugger(context, getClass().getName());
                    debugger.write(ex);
                } finally {
                    // Shutting down the group closes the channel, so only one meaningful reply is
                    // ever processed per request.
                    if (group != null) {
                        group.shutdownGracefully();
                    }
                }
                if (callback != null) {
                    callback.call();
                }
            }
            catch (Exception ex)
            {
                debugger = new Debugger(context, getClass().getName());
                debugger.write(ex);
            }
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
        }

        /**
         * Any pipeline error, including an oversized frame, closes the connection and is reported
         * with the same message as a failed connect.
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            ctx.close();
            debugger = new Debugger(context, getClass().getName());
            debugger.write(cause);
            if (group != null) {
                group.shutdownGracefully();
            }
            handler.sendMessage(handler.obtainMessage(0, activity.getString(R.string.CannotConnecttoServer)));
        }
    }
}
