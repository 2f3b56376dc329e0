/*
 * Android screen for choosing who may see something. It offers an optional Public row plus the
 * other party of each friend request in a multi-choice list, and returns the choices to the caller
 * as a bracketed ID list. onCreate fills the adapter labels and the IDs list side by side, so a
 * list position maps to a user ID, and result() reads the checked positions back through that
 * mapping. In the notPublic mode, loadMems sends a request for the share's members; a later
 * updateMems_static call reaches this screen through the static instance to pre-check and record
 * those members. onDestroy clears the instance and recycles the bitmaps.
 */
package com.renvifen.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.renvifen.db.DBFriend;
import com.renvifen.db.DBShare;
import com.renvifen.db.DBUser;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.Helper;
import com.renvifen.helpers.HelperBitmap;
import com.renvifen.mapchat.R;
import com.renvifen.ui.BaseCompatActivity;
import com.renvifen.ui.adapter.AdapterCustArray;

import java.util.ArrayList;
import java.util.List;

public class SelectVisible extends BaseCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so updateMems_static only acts while this screen
     * is alive.
     */
    private static SelectVisible instance;
    /**
     * Kept parallel to the adapter rows: entry i is the user ID for row i, and 0 marks the Public
     * row.
     */
    private final List<Long> IDs = new ArrayList<>();
    /**
     * Created while the activity is constructed, so runnables posted by updateMems run on that
     * thread.
     */
    private final android.os.Handler handler = new android.os.Handler();
    private AdapterCustArray adapter;
    private CheckBox cbAll;
    private ListView crewList;
    /**
     * Own ID from the intent; it is kept out of the list and always written first into shareTo.
     */
    private long meid;
    /**
     * Description field; result() returns its trimmed text as "data" when that text is non-empty.
     */
    private EditText txtTXT = null;
    private Debugger d;
    private View con_visi_root;
    private View con_Desc;
    private Bitmap bmEMJ;
    private Bitmap ic_action_expand;
    /**
     * When true and nothing new is chosen, result() shows a dialog instead of finishing.
     */
    private boolean newMarker = false;
    private View conPB;
    /**
     * Together with uid, identifies the share whose members are loaded in the notPublic mode.
     */
    private long time;
    private long uid;
    /**
     * Members already on the share, which result() leaves out of shareTo; it stays null until
     * updateMems runs.
     */
    private List<Long> alreadyCheckedID;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            d = new Debugger(this, getClass().getName());
            instance = this;
            setContentView(R.layout.activity_select_visible);
            loadToolbar();
            cbAll = findViewById(R.id.cbAll);
            conPB = findViewById(R.id.conPB);
            // Must run before the intent branch below, because that branch uses con_Desc, which
            // initEmj assigns.
            initEmj();
            crewList = findViewById(R.id.crewList);
            crewList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // The list stays disabled while it is being built and is enabled again once the mode
            // is set.
            crewList.setEnabled(false);
            cbAll.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Applies the box's state to every row, including the Public row when it
                    // exists.
                    boolean c = cbAll.isChecked();
                    for (int i = 0; i < crewList.getAdapter().getCount(); i++) {
                        crewList.setItemChecked(i, c);
                    }
                }
            });
            Intent intent = getIntent();
            newMarker = intent.getBooleanExtra("newMarker", false);
            boolean notPublic = intent.getBooleanExtra("notPublic", false);
            meid = intent.getLongExtra("meid", 0);
            // The notPublic mode shows progress and requests members, and gets no Public row;
            // otherwise "2share" shows the description field.
            if (notPublic) {
                conPB.setVisibility(View.VISIBLE);
                uid = intent.getLongExtra("uid", 0);
                time = intent.getLongExtra("time", 0);
                loadMems();
            } else {
                boolean info = intent.getBooleanExtra("2share", false);
                if (info) {
                    con_Desc.setVisibility(View.VISIBLE);
                }
            }
            crewList.setEnabled(true);
            adapter = new AdapterCustArray(this, R.layout.simple_list_item_multiple_choice_left);
            DBFriend db = new DBFriend(this);
            DBUser dbUser = new DBUser(this);
            // Unique IDs of the other party, in the order the request query returns them.
            List<Long> alreadyAdd = new ArrayList<>();
            if (!notPublic) {
                adapter.add(getString(R.string.Public));
                IDs.add((long) 0);
            }
            try {
                // Collect the other side of each friend request, skipping own ID and duplicates
                Cursor cursor = db.rawQuery("select IDF, IDT from TFriendReq order by Name", new String[0]);
                while (cursor.moveToNext()) {
                    long IDF = cursor.getLong(0);
                    // Examples: (IDF=me, IDT=5) takes 5; (IDF=7, IDT=me) takes 7; (IDF=5 already
                    // added, IDT=9) takes 9. When IDF is new and not me, IDT is ignored.
                    if (IDF == meid || alreadyAdd.contains(IDF)) {
                        long IDT = cursor.getLong(1);
                        if (IDT != meid && !alreadyAdd.contains(IDT)) {
                            alreadyAdd.add(IDT);
                        }
                    } else {
                        alreadyAdd.add(IDF);
                    }
                }
                cursor.close();
                // The name comes from TFL's "name" column, with DBUser's "Name" as fallback. A row
                // is added only when the name is non-empty and the ID is positive, so adapter and
                // IDs grow together.
                for (long id : alreadyAdd) {
                    Cursor c = db.rawQuery("SELECT * from TFL where IDUser=?", new String[]{id + ""});
                    String Display;
                    long IDUser;
                    if (c.moveToNext()) {
                        try {
                            Display = c.getString(c.getColumnIndex("name"));
                            IDUser = c.getLong(c.getColumnIndex("IDUser"));
                        } catch (Exception e) {
                            d.write(e);
                            Display = null;
                            IDUser = 0;
                        }
                    } else {
                        // The first cursor is closed here because c is reassigned and the close at
                        // the end only reaches the second one.
                        c.close();
                        c = dbUser.get(id);
                        if (c.moveToNext()) {
                            try {
                                Display = c.getString(c.getColumnIndex("Name"));
                                IDUser = c.getLong(c.getColumnIndex("IDUser"));
                            } catch (Exception e) {
                                d.write(e);
                                Display = null;
                                IDUser = 0;
                            }
                        } else {
                            Display = null;
                            IDUser = 0;
                        }
                    }
                    if (!TextUtils.isEmpty(Display) && IDUser > 0) {
                        adapter.add(Display);
                        IDs.add(IDUser);
                    }
                    c.close();
                }
            } catch (Exception e) {
                d.write(e);
            }
            db.close();
            dbUser.close();
            crewList.setAdapter(adapter);
            // The Public row at position 0 starts checked, so public is the default choice.
            if (!notPublic) {
                crewList.setItemChecked(0, true);
            }
            getWindow().setBackgroundDrawableResource(R.drawable.background);
        } catch (Exception e) {
            d.write(e);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main_post, menu);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.btnPublish) {
                if (result()) {
                    finish();
                }
                return true;
            } else if (id == android.R.id.home) {
                finish();
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Writes the return values into the launching intent. Returns true when the screen should
     * finish. An exception also returns true; nothing chosen returns false.
     */
    private boolean result() {
        try {
            Intent intent = getIntent();
            if (txtTXT != null) {
                String mess = txtTXT.getEditableText().toString().trim();
                if (!TextUtils.isEmpty(mess)) {
                    intent.putExtra("data", mess);
                }
            }
            // Example: meid 3 with Public and friend 8 checked gives "[3,8]" plus public="1".
            StringBuilder idList = new StringBuilder("[");
            boolean setOK = false;
            try {
                SparseBooleanArray checked = crewList.getCheckedItemPositions();
                idList.append(meid);
                if (checked != null) {
                    d.write(checked.toString());
                    for (int i = 0; i < checked.size(); i++) {
                        if (checked.valueAt(i)) {
                            // keyAt yields a list position, which is turned into a user ID through
                            // the parallel IDs list.
                            long id = IDs.get(checked.keyAt(i));
                            if (id == 0) {
                                intent.putExtra("public", "1");
                                setOK = true;
                            } else if (alreadyCheckedID == null || !alreadyCheckedID.contains(id)) {
                                idList.append(",").append(id);
                                setOK = true;
                            }
                        }
                    }
                }
                idList.append("]");
            } catch (Exception e) {
                d.write(e);
            }
            if (setOK) {
                intent.putExtra("shareTo", idList.toString());
                setResult(RESULT_OK, intent);
                return true;
            } else if (newMarker) {
                Helper.showDialog(this, R.string.SelectInPrivate);
            }
        } catch (Exception e) {
            d.write(e);
            return true;
        }
        return false;
    }

    @Override public void onDestroy() {
        try {
            super.onDestroy();
            // Runs after super.onDestroy; any exception, such as bitmaps left null when initEmj
            // failed, is swallowed.
            unbindDrawables(findViewById(R.id.con_visi_root));
            instance = null;
            d = null;
            if (!bmEMJ.isRecycled()) {
                bmEMJ.recycle();
            }
            if (!ic_action_expand.isRecycled()) {
                ic_action_expand.recycle();
            }
            bmEMJ = null;
            ic_action_expand = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Walks the view tree recursively, detaching background callbacks. WebViews are removed from
     * their parent and destroyed; other groups have their children unbound and removed.
     */
    private void unbindDrawables(View view) {
        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof WebView) {
                WebView v = (WebView) view;
                ((ViewGroup) view.getParent()).removeView(view);
                v.destroy();
            } else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        } catch (Exception ignored) {
        }
    }

    public static SelectVisible getInstance() {
        return instance;
    }

    /**
     * Builds a list of the member uids already stored, starting with "0", and sends it with the
     * share key. Example: uid 12, time 1000, members 4 and 9 gives "soc_getMems 12_1000_0,4,9".
     */
    private void loadMems() {
        StringBuilder IDs = new StringBuilder("0");
        DBShare t = new DBShare(this);
        Cursor c = t.getMems(uid, time);
        while (c.moveToNext()) {
            IDs.append(",").append(c.getString(c.getColumnIndex("uid")));
        }
        c.close();
        t.close();
        PassengerMap.staticSend("soc_getMems " + uid + "_" + time + "_" + IDs);
    }

    /**
     * Rereads the stored members and rebuilds both toDisable and alreadyCheckedID from scratch. A
     * member with no row in the list is still recorded in alreadyCheckedID.
     */
    private void updateMems() {
        DBShare t = new DBShare(this);
        Cursor cursor = t.getMems(uid, time);
        if (adapter.toDisable == null) {
            adapter.toDisable = new ArrayList<>();
        } else {
            adapter.toDisable.clear();
        }
        if (alreadyCheckedID == null) {
            alreadyCheckedID = new ArrayList<>();
        } else {
            alreadyCheckedID.clear();
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long uid = cursor.getLong(cursor.getColumnIndex("uid"));
                if (!alreadyCheckedID.contains(uid)) {
                    alreadyCheckedID.add(uid);
                }
                // Example: with IDs [4, 8, 9], member 9 adds position 2 to toDisable.
                int index = IDs.indexOf(uid);
                if (index >= 0 && !adapter.toDisable.contains(index)) {
                    adapter.toDisable.add(index);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        t.close();
        // UI changes are posted through the handler: the progress view is hidden and each member
        // row is checked.
        handler.post(new Runnable() {
            @Override public void run() {
                try {
                    conPB.setVisibility(View.GONE);
                    if (adapter.toDisable != null) {
                        for (int i : adapter.toDisable) {
                            crewList.setItemChecked(i, true);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Entry point for code outside this screen; it does nothing once the screen is gone.
     */
    public static void updateMems_static() {
        try {
            if (getInstance() != null) {
                getInstance().updateMems();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the description views, loads both bitmaps, and hides the description until onCreate
     * decides to show it.
     */
    private void initEmj() {
        try {
            con_visi_root = findViewById(R.id.con_visi_root);
            con_Desc = findViewById(R.id.con_Desc);
            bmEMJ = HelperBitmap.readBitMap(this, R.drawable.ic_tag_faces_black_48dp);
            ic_action_expand = HelperBitmap.readBitMap(this, R.drawable.ic_action_expand);
            txtTXT = findViewById(R.id.txtDesc);
            con_Desc.setVisibility(View.GONE);
            con_visi_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    try {
                        // Logs the space below the root view. Example: screen height 1920, top at
                        // 200, measured height 1500 gives 220.
                        int heightDiff = con_visi_root.getRootView().getHeight();
                        int[] locationInWindow = new int[2];
                        con_visi_root.getLocationOnScreen(locationInWindow);
                        heightDiff -= (locationInWindow[1] + con_visi_root.getMeasuredHeight());
                        d.write("Size: " + heightDiff);
                    } catch (Exception e) {
                        d.write(e);
                    }
                }
            });
        } catch (Exception e) {
            d.write(e);
        }
    }

    /**
     * Finishes without calling setResult.
     */
    @Override public void onBackPressed() {
        finish();
    }
}
