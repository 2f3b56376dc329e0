/*
 * Connects the AdMob mediation banner and interstitial adapter interfaces to the Tad SDK's AdView
 * and AdInterstitial. Each request method stores the AdMob listener in a field, builds the SDK
 * object with the client id from the server parameters and a fixed slot number, and registers an
 * SDK listener that forwards load, present, leave, dismiss, click and failure events to that
 * stored field. It then starts loading. showInterstitial acts only on the object that
 * requestInterstitialAd created, and destroy clears both listener fields so that interstitial
 * callbacks, which check for null, stop forwarding.
 */
package com.google.ads.mediation.tad;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.skplanet.tad.AdInterstitial;
import com.skplanet.tad.AdInterstitialListener;
import com.skplanet.tad.AdListener;
import com.skplanet.tad.AdRequest;
import com.skplanet.tad.AdView;

/**
 * This class is required by AdMob.
 */
public final class TadAdapter implements MediationBannerAdapter<TadExtras, TadServerParameters>,
        MediationInterstitialAdapter<TadExtras, TadServerParameters> {

    private MediationBannerListener bannerListener;
    private MediationInterstitialListener interstitialListener;

    /**
     * The only banner size this adapter serves; every requested size is matched against this
     * constant.
     */
    private static final AdSize RICHMEDIA_320X50_INLINE = new AdSize(320, 50);

    private static final String version = "1.2";

    /**
     * Created by requestBannerAd and returned by getBannerView, so it is null until the first
     * banner request.
     */
    AdView tadView;
    /**
     * Created by requestInterstitialAd; showInterstitial does nothing while it is still null.
     */
    AdInterstitial tadInterstitial;

    @Override
    public Class<TadExtras> getAdditionalParametersType() {
        return TadExtras.class;
    }

    @Override
    public Class<TadServerParameters> getServerParametersType() {
        return TadServerParameters.class;
    }

    @Override
    public void requestBannerAd(final MediationBannerListener listener, final Activity activity,
            final TadServerParameters serverParameters, AdSize size, final MediationAdRequest mediationAdRequest,
            final TadExtras adNetworkExtras) {

        this.bannerListener = listener;

        // The check below uses ==, so it passes only when this call returns the same constant
        // instance, not an equal AdSize.
        AdSize closestSize = size.findBestSize(RICHMEDIA_320X50_INLINE);

        // The view is built before the size check, so getBannerView returns it even when the size
        // is rejected and no ad is loaded.
        tadView = new AdView(activity);

        if (closestSize == RICHMEDIA_320X50_INLINE) {
            // The banner uses slot 2 and the interstitial uses slot 3; only the client id comes
            // from the server parameters.
            tadView.setSlotNo(2);
            tadView.setClientId(serverParameters.clientId);
            tadView.setRefreshInterval(0);
            tadView.setListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    // The callbacks read the bannerListener field rather than the listener
                    // parameter, so a later request or destroy() changes where events go.
                    bannerListener.onReceivedAd(TadAdapter.this);
                }

                @Override
                public void onAdWillLoad() {
                }

                @Override
                public void onAdResized() {
                }

                @Override
                public void onAdResizeClosed() {
                }

                @Override
                public void onAdPresentScreen() {
                    bannerListener.onPresentScreen(TadAdapter.this);
                }

                @Override
                public void onAdLeaveApplication() {
                    bannerListener.onLeaveApplication(TadAdapter.this);
                }

                @Override
                public void onAdFailed(AdRequest.ErrorCode errorCode) {

                    // The SDK's NO_FILL, NETWORK_ERROR, INTERNAL_ERROR and INVALID_REQUEST map to
                    // the AdMob codes of the same name. Any other SDK code is reported as
                    // INTERNAL_ERROR.
                    if (errorCode.equals(AdRequest.ErrorCode.NO_FILL)) {
                        bannerListener.onFailedToReceiveAd(TadAdapter.this, com.google.ads.AdRequest.ErrorCode.NO_FILL);
                    } else if (errorCode.equals(AdRequest.ErrorCode.NETWORK_ERROR)) {
                        bannerListener.onFailedToReceiveAd(TadAdapter.this, com.google.ads.AdRequest.ErrorCode.NETWORK_ERROR);
                    } else if (errorCode.equals(AdRequest.ErrorCode.INTERNAL_ERROR)) {
                        bannerListener.onFailedToReceiveAd(TadAdapter.this, com.google.ads.AdRequest.ErrorCode.INTERNAL_ERROR);
                    } else if (errorCode.equals(AdRequest.ErrorCode.INVALID_REQUEST)) {
                        bannerListener.onFailedToReceiveAd(TadAdapter.this, com.google.ads.AdRequest.ErrorCode.INVALID_REQUEST);
                    } else {
                        bannerListener.onFailedToReceiveAd(TadAdapter.this, com.google.ads.AdRequest.ErrorCode.INTERNAL_ERROR);
                    }
                }

                @Override
                public void onAdExpanded() {
                }

                @Override
                public void onAdExpandClosed() {
                }

                @Override
                public void onAdDismissScreen() {
                    bannerListener.onDismissScreen(TadAdapter.this);
                }

                @Override
                public void onAdClicked() {
                    bannerListener.onClick(TadAdapter.this);
                }

            });

            try {
                // A null request is passed. If loading throws, the exception is only printed, and
                // the AdMob listener receives no failure callback.
                tadView.loadAd(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Any size other than 320x50 is reported as NO_FILL instead of being loaded.
            if (bannerListener != null) {
                bannerListener.onFailedToReceiveAd(TadAdapter.this, com.google.ads.AdRequest.ErrorCode.NO_FILL);
            }
        }
    }

    @Override
    public void requestInterstitialAd(final MediationInterstitialListener listener, final Activity activity,
            final TadServerParameters serverParameters, MediationAdRequest mediationAdRequest,
            TadExtras adNetworkExtras) {

        // The field is set before the SDK listener is registered, because each callback below
        // reads this field.
        this.interstitialListener = listener;

        tadInterstitial = new AdInterstitial(activity);
        tadInterstitial.setClientId(serverParameters.clientId);
        tadInterstitial.setSlotNo(3);
        tadInterstitial.setListener(new AdInterstitialListener() {

            @Override
            public void onAdLoaded() {
                // destroy() sets this field to null, so a callback that arrives after it is
                // dropped silently.
                if (interstitialListener != null) {
                    interstitialListener.onReceivedAd(TadAdapter.this);
                }
            }

            @Override
            public void onAdWillLoad() {
            }

            @Override
            public void onAdPresentScreen() {
                if (interstitialListener != null) {
                    interstitialListener.onPresentScreen(TadAdapter.this);
                }
            }

            @Override
            public void onAdLeaveApplication() {
                if (interstitialListener != null) {
                    interstitialListener.onLeaveApplication(TadAdapter.this);
                }
            }

            @Override
            public void onAdFailed(AdRequest.ErrorCode errorCode) {
                // destroy() may have dropped the listener while the ad was still loading.
                if (interstitialListener == null) {
                    return;
                }

                // This follows the same mapping as the banner, only checked in a different order.
                // For example, SDK NETWORK_ERROR becomes AdMob NETWORK_ERROR, and an unlisted code
                // becomes INTERNAL_ERROR.
                if (errorCode.equals(AdRequest.ErrorCode.NO_FILL)) {
                    interstitialListener.onFailedToReceiveAd(TadAdapter.this, com.google.ads.AdRequest.ErrorCode.NO_FILL);
                } else if (errorCode.equals(AdRequest.ErrorCode.INVALID_REQUEST)) {
                    interstitialListener.onFailedToReceiveAd(TadAdapter.this, com.google.ads.AdRequest.ErrorCode.INVALID_REQUEST);
                } else if (errorCode.equals(AdRequest.ErrorCode.NETWORK_ERROR)) {
                    interstitialListener.onFailedToReceiveAd(TadAdapter.this, com.google.ads.AdRequest.ErrorCode.NETWORK_ERROR);
                } else if (errorCode.equals(AdRequest.ErrorCode.INTERNAL_ERROR)) {
                    interstitialListener.onFailedToReceiveAd(TadAdapter.this, com.google.ads.AdRequest.ErrorCode.INTERNAL_ERROR);
                } else {
                    interstitialListener.onFailedToReceiveAd(TadAdapter.this, com.google.ads.AdRequest.ErrorCode.INTERNAL_ERROR);
                }

            }

            @Override
            public void onAdDismissScreen() {
                if (interstitialListener != null) {
                    interstitialListener.onDismissScreen(TadAdapter.this);
                }
            }

        });
        try {
            // As with the banner, an exception here is printed and not reported to the listener.
            tadInterstitial.loadAd(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showInterstitial() {
        if (tadInterstitial != null) {
            try {
                // An exception from the SDK is printed and swallowed, so the caller sees no error.
                tadInterstitial.showAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void destroy() {
        // Only the banner view is destroyed here; the interstitial object stays referenced, and
        // clearing its listener field is what silences its callbacks.
        if (tadView != null) {
            tadView.destroyAd();
        }
        bannerListener = null;
        interstitialListener = null;
    }

    @Override
    public View getBannerView() {
        // Returns null if no banner has been requested yet.
        return tadView;
    }
}
