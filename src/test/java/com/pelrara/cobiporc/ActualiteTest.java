/*
 * Robolectric tests of the news screen. Each test opens Actualite and waits for loading to finish
 * before reading the list. They check the downloaded news and image files, that a tap opens the
 * link, the fallback to stored news when offline, and that an unreadable stored file gives an
 * empty list.
 */
package com.pelrara.cobiporc;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrara.cobiporc.app.Actualite;
import com.pelrara.cobiporc.app.StoreManager;
import com.pelrara.cobiporc.model.Actus;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActualiteTest extends StandInTestBase {

    private ListView openNews() throws Exception {
        Actualite activity = start(Actualite.class);
        // The list is filled after a background load, so the adapter is read only once loading
        // ends.
        idleWhileProgress();
        return (ListView) activity.findViewById(R.id.listViewActus);
    }

    @Test
    public void onlineTheNewsAndTheirImagesAreDownloadedListedAndOpen() throws Exception {
        loggedIn();
        ListView list = openNews();

        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("Assemblee generale de la cooperative", ((TextView) row.findViewById(R.id.titreActu)).getText().toString());
        assertEquals("02/12/2026", ((TextView) row.findViewById(R.id.dateActu)).getText().toString());
        String image = ((Actus) adapter.getItem(1)).getCheminImage();
        // Item 1's image is saved under its index, as ServiceHandler.saveImage names files.
        assertEquals(StoreManager.PATH + "logoActu/1.png", image);
        // A non-empty file shows that the bytes were actually written.
        assertTrue(new File(image).length() > 0);

        // Fires the screen's click listener for the first row, whose link is checked below.
        list.performItemClick(row, 0, 0);
        Intent intent = shadowOf((Actualite) list.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.coop-porcine.example/actus/1", intent.getDataString());
    }

    @Test
    public void offlineTheNewsLastStoredAreListed() throws Exception {
        loggedIn();
        // The first, online opening stores the news that the offline opening must fall back on.
        openNews();
        offline();

        ListView list = openNews();

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Nouveaux horaires de tournee", ((Actus) list.getAdapter().getItem(1)).getTitre());
    }

    @Test
    public void offlineAStoredNewsFileThatIsNotJsonListsNothing() throws Exception {
        loggedIn();
        offline();
        // A stored "actus" file that is not JSON must give an empty list without failing.
        StoreManager.writeJSON("<html>Maintenance</html>", "actus");

        assertEquals(0, openNews().getAdapter().getCount());
    }
}
