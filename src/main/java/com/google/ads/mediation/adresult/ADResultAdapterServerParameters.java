/*
 * Holds the ADResult space ID, which mediation fills from the "spaceId" server parameter.
 */
package com.google.ads.mediation.adresult;

import com.google.ads.mediation.MediationServerParameters;

public class ADResultAdapterServerParameters extends MediationServerParameters{

	/** 識別ID */
	@Parameter(name="spaceId")
	public String spaceIdString;
}
