/*
 * Connects AdMob mediation to the Domob SDK for both banners and interstitials. Each request
 * method checks the server publisher and placement IDs and may swap in test IDs. It then copies
 * targeting data (birthday, gender, keywords, extras) onto a new Domob ad object, registers this
 * object as its listener and starts the load. Domob's callbacks arrive on the DomobAdEventListener
 * and DomobInterstitialAdListener methods, which translate them to the matching banner or
 * interstitial mediation listener. The Activity from the latest request is kept in a shared field
 * for showInterstitial and for the SDK's context lookup, and destroy clears all references.
 */
package com.google.ads.mediation.domob;

import android.app.Activity;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;
import cn.domob.android.ads.DomobInterstitialAd;
import cn.domob.android.ads.DomobInterstitialAdListener;

import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;

/**
 * This class is the adapter for the Domob mediation in GoogleMobileAds
 */
public final class DomobAdapter implements MediationBannerAdapter<DomobAdapterExtras, DomobAdapterServerParameters>,
		MediationInterstitialAdapter<DomobAdapterExtras, DomobAdapterServerParameters>, DomobAdEventListener, DomobInterstitialAdListener {

	//你在多盟新建的测试广告位和测试媒体ID,来获取填充，建议使用真正的广告位和媒体id
  	private final String testPublisherId="YOUR_TEST_PUBLISHER_ID";
  	/**
  	 * These replace the server IDs only when adRequest.isTesting() holds and both server IDs are
  	 * non-empty; the inline ID serves banners and the interstitial ID serves interstitials.
  	 */
  	private final String testInlinePlacementId="YOUR_TEST_INLINE_PLACEMENT_ID";
  	private final String testInterstitialPlcaementId="YOUR_TEST_INTERSTITIAL_PLACEMENT_ID"; 
  
  	private DomobAdView bannerView; 
  	
  	private MediationBannerListener bannerListener;
    private MediationInterstitialListener interstitialListener;

    private DomobInterstitialAd domobInterstitial; 

    /**
     * Both request paths write this field, so it holds whichever Activity was passed last.
     */
    private Activity context;
    
    @Override
    public Class<DomobAdapterExtras> getAdditionalParametersType() {
        return DomobAdapterExtras.class;
    }

    @Override
    public Class<DomobAdapterServerParameters> getServerParametersType() {
        return DomobAdapterServerParameters.class;
    }

    @Override
    public void destroy() {
        // Only references are cleared here; any later SDK callback finds null listeners and is
        // ignored.
        bannerView = null;
        domobInterstitial = null;
        bannerListener = null;
        interstitialListener = null;
        context = null;
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
	public void requestBannerAd(final MediationBannerListener listener, final Activity activity, DomobAdapterServerParameters serverParameter,
			AdSize size, MediationAdRequest adRequest, DomobAdapterExtras extras) {
		// The listener and Activity are stored before validation so that the failure paths below
		// can report through bannerListener.
		context = activity;
		bannerListener = listener;
		String publisherID = serverParameter.publisherID;
		String placementID = serverParameter.placementID;

		if (publisherID == null || publisherID.length() == 0) {
			if (bannerListener != null) {
				bannerListener.onFailedToReceiveAd(DomobAdapter.this, ErrorCode.INVALID_REQUEST);
			}
			return;
		}
		// The test swap is the else branch of this check, so it runs only after both IDs are known
		// to be non-empty; for example, a test request with an empty publisher ID still fails.
		if (placementID == null || placementID.length() == 0) {

			if (bannerListener != null) {
				bannerListener.onFailedToReceiveAd(DomobAdapter.this, ErrorCode.INVALID_REQUEST);
			}
			return;

		} else if (adRequest.isTesting()) {
			publisherID = testPublisherId;
			placementID = testInlinePlacementId;
		}

		// Size is checked after the IDs, so a request with both missing IDs and a bad size is
		// reported only once, as INVALID_REQUEST from the ID check.
		if (!isSizeSupported(size)) {
			if (bannerListener != null) {
				bannerListener.onFailedToReceiveAd(DomobAdapter.this, ErrorCode.INVALID_REQUEST);
			}
			return;
		}
		bannerView = new DomobAdView(activity, publisherID, placementID);
		// Domob takes the size as a "WxH" string, for example "320x50".
		bannerView.setAdSize(size.getWidth() + "x" + size.getHeight());
		
		// Date.getYear counts from 1900 and getMonth from 0, which is why the values are adjusted;
		// a Date for 7 March 1990 gives "1990-3-7".
		if (adRequest.getBirthday() != null) {
			
			// Year, month (1-12) and day of month, joined with "-" with no padding.
			bannerView.setUserBirthdayStr((adRequest.getBirthday().getYear() + 1900) + "-" + (adRequest.getBirthday().getMonth() + 1) + "-"
					+ adRequest.getBirthday().getDate());
		}
		if (adRequest.getGender() != null) {
			String gender;
			// Any gender other than FEMALE or MALE is sent as "unknown".
			switch (adRequest.getGender()) {
			case FEMALE:
				gender = "female";
				break;
			case MALE:
				gender = "male";
				break;
			default:
				gender = "unknown";
				break;
			}
			bannerView.setUserGender(gender);
		}

		// set keywords
		if (adRequest.getKeywords() != null) {
			// Each keyword is trimmed and followed by one space, so [" sports", "news "] becomes
			// "sports news " with a trailing space, and an empty list gives an empty string.
			String keywords = new String();
			for (String item : adRequest.getKeywords()){
				keywords += item.trim() + " ";
			}
			bannerView.setKeyword(keywords);
		}
		
		// Postcode and spots are both optional, and each is set only when non-null.
		if(extras!=null){
			if(extras.getPostCode()!=null){
				bannerView.setUserPostcode(extras.getPostCode());
			}
			if(extras.getSpots()!=null){
				bannerView.setSpots(extras.getSpots());
			}
		}

		bannerView.setAdEventListener(this);
		// The result arrives later on the onDomob* methods below.
		bannerView.requestAdForAggregationPlatform();
	}

	@Override
	public void requestInterstitialAd(final MediationInterstitialListener listener, final Activity activity,
			DomobAdapterServerParameters serverParameter, MediationAdRequest adRequest, DomobAdapterExtras extras) {
		this.interstitialListener = listener;
		this.context = activity;

		String publisherID = serverParameter.publisherID;
		String placementID = serverParameter.placementID;

		if (publisherID == null || publisherID.length() == 0) {
			if (interstitialListener != null) {
				interstitialListener.onFailedToReceiveAd(DomobAdapter.this, ErrorCode.INVALID_REQUEST);
			}
			return;
		}
		if (placementID == null || placementID.length() == 0) {
			if (interstitialListener != null) {
				interstitialListener.onFailedToReceiveAd(DomobAdapter.this, ErrorCode.INVALID_REQUEST);
			}
			return;
		} else if (adRequest.isTesting()) {
			publisherID = testPublisherId;
			placementID = testInterstitialPlcaementId;
		}

		// Interstitials get no size check, unlike banners.
		domobInterstitial = new DomobInterstitialAd(activity, publisherID, placementID);
		
		if (adRequest.getBirthday() != null) {
			domobInterstitial.setUserBirthdayStr((adRequest.getBirthday().getYear() + 1900) + "-" + (adRequest.getBirthday().getMonth() + 1) + "-"
					+ adRequest.getBirthday().getDate());
		}
		if (adRequest.getGender() != null) {
			String gender;
			switch (adRequest.getGender()) {
			case FEMALE:
				gender = "female";
				break;
			case MALE:
				gender = "male";
				break;
			default:
				gender = "unknown";
				break;
			}
			domobInterstitial.setUserGender(gender);
		}
		// set keywords
		if (adRequest.getKeywords() != null) {
			String keywords = new String();
			
			for (String item : adRequest.getKeywords()){
				keywords += item.trim() + " ";
			}
			domobInterstitial.setKeyword(keywords);
		}
		
		// Interstitials take only the postcode from extras; spots apply to banners alone.
		if(extras!=null){
			if(extras.getPostCode()!=null){
				domobInterstitial.setUserPostcode(extras.getPostCode());
			}
		}
		
		domobInterstitial.setInterstitialAdListener(this);
		// Readiness arrives on onInterstitialAdReady, which tells mediation that the ad has been
		// received.
		domobInterstitial.loadInterstitialAd();
	}

	@Override
	public void showInterstitial() {
		// Relies on requestInterstitialAd having created domobInterstitial and stored the Activity
		// it is shown over.
		domobInterstitial.showInterstitialAd(this.context);
	}

	@Override
	public void onInterstitialAdDismiss() {
		if (interstitialListener != null) {
			interstitialListener.onDismissScreen(this);
		}
	}

	@Override
	public void onInterstitialAdFailed(DomobAdManager.ErrorCode errorCode) {
		if (interstitialListener != null) {
			switch (errorCode) {
			case INTERNAL_ERROR:
				interstitialListener.onFailedToReceiveAd(this, ErrorCode.INTERNAL_ERROR);
				break;
			case INVALID_REQUEST:
				interstitialListener.onFailedToReceiveAd(this, ErrorCode.INVALID_REQUEST);
				break;
			case NETWORK_ERROR:
				interstitialListener.onFailedToReceiveAd(this, ErrorCode.NETWORK_ERROR);
				break;
			case NO_FILL:
				interstitialListener.onFailedToReceiveAd(this, ErrorCode.NO_FILL);
				break;
			// Codes outside these four produce no interstitial callback, whereas the banner path
			// below reports them as NETWORK_ERROR.
			default:
				break;
			}
		}
	}

	@Override
	public void onInterstitialAdLeaveApplication() {
		if (interstitialListener != null) {
			interstitialListener.onLeaveApplication(this);
		}
	}

	@Override
	public void onInterstitialAdPresent() {
		if (interstitialListener != null) {
			interstitialListener.onPresentScreen(this);
		}
	}

	@Override
	public void onInterstitialAdReady() {
		if (interstitialListener != null) {
			interstitialListener.onReceivedAd(this);
		}
	}

	/**
	 * Interstitial clicks and landing page open or close produce no mediation callback.
	 */
	@Override
	public void onInterstitialAdClicked(DomobInterstitialAd ad) {

	}

    @Override
    public void onLandingPageClose() {

    }

    @Override
    public void onLandingPageOpen() {

    }

    @Override
	public void onDomobAdClicked(DomobAdView adView) {
		if (bannerListener != null) {
			bannerListener.onClick(this);
		}
	}

	@Override
	public void onDomobAdFailed(DomobAdView adView, DomobAdManager.ErrorCode errorCode) {
		if (bannerListener != null) {
			switch (errorCode) {
			case INTERNAL_ERROR:
				bannerListener.onFailedToReceiveAd(this, ErrorCode.INTERNAL_ERROR);
				break;
			case INVALID_REQUEST:
				bannerListener.onFailedToReceiveAd(this, ErrorCode.INVALID_REQUEST);
				break;
			case NETWORK_ERROR:
				bannerListener.onFailedToReceiveAd(this, ErrorCode.NETWORK_ERROR);
				break;
			case NO_FILL:
				bannerListener.onFailedToReceiveAd(this, ErrorCode.NO_FILL);
				break;
			default:
				bannerListener.onFailedToReceiveAd(this, ErrorCode.NETWORK_ERROR);
				break;
			}
		}
	}

	@Override
	public void onDomobAdOverlayDismissed(DomobAdView adView) {
		if (bannerListener != null) {
			bannerListener.onDismissScreen(this);
		}
	}

	@Override
	public void onDomobAdOverlayPresented(DomobAdView adView) {
		if (bannerListener != null) {
			bannerListener.onPresentScreen(this);
		}
	}

	@Override
	public void onDomobAdReturned(DomobAdView adView) {
		if (bannerListener != null) {
			bannerListener.onReceivedAd(this);
		}
	}

	@Override
	public void onDomobLeaveApplication(DomobAdView adView) {
		if (bannerListener != null) {
			bannerListener.onLeaveApplication(this);
		}
	}

	@Override
	public Context onDomobAdRequiresCurrentContext() {
		// Null until a request has stored an Activity, and again after destroy().
		return this.context;
	}
	
	// supported sizes: width -> height
	private boolean isSizeSupported(AdSize size) {
		if(size == null){
			return false;
		}
		// Maps each width to the one height allowed for it; SparseIntArray.get returns 0 for a
		// missing width, which counts as unsupported. So 300x250 passes, 320x100 fails on height
		// and 468x60 fails on width.
		final SparseIntArray supportedSizeMap = new SparseIntArray();
		supportedSizeMap.put(300, 250);
		// append keeps the array sorted here because each key is larger than the keys before it.
		supportedSizeMap.append(320, 50);
		supportedSizeMap.append(728, 90);
		int height = supportedSizeMap.get(size.getWidth());
		return (height != 0 && height == size.getHeight());
	}
	
}
