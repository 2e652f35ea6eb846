/*
 * Tests the order rules on the phone: merging lines, local keys CMDE_nnnn for orders not yet sent
 * and their sending when the history screen opens, key numbering after a deletion, and saving an
 * order twice. Each test starts logged in, with the history screen opened and idle.
 */
package com.pelrara.cobiporc;

import com.pelrara.cobiporc.app.HistoriqueCommande;
import com.pelrara.cobiporc.app.StoreManager;
import com.pelrara.cobiporc.model.Commande;
import com.pelrara.cobiporc.model.LigneCommande;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CommandeRulesTest extends StandInTestBase {

    @Before
    public void loginAndOpenHistory() throws Exception {
        loggedIn();
        start(HistoriqueCommande.class);
        idleWhileProgress();
    }

    private static Commande newOrder(String date, int... quantities) {
        Commande commande = new Commande();
        commande.setCodeDepart(commande.getCodeDepart());
        commande.setDateDepart(date);
        commande.addProduitsClient();
        for (int i = 0; i < quantities.length; i++)
            commande.getLignesCommandes().get(i).setQte(quantities[i]);
        return commande;
    }

    @Test
    public void mergingAddsUpTheSameProductAndDropsLinesWithoutQuantity() {
        Commande commande = newOrder("04/02/2027", 3, 0, 4);
        LigneCommande again = new LigneCommande();
        again.set(commande.getLignesCommandes().get(0));
        again.setQte(2);
        commande.getLignesCommandes().add(again);

        commande.fusionnerMemeLignes();

        ArrayList<LigneCommande> lignes = commande.getLignesCommandes();
        assertEquals(2, lignes.size());
        for (LigneCommande ligne : lignes)
            assertEquals(ligne.getProduitCode().equals("P01") ? 5 : 4, ligne.getQte());
    }

    @Test
    public void ordersWaitingOnThePhoneGetTheirOwnKeysAndEachGetsAServerNumber() throws Exception {
        newOrder("04/02/2027", 1).save();
        newOrder("05/02/2027", 2).save();
        // Both unsent orders are stored under consecutive local keys.
        assertTrue(read("commandes").contains("\"CMDE_0001\"") && read("commandes").contains("\"CMDE_0002\""));

        start(HistoriqueCommande.class);
        // Opening the history sends the waiting orders. The server numbers them 1003 and 1004 and
        // receives each date as yyyy-MM-dd.
        idleWhileProgress();

        assertEquals("2027-02-04", server.orders(LOGIN).getJSONObject("1003").getString("DTDEPA"));
        assertEquals("2027-02-05", server.orders(LOGIN).getJSONObject("1004").getString("DTDEPA"));
    }

    @Test
    public void aNewOrderNeverTakesTheNumberOfOneStillWaitingOnThePhone() {
        newOrder("04/02/2027", 1).save();
        newOrder("05/02/2027", 2).save();
        newOrder("06/02/2027", 3).save();
        StoreManager.deleteCommande("CMDE_0002");

        // Two orders are left after the deletion. A key taken from that count plus one would be
        // CMDE_0003 and overwrite the third order, so the new one must get CMDE_0004.
        newOrder("07/02/2027", 4).save();

        assertEquals("06/02/2027", Commande.getCommandeForNUMCDE("CMDE_0003").getDateDepart());
        assertEquals("07/02/2027", Commande.getCommandeForNUMCDE("CMDE_0004").getDateDepart());
    }

    @Test
    public void anOrderSavedTwiceKeepsItsLastChanges() {
        Commande commande = newOrder("04/02/2027", 1);
        commande.save();
        commande.setCommentaire("Quai 2");
        commande.save();

        // The second save keeps the same key, so the reloaded order has the new comment and the
        // original date.
        Commande reloaded = Commande.getCommandeForNUMCDE(commande.getNumCde());
        assertEquals("Quai 2", reloaded.getCommentaire());
        assertEquals("04/02/2027", reloaded.getDateDepart());
    }
}
