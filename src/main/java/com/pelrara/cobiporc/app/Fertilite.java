/*
 * Shows the fertility stats in a WebView loaded by FertiliteViewController. Page scripts call
 * envoiMail through the interface named "Fertilite" to have the stats mailed for a period and
 * display mode. The single menu item opens FertiliteSaisirTauxDialog, and refresh reloads the
 * page.
 */
package com.pelrara.cobiporc.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.ViewController.FertiliteMailStatsViewController;
import com.pelrara.cobiporc.ViewController.FertiliteViewController;
import com.pelrara.cobiporc.dialog.FertiliteSaisirTauxDialog;
import com.pelrara.cobiporc.model.FertiliteEnvoiMail;

/**
 * Fertility stats page. The page asks for the stats by mail through the "Fertilite" JavaScript
 * interface, and the options menu opens the dialog that enters a rate.
 */
public class Fertilite extends NavDrawerActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.fertilite);
        webView = (WebView) findViewById(R.id.webViewFertilite);
        // Exposes this activity to page scripts as window.Fertilite; from Android 4.2 on, only
        // methods marked @JavascriptInterface can be called.
        webView.addJavascriptInterface(this, "Fertilite");
        refresh();
    }

    public void refresh() {
        new FertiliteViewController(this, webView).execute();
    }

    @JavascriptInterface
    public void envoiMail(final String periode, final String display_mode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new FertiliteMailStatsViewController(Fertilite.this).execute(new FertiliteEnvoiMail(periode, display_mode));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        m.add("Saisir mon taux").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the home button first. Every other item is the one added above,
        // so it opens the dialog.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        new FertiliteSaisirTauxDialog().show(getFragmentManager(), "saisieTaux");
        return true;
    }
}
