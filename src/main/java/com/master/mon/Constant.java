/*
 * Shared constants: an SDK page URL and a first-launch key.
 */
package com.master.mon;

interface Constant {

    public static final String URL = "https://sdk-host.example:8443/english/sdk/cxandroid.html";
    public static final String FIRST_LAUCH = "FIRST_LAUCH";
}
