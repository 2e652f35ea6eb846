/*
 * Drives the two-step ordering screens against the test server held by the inherited base. A test
 * builds a new order in CommanderStep1, or reopens a stored one there, and moves on to
 * CommanderStep2 through suivant. It then sets line quantities through the list's dialogs and
 * validates. Results are read back from the server's orders for the login, from the phone's stored
 * files and from a freshly started history screen. The helpers must run in order: pickDate before
 * suivant, and the step 2 helpers only on the activity that suivant returned.
 */
package com.pelrara.cobiporc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrara.cobiporc.app.CommandeEditAdress;
import com.pelrara.cobiporc.app.CommanderStep1;
import com.pelrara.cobiporc.app.CommanderStep2;
import com.pelrara.cobiporc.app.HistoriqueCommande;
import com.pelrara.cobiporc.app.StoreManager;
import com.pelrara.cobiporc.model.Commande;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommanderTest extends StandInTestBase {

    private static final String ACCUSE = "Vous allez recevoir un accusé de réception par EMAIL à l'adresse : earl.vallon@mail.example";

    @Before
    public void loginAndOpenHistory() throws Exception {
        loggedIn();
        start(HistoriqueCommande.class);
        idleWhileProgress();
    }

    /** A weekday at least days ahead that is open in FPCALEN. */
    private static Calendar openDay(int days, int dayOfWeek) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // Steps forward one day at a time until the day is the wanted weekday and its yyyy-MM-dd
        // form appears nowhere in the stored FPCALEN text. Example: with 30 days landing on a
        // Sunday and TUESDAY asked, the loop moves two days on; if that Tuesday is listed, it goes
        // on to a later Tuesday.
        while (day.get(Calendar.DAY_OF_WEEK) != dayOfWeek || read("FPCALEN").contains(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())))
            day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    /**
     * Opens the picker the way the date button does and commits the fragment transaction at once,
     * so that the dialog tagged datePicker can be found. Confirming the dialog hands the date to
     * step 1's own checks, whose verdict the tests read from textViewInfoDate.
     */
    private static void pickDate(CommanderStep1 step1, Calendar day) {
        step1.showDatePickerDialog(step1.getButton());
        step1.getFragmentManager().executePendingTransactions();
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) step1.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Suivant: the started step 2, or null after the refusal's toast. */
    private static CommanderStep2 suivant(CommanderStep1 step1) throws Exception {
        // Clearing old toasts keeps an earlier refusal from being read as this call's outcome.
        ShadowToast.reset();
        step1.suivant(new Button(step1));
        // Waits for either outcome, because the checks can finish after the click returns: a
        // started step 2 activity, or a toast when step 1 refuses.
        idleUntil(() -> shadowOf(step1).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        // Peeking does not remove the started intent, so both checks here see the same result;
        // null means step 1 refused.
        return shadowOf(step1).peekNextStartedActivity() == null ? null : (CommanderStep2) follow(step1);
    }

    /**
     * Clicking a row opens a dialog whose view is a single EditText, where the quantity is typed
     * and confirmed. Example: position 2 with quantity 5 sets the third row to 5.
     */
    private static void setQuantity(CommanderStep2 step2, int position, int quantity) {
        ListView lignes = (ListView) step2.findViewById(R.id.listViewLignes);
        lignes.performItemClick(null, position, position);
        AlertDialog dialog = latestAlert();
        ((EditText) shadowOf(dialog).getView()).setText("" + quantity);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void valider(CommanderStep2 step2) throws Exception {
        step2.valider(step2.findViewById(R.id.valider));
        idleWhileProgress();
    }

    /**
     * Returns null if step 1 refuses the date, so callers pass a day chosen by openDay.
     */
    private CommanderStep2 newOrder(Calendar day) throws Exception {
        CommanderStep1 step1 = start(CommanderStep1.class);
        pickDate(step1, day);
        return suivant(step1);
    }

    /**
     * Throws a JSONException from org.json when the server holds no order under that number.
     */
    private JSONObject heldOrder(String number) throws Exception {
        return server.orders(LOGIN).getJSONObject(number);
    }

    @Test
    public void aNewOrderIsStoredSentAndAcknowledgedThenShowsInTheHistory() throws Exception {
        Calendar day = openDay(30, Calendar.TUESDAY);
        CommanderStep2 step2 = newOrder(day);
        // Rows 0 and 2 get 10 and 5 and row 1 keeps no quantity, which is why the server order has
        // exactly two lines.
        setQuantity(step2, 0, 10);
        setQuantity(step2, 2, 5);
        ((EditText) step2.findViewById(R.id.commentaire)).setText("Quai numéro 2, après-midi");
        valider(step2);

        assertEquals(ACCUSE, text(step2, R.id.infoCommande));
        JSONObject order = heldOrder("1003");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), order.getString("DTDEPA"));
        assertEquals("1", order.getString("CDDEPA"));
        assertEquals("Quai numéro 2, après-midi", order.getString("CMTRAN"));
        JSONArray lignes = order.getJSONArray("lignes");
        assertEquals(2, lignes.length());
        // Only the sum 10 + 5 = 15 is checked, so the order in which the lines come back does not
        // matter.
        assertEquals(15, lignes.getJSONObject(0).getInt("QTEUNI") + lignes.getJSONObject(1).getInt("QTEUNI"));

        // retourHistorique only requests the history screen; the test checks that request and then
        // starts a history activity itself.
        step2.retourHistorique(null);
        Intent back = shadowOf(step2).getNextStartedActivity();
        assertEquals(HistoriqueCommande.class.getName(), back.getComponent().getClassName());
        HistoriqueCommande history = start(HistoriqueCommande.class);
        idleWhileProgress();
        // Group 0 held one planned line before this order, and its two new lines make 3.
        assertEquals(3, ((android.widget.ExpandableListView) history.findViewById(R.id.listViewHistorique)).getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Quai numéro 2, après-midi", Commande.getCommandeForNUMCDE("1003").getCommentaire());
    }

    @Test
    public void aChangedOrderOpensWithItsDateCodeAndLinesAndReachesTheServer() throws Exception {
        Commande stored = Commande.getCommandeForNUMCDE("1002");
        CommanderStep1 step1 = Robolectric.buildActivity(CommanderStep1.class,
                new Intent().putExtra("COMMANDE", stored)).setup().get();
        assertEquals(stored.getDateDepart(), step1.getButton().getText().toString());
        assertEquals("Matin", ((java.util.Hashtable<?, ?>) ((Spinner) step1.findViewById(R.id.CodedeDepart)).getSelectedItem()).get("LBDEPA"));

        // A reopened order keeps its own date and departure code, yet suivant accepts it, whereas
        // the same date is refused below for a new order.
        CommanderStep2 step2 = suivant(step1);
        // The reopened order brings its single line into step 2, where it is set to 20.
        assertEquals(1, ((ListView) step2.findViewById(R.id.listViewLignes)).getAdapter().getCount());
        setQuantity(step2, 0, 20);
        valider(step2);

        assertEquals(ACCUSE, text(step2, R.id.infoCommande));
        assertEquals(20, heldOrder("1002").getJSONArray("lignes").getJSONObject(0).getInt("QTEUNI"));
    }

    @Test
    public void step1RefusesWeekendsClosedDaysOrderedDaysAndDaysWithoutRound() throws Exception {
        CommanderStep1 step1 = start(CommanderStep1.class);
        // Each case pairs a day with the message expected in textViewInfoDate: a Saturday, a fixed
        // date expected to get the same closed-day message, and order 1002's date, which clashes
        // with its departure code.
        String[][] cases = {
                {"sat", "La date saisie est un samedi, un dimanche ou un jour fermé dans le calendrier COBIPORC."},
                {"2027-05-13", "La date saisie est un samedi, un dimanche ou un jour fermé dans le calendrier COBIPORC."},
                {heldOrder("1002").getString("DTDEPA"), "Une commande existe avec la même date et le meme code départ."}};
        for (String[] c : cases) {
            Calendar day = Calendar.getInstance();
            if (c[0].equals("sat"))
                day = openDay(7, Calendar.SATURDAY);
            else
                day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(c[0]));
            pickDate(step1, day);
            assertEquals(c[1], text(step1, R.id.textViewInfoDate));
            // Every refused date keeps suivant from starting step 2 and raises the generic error
            // toast instead.
            assertNull(suivant(step1));
            assertEquals("Une erreur est présente, veuillez vérifier les champs", ShadowToast.getTextOfLatestToast());
        }

        // A valid Monday clears the date message, so the last refusal comes only from the
        // departure code.
        pickDate(step1, openDay(30, Calendar.MONDAY));
        assertEquals("La date sélectionnée est valide", text(step1, R.id.textViewInfoDate));
        ((Spinner) step1.findViewById(R.id.CodedeDepart)).setSelection(1);
        // Picking the second departure code starts a delivery-round check, and the wait ends once
        // its message is shown.
        idleUntil(() -> text(step1, R.id.textViewInfoCodeDepart).startsWith("Aucune"));
        assertEquals("Aucune tournée disponible pour la livraison", text(step1, R.id.textViewInfoCodeDepart));
        assertNull(suivant(step1));
    }

    private CommandeEditAdress editAddress(CommanderStep2 step2) {
        step2.modifierAdresse(null);
        return Robolectric.buildActivity(CommandeEditAdress.class, shadowOf(step2).getNextStartedActivity()).setup().get();
    }

    private static void returnResult(CommanderStep2 step2, CommandeEditAdress edit) {
        assertTrue(edit.isFinishing());
        // The request intent names the editor's class so that Robolectric can match it to the
        // request code step 2 used; the editor's own result code and data are then handed back.
        shadowOf(step2).receiveResult(new Intent(step2, CommandeEditAdress.class), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    @Test
    public void aDeliveryAddressComesBackToTheOrderIsStoredSentAndCanBeErased() throws Exception {
        CommanderStep2 step2 = newOrder(openDay(30, Calendar.WEDNESDAY));
        setQuantity(step2, 1, 4);

        CommandeEditAdress edit = editAddress(step2);
        // Validating the empty form is refused with a toast.
        shadowOf(edit).clickMenuItem(R.id.valider);
        assertEquals("Vous n'avez pas remplit tous les champs", ShadowToast.getTextOfLatestToast());
        ((Spinner) edit.findViewById(R.id.textRaisonSociale)).setSelection(2);
        ((EditText) edit.findViewById(R.id.textNom)).setText("Dupont");
        ((EditText) edit.findViewById(R.id.textAdresse)).setText("3 route de Lamballe");
        // City suggestions fill in asynchronously; the test waits for exactly one match and picks
        // it through the item listener, which also fills the postcode.
        AutoCompleteTextView ville = (AutoCompleteTextView) edit.findViewById(R.id.textVille);
        ville.setText("lam");
        idleUntil(() -> ville.getAdapter().getCount() == 1);
        ville.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("22400", text(edit, R.id.textCP));
        shadowOf(edit).clickMenuItem(R.id.valider);
        returnResult(step2, edit);
        // Step 2 shows the chosen address on three lines separated by carriage return and line
        // feed: legal form and name, then street, then postcode and city.
        assertEquals("SCEA - Dupont\r\n3 route de Lamballe\r\n22400 Lamballe", text(step2, R.id.adresseLivraison));

        // Reopening the editor shows the saved fields again, and cancelling leaves the order's
        // address unchanged.
        edit = editAddress(step2);
        assertEquals("Lamballe", text(edit, R.id.textVille));
        assertEquals("Dupont", text(edit, R.id.textNom));
        shadowOf(edit).clickMenuItem(R.id.annuler);

        // The order is sent with the delivery address fields, the spinner's position 2 arriving as
        // CDSTJU 3.
        valider(step2);
        JSONObject order = heldOrder("1003");
        assertEquals("3", order.getString("CDSTJU"));
        assertEquals("Dupont", order.getString("NMCLI"));
        assertEquals("Lamballe", order.getString("VILCLI"));
        assertEquals("22400", order.getString("CDPCLI"));
        // The phone keeps its copy under the local number CMDE_0001, although the server numbered
        // the order 1003.
        Commande reloaded = Commande.getCommandeForNUMCDE("CMDE_0001");
        assertEquals("3", reloaded.getRaisonSociale());
        assertEquals(1, reloaded.getLignesCommandes().size());

        // Erasing asks for confirmation and then returns a result that puts the client's own
        // address back in step 2.
        edit = editAddress(step2);
        shadowOf(edit).clickMenuItem(R.id.effacer);
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        returnResult(step2, edit);
        assertEquals("EARL du Vallon\r\nLieu-dit Kerbras\r\n22100 Dinan", text(step2, R.id.adresseLivraison));
    }

    @Test
    public void aDeletedOrderLeavesThePhoneThenTheServerAtTheNextSync() throws Exception {
        CommanderStep1 step1 = Robolectric.buildActivity(CommanderStep1.class,
                new Intent().putExtra("COMMANDE", Commande.getCommandeForNUMCDE("1002"))).setup().get();
        Menu menu = shadowOf(step1).getOptionsMenu();
        assertTrue(menu.findItem(R.id.supprimer).isVisible());

        shadowOf(step1).clickMenuItem(R.id.supprimer);
        // Once confirmed, the order leaves the phone's store at once but is only queued under
        // toDelete, so the server keeps it until the next history opening syncs.
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);

        assertNull(Commande.getCommandeForNUMCDE("1002"));
        assertTrue(read("commandes").contains("\"toDelete\":[\"1002\"]"));
        assertTrue(server.orders(LOGIN).has("1002"));
        assertEquals(HistoriqueCommande.class.getName(), shadowOf(step1).getNextStartedActivity().getComponent().getClassName());
        start(HistoriqueCommande.class);
        idleWhileProgress();
        assertFalse(server.orders(LOGIN).has("1002"));
    }

    @Test
    public void anOrderValidatedOfflineStaysOnThePhoneAndIsSentWithTheHistory() throws Exception {
        // No orders stored either, as when their download failed.
        StoreManager.removeFile("commandes");
        // With no server, validating keeps the order on the phone under a local number and says
        // so.
        offline();
        CommanderStep2 step2 = newOrder(openDay(30, Calendar.THURSDAY));
        setQuantity(step2, 0, 7);
        valider(step2);

        assertTrue(text(step2, R.id.infoCommande).startsWith("Votre commande a été enregistrée sur votre téléphone"));
        assertTrue(read("commandes").contains("CMDE_0001"));
        // Back online, opening the history sends the waiting order, which the server numbers 1003
        // with its quantity of 7.
        online();
        start(HistoriqueCommande.class);
        idleWhileProgress();
        assertEquals(7, heldOrder("1003").getJSONArray("lignes").getJSONObject(0).getInt("QTEUNI"));
    }

    @Test
    public void anOrderTheServerRefusesShowsItsMessage() throws Exception {
        Calendar day = openDay(30, Calendar.FRIDAY);
        CommanderStep2 step2 = newOrder(day);
        // No quantity is set, so the validated order has no lines, and the server's refusal
        // arrives as an alert naming the date.
        valider(step2);
        idleUntil(() -> latestAlert() != null);

        assertEquals("La commande du " + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " n'a aucune ligne.", message(latestAlert()));
        assertFalse(server.orders(LOGIN).has("1003"));
        // The refused order stays on the phone, still flagged as modified.
        assertTrue(StoreManager.readJsonFromFileName("commandes").contains("\"modifie\":true"));
    }
}
