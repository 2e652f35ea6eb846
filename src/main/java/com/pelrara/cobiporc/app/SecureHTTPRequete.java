/*
 * Sends authenticated requests to the server's device-dialog scripts and keeps their outcome.
 * Every request puts the login and an AES256JNCryptor-encrypted, Base64 password in the query
 * string, posts through ServiceHandler, and accepts the JSON reply only when login_valid is true.
 * The outcome lives in static fields shared by every instance and static call, so error() and
 * getErrorMessage() report the latest request. The static encryptedPassword caches the wire form
 * of the password between calls. checkLoginForClient stores credentials and user data after a
 * login, the instance sendRequestForComponent reuses them, and sendCommandesToServer builds on it.
 */
package com.pelrara.cobiporc.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.pelrara.cobiporc.JNCryptor.AES256JNCryptor;
import com.pelrara.cobiporc.JNCryptor.CryptorException;
import com.pelrara.cobiporc.model.Commande;
import com.pelrara.cobiporc.model.Dependances;
import com.pelrara.cobiporc.tools.MyTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecureHTTPRequete {
    /**
     * Static, so a request made through any instance or static method overwrites the state another
     * caller is about to read.
     */
    private static boolean error;
    private static String errorMessage;

    private final String login;
    private final String password;

    public static String DEVICE_DIALOG_URL = "https://app.example/device_dialog/";
    /**
     * Set whenever the static sendRequestForComponent encrypts a password, reused when it gets a
     * null password, and cleared after any refused or failed request.
     */
    public static String encryptedPassword = null;

    public SecureHTTPRequete(String login, String password)
    {
        this.login = login;
        this.password = password;
        // Resets the shared static status, not just this instance's.
        error = false;
        errorMessage = null;
    }

    public boolean checkLoginForClient() {
        // The returned text is null whenever the server refuses or the call fails.
        String data = sendRequestForComponent("user",login,password,null);
        boolean login_valid = false;
        // Validity comes from the static flag that the call just set.
        if(!error)
            login_valid = true;
        if(login_valid) {
            AES256JNCryptor encrypteur = new AES256JNCryptor();
            try {
                // The stored copy uses CRYPT_LOCAL, a different mode from the CRYPT_PASSWD form
                // sent to the server; the instance sendRequestForComponent reverses exactly this
                // step.
                byte[] d = encrypteur.encryptData(password.getBytes(), AES256JNCryptor.CRYPT_LOCAL);
                String cPassword = null;
                try {
                    cPassword = new String((Base64.encode(d, Base64.DEFAULT)), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String userData = null;
                try {
                    userData = (new JSONObject(data)).getString("user_data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Base64.DEFAULT inserts line breaks; they are removed because the value is
                // spliced into a JSON string literal by concatenation.
                cPassword = cPassword.replaceAll("[\r\n]+", "");
                // Overwrites any earlier account; Planning.onResume checks for this file.
                StoreManager.writeJSON("{\"login\":\"" + login + "\",\"password\":\""+cPassword+"\"}", "cobiporc-appli");
                StoreManager.writeJSON(userData,"client");
            } catch (CryptorException e) {

            }
        }
        return login_valid;
    }

    /**
     * Static form. A non-null password is encrypted with CRYPT_PASSWD, Base64-encoded and cached
     * in encryptedPassword; a null password reuses the cache, or sends an empty password when the
     * cache is empty. It then posts to DEVICE_DIALOG_URL + component + ".php", sets the static
     * status from login_valid, and returns the raw reply on success or null otherwise.
     */
    public static String sendRequestForComponent(String component,String login,String password,ArrayList<NameValuePair> andData) {
        String strmdp = "";
        if(password != null) {
            AES256JNCryptor encrypteur = new AES256JNCryptor();
            byte[] charPass = password.getBytes();
            byte[] d = new byte[]{};
            try {
                long startTime = System.currentTimeMillis();
                d = encrypteur.encryptData(charPass, AES256JNCryptor.CRYPT_PASSWD);
                long stopTime = System.currentTimeMillis();
                long elapsedTime = stopTime - startTime;
                System.out.println("encrypt time : " + elapsedTime/1000);
            } catch (CryptorException e) {

            }
            byte[] mdp64 = Base64.encode(d, Base64.DEFAULT);

            try {
                strmdp = new String((mdp64), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The cached value keeps its Base64 line breaks; they are stripped only when the URL
            // is built.
            encryptedPassword = strmdp;
        }
        else
            if(encryptedPassword != null)
                strmdp = encryptedPassword;

        // Line breaks are stripped before Uri.encode, which would otherwise turn them into %0A
        // inside the parameter; for component "user" the URL becomes DEVICE_DIALOG_URL +
        // "user.php?login=...&password=...".
        String url = DEVICE_DIALOG_URL+component+".php?login="+Uri.encode(login) + "&password=" + Uri.encode(strmdp.replaceAll("[\r\n]+", ""));
        url = url.replaceAll("[\r\n]+", "");
        // The password parameter is left out of the log
        Log.v("cobiporc", DEVICE_DIALOG_URL + component);
        String data;
        // Extra pairs go in the POST body; the credentials always travel in the query string.
        if(andData != null)
            data = (new ServiceHandler()).makeServiceCall(url, ServiceHandler.POST,andData);
        else
            data = (new ServiceHandler()).makeServiceCall(url, ServiceHandler.POST);
        Log.v("cobiporc", "JSON " + data);
        JSONObject parser = null;
        boolean login_valid = false;
        try {
            // A call that failed (null) reads as a refusal with no message.
            parser = data == null ? null : new JSONObject(data);
            // A reply without login_valid throws here and leaves login_valid false, the same as a
            // refusal.
            login_valid = parser != null && parser.getBoolean("login_valid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(!login_valid) {
            // Dropping the cache makes the next instance call decrypt the stored password again
            // instead of reusing a refused value.
            encryptedPassword = null;
            error  = true;
            if ( parser != null)
                try {
                    errorMessage = parser.getString("login_message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            // Only a null message falls back to the generic text; a message left in the static
            // field by an earlier failure, and not reset by a constructor, is kept when the reply
            // carries none.
            if(errorMessage == null)
                errorMessage = "Erreur Inconnu";
            // Callers therefore see null on every failure, including an unparsable reply.
            data  = null;
        }
        else
            error = false;
        return data;
    }

    /**
     * Instance form that reuses stored credentials. The login always comes from cobiporc-appli.
     * The password is decrypted from that file, or passed as null when a wire form is already
     * cached, so the static method reuses the cache.
     */
    public String sendRequestForComponent(String component,ArrayList<NameValuePair> andData) {
        String strmdpClair = null;
        String login = null;
        String json;
        json = StoreManager.readJsonFromFileName("cobiporc-appli");
        if(encryptedPassword == null) {
            String cPassword = null;
            try {
                JSONObject parser = new JSONObject(json);
                login =parser.getString("login");
                cPassword = parser.getString("password");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AES256JNCryptor decrypteur = new AES256JNCryptor();
            byte[] mdpClair = null;
            try {
                // Reverses the storage steps of checkLoginForClient: Base64 decode, then
                // CRYPT_LOCAL decryption to the plain password, which the static method
                // re-encrypts with CRYPT_PASSWD and caches.
                mdpClair = decrypteur.decryptData(Base64.decode(cPassword.getBytes(), Base64.DEFAULT), AES256JNCryptor.CRYPT_LOCAL);
            } catch (CryptorException e) {
                e.printStackTrace();
            }
            try {
                strmdpClair = new String(mdpClair, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else
            try {
                login =(new JSONObject(json)).getString("login");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return sendRequestForComponent(component,login,strmdpClair,andData);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The value belongs to whichever request last set the static flag, on any thread.
     */
    public boolean error() {
        return error;
    }

    /**
     * Fetches each dependency file named by Dependances plus a final "COBIPORC" entry with one GET
     * each, and stores every non-empty reply under the file's own name. No credentials are sent. A
     * null reply sets the static error flag, but the loop goes on and nothing here clears the
     * flag. A reply of "[]" leaves the stored file as it was.
     */
    public static void downloadAppDependencies(){
            String[] files=Dependances.dependenciesFiles();
            // Grows the array by one slot for the extra entry; for example, three names become
            // four, with "COBIPORC" at index 3.
            files = Arrays.copyOf(files,files.length+1);
            files[files.length-1]="COBIPORC";
            for(String fileName : files){
                int c;
                // The c parameter carries the count Dependances reports for that file; the
                // COBIPORC entry always sends 0.
                if(fileName.equals("COBIPORC"))
                    c=0;
                else c=Dependances.countDependencies(fileName);
                String url=DEVICE_DIALOG_URL+"app-dependencies-android.php?t=" + fileName + "&c=" + c;
                String data= (new ServiceHandler()).makeServiceCall(url, ServiceHandler.GET);
                if (data == null) {
                    error = true;
                } else if (data.trim().equals("[]")){
                }else{
                    Log.v("cobiporc",fileName+" : "+data.length());
                    StoreManager.writeJSON(data,fileName);
                }
            }
    }

    /**
     * Uploads locally modified orders and pending deletions from the commandes file. It then lets
     * Commande.cleanAfterSend update local data and posts any server messages as dialogs on the
     * main thread. Returns false only when the server accepted the request and listed at least one
     * order in extraErrors; nothing to send, an unreadable file or a refused request all return
     * true.
     */
    public  Boolean sendCommandesToServer(final  Context context) {
        Boolean allSended = true;
        String commandes = StoreManager.readJsonFromFileName("commandes");
        JSONObject parser = null;
        try {
            parser = new JSONObject(commandes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(parser != null) {
            JSONObject commandesAEnvoyer = null;
            JSONArray  commandesToDel = null;
            try {
                 // A commandesEnCours value that is not an object, such as an array, is replaced
                 // by an empty object, and the file is rewritten before reading it.
                 if (!(parser.get("commandesEnCours") instanceof JSONObject)) {
                     parser.remove("commandesEnCours");
                     parser.put("commandesEnCours", new JSONObject());
                     StoreManager.writeJSON(parser.toString(), "commandes");
                     commandesAEnvoyer = parser.getJSONObject("commandesEnCours");
                 } else {
                     commandesAEnvoyer = parser.getJSONObject("commandesEnCours");
                 }
                 // toDelete must be present as an array; the send test below reads its length.
                 commandesToDel = parser.getJSONArray("toDelete");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Iterator<String> it = commandesAEnvoyer.keys();
            ArrayList<String> keyToDelete = new ArrayList<>();
            JSONObject  commande;
            while(it.hasNext()) {
                String key = it.next();
                try {
                    commande = (JSONObject) commandesAEnvoyer.get(key);
                    // Only entries whose modifie is the Boolean true are sent; false, a string or
                    // any other type marks the entry for removal from this in-memory copy, not
                    // from the file.
                    Object modifie = commande.get("modifie");
                    if( !(modifie.getClass().equals(Boolean.class)) || !(Boolean)modifie)
                        keyToDelete.add(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Keys are removed after the loop rather than inside it, so the key iterator is not
            // disturbed.
            for(int i = 0; i < keyToDelete.size(); i++)
                commandesAEnvoyer.remove(keyToDelete.get(i));

            boolean needSend = false;
            // Either side is enough: zero modified orders with two deletions still sends.
            if(commandesAEnvoyer.length()  > 0 || commandesToDel.length() > 0)
                needSend = true;

            if(needSend) {
                JSONObject data = new JSONObject();
                try {
                    data.put("toDelete", commandesToDel);
                    data.put("commandes", commandesAEnvoyer);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                String strdata = data.toString();
                // The whole payload travels as one form field, postJSON.
                BasicNameValuePair param = new BasicNameValuePair("postJSON", strdata);
                params.add(param);
                Log.v("cobiporc", "commande a envoyer : " + strdata);
                // Instance call, so the stored credentials are used and the static error flag
                // reports the result.
                String d = sendRequestForComponent("update-commandes", params);
                if(!error) {
                    ArrayList<String> noClean = new ArrayList<>();
                    final ArrayList<String> messages = new ArrayList<>();
                    // Bound to the context's main looper, so the dialogs are built on the UI
                    // thread even when this method runs on a worker thread.
                    final Handler mainHandler = new Handler(context.getMainLooper());
                    try {
                            JSONObject obj = new JSONObject(d);
                            // commandesSkipped is read as a string and converted by
                            // MyTools.objectToBoolean before the warning dialog is posted.
                            if (obj.has("commandesSkipped") && MyTools.objectToBoolean(obj.getString("commandesSkipped"))) {
                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle("Information");
                                        builder.setMessage("Certaines commanandes ont été modifiées sur le site web et via l'application. Les modifications de l'application n'ont pas été prises en compte.");
                                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                        // Not cancelable, so only the Ok button closes it.
                                        alertDialog.setCancelable(false);
                                    }
                                };
                                mainHandler.post(myRunnable);
                            }
                            if (obj.has("extraErrors")) {
                                // extraErrors maps order numbers to messages; each number is kept
                                // out of the cleanup, and its message is queued for one combined
                                // dialog.
                                JSONObject errors = obj.getJSONObject("extraErrors");
                                Iterator<String> itClean = errors.keys();
                                while(itClean.hasNext()) {
                                    String num = itClean.next();
                                    noClean.add(num);
                                    messages.add(errors.getString(num));
                                }
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even if the reply could not be parsed, in which case the exclusion list
                    // is empty.
                    Commande.cleanAfterSend(noClean);
                    if(messages.size() > 0) {
                        // Messages are joined with CRLF in the order the keys were read; for
                        // example, messages A and B give A, CRLF, B.
                        String strMessage = messages.get(0);
                        messages.remove(0);
                        for (String s : messages)
                            strMessage += "\r\n" + s;
                        final String dialogMessage = strMessage;
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Information");
                                builder.setMessage(dialogMessage);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                                alertDialog.setCancelable(false);
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                    // True only when no order was excluded from cleanup.
                    allSended = noClean.size() == 0;
                }
            }
        }
        return allSended;
    }
}
