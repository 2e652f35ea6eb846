/*
 * Renders the HTML that FertiliteStats builds from three measurements in headless Chromium, with a
 * script appended before the closing body tag. The script switches period and display mode,
 * records what each state draws and writes that record into a pre element. The dumped DOM is
 * searched for that element, and its whole text is compared.
 */
package com.pelrara.cobiporc;

import com.pelrara.cobiporc.model.FertiliteStats;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The fertility page in a real browser (Debian's headless Chromium), with the assets the app is
 * built with: a script added to the page switches period and mode and writes what is drawn.
 */
public class FertiliteStatsPageTest {

    /**
     * Builds one measurement dated days from today; taux is the percentage of inseminated sows
     * found pregnant, so 40 and 30 give 75.0.
     */
    private static JSONObject mesure(int days, int inseminees, int pleines) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()))
                .put("nb_truies_inseminees", inseminees).put("nb_truies_pleines", pleines)
                .put("taux", 100.0 * pleines / inseminees);
    }

    @Test
    public void thePageDrawsTheChartAndTheTableAndSwitchesPeriodAndMode() throws Exception {
        // The points lie 200, 100 and 20 days back with rates 75, 80 and 90, so each period choice
        // keeps a different number of them.
        JSONObject data = new JSONObject().put("mesures", new JSONArray()
                .put(mesure(-200, 40, 30)).put(mesure(-100, 40, 32)).put(mesure(-20, 40, 36)));
        String script = "<script>$(function () { var r = [];"
                + "window.Fertilite = {envoiMail: function (p, m) { r.push('mail:' + p + '/' + m); }};"
                + "function note() { r.push($('#display_mode').val() === 'graphique'"
                + " ? 'chart:' + $('#stats_chart .highcharts-markers path').length"
                + " : 'table:' + $('#stats_table tbody tr').length + ':' + $('#stats_table tbody td:last').text()); }"
                + "note(); $('#periode').val('6').change(); note(); $('#display_mode').val('tableau').change(); note();"
                + "$('#periode').val('3').change(); note(); $('#periode').val('tout').change(); note(); $('#envoi_mail').click();"
                + "$('body').append($('<pre id=\"result\">').text(r.join(' '))); });</script>";
        File page = new File("target/assets/fertilite_stats_test.html");
        Files.write(page.toPath(), FertiliteStats.getFertiliteStatsHTML(data).replace("</body>", script + "</body>")
                .getBytes(StandardCharsets.UTF_8));

        String dom;
        try {
            Process chromium = new ProcessBuilder("chromium", "--headless", "--no-sandbox", "--disable-gpu", "--disable-quic",
                    "--no-first-run", "--disable-background-networking", "--disable-component-update", "--disable-sync",
                    "--user-data-dir=" + Files.createTempDirectory("chromium"), "--dump-dom", page.toURI().toString())
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // The whole output is read before waitFor, so a full output pipe cannot stall
            // Chromium.
            dom = new String(chromium.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(chromium.waitFor(60, TimeUnit.SECONDS));
        } finally {
            page.delete();
        }

        Matcher result = Pattern.compile("<pre id=\"result\">([^<]*)</pre>").matcher(dom);
        assertTrue(dom, result.find());
        // The default view charts all 3 points and period 6 keeps 2. The table then lists those 2
        // ending with 80.00%, period 3 keeps only the 90.00% point, and tout ends with 75.00%, so
        // rows run newest first. The mail call reports the final period and mode.
        assertEquals("chart:3 chart:2 table:2:80.00% table:1:90.00% table:3:75.00% mail:tout/tableau", result.group(1));
    }
}
