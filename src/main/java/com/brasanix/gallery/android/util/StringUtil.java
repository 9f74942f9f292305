package com.brasanix.gallery.android.util;

import java.util.regex.Pattern;

/**
 * Checks on strings typed by the user.
 */
public class StringUtil {

    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("^[A-Za-z0-9_%+-]+(\\.[A-Za-z0-9_%+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * Passwords: printable ASCII characters other than the space (letters, digits, symbols).
     */
    private static final Pattern PWD_PATTERN = Pattern.compile("^[\\x21-\\x7E]+$");

    /**
     * Nicknames: Chinese characters, letters, digits, '_', '-' and '.' (the default nickname is
     * made from the part of the e-mail before '@').
     */
    private static final Pattern NICKNAME_PATTERN = Pattern
            .compile("^[\\u4e00-\\u9fa5A-Za-z0-9_.\\-]+$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean isPwdMatchRule(String pwd) {
        return pwd != null && PWD_PATTERN.matcher(pwd).matches();
    }

    public static boolean isNickNameMatchRule(String nickName) {
        return nickName != null && NICKNAME_PATTERN.matcher(nickName).matches();
    }

    public static boolean checkNickNameMinLen(String nickName, int minLen) {
        return getNickNameLen(nickName) >= minLen;
    }

    public static boolean checkNickNameMaxLen(String nickName, int maxLen) {
        return getNickNameLen(nickName) <= maxLen;
    }

    /**
     * Display length of a nickname: a Chinese (non-ASCII) character counts as two.
     */
    private static int getNickNameLen(String nickName) {
        int len = 0;
        for (int i = 0; i < nickName.length(); i++) {
            len += nickName.charAt(i) > 0x7F ? 2 : 1;
        }
        return len;
    }
}
