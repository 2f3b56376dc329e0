package com.google.ads.mediation.tad;

import com.google.ads.mediation.MediationServerParameters;

/**
 * This class is required by AdMob.
 */
public class TadServerParameters extends MediationServerParameters {

    /**
     * Filled from the server parameter named clientId and passed to both ad objects.
     */
    @Parameter(name = "clientId")
    public String clientId;
}
