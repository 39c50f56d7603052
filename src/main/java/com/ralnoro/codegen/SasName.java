/*
 * Checks, ignoring case, whether a string is made only of letters, digits and underscores and does
 * not start with a digit.
 */
package com.ralnoro.codegen;

public class SasName {

    static final String firstChars = "_ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    static final String sasChars = "0987654321_ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public SasName() {
    }

    public static boolean valid(String str)
    {
        // Each character is upper-cased before lookup, so "x_1" passes while "1x" fails here.
        if(firstChars.indexOf(str.substring(0, 1).toUpperCase()) < 0)
            return false;
        for(int i = 1; i < str.length(); i++)
            if(sasChars.indexOf(str.substring(i, i + 1).toUpperCase()) < 0)
                return false;
        return true;
    }

    public static boolean valid(String str, int maxlength)
    {
        // The length check runs first, so an empty string returns false instead of reaching
        // substring(0, 1), which would throw.
        if(str.length() > maxlength || str.length() < 1)
            return false;
        return SasName.valid(str);
    }
}
