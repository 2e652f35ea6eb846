package com.pelrara.cobiporc.app;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.ViewController.HistoCommandeViewController;

/**
 * Order history: planned lines (group 0) and past lines (group 1), refreshed each time the screen
 * comes back to the front.
 */
public class HistoriqueCommande extends NavDrawerActivity {
    private ExpandableListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.historiquecommande);
        lv = (ExpandableListView) findViewById(R.id.listViewHistorique);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            new HistoCommandeViewController(this, lv).execute();
        }
    }
}
