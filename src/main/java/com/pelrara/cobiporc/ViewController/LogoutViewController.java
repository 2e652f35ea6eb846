/*
 * Logs out by deleting the stored "cobiporc-appli", "prefs" and "commandes" files, clearing the
 * static encrypted password and finishing the given activity. It returns a new Intent for
 * MainActivity; the passed intent is replaced, so callers must start the returned one.
 */
package com.pelrara.cobiporc.ViewController;

import android.app.Activity;
import android.content.Intent;

import com.pelrara.cobiporc.app.MainActivity;
import com.pelrara.cobiporc.app.SecureHTTPRequete;
import com.pelrara.cobiporc.app.StoreManager;

public class LogoutViewController {

	public static Intent logout(Activity activity, Intent intent){
        StoreManager.removeFile("cobiporc-appli");
        StoreManager.removeFile("prefs");
        StoreManager.removeFile("commandes");

        intent = new Intent(activity.getApplicationContext(), MainActivity.class);
		SecureHTTPRequete.encryptedPassword = null;
		activity.finish();
		return intent;
	}
	
}
