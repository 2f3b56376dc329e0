/*
 * Hosts one ad in a web view and passes loading, click and dismissal events to an optional
 * ADResultAdListener. Construction stores a space id and creates an AdLoader that reports back
 * through the AdLoaderListener callbacks. loadAd starts a request, onAdResponse builds and sizes
 * the web view, and the web view's own callbacks pass on success, failure and clicks. Window focus
 * and layout changes switch the loader's active state, and regaining focus after a click produces
 * onDismissScreen. Detaching from the window detaches the loader and drops both the listener and
 * the web view.
 */
package jp.sylezo.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import jp.sylezo.android.util.AdLog;
import jp.sylezo.android.util.ExceptionFormatter;

/**
 * 広告を表示するViewです。
 *
 */
final public class ADResultAdView extends RelativeLayout implements
		AdLoader.AdLoaderListener {
	
	ADResultAdListener adListener;

	/**
	 * Static, so every instance shares them; each initAd moves the stored orientation into
	 * previousOrientation before recording the current one, and both hold -1 until the first init.
	 */
	private static int previousOrientation = -1;
	private static int orientation = -1;

	private String spaceId;
	private AdWebView webView;
	private AdLoader adLoader;

	private boolean windowFocused;
	private boolean clicked;
	/**
	 * Held weakly and read back by the load-failure callback and onAttachedToWindow, where get()
	 * can return null.
	 */
	WeakReference<Context> contextRef;

	/**
	 * Filled from the default display by the first initAd of any instance and reused afterwards;
	 * density scales the response's ad size into pixels.
	 */
	static DisplayMetrics displayMetrics;
	static float density;

	public ADResultAdView(Context context, String spaceId) {
		super(context);
		contextRef = new WeakReference<Context>(context);
		this.spaceId = spaceId;
		try {
			// A Throwable from init is logged and reported instead of thrown; if it occurs before
			// the loader is created, adLoader stays null.
			initAd(context); //syncronized
		} catch (Throwable e) {
			AdLog.error("ADResultAdView", ExceptionFormatter.format(e));
			// The last argument is 1 for IllegalArgumentException and 0 for anything else.
			AdLog.reportError(context, AdErrorFormatter.format("SSE501",
					"システムエラーが発生しました",  ((e instanceof IllegalArgumentException)? 1 : 0)));
		}
	}

	/**
	 * ADResultAdView のコンストラクタ
	 *
	 * <p>
	 * このコンストラクタは、ADResultAdView をレイアウト xml から生成する場合に使用してください。
	 * </p>
	 *
	 * @param context Activity の Context
	 * @param attrs spaceid 属性を含むレイアウト xml の属性
	 */
	public ADResultAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		contextRef = new WeakReference<Context>(context);
		String spaceId = attrs.getAttributeValue(null, "spaceid");
		try {
			// A missing spaceid attribute becomes an IllegalArgumentException, so the catch below
			// reports it with 1 rather than 2.
			if (spaceId == null) {
				throw new IllegalArgumentException("parameter is null");
			}
			this.spaceId = spaceId;
			initAd(context); //syncronized
		} catch (Throwable e) {
			AdLog.error("ADResultAdView", ExceptionFormatter.format(e));
			AdLog.reportError(context, AdErrorFormatter.format("SSE501",
					"システムエラーが発生しました",  ((e instanceof IllegalArgumentException)? 1 : 2)));
		}
	}

	private synchronized void initAd(Context context) throws Throwable {
		if (ADResultAdView.displayMetrics == null) {
			ADResultAdView.displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager
					.getDefaultDisplay();
			display.getMetrics(ADResultAdView.displayMetrics);
		}
		ADResultAdView.density = ADResultAdView.displayMetrics.density;
		adLoader = new AdLoader(context, spaceId);
		adLoader.setListener(ADResultAdView.this);
		Configuration config = getResources().getConfiguration();
		previousOrientation = orientation;
		ADResultAdView.orientation = config.orientation;
		AdLog.debug("ADResultAdView", "init prevOrientaion: " + previousOrientation);
		AdLog.debug("ADResultAdView", "init orientaion: " + orientation);
	}

	private void showAdView(AdResponse adResponse) {
		AdLog.info("ADResultAdView", "showAdView");
		// Clears the previous ad first; a response whose type is not WEBVIEW leaves the view
		// empty.
		removeAllViews();
		webView = null;

		if (adResponse.type == AdResponse.AdType.WEBVIEW) {
			webView = new AdWebView(getContext());
			webView.setListener(new AdWebView.AdWebViewListener() {
				@Override
				public void onLoadStarted() {
				}

				@Override
				public void onLoadFailed(int errorCode) {
					String msg = AdErrorFormatter.format("SSE01",
							"広告が取得できませんでした", errorCode);
					AdLog.reportError(contextRef.get(), msg);
					if (adListener != null) {
						adListener.onFailedToReceiveAd();
					}
				}

				@Override
				public void onLoadSucceeded() {
					if (adListener != null) {
						adListener.onReceiveAd();
					}
				}

				@Override
				public void onAdClicked() {
					// Recorded so that the next gain of window focus can report onDismissScreen.
					clicked = true;
					if (adListener != null) {
						adListener.onClick();
					}
				}
			});

			// The response size is multiplied by density and truncated: 320x50 at density 1.5
			// gives 480x75 pixels.
			LayoutParams lp = new LayoutParams((int) (adResponse.size[0] * density), (int) (adResponse.size[1] * density));
			addView(webView, lp);
			webView.resumeTimers();
			webView.loadDataWithBaseURL(
					"http://foobar", adResponse.html,
					"text/html", "UTF-8", null);
		}
	}

	private void releaseWebView() {
		// Stops the loader before releasing the web view; loadAd clears this flag again.
		adLoader.setStopped(true);
		if (webView != null) {
			webView.release();
			removeView(webView);
			webView = null;
		}
	}

	private void destroyAd() {
		AdLog.debug("ADResultAdView", "adView: destory");
		setADResultAdListener(null);
		// Unlike stopAd, this clears the listener and detaches the loader from this view, so later
		// callbacks find no listener.
		adLoader.detach(this);
		removeAllViews();
		if (webView != null) {
			webView.release();
			removeView(webView);
			webView = null;
		}
	}
	
	/**
	 * 広告ライブラリのバージョンを取得します
	 * @return バージョン情報
	 */
	public static String getSDKVersion() {
		 return ExceptionFormatter.getSdkVersion();
	}

	@Override
	public void onReceiveEmptyAd() {
		if (adListener != null) {
			adListener.onReceiveEmptyAd();
		}
	}

	@Override
	public void onAdResponse(AdResponse adResponse) {
		showAdView(adResponse);
	}

	@Override
	public void onFailedToReceiveAd() {
		if (adListener != null) {
			adListener.onFailedToReceiveAd();
		}
	}

	/**
	 * 広告の取得
	 *
	 */
	public void loadAd() {
		AdLog.info("ADResultAdView", "loadAd");
		// Does nothing if construction failed before the loader existed; onAttachedToWindow can
		// create one later.
		if (adLoader != null) {
			adLoader.setStopped(false);
			adLoader.load(this);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Recreates a loader that init did not create, passing whatever the weak reference still
		// holds.
		if (adLoader == null) {
			Context context = contextRef.get();
			adLoader = new AdLoader(context, spaceId);
			adLoader.setListener(ADResultAdView.this);
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

	@Override
	protected void onDetachedFromWindow() {
		// Tears down the ad before the superclass handles detachment.
		destroyAd();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		AdLog.info("ADResultAdView", "spaceId: " + spaceId + " onLayout() changed: " + changed);
		// Only a layout whose bounds changed activates the loader; an unchanged relayout leaves
		// its state alone.
		if (changed && adLoader != null) {
			adLoader.setActive(true);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		AdLog.debug("ADResultAdView", "spaceId: " + spaceId + " onWindowFocusChanged: " + hasFocus + ", hasWindowFocus(): " + hasWindowFocus());
		super.onWindowFocusChanged(hasFocus);
		windowFocused = hasFocus;
		if (adLoader != null) {
			adLoader.setActive(hasFocus);
			if (hasFocus) {
				// A focus gain after a click fires onDismissScreen once and resets the flag;
				// losing focus only deactivates the loader.
				if (clicked) {
					if (adListener != null) {
						adListener.onDismissScreen();
					}
					clicked = false;
				}
			}
		}
	}

	
	/**
	 * 広告イベントを受信するリスナーを設定します。
	 *
	 */
	public void setADResultAdListener(ADResultAdListener l) {
		adListener = l;
	}

	/**
	 * 広告の取得を停止し、表示中の広告を破棄します。
	 */
	public void stopAd() {
		// Guards against a loader that was never created, since releaseWebView uses it without a
		// check.
		if (adLoader != null) {
			releaseWebView();
		}
	}

}
