/*
 * Static helpers for the screens: a server liveness check over HTTP, date and time tests, spinner
 * lookup, and conversions of loose values to booleans or display text. Each method stands alone
 * and keeps no state between calls.
 */
package com.pelrara.cobiporc.tools;

import android.widget.Spinner;

import com.pelrara.cobiporc.app.SecureHTTPRequete;
import com.pelrara.cobiporc.app.ServiceHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class MyTools {


    public static boolean serverIsOnline()
    {
        // The request is a POST to the device URL with is_alive=true, and the server counts as
        // online only when the body is exactly "OK".
        String url = SecureHTTPRequete.DEVICE_DIALOG_URL + "?is_alive=true";

        ServiceHandler sh = new ServiceHandler();

        String response =  sh.makeServiceCall(url, ServiceHandler.POST);

        return (response != null && response.equals("OK"));
    }

    // Converts "yyyy-MM-dd" into "dd/MM/yyyy"
    public static String formaterDate(String dateNonFormat)
    {
        // StringTokenizer skips empty tokens and a fourth token overwrites the day, so "a--c"
        // gives "null/c/a" and "a-b-c-d" gives "d/b/a".
        StringTokenizer st = new StringTokenizer(dateNonFormat,"-");
        String annee = null;
        String mois = null;
        String jour = null;
        int i=0;

        while (st.hasMoreTokens()) {

            String token = st.nextToken();

            if (i == 0)
                annee = token;
            else if (i == 1)
                mois = token;
            else
                jour = token;

            i++;
        }

        return jour + "/" + mois + "/" + annee;
    }

    public static boolean isToday(Date date)
    {
        Calendar cal = Calendar.getInstance();
        // This is today's local midnight (year counted from 1900, month from 0), and equals
        // compares exact milliseconds, so a date with any time of day other than midnight gives
        // false.
        Date today = new Date(cal.get(Calendar.YEAR)-1900,cal.get(Calendar.MONTH),cal.get(Calendar.DATE));

        return date.equals(today);
    }

    // True when the current time is at most 15 minutes before the given time, or later
    public static boolean timePast(String time)
    {
        Calendar cal = Calendar.getInstance();
        Date heureActuel = null,derniereTournee = null;
        DateFormat df = new SimpleDateFormat("HH:mm:ss");
        // Both times go through the same "HH:mm:ss" format, so they land on the same base day and
        // only the time of day is compared.
        String actuel = df.format(cal.getTime());
        try {
            heureActuel = df.parse(actuel);
            derniereTournee = df.parse(time);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // E.g. "14:00:00" becomes 13:45:00, giving true at 13:50 and false at 13:40; for
        // "00:10:00" the minutes go to -5 and roll back to 23:55 on the day before, so the result
        // is always true.
        derniereTournee.setMinutes(derniereTournee.getMinutes() - 15);

        return !heureActuel.before(derniereTournee);
    }

    public static String emptyIfNull(String str)
    {
        return (str == null ? "" : str);
    }

    /**
     * Each spinner item must be a String; the first equal item gives its index, and no match gives
     * 0, the same as the first item.
     */
    public static int getItemIDfromSpinner(Spinner sp,String s)
    {
        String actuel = null;

        for(int i = 0;i<sp.getCount();i++)
        {
           actuel = (String)sp.getItemAtPosition(i);
            if(actuel.equals(s))
                return i;
        }
        return 0;
    }


    /**
     * The argument must be non-null because its class is read; a string is trimmed, "1" gives true
     * and other text goes through parseBoolean, which accepts "true" in any case; any other type,
     * even Integer 1, gives false.
     */
    public static Boolean objectToBoolean(Object object)
    {
        Boolean ret;
        if (object.getClass().equals(String.class)) {
            String str = (String) object;

            str = str.trim();

            if (str.equals("1"))
                ret = true;
            else
                ret = Boolean.parseBoolean(str);
        } else if (object.getClass().equals(Boolean.class)) {
            ret = (Boolean) object;
        } else {
            ret = false;
        }

        return ret;
    }


    /**
     * Null shows as "-"; a Double gets two decimals in the default locale plus a percent sign,
     * e.g. 12.5 gives "12.50%", or "12,50%" in a French locale.
     */
    public static String toStringForDatatable(Object object)
    {
        String ret;
        if (object == null) {
            ret = "-";
        } else if (object instanceof Double) {
            ret = String.format("%.2f", object) + "%";
        } else {
            ret = String.valueOf(object);
        }

        return ret;
    }
}
