/*
 * Lists the news in listViewActus and opens a tapped item's link in a viewer through ACTION_VIEW.
 * The list is filled asynchronously by ActualiteViewController.
 */
package com.pelrara.cobiporc.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.ViewController.ActualiteViewController;
import com.pelrara.cobiporc.model.Actus;

/**
 * News of the cooperative; tapping one opens its link.
 */
public class Actualite extends NavDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The NavDrawerActivity overload sets the layout and builds the side menu before the list
        // is looked up.
        onCreate(savedInstanceState, R.layout.actualite);
        ListView lv = (ListView) findViewById(R.id.listViewActus);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's items are cast to Actus, so whatever adapter the controller installs
                // must hold Actus.
                Actus actu = (Actus) parent.getItemAtPosition(position);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actu.getLink())));
            }
        });
        // The click listener is attached first, so it is in place however soon the list is filled.
        new ActualiteViewController(this, lv).execute();
    }
}
