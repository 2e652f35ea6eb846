/*
 * Tests MainActivity's start-up on a first launch: downloading every dependency table, clearing
 * the first-launch flag in Prefs, and the alerts shown when the server can't be reached or fails
 * to give one table. Each test begins on an empty store with a fresh server from StandInTestBase.
 * offline(), online() and editStandIn() change what that server answers between steps.
 * idleWhileProgress waits for the start-up progress dialog to close before anything is asserted.
 */
package com.pelrara.cobiporc;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pelrara.cobiporc.app.HistoriqueCommande;
import com.pelrara.cobiporc.app.MainActivity;
import com.pelrara.cobiporc.app.Prefs;
import com.pelrara.cobiporc.app.StoreManager;
import com.pelrara.cobiporc.model.Dependances;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends StandInTestBase {

    @Test
    public void firstLaunchDownloadsEveryTableAndLeavesTheLoginForm() throws Exception {
        MainActivity activity = start(MainActivity.class);
        idleWhileProgress();

        // Every file that Dependances.dependenciesFiles names must have been written.
        for (String table : Dependances.dependenciesFiles())
            assertTrue(table, StoreManager.fileExistsForFileName(table));
        // These lines read back the stored content: the first city row, a postal code looked up by
        // city name, and the COBIPORC table parsed as one JSON object.
        assertEquals("Dinan", Dependances.getVille().get(0).get("LBVILL"));
        assertEquals("22400", Dependances.getCPforVille("Lamballe"));
        assertEquals("Saint-Brieuc", new JSONObject(read("COBIPORC")).getString("Ville"));
        assertFalse(new Prefs().isFirstLaunch());
        // A clean first launch shows no alert and starts no other activity, so the login form
        // stays in front.
        assertNull(latestAlert());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTableAlreadyCompleteIsKeptOnTheNextStart() throws Exception {
        start(MainActivity.class);
        idleWhileProgress();
        start(MainActivity.class);
        idleWhileProgress();

        // CooperativeServer answers an empty array when the query's c equals a table's row count.
        // FPVILLE must therefore still hold its 5 rows after a second start, not that empty
        // answer.
        assertEquals(5, new JSONArray(read("FPVILLE")).length());
    }

    @Test
    public void firstLaunchWithoutServerAsksForAConnectionAndRetries() throws Exception {
        offline();
        start(MainActivity.class);
        idleWhileProgress();

        AlertDialog dialog = latestAlert();
        assertEquals("Une connexion internet est obligatoire pour le premier lancement de l'application", message(dialog));
        // No table is stored and the flag stays set, so the next start downloads again.
        assertFalse(StoreManager.fileExistsForFileName("FPCDEPA"));
        assertTrue(new Prefs().isFirstLaunch());

        // online() restarts the server on the same data and points the proxies at the new ports
        // before the positive button retries.
        online();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Waits for a table file first; idleWhileProgress alone could pass before the retried task
        // shows its dialog.
        idleUntil(() -> StoreManager.fileExistsForFileName("FPVILLE"));
        idleWhileProgress();
        assertFalse(new Prefs().isFirstLaunch());
    }

    @Test
    public void aTableTheServerFailsToGiveShowsTheInitErrorAndKeepsTheFirstLaunch() throws Exception {
        // Without the FPGAMME key, the server finds no rows for that table and answers 404.
        editStandIn("tables.json", "FPGAMME", null);

        start(MainActivity.class);
        idleWhileProgress();

        AlertDialog dialog = latestAlert();
        assertNotNull(dialog);
        assertEquals("Une erreur est survenue pendant l'initialisation de l'application", message(dialog));
        assertTrue(new Prefs().isFirstLaunch());
    }

    @Test
    public void retryingAfterAnInitErrorLogsInByItselfWithStoredCredentials() throws Exception {
        // Stores the credentials first, so the retry can log in without the form.
        loggedIn();
        // Keeps the table's rows so they can be restored before the retry.
        Object gammes = standIn("tables.json").get("FPGAMME");
        editStandIn("tables.json", "FPGAMME", null);
        MainActivity activity = start(MainActivity.class);
        idleWhileProgress();

        // editStandIn also restarts the server, so the retry is served the restored table.
        editStandIn("tables.json", "FPGAMME", gammes);
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        idleWhileProgress();

        // The retry goes straight to HistoriqueCommande; the test name says this happens through
        // the stored login.
        assertEquals(HistoriqueCommande.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
