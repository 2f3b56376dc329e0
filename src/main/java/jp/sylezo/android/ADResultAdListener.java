package jp.sylezo.android;

import java.util.EventListener;

/**
 * 広告クリックなどのイベントを受信するリスナーです.
 * <p>
 * 親要素の Activity が本インタフェースを implements または匿名クラスで実装した後に、
 * ADResultAdView#setADResultAdListener(ADResultAdListener)でお使い頂けます。
 * </p>
 *
 */
public interface ADResultAdListener extends EventListener {

	/**
	 * このメソッドは広告が取得されたときに呼び出されます.
	 */
	public void onReceiveAd();

	/**
	 * このメソッドは空の広告を受信したときに呼び出されます.
	 */
	public void onReceiveEmptyAd();

	/**
	 * このメソッドは広告の受信に失敗したときに呼び出されます.
	 */
	public void onFailedToReceiveAd();

	/**
	 * このメソッドは広告をクリックしたときに呼び出されます.
	 */
	public void onClick();

	/**
	 * このメソッドは広告のクリック後に画面へ戻ったときに呼び出されます.
	 */
	public void onDismissScreen();

}
