package com.valnoto.idocr.eid;

public class StringHelper {
    public static class SubstringAppender {
        /**
         * Appends str from index start to sb and returns the whole text.
         */
        public static String append(int start, String str, StringBuilder sb) {
            return sb.append(str.substring(start)).toString();
        }
    }
}
