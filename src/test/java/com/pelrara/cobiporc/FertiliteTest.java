/*
 * Exercises the fertility screen. Opening it sends rate entries and mail requests waiting on the
 * phone, then downloads the stats and loads them into the WebView as HTML. The rate dialog from
 * the options menu computes a rate and saves it to the server or to a local queue. Mail requests
 * reach the outbox file or wait on the phone. Checks read the server's entries, the outbox file,
 * the local queue files and the last HTML given to the WebView.
 */
package com.pelrara.cobiporc;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrara.cobiporc.app.Fertilite;
import com.pelrara.cobiporc.app.StoreManager;
import com.pelrara.cobiporc.model.FertiliteEntreeSaisieTaux;
import com.pelrara.cobiporc.model.FertiliteEnvoiMail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FertiliteTest extends StandInTestBase {

    @Before
    public void login() {
        loggedIn();
    }

    /**
     * Starts the screen and waits out its loading, by which time queued data has been sent and the
     * page loaded.
     */
    private static Fertilite openStats() throws Exception {
        Fertilite activity = start(Fertilite.class);
        idleWhileProgress();
        return activity;
    }

    /**
     * Robolectric records the last HTML the activity loaded with a base URL; later loads replace
     * it.
     */
    private static ShadowWebView.LoadDataWithBaseURL page(Fertilite activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webViewFertilite)).getLastLoadDataWithBaseURL();
    }

    /**
     * Builds the options menu by hand, checks that its first item is the rate entry and selects
     * it. The pending fragment transaction and the main looper are then run so that the fragment
     * tagged saisieTaux has a showing dialog.
     */
    private static AlertDialog saisirMonTaux(Fertilite activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Saisir mon taux", menu.getItem(0).getTitle());
        activity.onOptionsItemSelected(menu.getItem(0));
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("saisieTaux")).getDialog();
    }

    private static void counts(AlertDialog dialog, String inseminees, String pleines) {
        ((EditText) dialog.findViewById(R.id.input_fertilite_nb_truies_inseminees)).setText(inseminees);
        ((EditText) dialog.findViewById(R.id.input_fertilite_nb_truies_pleines)).setText(pleines);
    }

    /**
     * An empty string means that no mail has reached the outbox yet.
     */
    private String outbox() throws Exception {
        File outbox = new File(data, "outbox.json");
        return outbox.exists() ? new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void theStatsPageSendsWhatWaitsThenLoadsTheDownloadedStatsAndKeepsThemOffline() throws Exception {
        // One rate entry and one mail request wait on the phone before the screen opens, so
        // opening it must send both.
        FertiliteEntreeSaisieTaux.addFertiliteEntry(new FertiliteEntreeSaisieTaux(50, 45, "02/11/2026"));
        FertiliteEnvoiMail.addFertiliteEntry(new FertiliteEnvoiMail("6", "tableau"));

        ShadowWebView.LoadDataWithBaseURL page = page(openStats());

        // The queued entry joins the server's list, the mail request lands in the outbox, and both
        // local queue files are removed.
        assertEquals(3, server.fertiliteEntries(LOGIN).length());
        assertTrue(outbox().contains("\"periode\":\"6\""));
        assertFalse(StoreManager.fileExistsForFileName("fertilite_entrees_saisie_taux"));
        assertFalse(StoreManager.fileExistsForFileName("fertilite_envois_mail"));
        assertEquals("file:///android_asset/", page.baseUrl);
        // The page embeds the downloaded entries as JSON, for example 45 of 50 pregnant stored
        // with taux 90.
        assertTrue(page.data.contains("{\"date\":\"2026-11-02\",\"nb_truies_inseminees\":50,\"nb_truies_pleines\":45,\"taux\":90}"));
        assertTrue(page.data.contains("fertilite_stats/fertilite_stats.js"));

        // Offline, reopening still shows the stats downloaded earlier.
        offline();
        assertTrue(page(openStats()).data.contains("\"date\":\"2026-11-02\""));
    }

    @Test
    public void theRateDialogComputesTheRateAndEnablesSavingOnlyForPossibleCounts() throws Exception {
        AlertDialog dialog = saisirMonTaux(openStats());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        // More pregnant sows than inseminated ones is impossible, so saving stays disabled and no
        // rate is shown.
        counts(dialog, "40", "41");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals("", ((TextView) dialog.findViewById(R.id.input_fertilite_taux)).getText().toString());

        counts(dialog, "40", "30");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // 30 of 40 gives 75.00%, formatted with the default locale as in the dialog, so the
        // decimal separator matches.
        assertEquals(String.format("%.2f", 75.0) + "%", ((TextView) dialog.findViewById(R.id.input_fertilite_taux)).getText().toString());
    }

    @Test
    public void aSavedRateReachesTheServerAndTheConfirmationRefreshesThePage() throws Exception {
        Fertilite activity = openStats();
        AlertDialog dialog = saisirMonTaux(activity);
        counts(dialog, "40", "30");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Waits for an alert other than the rate dialog, which is the answer to the save.
        idleUntil(() -> latestAlert() != dialog && latestAlert() != null);

        AlertDialog confirmation = latestAlert();
        assertEquals("Les données ont bien été enregistrées.", message(confirmation));
        JSONArray entries = server.fertiliteEntries(LOGIN);
        assertEquals(30, entries.getJSONObject(entries.length() - 1).getInt("nb_truies_pleines"));
        // Confirming reloads the stats, and the page then holds the new entry with its rate of 75.
        click(confirmation, DialogInterface.BUTTON_POSITIVE);
        idleWhileProgress();
        assertTrue(page(activity).data.contains("\"nb_truies_inseminees\":40,\"nb_truies_pleines\":30,\"taux\":75"));
    }

    @Test
    public void aRateSavedWithoutServerWaitsOnThePhoneUntilTheNextRefresh() throws Exception {
        Fertilite activity = openStats();
        // Going offline after the page has loaded makes only the save fail, so the entry lands in
        // the local queue file.
        offline();
        AlertDialog dialog = saisirMonTaux(activity);
        counts(dialog, "20", "10");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> latestAlert() != dialog && latestAlert() != null);

        assertEquals("L'envoi des données saisies a échoué. Les données sont stockées localement et seront envoyées à la prochaine connexion au serveur.", message(latestAlert()));
        assertTrue(StoreManager.fileExistsForFileName("fertilite_entrees_saisie_taux"));
        online();
        // A refresh while online sends the queued entry.
        activity.refresh();
        idleWhileProgress();
        assertEquals(3, server.fertiliteEntries(LOGIN).length());
    }

    @Test
    public void statsByMailReachTheOutboxOrWaitOnThePhone() throws Exception {
        Fertilite activity = openStats();
        activity.envoiMail("12", "graphique");
        idleUntil(() -> latestAlert() != null);

        assertEquals("Le mail a bien été envoyé à l'adresse earl.vallon@mail.example", message(latestAlert()));
        // The request carries the period and mode, plus the signed-in login and the client's
        // address.
        assertTrue(outbox().contains("{\"periode\":\"12\",\"display_mode\":\"graphique\",\"login\":\"demo\",\"mailto\":\"earl.vallon@mail.example\"}"));

        offline();
        activity.envoiMail("3", "tableau");
        // The success alert from the first request is still the latest, so the wait also checks
        // how the new message starts.
        idleUntil(() -> latestAlert() != null && message(latestAlert()).startsWith("L'envoi"));
        assertEquals("L'envoi du mail a échoué. Celui-ci sera envoyé à la prochaine connexion au serveur.", message(latestAlert()));
        assertTrue(read("fertilite_envois_mail").contains("\"periode\":\"3\""));
    }
}
