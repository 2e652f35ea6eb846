/*
 * Checks that Planning, Information and Contact show the account data that loggedIn() stores
 * through the app's own login against CooperativeServer. The @Before method runs before each test,
 * so every screen starts with the client profile and the cooperative table already stored. The
 * last test removes the client file to show that Contact still fills its cooperative fields. The
 * text helper reads a TextView by id.
 */
package com.pelrara.cobiporc;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelrara.cobiporc.app.Contact;
import com.pelrara.cobiporc.app.Information;
import com.pelrara.cobiporc.app.Planning;
import com.pelrara.cobiporc.app.StoreManager;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ProfileScreensTest extends StandInTestBase {

    @Before
    public void login() {
        loggedIn();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * layout lacks it.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void planningListsTheRegularThenTheIrregularDeliveries() {
        Planning activity = start(Planning.class);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listViewPlanning);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        // Group 0 holds two rows and group 1 holds one, matching the regular and the irregular
        // deliveries named by the test.
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals(1, adapter.getChildrenCount(1));
        // Passing null as convertView makes the adapter build a fresh row, and the row is itself a
        // TextView; this is the second row of group 0.
        View row = adapter.getChildView(0, 1, false, null, list);
        // A regular row gives frequency and weekday, then a line break, then the quantity, the
        // product and the departure time.
        assertEquals("Toutes les semaines - Mardi\nChaque semaine : 12 Dose Pietrain NN (départ Matin)", ((TextView) row).getText().toString());
        row = adapter.getChildView(1, 0, false, null, list);
        // An irregular row starts with a day/month/year date rather than a frequency.
        assertEquals("12/01/2027 : 8 Dose Landrace (départ Matin)", ((TextView) row).getText().toString());
    }

    @Test
    public void myInformationShowsTheClientProfile() {
        Information activity = start(Information.class);

        assertEquals("EARL du Vallon", text(activity, R.id.infoNom));
        assertEquals("Lieu-dit Kerbras", text(activity, R.id.infoAdresse));
        assertEquals("22100 Dinan", text(activity, R.id.infoVille));
        // Each number is followed by System.lineSeparator(), including the last one, so the
        // expected text ends with a separator.
        assertEquals("02 96 11 22 33" + System.lineSeparator() + "06 11 22 33 44" + System.lineSeparator(), text(activity, R.id.infoTelephones));
        // The zone shows its code, then a bar, then its label.
        assertEquals("Z22| Côtes-d'Armor", text(activity, R.id.infoZone));
        assertEquals("Prélèvement à 30 jours", text(activity, R.id.infoReglement));
    }

    @Test
    public void contactShowsTheSalesContactAndTheCooperative() {
        Contact activity = start(Contact.class);

        assertEquals("Jean Martin", text(activity, R.id.contactCommercial));
        assertEquals("06 00 00 00 01", text(activity, R.id.contactTelCommercial));
        assertEquals("j.martin@coop-porcine.example", text(activity, R.id.contactMailCommercial));
        assertEquals("12 rue des Halles", text(activity, R.id.contactAdresse));
        assertEquals("22000 Saint-Brieuc", text(activity, R.id.contactVille));
        assertEquals("02 96 00 00 00", text(activity, R.id.contactTel));
        assertEquals("http://www.coop-porcine.example", text(activity, R.id.contactSite));
    }

    @Test
    public void contactWithoutAClientProfileStillShowsTheCooperative() {
        // Removing the client file leaves the cooperative table in place.
        StoreManager.removeFile("client");

        Contact activity = start(Contact.class);

        // The sales-contact field is shown empty rather than making the screen fail, while the
        // cooperative's phone still comes from its own table.
        assertEquals("", text(activity, R.id.contactCommercial));
        assertEquals("02 96 00 00 00", text(activity, R.id.contactTel));
    }
}
