/*
 * Stand-in for the cooperative's server, which can't be had here: the device dialog
 * (SecureHTTPRequete.DEVICE_DIALOG_URL) and the news host of Actus. A small HTTP and HTTPS server
 * on 127.0.0.1 that the app reaches through the JVM's proxy settings (http.proxyHost/http.proxyPort,
 * and https.proxyHost/https.proxyPort, which take CONNECT), answering by path, GET and POST alike.
 * Starting it points this JVM's proxies at it. The device dialog answers over HTTPS only. Its
 * certificate for app.example is made by the JDK's keytool once per run, and the JVM's
 * HttpsURLConnection is set to trust it. Its data are the JSON files of stubs/data; what the app
 * sends is kept in memory, and mail requests are written to outbox.json in the work folder.
 */
package stubs;

import com.pelrara.cobiporc.JNCryptor.AES256JNCryptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.cryptonode.jncryptor.CryptorException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CooperativeServer {

    private static final String NEWS_HOST = "http://www.coop-porcine.example/";

    private final File data;
    private final File work;
    private final HttpServer server;
    private final HttpsServer tls;
    private final ServerSocket tunnel;
    private static SSLContext tlsContext;
    private final JSONObject users;
    private final JSONObject tables;
    private final JSONObject commandes;
    private final JSONObject fertilite;

    /**
     * Serves the files of data on free ports of 127.0.0.1, and points this JVM's proxies at them;
     * work receives outbox.json.
     */
    public CooperativeServer(File data, File work) throws IOException, JSONException, GeneralSecurityException {
        this.data = data;
        this.work = work;
        users = new JSONObject(read("users.json"));
        tables = new JSONObject(read("tables.json"));
        commandes = new JSONObject(read("commandes.json"));
        fertilite = new JSONObject(read("fertilite.json"));
        datesFromToday();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        tls.createContext("/", this::handle);
        tls.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(this::acceptTunnels).start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static synchronized SSLContext tlsContext() throws IOException, GeneralSecurityException {
        if (tlsContext == null) {
            File store = new File(Files.createTempDirectory("stand-in-tls").toFile(), "app.example.p12");
            char[] password = "stand-in".toCharArray();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keystore", store.getPath(), "-storepass", "stand-in", "-alias", "app.example",
                    "-keyalg", "RSA", "-dname", "CN=app.example", "-ext", "SAN=dns:app.example", "-validity", "2")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            try {
                keytool.waitFor();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, password);
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("app.example", keys.getCertificate("app.example"));
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trustManagers.init(trusted);
            tlsContext = SSLContext.getInstance("TLS", "SunJSSE");
            tlsContext.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tlsContext.getSocketFactory());
        }
        return tlsContext;
    }

    /** Takes each CONNECT, answers it, then carries the bytes both ways to the HTTPS server. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket app = tunnel.accept();
                new Thread(() -> connect(app)).start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void connect(Socket app) {
        try {
            InputStream in = app.getInputStream();
            for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) != -1; )
                last = last << 8 | c;
            app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Socket https = new Socket("127.0.0.1", tls.getAddress().getPort());
            new Thread(() -> pipe(https, app)).start();
            pipe(app, https);
        } catch (IOException e) {
            close(app);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // one side has closed
        }
        close(from);
        close(to);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The orders held for an account, by number. */
    public synchronized JSONObject orders(String login) throws JSONException {
        return commandes.getJSONObject(login).getJSONObject("orders");
    }

    /** The fertility entries held for an account. */
    public synchronized JSONArray fertiliteEntries(String login) throws JSONException {
        return fertilite.getJSONArray(login);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    /** The seed orders give their departure as a number of days from today. */
    private void datesFromToday() throws JSONException {
        for (Iterator<String> logins = commandes.keys(); logins.hasNext(); ) {
            JSONObject orders = commandes.getJSONObject(logins.next()).getJSONObject("orders");
            for (Iterator<String> numbers = orders.keys(); numbers.hasNext(); ) {
                String number = numbers.next();
                JSONObject order = orders.getJSONObject(number);
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, (Integer) order.remove("jours"));
                order.put("NUMCDE", number);
                order.put("DTDEPA", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = params(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            if (path.startsWith("/device_dialog/") && !(exchange instanceof HttpsExchange)) {
                send(exchange, 403, new byte[0]);
                return;
            }
            if (path.startsWith("/images/")) {
                File image = new File(data, path.substring(1));
                send(exchange, image.isFile() ? 200 : 404, image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0]);
                return;
            }
            switch (path) {
                case "/device_dialog/":
                    answer = "OK";
                    break;
                case "/device_dialog/app-dependencies-android.php":
                    answer = dependency(query.get("t"), query.get("c"));
                    break;
                case "/actus.php":
                    answer = actus();
                    break;
                default:
                    answer = component(path, query, form);
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            answer = String.valueOf(e);
        }
        if (answer == null) {
            status = 404;
            answer = "";
        }
        send(exchange, status, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * Reads a query or a form, URL-decoded, as a server does.
     */
    private static Map<String, String> params(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty())
            return params;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private String dependency(String table, String count) throws JSONException {
        Object rows = tables.opt(table);
        if (rows == null)
            return null;
        if (rows instanceof JSONArray && String.valueOf(((JSONArray) rows).length()).equals(count))
            return "[]";
        return rows.toString();
    }

    private String actus() throws IOException, JSONException {
        JSONArray actus = new JSONArray(read("actus.json"));
        for (int i = 0; i < actus.length(); i++) {
            JSONObject actu = actus.getJSONObject(i);
            actu.put("image", NEWS_HOST + actu.getString("image"));
        }
        return actus.toString();
    }

    /** An authenticated component: login and password are checked as user.php does. */
    private String component(String path, Map<String, String> query, Map<String, String> form) throws IOException, JSONException {
        if (!path.startsWith("/device_dialog/") || !path.endsWith(".php"))
            return null;
        String name = path.substring("/device_dialog/".length(), path.length() - ".php".length());
        String login = query.get("login");
        JSONObject user = users.optJSONObject(login == null ? "" : login);
        if (user == null || !user.getString("password").equals(password(query.get("password"))))
            return new JSONObject().put("login_valid", false)
                    .put("login_message", "Identifiant ou mot de passe incorrect").toString();
        JSONObject answer = new JSONObject().put("login_valid", true);
        switch (name) {
            case "user":
                answer.put("user_data", user.getJSONObject("profile"));
                break;
            case "commandes":
                listCommandes(login, answer);
                break;
            case "update-commandes":
                updateCommandes(login, new JSONObject(form.get("postJSON")), answer);
                break;
            case "fertilite_saisie_taux":
                JSONArray entries = new JSONArray(form.get("data"));
                for (int i = 0; i < entries.length(); i++)
                    fertilite.getJSONArray(login).put(entries.getJSONObject(i));
                answer.put("result", "success");
                break;
            case "fertilite_stats":
                answer.put("data", fertiliteStats(fertilite.getJSONArray(login)));
                break;
            case "fertilite_envoi_mail":
                envoiMail(login, user.getString("email"), new JSONArray(form.get("data")));
                answer.put("result", "success").put("mailto", user.getString("email"));
                break;
            default:
                return null;
        }
        return answer.toString();
    }

    /** The clear password, or null when it isn't the cryptor's output under CRYPT_PASSWD. */
    private static String password(String base64) {
        try {
            byte[] clear = new org.cryptonode.jncryptor.AES256JNCryptor()
                    .decryptData(Base64.getDecoder().decode(base64), AES256JNCryptor.CRYPT_PASSWD);
            return new String(clear, StandardCharsets.UTF_8);
        } catch (CryptorException | RuntimeException e) {
            return null;
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
    }

    /**
     * Orders whose departure is past give the lines of lastCommandes; the others are the orders
     * to come, editable and deletable while not entered by the system.
     */
    private void listCommandes(String login, JSONObject answer) throws JSONException {
        JSONObject orders = orders(login);
        JSONArray lastCommandes = new JSONArray();
        JSONObject enCours = new JSONObject();
        String today = today();
        for (Iterator<String> numbers = orders.keys(); numbers.hasNext(); ) {
            JSONObject order = new JSONObject(orders.getJSONObject(numbers.next()).toString());
            boolean past = order.getString("DTDEPA").compareTo(today) < 0;
            JSONArray lignes = order.getJSONArray("lignes");
            for (int i = 0; i < lignes.length(); i++) {
                JSONObject ligne = lignes.getJSONObject(i);
                for (String key : new String[] {"NUMCDE", "DTDEPA", "CDDEPA", "LBDEPA"})
                    ligne.put(key, order.get(key));
                for (String key : new String[] {"GAMREG", "TYINSE", "QTGRUC", "FLPRU", "type", "CDSERV", "CDJUST", "CODPER", "TYGENE"})
                    if (!ligne.has(key))
                        ligne.put(key, "");
                if (past)
                    lastCommandes.put(ligne);
            }
            if (!past) {
                boolean editable = !order.getBoolean("isSystem");
                order.put("modifie", false).put("editable", editable).put("canDelete", editable);
                enCours.put(order.getString("NUMCDE"), order);
            }
        }
        answer.put("lastCommandes", lastCommandes).put("commandesEnCours", enCours).put("toDelete", new JSONArray());
    }

    /**
     * Deletes the orders of toDelete and stores each order sent, a new one (key CMDE_…) under the
     * next number. An order on a day closed in FPCALEN, or without a line, is refused in
     * extraErrors.
     */
    private void updateCommandes(String login, JSONObject post, JSONObject answer) throws JSONException {
        JSONObject account = commandes.getJSONObject(login);
        JSONObject orders = account.getJSONObject("orders");
        JSONArray toDelete = post.optJSONArray("toDelete");
        for (int i = 0; toDelete != null && i < toDelete.length(); i++)
            orders.remove(toDelete.getString(i));
        JSONObject sent = post.getJSONObject("commandes");
        JSONObject errors = new JSONObject();
        for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject order = sent.getJSONObject(key);
            String day = order.getString("DTDEPA");
            if (closed(day)) {
                errors.put(key, "La commande du " + day + " tombe un jour de fermeture.");
                continue;
            }
            if (order.getJSONArray("lignes").length() == 0) {
                errors.put(key, "La commande du " + day + " n'a aucune ligne.");
                continue;
            }
            String number = key;
            if (key.startsWith("CMDE_")) {
                number = String.valueOf(account.getInt("next"));
                account.put("next", account.getInt("next") + 1);
            }
            order.put("NUMCDE", number).put("isSystem", false).put("modifie", false);
            JSONArray lignes = order.getJSONArray("lignes");
            for (int i = 0; i < lignes.length(); i++)
                lignes.getJSONObject(i).put("NUMCDE", number);
            orders.put(number, order);
        }
        if (errors.length() > 0)
            answer.put("extraErrors", errors);
    }

    private boolean closed(String day) throws JSONException {
        JSONArray calendar = tables.getJSONArray("FPCALEN");
        for (int i = 0; i < calendar.length(); i++)
            if (calendar.getJSONObject(i).getString("DTSUR8").equals(day))
                return true;
        return false;
    }

    /** Each measure's date, counts and rate, by date. */
    private static JSONObject fertiliteStats(JSONArray entries) throws JSONException {
        ArrayList<JSONObject> mesures = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            int inseminees = entry.getInt("nb_truies_inseminees");
            int pleines = entry.getInt("nb_truies_pleines");
            mesures.add(new JSONObject()
                    .put("date", format.format(entry.getLong("date_mesure")))
                    .put("nb_truies_inseminees", inseminees)
                    .put("nb_truies_pleines", pleines)
                    .put("taux", inseminees == 0 ? 0 : Math.round(10000.0 * pleines / inseminees) / 100.0));
        }
        Collections.sort(mesures, (a, b) -> a.optString("date").compareTo(b.optString("date")));
        return new JSONObject().put("mesures", new JSONArray(mesures));
    }

    /** Sending mail is not rebuilt: each request is recorded in outbox.json. */
    private void envoiMail(String login, String mailto, JSONArray requests) throws IOException, JSONException {
        File outbox = new File(work, "outbox.json");
        JSONArray mails = outbox.exists() ? new JSONArray(new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
        for (int i = 0; i < requests.length(); i++)
            mails.put(new JSONObject(requests.getJSONObject(i).toString()).put("login", login).put("mailto", mailto));
        Files.write(outbox.toPath(), mails.toString().getBytes(StandardCharsets.UTF_8));
    }
}
