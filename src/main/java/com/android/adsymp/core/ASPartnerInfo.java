/*
 * Builds a new map on each call holding four fixed request fields: partner id, partner signature,
 * _aid and the _sv version string.
 */
package com.android.adsymp.core;

import java.util.HashMap;

public class ASPartnerInfo {
    private static final String TAG = "ASPartnerInfo";

    public static HashMap partnerInfo() {
        HashMap<String, String> pInfo = new HashMap<String, String>();
        pInfo.put("_pid", "1000");
        pInfo.put("_psign", "YOUR_PARTNER_SIGNATURE");
        pInfo.put("_aid", "XXXXX");
        pInfo.put("_sv", "3.1.0");

        return pInfo;
    }
}
