/*
 * Supplies fixed data to the screens through one lazily created instance, and convertEmail turns
 * partly typed input into full addresses built from EMAIL_DOMAINS.
 */
package com.brasanix.gallery.android.constant;

import java.util.ArrayList;

/**
 * Fixed data used by the screens, such as the mail domains offered while an e-mail is typed.
 */
public class MCGalleryResourceConstant {

    private static MCGalleryResourceConstant mcResourceConstant;

    /**
     * 常用邮箱后缀
     */
    private static final String[] EMAIL_DOMAINS = { "qq.com", "163.com", "126.com", "sina.com",
            "sohu.com", "yahoo.com", "gmail.com", "hotmail.com", "139.com", "yeah.net" };

    private MCGalleryResourceConstant() {
    }

    /**
     * synchronized so that two threads calling it first at the same moment still get the same
     * instance.
     */
    public static synchronized MCGalleryResourceConstant getMCResourceConstant() {
        if (mcResourceConstant == null) {
            mcResourceConstant = new MCGalleryResourceConstant();
        }
        return mcResourceConstant;
    }

    /**
     * E-mail suggestions for what has been typed: the part before '@' joined to each common
     * domain. When a domain has been started after '@', only the domains beginning with it
     * (ignoring case) are kept, e.g. "bob@16" gives "bob@163.com".
     */
    public ArrayList<String> convertEmail(String email) {
        ArrayList<String> emails = new ArrayList<String>();
        String name = email;
        String domain = "";
        int at = email.indexOf("@");
        // Without '@' the whole input is the name and the domain prefix stays empty, which matches
        // every domain, so "bob" gives all ten suggestions in list order.
        if (at >= 0) {
            name = email.substring(0, at);
            domain = email.substring(at + 1).toLowerCase();
        }
        for (String emailDomain : EMAIL_DOMAINS) {
            if (emailDomain.startsWith(domain)) {
                emails.add(name + "@" + emailDomain);
            }
        }
        return emails;
    }
}
