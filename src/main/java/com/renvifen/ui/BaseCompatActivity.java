/*
 * Base activity that supplies shared toolbar and back handling. loadToolbar installs the toolbar
 * as the action bar with an up arrow, and that arrow is sent to onBackPressed, which first closes
 * mDrawer if a subclass has set it and the drawer is open. The menu given to onCreateOptionsMenu
 * is kept in mMenu for later use by subclasses, and taking a picture is delegated to HelperIO.
 */
package com.renvifen.ui;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mikepenz.materialdrawer.Drawer;
import com.renvifen.helpers.HelperIO;
import com.renvifen.mapchat.R;

import java.io.File;
import java.text.SimpleDateFormat;

public class BaseCompatActivity extends AppCompatActivity {

    protected Toolbar mToolbar;
    protected Drawer mDrawer;
    protected Menu mMenu;
    protected SimpleDateFormat hhmmddmmyy;
    protected SimpleDateFormat yyyyMMdd_HHmmss;


    /**
     * Must run after the layout with toolbar_actionbar has been set; if the toolbar or action bar
     * is missing, the NullPointerException is swallowed and the screen simply has no up button.
     */
    protected void loadToolbar() {
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            setSupportActionBar(mToolbar);
            // Show the home/up button
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) { }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow goes through onBackPressed, so it closes an open drawer instead of leaving
        // the activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        //close the drawer first and if the drawer is closed close the activity
        if (mDrawer != null && mDrawer.isDrawerOpen()) {
            mDrawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    protected File dispatchTakePictureIntent(int actionCode) {
        return HelperIO.dispatchTakePictureIntent(this, actionCode);
    }
}
