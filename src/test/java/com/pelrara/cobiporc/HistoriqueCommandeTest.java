/*
 * Checks the order history screen. Opening it sends orders changed on the phone and downloads
 * planned and past lines into a two-group expandable list. If the download fails, the screen keeps
 * the lines stored last. Tapping a planned line opens its order in step 1, except for a system
 * order.
 */
package com.pelrara.cobiporc;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelrara.cobiporc.app.CommanderStep1;
import com.pelrara.cobiporc.app.HistoriqueCommande;
import com.pelrara.cobiporc.model.Commande;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HistoriqueCommandeTest extends StandInTestBase {

    /**
     * Calling this twice reopens the screen with what the first call stored.
     */
    private ExpandableListView openHistory() throws Exception {
        HistoriqueCommande activity = start(HistoriqueCommande.class);
        idleWhileProgress();
        return (ExpandableListView) activity.findViewById(R.id.listViewHistorique);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void plannedAndPastLinesAreDownloadedAndShown() throws Exception {
        loggedIn();
        ExpandableListView list = openHistory();

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group 0 holds planned lines and group 1 past ones.
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(2, adapter.getChildrenCount(1));
        View row = adapter.getChildView(0, 0, false, null, list);
        assertEquals("Pietrain NN", text(row, R.id.historique_commande_produit));
        assertEquals("(12)", text(row, R.id.historique_commande_quantite));
        assertEquals("Dose", text(row, R.id.historique_commande_unite));
        assertEquals("Matin", text(row, R.id.historique_commande_code_liv));
        // The date depends on today, so only its ten-character length is checked.
        assertEquals(10, text(row, R.id.historique_commande_date).length());
    }

    @Test
    public void withoutServerNorStoredOrdersTheHistoryOpensEmpty() throws Exception {
        loggedIn();
        offline();

        ExpandableListAdapter adapter = openHistory().getExpandableListAdapter();

        assertEquals(0, adapter.getChildrenCount(0));
        assertEquals(0, adapter.getChildrenCount(1));
    }

    @Test
    public void ordersWaitingOnThePhoneAreSentWhenTheHistoryOpens() throws Exception {
        loggedIn();
        openHistory();
        // A quantity changed and saved on the phone reaches the server at the next opening, where
        // it is read back as the string 30.
        Commande commande = Commande.getCommandeForNUMCDE("1002");
        commande.getLignesCommandes().get(0).setQte(30);
        commande.save();

        openHistory();

        assertEquals("30", server.orders(LOGIN).getJSONObject("1002").getJSONArray("lignes").getJSONObject(0).getString("QTEUNI"));
    }

    @Test
    public void aRefusedDownloadShowsTheErrorAndTheLinesLastStored() throws Exception {
        loggedIn();
        openHistory();
        // Changing the password on the server side makes the stored credentials fail, so the
        // second download is refused.
        editStandIn("users.json", "demo/password", "autre");

        ExpandableListView list = openHistory();

        assertEquals("Une erreur est survenue pendant la récupération des commandes.\nVeuillez réessayer dans quelques instants.\nSi le problème persiste, contactez Yxia.", message(latestAlert()));
        // The lines stored by the first opening are still shown.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
    }

    @Test
    public void tappingAnEditablePlannedLineOpensItsOrder() throws Exception {
        loggedIn();
        ExpandableListView list = openHistory();

        // Flat position 1 is the first line under expanded group 0, since position 0 is the group
        // header.
        list.performItemClick(null, 1, 0);

        Intent intent = shadowOf((HistoriqueCommande) list.getContext()).getNextStartedActivity();
        assertEquals(CommanderStep1.class.getName(), intent.getComponent().getClassName());
        assertEquals("1002", ((Commande) intent.getSerializableExtra("COMMANDE")).getNumCde());
    }

    @Test
    public void aSystemOrderDoesNotOpenAndAnEmptyGroupSaysSo() throws Exception {
        // Flags 1002 as a system order and removes 1001 from the server data before signing in, so
        // the download brings both changes.
        editStandIn("commandes.json", "demo/orders/1002/isSystem", true);
        editStandIn("commandes.json", "demo/orders/1001", null);
        loggedIn();
        ExpandableListView list = openHistory();

        list.performItemClick(null, 1, 0);
        assertNull(shadowOf((HistoriqueCommande) list.getContext()).getNextStartedActivity());

        // Collapsing and re-expanding the empty past group is what raises the empty-list toast.
        list.collapseGroup(1);
        list.expandGroup(1);
        assertEquals("La liste est vide", ShadowToast.getTextOfLatestToast());
    }
}
