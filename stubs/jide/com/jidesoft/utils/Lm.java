/*
 * Stand-in for the JIDE commercial class com.jidesoft.utils.Lm (licence registration of the JIDE
 * commercial modules). Not served by any registry; written from its callers
 * (client/ClientManager, client/AboutBox). It verifies no key: every key is refused, the refusal
 * is noted on System.err, and nothing here makes a product licensed.
 */
package com.jidesoft.utils;

public class Lm {

    /** Version text of these stand-ins, shown by the About box. */
    private static final String PRODUCT_VERSION = "stand-in 3.7.12 (plain Swing on jide-oss)";

    protected Lm() {
    }

    /**
     * Refuses the licence: the stand-in has no key check that any key could pass, so a note that
     * the key is not verified goes to System.err.
     */
    public static void verifyLicense(String companyName, String projectName, String licenseKey) {
        System.err.println("JIDE stand-in: licence key for \"" + companyName + "\" / \"" + projectName
                + "\" not verified; the stand-in verifies no key.");
    }

    public static String getProductVersion() {
        return PRODUCT_VERSION;
    }
}
