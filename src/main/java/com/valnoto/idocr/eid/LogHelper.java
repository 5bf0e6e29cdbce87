package com.valnoto.idocr.eid;

/**
 * Joins the parts of a log line.
 */
public class LogHelper {
    public static class LogFormatter {
        public static String format(String label, Object value) {
            return label + value;
        }

        public static String concat(String label, Object value) {
            return label + value;
        }
    }
}
