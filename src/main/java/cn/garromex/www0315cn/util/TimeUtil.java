/*
 * Turns epoch milliseconds into a ten-digit seconds string by truncation, and toMillis reverses it
 * by appending three zeros.
 */
package cn.garromex.www0315cn.util;

public class TimeUtil {

    public static String currentTimeSeconds() {
        return String.valueOf(System.currentTimeMillis()).substring(0,10);
    }

    public static String toMillis(String time) {
        return time + "000";
    }

}
