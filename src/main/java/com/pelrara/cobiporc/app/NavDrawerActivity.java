package com.pelrara.cobiporc.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import com.pelrara.cobiporc.model.NavDrawer;

/**
 * A screen of the side menu, built the way Planning is: setContentView(layout) holds
 * R.id.drawer_layout and R.id.list_slidermenu, the menu is created in onCreate, and the screen
 * closes itself once logged out.
 */
public abstract class NavDrawerActivity extends Activity {
    protected NavDrawer menu;

    protected void onCreate(Bundle savedInstanceState, int layout) {
        setContentView(layout);
        super.onCreate(savedInstanceState);
        menu = new NavDrawer(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (menu.getmDrawerToggle().onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        menu.getmDrawerToggle().syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        menu.getmDrawerToggle().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        menu.getmDrawerLayout().closeDrawers();
        if(!StoreManager.fileExistsForFileName("cobiporc-appli")) {
            this.finish();
        }
    }
}
