/*
 * Lists the device contacts that have phone numbers and are not already linked to friends, so the
 * user can send them an invitation SMS. The constructor builds the SMS text and starts a
 * background task. That task fills data through loadFriends, clears the static loading flag and
 * sends message 0 to doAfterInit. The first time it ever runs, it also posts a prompt to mHandler
 * offering to text all listed contacts at once. data is appended on the worker thread until
 * loading turns false, so the list is complete only after that message.
 */
package com.renvifen.ui.adapter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvifen.db.DBFriend;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.Helper;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;
import com.renvifen.models.PhoneBUser;

import java.util.ArrayList;
import java.util.List;

public class AdapterPhonebook extends BaseAdapter {
    private Context context;
    /**
     * This field is static, so each new adapter replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null; 
    private Debugger d;
    private String shareText;
    public List<PhoneBUser> data;
    /**
     * Spaces are stripped so this can be compared with contact numbers, which are normalised the
     * same way.
     */
    public String mePhone; 
    public Handler mHandler;
    /**
     * Because these are static, a newer adapter replaces the callback and flag seen by every
     * instance.
     */
    public static Handler doAfterInit;
    public static boolean loading;
    //<editor-fold defaultstate="collapsed" desc="override">
    public AdapterPhonebook(Context con, String mePhone, Handler handler, Handler doAfter) {
        try {
            loading = true;
            d = new Debugger(con, this.getClass().getName());
            context = con;
            data = new ArrayList<>();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the login setting, or the stored name when the login is empty, as the sender
            // name inside the share text.
            String Name = HelperSetting.getString(context, R.string.key_login, "");
            if (TextUtils.isEmpty(Name)) {
                Name = HelperSetting.getString(context, R.string.key_name, "");
            }
            shareText = String.format(con.getString(R.string.ShareText4), Name);
            this.mePhone = mePhone.replaceAll(" ", "");
            mHandler = handler;
            doAfterInit = doAfter;

            AsyncTask<Void, Void, Void> asyncT = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... parm) {
                    try {
                        loadFriends();
                    } catch (Exception ex) {
                        d.write(ex);
                    }

                    // loading is cleared even if loadFriends threw, so waiters are always released
                    // with whatever data was collected.
                    loading = false;
                    try {
                        if (doAfterInit != null) {
                            doAfterInit.sendEmptyMessage(0);
                        }
                    } catch (Exception ex) {
                        d.write(ex);
                    }

                    return null;
                }
            };
            Helper.execute(asyncT);

        } catch (Exception ex) {
            d.write(ex);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PhoneBUser getItem(int pos) {
        return data.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // This fresh Holder is discarded in favour of the tagged one when a row is recycled.
        Holder holder = new Holder();
        try {
            if (view == null) {
                view = inflater.inflate(R.layout.row_phonebook, null);

                holder.txtName = (TextView) view.findViewById(R.id.txtName);
                holder.txtPhones = (TextView) view.findViewById(R.id.txtPhones);

                holder.btnSMS = (ImageButton) view.findViewById(R.id.btnSMS);

                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            final PhoneBUser contact = getItem(position);

            holder.txtName.setText(contact.Name);
            // A row without a phone number hides the SMS button and drops its listener, because a
            // recycled row may still carry one.
            if (!TextUtils.isEmpty(contact.Phone)) {
                holder.txtPhones.setText(contact.Phone);
                holder.btnSMS.setVisibility(View.VISIBLE);
                holder.btnSMS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Opens the messaging app addressed to this contact, with shareText
                            // prefilled through the "sms_body" extra.
                            Uri sms_uri = Uri.parse("smsto:" + contact.Phone);
                            Intent sms_intent = new Intent(Intent.ACTION_VIEW, sms_uri);
                            sms_intent.putExtra("sms_body", shareText);
                            context.startActivity(sms_intent);
                        } catch (Exception ex) {
                            d.write(ex);
                        }
                    }
                });
            } else {
                holder.txtPhones.setText("");
                holder.btnSMS.setVisibility(View.GONE);
                holder.btnSMS.setOnClickListener(null);
            }
        } catch (Exception ex) {
            d.write(ex);
        }
        return view == null ? new View(context) : view;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="HELPER">
    private void loadFriends() {
        d.timeLog("phonebook a");
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME);
        DBFriend dbFriend = new DBFriend(context);
        // Contacts whose ids are already stored for friends in the local database are skipped
        // below.
        PhoneBUser.contactIds.clear();
        PhoneBUser.contactIds = dbFriend.contactIDs();
        dbFriend.close();
        List<String> phones = new ArrayList<>();
        while (cur.moveToNext()) {
            try {
                String name = "", id;
                // HAS_PHONE_NUMBER is read as a string and parsed; contacts where it is 0 are
                // skipped.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                    id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

                    if (PhoneBUser.contactIds.contains(id)) {
                        continue;
                    }

                    name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // Fetches every phone row of this contact. The contact id is concatenated into
                    // the selection.
                    Cursor pCur = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                    while (pCur.moveToNext()) {
                        PhoneBUser c = new PhoneBUser();

                        String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (!TextUtils.isEmpty(phone)) {
                            // Spaces are removed first, so "555 1234" and "5551234" count as the
                            // same number. Because contacts are sorted by name, a shared number is
                            // kept only for the first contact.
                            phone = phone.replaceAll(" ", "");

                            if (phones.contains(phone)) {
                                continue;
                            }
                            // A number is marked as seen before the checks below, so a rejected
                            // number also blocks later duplicates.
                            phones.add(phone);

                            // A number with "*" or "#", or equal to the user's own phone, ends the
                            // scan of this contact's remaining numbers rather than skipping just
                            // that one. A number made only of spaces is empty here and also ends
                            // the scan.
                            if (TextUtils.isEmpty(phone) || phone.matches(".*[\\*\\#].*") || phone.equals(mePhone)) {
                                break;
                            } else {
                                c.contactId = id;
                                c.Phone = phone;
                                c.Name = name;

                                data.add(c);
                            }
                        } else {
                            break;
                        }
                    }
                    pCur.close();
                }
            } catch (Exception ex) {
                d.write(ex);
            }
        }
        cur.close();
        d.timeLog("phonebook b");

        // The setting is 0 until the prompt has been shown. It is saved as 1 before the dialog
        // opens, so the prompt appears at most once.
        if (HelperSetting.getInt(context, R.string.key_askedSMS, 0) == 0) {
            if (mHandler != null) {
                // loadFriends runs on the worker thread, so the dialog is posted to mHandler to be
                // built on that handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HelperSetting.saveSetting(context, R.string.key_askedSMS, 1);
                            dialogSMS(R.string.SMS2AllText);
                        } catch (Exception ex) {
                            d.write(ex);
                        }
                    }
                });
            }
        }
    }

    /**
     * Offers to text every listed contact at once. On YES, all numbers are joined into one URI,
     * for example "smsto:5551234;5555678". An empty list gives just "smsto:".
     */
    public void dialogSMS(int TextID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false)
            .setTitle(TextID)
            .setNegativeButton(R.string.NO, null);
        builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                try {
                    StringBuilder b = new StringBuilder("smsto:");
                    String conj = "";
                    for (PhoneBUser user : data) {
                        b.append(conj);
                        b.append(user.Phone);
                        conj = ";";
                    }
                    Uri sms_uri = Uri.parse(b.toString());
                    // Logs the combined recipient URI before the messaging app is opened.
                    AdapterPhonebook.this.d.write(sms_uri.toString());
                    Intent sms_intent = new Intent(Intent.ACTION_VIEW, sms_uri);
                    sms_intent.putExtra("sms_body", shareText);
                    context.startActivity(sms_intent);
                } catch (Exception ex) {
                    AdapterPhonebook.this.d.write(ex);
                }
            }
        });
        builder.show();
    }
    //</editor-fold>

    private class Holder {
        TextView txtName;
        TextView txtPhones;
        ImageButton btnSMS;
    }
}
