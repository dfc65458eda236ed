package com.galmeren.stereorast.utils;

public class StringUtils {

    /**
     * Examples: "/a/b" gives "/a/b/" and "/a/b/" stays "/a/b/". "" gives "/", and a lone "/" comes
     * back as "//". Null throws.
     */
    public static String fixLastSlash(String path) {
        path = path.trim() + "/";
        if(path.length()>2 && path.charAt(path.length() - 2) == '/')
            path = path.substring(0, path.length() - 1);
        return path;
    }
/**
     * Parses the digits between the first and the last digit of the string.
     * */
    public static int convertToInt(String str) {
        // Examples: "abc42x" gives 42 and "-5" gives 5, because the sign is skipped. "1.2.3" fails
        // to parse and throws, as does anything beyond int range.
        int i = 0;

        while(i < str.length() && !Character.isDigit(str.charAt(i)))
            i++;

        int j = str.length();
        while(j > 0 && !Character.isDigit(str.charAt(j-1)))
            j--;
        // With no digits i reaches the length and j reaches 0.
        if (j<=i){
            //str does not contain a number
            throw new NumberFormatException();
        }

        try {
            return  Integer.parseInt(str.substring(i, j));
        } catch (NumberFormatException ex) {
            Log.e("convertToInt", ex);
            // Rethrown without the original message.
            throw new NumberFormatException();
        }
    }

    /**
     * Examples: 3725000 ms gives "01:02:05" and 65000 ms gives "01:05". Hours are not wrapped, so
     * 90000 s gives "25:00:00".
     */
    public static String generateTime(long milli) {
		int seconds = (int) (milli / 1000);
		int second = seconds % 60;
		int minute = (seconds / 60) % 60;
		int hour = seconds / 3600;
		return hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second) : String.format("%02d:%02d", minute, second);
	}

    /**
     * whether a String is either whitespace,empty("") or null.
     * @param str string source
     * @return boolean result
     */
    public static boolean isBlank(String str){
        // trim only strips characters up to U+0020.
        return (str==null || str.trim().equals(""));
    }
}
