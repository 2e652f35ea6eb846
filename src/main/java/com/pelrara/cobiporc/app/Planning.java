/*
 * Shows the planning as an expandable list. Regular items come grouped in a table keyed by string
 * and irregular items in a separate list, both loaded by PlanningViewController and combined by
 * PlanningListAdapter. Every group starts expanded, and expanding an empty group later shows a
 * toast. A NavDrawer supplies the drawer toggle that the menu, post-create and configuration
 * callbacks forward to. On each resume the drawer closes, and the screen finishes if the stored
 * login file is missing.
 */
package com.pelrara.cobiporc.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.ViewController.PlanningViewController;
import com.pelrara.cobiporc.adapter.PlanningListAdapter;
import com.pelrara.cobiporc.model.NavDrawer;
import com.pelrara.cobiporc.model.PlanningItem;

import java.util.ArrayList;
import java.util.Hashtable;

public class Planning extends Activity{
    private NavDrawer menu;
    private ExpandableListView lv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.planning);
        super.onCreate(savedInstanceState);
        lv = (ExpandableListView)findViewById(R.id.listViewPlanning);

        ArrayList<PlanningItem> irregulieres = PlanningViewController.loadDatasIrregulieres();
        Hashtable<String,ArrayList<PlanningItem>> regulieres = PlanningViewController.loadDatasRegulieres();
        PlanningListAdapter adapter = new PlanningListAdapter(this,regulieres,irregulieres);
        lv.setAdapter(adapter);
        // Groups are expanded before the listener is attached, so these initial expansions raise
        // no empty-list toast.
        for(int i = 0; i < adapter.getGroupCount(); i++)
            lv.expandGroup(i);
        lv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){                             public void onGroupExpand(int groupPosition)
            {                    if (adapter.getChildrenCount(groupPosition) == 0){
                Toast toast = Toast.makeText(getApplicationContext(),"La liste est vide", Toast.LENGTH_SHORT);
                toast.show();
            }
            }
        });
        menu = new NavDrawer(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle sees the item first; when it handles it, the event is consumed here.
        if (menu.getmDrawerToggle().onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onRestoreInstanceState, so the toggle syncs with the drawer
        // state as restored.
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
        // cobiporc-appli is the file SecureHTTPRequete.checkLoginForClient writes after a
        // successful login; without it the screen closes itself.
        if(!StoreManager.fileExistsForFileName("cobiporc-appli")) {
            this.finish();
        }
    }
}
