/*
 * Builds the side navigation drawer for a screen: it finds the drawer layout and list in the
 * activity's views, fills the list with eight fixed menu entries plus a footer, and hooks a toggle
 * that swaps the action bar title while the drawer is open. A click on an entry starts the
 * activity that matches its position, so the order of the entries must stay in step with the
 * switch in the click listener.
 */
package com.pelrara.cobiporc.model;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.ViewController.LogoutViewController;
import com.pelrara.cobiporc.adapter.NavDrawerListAdapter;
import com.pelrara.cobiporc.app.Actualite;
import com.pelrara.cobiporc.app.CommanderStep1;
import com.pelrara.cobiporc.app.Contact;
import com.pelrara.cobiporc.app.Fertilite;
import com.pelrara.cobiporc.app.HistoriqueCommande;
import com.pelrara.cobiporc.app.Information;
import com.pelrara.cobiporc.app.Planning;

import java.util.ArrayList;

/**
 * Holds the views and toggle wired up by its constructor; the caller's activity must already have
 * its content view set, because the views are looked up there.
 */
public class NavDrawer {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * The toggle is registered as the drawer listener only in the constructor, so replacing it
     * through the setter does not re-register it on the layout.
     */
    private ActionBarDrawerToggle mDrawerToggle;


    public DrawerLayout getmDrawerLayout() {
        return mDrawerLayout;
    }

    public void setmDrawerLayout(DrawerLayout mDrawerLayout) {
        this.mDrawerLayout = mDrawerLayout;
    }

    public ListView getmDrawerList() {
        return mDrawerList;
    }

    public void setmDrawerList(ListView mDrawerList) {
        this.mDrawerList = mDrawerList;
    }

    public ActionBarDrawerToggle getmDrawerToggle() {
        return mDrawerToggle;
    }

    public void setmDrawerToggle(ActionBarDrawerToggle mDrawerToggle) {
        this.mDrawerToggle = mDrawerToggle;
    }

    /**
     * Returns only after the list has its adapter, footer, checked entry and click listener, so a
     * caller can use the drawer as soon as the object exists.
     */
    public NavDrawer(final Activity activity) {

        // Both ids must exist in the activity's current layout; otherwise these lookups give null
        // and the later calls on them fail.
        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) activity.findViewById(R.id.list_slidermenu);

        final ArrayList<NavDrawerItem> navDrawerItems;
        navDrawerItems = new ArrayList<NavDrawerItem>();
        // The list index of each entry is the position the click switch uses, e.g. index 2,
        // "Planning", opens Planning.
        navDrawerItems.add(new NavDrawerItem("Historique des commandes", R.drawable.icone_histo));
        navDrawerItems.add(new NavDrawerItem("Commander", R.drawable.icone_commande));
        navDrawerItems.add(new NavDrawerItem("Planning", R.drawable.icone_planning));
        navDrawerItems.add(new NavDrawerItem("Mes Informations", R.drawable.icone_info));
        navDrawerItems.add(new NavDrawerItem("Actualités", R.drawable.icone_actus));
        navDrawerItems.add(new NavDrawerItem("Fertilité", R.drawable.icone_fertilite));
        navDrawerItems.add(new NavDrawerItem("Contacter Exemplia", R.drawable.icone_contact));
        navDrawerItems.add(new NavDrawerItem("Déconnexion", R.drawable.icone_logout));

        ListAdapter adapter = new NavDrawerListAdapter(activity.getApplicationContext(),
                navDrawerItems);
        View v = View.inflate(activity, R.layout.drawerfooter, null);


        // The footer is added before setAdapter, as older ListView versions require, and it sits
        // after the eight entries, at position 8.
        mDrawerList.addFooterView(v);

        mDrawerList.setAdapter(adapter);

        // The activity must have an action bar, since getActionBar() is used here and in both
        // drawer callbacks.
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout,
                                                R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {
                                                        // Closing restores the activity's own title;
                                                        // invalidateOptionsMenu makes the options menu get
                                                        // prepared again for the new drawer state.
                                                        public void onDrawerClosed(View view) {
                                                            activity.getActionBar().setTitle(activity.getTitle().toString());
                                                            activity.invalidateOptionsMenu();
                                                        }

                                                        public void onDrawerOpened(View drawerView) {
                                                            activity.getActionBar().setTitle("Menu");
                                                            activity.invalidateOptionsMenu();
                                                        }
                                            };

        mDrawerLayout.setDrawerListener(mDrawerToggle);


        // Check the menu entry matching the current activity title
        for(int i = 0;i<navDrawerItems.size();i++){

            // Prefix match: an activity titled "Mes" would check "Mes Informations"; every entry
            // that matches is checked.
            if (navDrawerItems.get(i).getTitle().toString().startsWith(activity.getTitle().toString())){

                mDrawerList.setItemChecked(i,true);
            }
        }

        // For this fixed title no entry matches by prefix, so the first entry, the order history,
        // is checked instead.
        if (activity.getTitle().toString().equals("Exemplia")){

            mDrawerList.setItemChecked(0,true);
        }

            mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent i = null;
                    switch (position) {
                        case 0:
                             i = new Intent(activity.getApplicationContext(), HistoriqueCommande.class);
                            break;
                        case 1:
                             i = new Intent(activity.getApplicationContext(), CommanderStep1.class);
                            break;
                        case 2:
                            i = new Intent(activity.getApplicationContext(), Planning.class);
                            break;

                        case 3:
                            i = new Intent(activity.getApplicationContext(), Information.class);
                            break;

                        case 4:
                            i = new Intent(activity.getApplicationContext(), Actualite.class);
                            break;

                        case 5:
                            i = new Intent(activity.getApplicationContext(), Fertilite.class);
                            break;

                        case 6:
                            i = new Intent(activity.getApplicationContext(), Contact.class);
                            break;


                        // The logout helper receives the still-null intent and returns the intent
                        // that is then started.
                        case 7:
                            i = LogoutViewController.logout(activity,i);
                            break;
                        // Reached by a click on the footer at position 8, which falls back to the
                        // order history screen.
                        default:
                            i = new Intent(activity.getApplicationContext(), HistoriqueCommande.class);
                            break;
                    }

                    activity.startActivity(i);
                }
            });



    }
}
