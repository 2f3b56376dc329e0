/*
 * Empty type that lets this adapter accept AdMob network extras.
 */
package com.google.ads.mediation.adresult;

import com.google.ads.mediation.NetworkExtras;

public class ADResultAdapterExtras implements NetworkExtras {
}
