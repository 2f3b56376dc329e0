/*
 * Connects AdMob mediation to the ADResult SDK for banner ads. requestBannerAd checks the
 * requested size, builds an ADResultAdView from the server-supplied space ID, registers this
 * object as its listener and starts loading. The SDK then calls back on the ADResultAdListener
 * methods, which forward each event to the stored banner listener. Interstitial requests are
 * answered at once with an INVALID_REQUEST failure. destroy stops the view and clears all
 * references, after which any late callback finds a null listener and is dropped.
 */
package com.google.ads.mediation.adresult;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;

import jp.sylezo.android.ADResultAdListener;
import jp.sylezo.android.ADResultAdSize;
import jp.sylezo.android.ADResultAdView;

/**
 * GoogleAdMobでアドリザルトSDKを動作させるにはこのクラスが必要です。<br>
 * admobSDKに読み込むと、自動的に使用してくれます<br>
 * 本クラスの使用方法は、admob公式ドキュメントの「サードパーティー広告」のマニュアルを読んでください<br>
 */
public class ADResultAdapter implements MediationBannerAdapter<ADResultAdapterExtras, ADResultAdapterServerParameters>, MediationInterstitialAdapter<ADResultAdapterExtras, ADResultAdapterServerParameters>, ADResultAdListener {
	
	/** アダプタバージョン */
	private String VERSION="1.0";
	
	/** バナーリスナー */
	private MediationBannerListener bannerListener;
	
	/** インタースティシャルリスナー */
	private MediationInterstitialListener interstitialListener;
	
	/** バナー */
	private ADResultAdView adView;
	

	@Override
	public Class<ADResultAdapterExtras> getAdditionalParametersType() {
		return ADResultAdapterExtras.class;
	}

	@Override
	public Class<ADResultAdapterServerParameters> getServerParametersType() {
		return ADResultAdapterServerParameters.class;
	}

	@Override
	public void destroy() {
		bannerListener=null;
		interstitialListener=null;
		// The view is stopped and its listener detached before the reference is dropped, so the
		// SDK no longer calls back into this adapter.
		if(adView!=null){
			adView.stopAd();
			adView.setADResultAdListener(null);
		}
		adView=null;
	}

	@Override
	public View getBannerView() {
		// Null until requestBannerAd passes the size check, and null again after destroy.
		return adView;
	}

	@Override
	public void requestBannerAd(MediationBannerListener listener, Activity activity, ADResultAdapterServerParameters serverParameters,
			AdSize adSize, MediationAdRequest mediationAdRequest, ADResultAdapterExtras extras) {
		// Only a null result matters here: a size the SDK cannot map fails the request before any
		// listener or view is kept.
		ADResultAdSize adresultAdSize=checkAdSize(adSize);
		if(adresultAdSize==null){
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INVALID_REQUEST);
			return;
		}
		bannerListener=listener;
		adView=new ADResultAdView(activity,serverParameters.spaceIdString);
		adView.setADResultAdListener(this);
		adView.loadAd();
	}

	@Override
	public void requestInterstitialAd(MediationInterstitialListener listener, Activity activity, ADResultAdapterServerParameters serverParameters,
			MediationAdRequest mediationAdRequest, ADResultAdapterExtras extras) {
		interstitialListener=listener;
		// No ADResult interstitial is ever requested, so every interstitial request fails
		// immediately.
		interstitialListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INVALID_REQUEST);
	}

	@Override
	public void showInterstitial() {
		// No path here reports an interstitial as received, so there is nothing to show and
		// calling this throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public void onReceiveAd() {
		if(bannerListener!=null){
			bannerListener.onReceivedAd(this);
		}
	}

	@Override
	public void onReceiveEmptyAd() {
		if(bannerListener!=null){
			bannerListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	@Override
	public void onFailedToReceiveAd() {
		if(bannerListener!=null){
			bannerListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INTERNAL_ERROR);
		}
	}

	@Override
	public void onClick() {
		// One SDK click is reported to mediation as a click, a presented screen and a left
		// application, in that order.
		if(bannerListener!=null){
			bannerListener.onClick(this);
			bannerListener.onPresentScreen(this);
			bannerListener.onLeaveApplication(this);
		}
	}

	@Override
	public void onDismissScreen() {
		if(bannerListener!=null){
			bannerListener.onDismissScreen(this);
		}
	}
	
	/**
	 * adMobのAdSizeをアドリザルトSDKのADResultAdSizeに変換
	 * @param size
	 * @return nullの場合変換失敗
	 */
	private static final ADResultAdSize checkAdSize(AdSize size){
		return ADResultAdSize.getADResultAdSize(size.getWidth(), size.getHeight());
	}
}
