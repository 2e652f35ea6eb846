package com.pelrara.cobiporc.ViewController;

import android.app.Activity;
import android.content.Intent;

import com.pelrara.cobiporc.app.MainActivity;
import com.pelrara.cobiporc.app.SecureHTTPRequete;

import java.io.File;

public class LogoutViewController {

	/**
	 * Deletes the stored login, prefs and order files and clears the cached password. It then
	 * finishes the activity and returns a fresh intent to MainActivity. The intent passed in is
	 * replaced, not used.
	 */
	public static Intent logout(Activity activity, Intent intent){
        String path = "/data/data/com.pelrara.cobiporc/cobiporc-appli.json";
        File f = new File(path);
       	f.delete();

        String path1 = "/data/data/com.pelrara.cobiporc/prefs.json";
        File f1 = new File(path1);
       	f1.delete();

        String path3 = "/data/data/com.pelrara.cobiporc/commandes.json";
        File f3 = new File(path3);
       	f3.delete();

        intent = new Intent(activity.getApplicationContext(), MainActivity.class);
		SecureHTTPRequete.encryptedPassword = null;
		activity.finish();
		return intent;
	}
	
}
