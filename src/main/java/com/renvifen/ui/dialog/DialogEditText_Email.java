/*
 * Shows a dialog for changing the user's email and sends the new value to a line-based TCP server
 * through Netty. The field starts with the saved email and takes at most 50 characters. OK starts
 * a SocketTask, which connects and writes one "edit" line on a background thread. ClientHandler
 * reads the reply on the Netty event loop, saves the email on success, and posts a Message to
 * handler, which updates the views on the thread that built the fragment. The task field acts as
 * an in-flight flag shared by these threads: it is set by OK and cleared by handler or
 * onCancelled, so repeat taps are ignored while a send is pending.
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
import android.text.InputType;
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

public class DialogEditText_Email  extends DialogFragment {
    View pb,con;
    EditText txtEmail;
    public String Title;
    public IVoid callback;
    public Activity activity=null;
    public AlertDialog dialogF=null;
    /**
     * Holds the last reply line that was not ignored; it is checked for a leading "fail".
     */
    public String signupResult="";
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();
        // Must be built before the background send, which reads IDUser, serverIP and serverPort
        // from appset.config.
        appset=new HelperSetting(activity);

        View view = inflater.inflate(R.layout.dialog_edittext, null);

        txtEmail = (EditText) view.findViewById(R.id.txtText);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(50);
        txtEmail.setFilters(FilterArray);
        txtEmail.setHint(R.string.prompt_email);
        //---> Add Value
        txtEmail.setText(appset.config.email);
        txtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        //<--- Add Value
        builder.setView(view)
                .setTitle(Title);
        // These empty listeners only create the buttons. Real listeners replace them in onShow, so
        // that a tap no longer closes the dialog by default and it can stay open while the send
        // runs.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
        ;
        // The dialog cannot be closed with back or an outside tap, so it closes only through
        // Cancel or a successful reply.
        builder.setCancelable(false);
        dialogF = builder.create();
        // AlertDialog buttons and views can only be looked up once the dialog is shown, which is
        // why the lookups wait for onShow.
        dialogF.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                pb = dialogF.findViewById(R.id.fragPB);
                // con is the email field itself, hidden while the progress bar is showing.
                con = dialogF.findViewById(R.id.txtText);

                Button b = dialogF.getButton(AlertDialog.BUTTON_POSITIVE);
                Button c = dialogF.getButton(AlertDialog.BUTTON_NEGATIVE);
                if(b != null) {
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            txtEmail.setError(null);
                            // A non-null task means a send is still in progress. It is cleared in
                            // handler, once the reply or the failure is shown.
                            if (task!=null){
                                return;
                            }

                            pb.setVisibility(View.VISIBLE);
                            con.setVisibility(View.INVISIBLE);
                            txtEmail.setError(null);
                            // Stored in a field because doInBackground sends it and channelRead0
                            // saves it after success.
                            name=txtEmail.getEditableText().toString();
                            // Only empty text is rejected here. Any other text goes to the server,
                            // and its reply decides success.
                            if( TextUtils.isEmpty(name)) {
                                pb.setVisibility(View.GONE);
                                con.setVisibility(View.VISIBLE);
                                txtEmail.setError(getString(R.string.error_field_required));
                            }
                            else {
                                task = new SocketTask();
                                task.execute();
                            }

                        }
                    });
                }
                if(c != null) {
                    c.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (task!=null){
                                // Cancelling a task still running runs onCancelled, which waits for
                                // the pending write and shuts the event loop group down.
                                task.cancel(true);
                            }
                            // Cancel always closes the dialog, whether or not a send was running.
                            dialogF.dismiss();
                        }
                    });
                }
            }
        });
        // Kept so the Debugger instances made on background and Netty threads have a Context.
        context = dialogF.getContext();
        return dialogF;
    }
    //****************************************************************************************
    HelperSetting appset = null;
    /**
     * Future of the "edit" line write. Both onCancelled and channelRead0 wait on it, so the line
     * is flushed before shutdown.
     */
    ChannelFuture lastWriteFuture = null;
    /**
     * A new event loop group is made for each send. Whichever path ends the exchange shuts it
     * down: connect error, cancel, reply or channel exception.
     */
    EventLoopGroup group=null;
    Bootstrap b=null;
    String name="";
    SocketTask task=null;
    private Debugger debugger;
    Context context;
    /**
     * Message rules: obj is always shown as a toast. arg1 == 1 means success and closes the
     * dialog. arg2 == 1 means the server refused and the text also becomes the field error. With
     * both 0, a connection or handling error, only the toast appears. Clearing task lets OK send
     * again.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            task = null;
            pb.setVisibility(View.GONE);
            String sms= (String) msg.obj;
            Helper.showLong(activity,sms);
            if( msg.arg1==1 ) {
                dialogF.dismiss();
            }else if( msg.arg2==1 ) {
                txtEmail.setError(sms);
            }

            con.setVisibility(View.VISIBLE);
        }
    };

    /**
     * doInBackground returns as soon as the line is written. The reply arrives later in
     * ClientHandler, so onPostExecute has nothing to do.
     */
    class SocketTask extends AsyncTask<String, String, String> {
    //-------------------------------------------------------------------------
        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("ID",""+appset.config.IDUser);
            data.put("name","Email");
            data.put("value", name);
            String json = (new Gson()).toJson(data);
            try {
                group = new NioEventLoopGroup();
                b = new Bootstrap();
                b.group(group)
                .channel(NioSocketChannel.class)
                .handler(new ClientInitializer());
                // sync() blocks this background thread until connected. A connect error shuts the
                // event loop group down and shows that the server cannot be reached.
                Channel ch = b.connect(appset.config.serverIP, appset.config.serverPort).sync().channel();

                String line = "edit "+json + "\r\n";
                //----------------------------------------
                // Sends the line to the server.
                lastWriteFuture = ch.writeAndFlush(line);

            } catch(Exception e){
                debugger = new Debugger(context,getClass().getName());
                debugger.write(e);
                if (group != null){
                    group.shutdownGracefully();
                }
                // A cancelled task reports nothing, since Cancel has already closed the dialog.
                if (!isCancelled()) {
                    handler.sendMessage(handler.obtainMessage(0, activity.getString(R.string.CannotConnecttoServer)));
                }
            }
            return null;
        }

