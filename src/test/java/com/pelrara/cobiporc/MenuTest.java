/*
 * Robolectric tests of the slide-out menu that the logged-in screens share: tapping each entry
 * starts the right activity, each screen marks its own entry as checked, and the logout entry
 * removes the stored account and closes the menu screens. Each test first calls loggedIn() so the
 * stored account exists. It then builds screens with start(). The click helper reports the class
 * of the activity that each tap starts.
 */
package com.pelrara.cobiporc;

import android.app.Activity;
import android.widget.ListView;

import com.pelrara.cobiporc.app.Actualite;
import com.pelrara.cobiporc.app.CommanderStep1;
import com.pelrara.cobiporc.app.Contact;
import com.pelrara.cobiporc.app.Fertilite;
import com.pelrara.cobiporc.app.HistoriqueCommande;
import com.pelrara.cobiporc.app.Information;
import com.pelrara.cobiporc.app.MainActivity;
import com.pelrara.cobiporc.app.Planning;
import com.pelrara.cobiporc.app.StoreManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends StandInTestBase {

    /**
     * Looks the list up in the given activity's own layout, so it returns the menu of whichever
     * screen is passed.
     */
    private static ListView menu(Activity activity) {
        return (ListView) activity.findViewById(R.id.list_slidermenu);
    }

    /**
     * Builds the row from the adapter so that performItemClick runs the list's item listener as a
     * tap would. getNextStartedActivity takes the intent off Robolectric's queue, so each call
     * sees only the latest tap. A tap that starts nothing gives null and fails here with a
     * NullPointerException.
     */
    private static String click(Activity activity, int position) {
        ListView list = menu(activity);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachEntryAndTheFooterOpenTheirScreen() throws Exception {
        loggedIn();
        Activity activity = start(Planning.class);
        // The array follows menu positions 0 to 6. Position 2 is Planning itself, which is still
        // expected to start an activity.
        Class<?>[] screens = {HistoriqueCommande.class, CommanderStep1.class, Planning.class, Information.class,
                Actualite.class, Fertilite.class, Contact.class};
        for (int i = 0; i < screens.length; i++)
            assertEquals(screens[i].getName(), click(activity, i));
        // Position 7 is left out because it logs out, which the last test covers.
        assertEquals("footer", HistoriqueCommande.class.getName(), click(activity, 8));
    }

    @Test
    public void eachScreenChecksItsOwnEntry() throws Exception {
        loggedIn();
        // CommanderStep1 is absent, so position 1 is skipped and the two arrays pair by index; for
        // example Planning goes with 2.
        Class<?>[] screens = {HistoriqueCommande.class, Planning.class, Information.class, Actualite.class, Fertilite.class, Contact.class};
        int[] entries = {0, 2, 3, 4, 5, 6};
        for (int i = 0; i < screens.length; i++) {
            Activity activity = start(screens[i].asSubclass(Activity.class));
            // Waits until no progress dialog shows, so the checked entry is read after any loading
            // the screen does under one.
            idleWhileProgress();
            // getCheckedItemPosition gives -1 when nothing is checked; the message names the
            // screen that failed.
            assertEquals(screens[i].getSimpleName(), entries[i], menu(activity).getCheckedItemPosition());
        }
    }

    @Test
    public void logoutForgetsTheAccountShowsTheLoginFormAndClosesTheMenuScreens() throws Exception {
        loggedIn();
        // Stores an orders file so the test can show that logout removes it as well as the two
        // account files.
        StoreManager.writeJSON("{\"lastCommandes\":[],\"commandesEnCours\":{},\"toDelete\":[]}", "commandes");
        // Planning keeps its controller, so its lifecycle can be driven after the logout happens
        // on another screen.
        ActivityController<Planning> planning = Robolectric.buildActivity(Planning.class).setup();
        Activity information = start(Information.class);

        assertEquals(MainActivity.class.getName(), click(information, 7));

        assertTrue(information.isFinishing());
        for (String file : new String[] {"cobiporc-appli", "prefs", "commandes"})
            assertFalse(file, StoreManager.fileExistsForFileName(file));
        // Brings Planning back through pause and resume, as the system would on return, and then
        // expects it to be finishing.
        planning.pause().resume();
        assertTrue(planning.get().isFinishing());
        // After logout, a new MainActivity must show the login form and start no logged-in screen.
        Activity login = start(MainActivity.class);
        idleWhileProgress();
        assertTrue(login.findViewById(R.id.login).isShown());
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }
}
