package com.valnoto.idocr.eid;

import java.util.regex.Pattern;

/**
 * Checks the values handed to the reader: app id, server host, and the travel-document number
 * and dates.
 */
public class InputValidator {
    private static final Pattern ALNUM = Pattern.compile("[0-9A-Za-z]+");
    private static final Pattern LABEL = Pattern.compile("[0-9A-Za-z]([0-9A-Za-z-]{0,61}[0-9A-Za-z])?");

    public static boolean isValidAppId(String appId) {
        return appId != null && ALNUM.matcher(appId).matches();
    }

    /**
     * A host name (dot-separated labels of letters, digits and inner hyphens) or an IPv4 address;
     * no scheme, port or path.
     */
    public static boolean isValidUrl(String host) {
        if (host == null || host.isEmpty() || host.length() > 253) {
            return false;
        }
        String[] labels = host.split("\\.", -1);
        boolean numeric = labels.length == 4;
        for (String label : labels) {
            if (!LABEL.matcher(label).matches()) {
                return false;
            }
            numeric &= label.matches("\\d{1,3}") && Integer.parseInt(label) <= 255;
        }
        return numeric || !labels[labels.length - 1].matches("\\d+");
    }

    /**
     * A YYMMDD date with a real month and day; 29 February is taken in every year, since the
     * century is not known.
     */
    public static boolean isValidDate(String date) {
        if (date == null || !date.matches("\\d{6}")) {
            return false;
        }
        int month = Integer.parseInt(date.substring(2, 4));
        int day = Integer.parseInt(date.substring(4, 6));
        int[] days = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        return month >= 1 && month <= 12 && day >= 1 && day <= days[month - 1];
    }

    /**
     * A document number: letters and digits only.
     */
    public static boolean isValidIdNumber(String number) {
        return number != null && ALNUM.matcher(number).matches();
    }
}