//------------------------------------------------------------------------------
        @Override
        protected void onPostExecute(String success) {
        }
//------------------------------------------------------------------------------
        @Override
        protected void onCancelled() {
            // Clearing task here means a later OK tap can start a new send.
            task = null;
            // Wait until all messages are flushed before closing the channel.
            try {
                if (lastWriteFuture != null) {
                    lastWriteFuture.sync();
                }
            } catch (Exception e) {
                debugger = new Debugger(context,getClass().getName());
                debugger.write(e);
            }finally{
                if (group != null){
                    group.shutdownGracefully();
                }
            }
        }
    }

    /**
     * Sharable lets Netty accept this handler instance in more than one pipeline.
     */
    @ChannelHandler.Sharable
    public  class ClientHandler extends SimpleChannelInboundHandler<String> {

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
        }
        @Override
        protected void channelRead0(ChannelHandlerContext chc, String s) throws Exception {
            try {
                debugger = new Debugger(context,getClass().getName());
                debugger.write(s);
                // Server greetings, "bye" and blank lines are skipped. The first other line is
                // taken as the result.
                if (s.equals("hello") || s.equals("bye") || TextUtils.isEmpty(s)) {
                    return;
                }
                signupResult=s;
                //============================================================
                Message msg=null;
                try{
                    msg = new Message();
                    msg.arg1 = 0;msg.arg2 = 0;

                    //***************************************************
                    chc.channel().writeAndFlush("bye"+"\r\n");
                    if (lastWriteFuture != null) {
                        lastWriteFuture.sync();
                    }

                    // A reply starting with "fail" in any case counts as refused. For example,
                    // "Failed: taken" lowercases to "failed: taken", where indexOf returns 0. Any
                    // other reply counts as success.
                    if(signupResult.toLowerCase(Locale.US).indexOf("fail")==0) {
                        msg.obj = signupResult;
                        msg.arg2 = 1;
                        handler.sendMessage(msg);
                    }else {
                        appset.saveSetting(R.string.key_email,name);
                        msg.obj = getString(R.string.Success);
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    }
                }catch(Exception e) {
                    // arg1 and arg2 are still 0 here, so handler shows only the error text as a
                    // toast.
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);

                    debugger = new Debugger(context,getClass().getName());
                    debugger.write(e);
                }finally{
                    // Shutting the group down after the result is posted closes the connection and
                    // stops its threads.
                    if (group != null){
                        group.shutdownGracefully();
                    }
                }
                // Runs after success and failure replies alike, on the Netty event loop thread
                // rather than the UI thread.
                if (DialogEditText_Email.this.callback != null) {
                    callback.call();
                }
                //************************************************
            } catch (Exception e) {
                debugger = new Debugger(context,getClass().getName());
                debugger.write(e);
            }
        }

        @Override
        public void exceptionCaught(final ChannelHandlerContext ctx, Throwable cause) throws Exception {
            ctx.close();
            debugger = new Debugger(context,getClass().getName());
            debugger.write(cause);
            if (group != null){
                group.shutdownGracefully();
            }
            // Sent with arg1 and arg2 at 0, so the failure appears only as a toast and OK becomes
            // usable again.
            handler.sendMessage(handler.obtainMessage(0, activity.getString(R.string.CannotConnecttoServer)));
        }
    }

    public class ClientInitializer extends ChannelInitializer<SocketChannel>{
        /**
         * The string codecs are held in fields and added to each channel. The frame decoder is
         * made new in initChannel, since it keeps per-channel buffer state.
         */
        private final StringDecoder DECODER = new StringDecoder(CharsetUtil.UTF_8);
        private final StringEncoder ENCODER = new StringEncoder(CharsetUtil.UTF_8);
        private final ClientHandler CLIENTHANDLER = new ClientHandler();

        @Override
        public void initChannel(SocketChannel ch) throws Exception {
            // The framer cuts the byte stream at CR/LF or LF, with a 1048576-byte (1 MiB) limit,
            // and strips the delimiter. The decoder then turns each frame into a String, so
            // channelRead0 gets one line per call. A longer line raises a frame error that reaches
            // exceptionCaught.
            ChannelPipeline pipeline = ch.pipeline();

            // Add the text line codec combination first,
            pipeline.addLast("framer", new DelimiterBasedFrameDecoder(
                    1048576, Delimiters.lineDelimiter()));
            pipeline.addLast("decoder", this.DECODER);
            pipeline.addLast("encoder", this.ENCODER);

            // and then business logic.
            pipeline.addLast("handler", this.CLIENTHANDLER);
        }
    }
}
