/*
 * Covers signing in from the main screen. A correct login stores the client profile and the login
 * with its encrypted password, then opens the history. Wrong credentials, a missing server or a
 * server error each show a message and open nothing. Stored credentials sign in on their own and
 * still serve later requests.
 */
package com.pelrara.cobiporc;

import android.app.Activity;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrara.cobiporc.JNCryptor.AES256JNCryptor;
import com.pelrara.cobiporc.app.HistoriqueCommande;
import com.pelrara.cobiporc.app.MainActivity;
import com.pelrara.cobiporc.app.SecureHTTPRequete;
import com.pelrara.cobiporc.app.StoreManager;
import com.pelrara.cobiporc.model.Client;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends StandInTestBase {

    /**
     * Waits until the connect button is enabled again, which the tests take as the end of the
     * attempt.
     */
    private MainActivity loginWith(String login, String password) throws Exception {
        MainActivity activity = start(MainActivity.class);
        idleWhileProgress();
        ((EditText) activity.findViewById(R.id.login)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_btn_connect).performClick();
        idleUntil(() -> activity.findViewById(R.id.login_btn_connect).isEnabled());
        return activity;
    }

    @Test
    public void theRightPasswordStoresTheProfileAndTheEncryptedCredentialsAndOpensTheHistory() throws Exception {
        MainActivity activity = loginWith(LOGIN, PASSWORD);

        assertEquals(HistoriqueCommande.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("EARL du Vallon", new Client().fullName());
        JSONObject credentials = new JSONObject(read("cobiporc-appli"));
        assertEquals(LOGIN, credentials.getString("login"));
        // The password is stored Base64-encoded after encryption with the local key, and
        // decrypting it must give back the typed password.
        byte[] stored = Base64.decode(credentials.getString("password"), Base64.DEFAULT);
        assertEquals(PASSWORD, new String(new AES256JNCryptor().decryptData(stored, AES256JNCryptor.CRYPT_LOCAL), "UTF-8"));
    }

    @Test
    public void aWrongPasswordOrAnEmptyLoginShowsTheServerMessageAndOpensNothing() throws Exception {
        // Each attempt runs on a fresh login screen, and neither may leave a credentials file
        // behind.
        for (String[] attempt : new String[][] {{LOGIN, "cochon23"}, {"", PASSWORD}}) {
            MainActivity activity = loginWith(attempt[0], attempt[1]);

            assertEquals("Identifiant ou mot de passe incorrect", ((TextView) activity.findViewById(R.id.errorMessage)).getText().toString());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(StoreManager.fileExistsForFileName("cobiporc-appli"));
        }
    }

    @Test
    public void aLoginWithReservedCharactersReachesTheServerAsTyped() throws Exception {
        // Copies the demo user under a login containing + and &, which matches only if the server
        // receives those characters exactly as typed.
        editStandIn("users.json", "vallon+fils&co", standIn("users.json").getJSONObject(LOGIN));

        MainActivity activity = loginWith("vallon+fils&co", PASSWORD);

        assertEquals(HistoriqueCommande.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutServerTheLoginSaysSoAndCanBeTriedAgain() throws Exception {
        start(MainActivity.class);
        idleWhileProgress();
        offline();

        MainActivity activity = loginWith(LOGIN, PASSWORD);

        assertEquals("Le serveur est injoignable, vérifiez votre connexion internet", ((TextView) activity.findViewById(R.id.errorMessage)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aServerErrorOnLoginSaysSoAndCanBeTriedAgain() throws Exception {
        // Removing the profile from the server data leads to the generic unknown-error message.
        editStandIn("users.json", LOGIN + "/profile", null);

        MainActivity activity = loginWith(LOGIN, PASSWORD);

        assertEquals("Erreur Inconnu", ((TextView) activity.findViewById(R.id.errorMessage)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedCredentialsLogInByThemselvesAndAreAcceptedByTheServer() throws Exception {
        loggedIn();

        Activity activity = start(MainActivity.class);
        idleWhileProgress();

        assertEquals(HistoriqueCommande.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A request built with both arguments null still fetches the orders with the stored
        // credentials and reports no error.
        SecureHTTPRequete requete = new SecureHTTPRequete(null, null);
        assertNotNull(requete.sendRequestForComponent("commandes", null));
        assertFalse(requete.error());
    }
}
