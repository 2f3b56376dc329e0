/*
 * Drives activities, services and a model class directly through Robolectric, then checks the
 * settings, views, wake locks and notifications they leave behind. Tests that need the passenger
 * page to stay open set the static AppConfig.appType to 1 and put it back to 4 in a finally block,
 * because the field outlives a single test. logIn writes the settings the page reads, and it must
 * run before the page is built. Apart from that static field and the settings store in ctx, each
 * test builds its own component.
 */
package com.renvifen;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvifen.activities.AdMobActivity;
import com.renvifen.activities.PassengerMap;
import com.renvifen.activities.PassengerPage;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.GuideActivity;
import com.renvifen.mapchat.R;
import com.renvifen.models.AppConfig;
import com.renvifen.models.Flag;
import com.renvifen.models.TUser;
import com.renvifen.services.RestartFlagNoti;
import com.renvifen.services.StopNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Classes of other versions of the app, each started directly. */
public class OtherVersionsTest extends AppTest {

	/**
	 * Stores the logged-in flag, the name and the login number, which the page later shows in
	 * txtName; call it before building the activity.
	 */
	private void logIn() {
		HelperSetting.saveSetting(ctx, R.string.key_logined, 1);
		HelperSetting.saveSetting(ctx, R.string.key_name, "Ann");
		HelperSetting.saveSetting(ctx, R.string.key_login, "+85212345678");
	}

	@Test
	public void passengerPageClosesItselfInThisVersion() {
		logIn();
		// Only create() runs, because with the default app type the page finishes inside onCreate.
		// key_cansee reads 1 afterwards; the default of 0 makes a missing key fail the assertion.
		PassengerPage page = Robolectric.buildActivity(PassengerPage.class).create().get();
		assertTrue(page.isFinishing());
		assertEquals(1, HelperSetting.getInt(ctx, R.string.key_cansee, 0));
	}

	@Test
	public void passengerPageOfAnotherVersionShowsTheUserAndOpensTheMap() {
		logIn();
		// App type 1 keeps the page open. The finally block restores 4 so a failing assertion
		// cannot leave the static value set for the next test.
		AppConfig.appType = 1;
		try {
			PassengerPage page = Robolectric.buildActivity(PassengerPage.class).setup().get();
			assertFalse(page.isFinishing());
			// The name line joins the name, the PhoneNumber label and the login: "Ann (<label>:
			// +85212345678)".
			assertEquals("Ann (" + page.getString(R.string.PhoneNumber) + ": +85212345678)",
					((TextView) page.findViewById(R.id.txtName)).getText().toString());
			ToggleButton cansee = page.findViewById(R.id.btnCansee);
			// The visibility toggle starts checked. One click writes 0 to key_cansee, and the
			// default of 1 in getInt makes a missing write fail.
			assertTrue(cansee.isChecked());
			cansee.performClick();
			assertEquals(0, HelperSetting.getInt(ctx, R.string.key_cansee, 1));
			page.findViewById(R.id.btnWalkie).performClick();
			// The walkie button starts PassengerMap with the char extra init set to 'W'; the ' '
			// default shows up if the extra is missing.
			assertEquals('W', nextStarted(page, PassengerMap.class).getCharExtra("init", ' '));
		} finally {
			AppConfig.appType = 4;
		}
	}

	@Test
	public void passengerPageReleasesItsScreenLockAfterPauseAndResume() {
		logIn();
		AppConfig.appType = 1;
		try {
			ActivityController<PassengerPage> c = Robolectric.buildActivity(PassengerPage.class).setup();
			// A reference to the lock taken during setup is kept so the same object can be checked
			// after the lifecycle calls.
			PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
			assertTrue(lock.isHeld());
			// The middle resume may take the lock again. Checking both the first lock and the
			// latest one after the final pause and stop covers a re-acquired lock.
			c.pause().resume().pause().stop();
			assertFalse(lock.isHeld());
			assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		} finally {
			AppConfig.appType = 4;
		}
	}

	@Test
	public void passengerPageClosesWhenLoggedOut() {
		AppConfig.appType = 1;
		try {
			// Without logIn the login flag is absent, so even app type 1 finishes the page in
			// onCreate. key_cansee stays unset, which the -1 default detects.
			PassengerPage page = Robolectric.buildActivity(PassengerPage.class).create().get();
			assertTrue(page.isFinishing());
			assertEquals(-1, HelperSetting.getInt(ctx, R.string.key_cansee, -1));
		} finally {
			AppConfig.appType = 4;
		}
	}

	/**
	 * Sends down, move and up events straight to the touch listener on root, 20 ms apart at y 100,
	 * with the move at the midpoint. For example, 300 to 20 moves through 160 and is a swipe to
	 * the left.
	 */
	private static void swipe(View root, float fromX, float toX) {
		View.OnTouchListener l = shadowOf(root).getOnTouchListener();
		long t = SystemClock.uptimeMillis();
		l.onTouch(root, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		l.onTouch(root, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		l.onTouch(root, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/**
	 * Exactly one of tab_1 and tab_2 must have the dark background rgb(34,34,34), and the Next
	 * button must read Close on the second page and Next on the first. Returns true when tab_2 is
	 * the dark one.
	 */
	private static boolean onPage2(GuideActivity g) {
		int dark = Color.rgb(34, 34, 34);
		boolean tab2 = ((ColorDrawable) g.findViewById(R.id.tab_2).getBackground()).getColor() == dark;
		assertEquals(!tab2, ((ColorDrawable) g.findViewById(R.id.tab_1).getBackground()).getColor() == dark);
		assertEquals(g.getString(tab2 ? R.string.Close : R.string.Next),
				((TextView) g.findViewById(R.id.btnNext)).getText().toString());
		return tab2;
	}

	@Test
	public void guidePagesBySwipeTabAndNext() {
		GuideActivity g = Robolectric.buildActivity(GuideActivity.class).setup().get();
		View root = g.findViewById(R.id.actroot);
		// A swipe to the left moves to the second page and a swipe to the right moves back.
		swipe(root, 300, 20);
		assertTrue(onPage2(g));
		swipe(root, 20, 300);
		assertFalse(onPage2(g));
		// Tapping con_2 or con_1 selects that page directly.
		g.findViewById(R.id.con_2).performClick();
		assertTrue(onPage2(g));
		g.findViewById(R.id.con_1).performClick();
		assertFalse(onPage2(g));
		// Next moves from page one to page two. There the same button reads Close, and pressing it
		// again finishes the guide.
		g.findViewById(R.id.btnNext).performClick();
		assertTrue(onPage2(g));
		assertFalse(g.isFinishing());
		g.findViewById(R.id.btnNext).performClick();
		assertTrue(g.isFinishing());
	}

	@Test
	public void guideStoresDontShowAgain() {
		GuideActivity g = Robolectric.buildActivity(GuideActivity.class).setup().get();
		((CheckBox) g.findViewById(R.id.btnNotShow)).setChecked(true);
		assertEquals(1, HelperSetting.getInt(ctx, "ShowGuide", 0));
		GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.btnNotShow)).isChecked());
		((CheckBox) again.findViewById(R.id.btnNotShow)).setChecked(false);
		assertEquals(0, HelperSetting.getInt(ctx, "ShowGuide", 1));
	}

	@Test
	public void adMobActivityFinishesAtOnce() {
		// Only create() runs: the activity stores itself in the static mobActivity and finishes.
		// destroy() then completes the lifecycle.
		ActivityController<AdMobActivity> c = Robolectric.buildActivity(AdMobActivity.class).create();
		assertSame(c.get(), AdMobActivity.mobActivity);
		assertTrue(c.get().isFinishing());
		c.destroy();
	}

	@Test
	public void restartFlagNotiSwitchesTheNotificationsOn() {
		// OffWork starts at 1 so the test can see the service reset it to 0.
		HelperSetting.saveSetting(ctx, "OffWork", 1);
		RestartFlagNoti s = Robolectric.buildService(RestartFlagNoti.class, new Intent(ctx, RestartFlagNoti.class))
				.create().startCommand(0, 1).get();
		assertEquals(1, HelperSetting.getInt(ctx, R.string.key_noti0, 0));
		assertEquals(1, HelperSetting.getInt(ctx, R.string.key_noti1, 0));
		assertEquals(1, HelperSetting.getInt(ctx, "NewStart", 0));
		assertEquals(0, HelperSetting.getInt(ctx, "OffWork", 1));
		assertTrue(shadowOf(s).isStoppedBySelf());
	}

	@Test
	public void stopNotificationClearsItsSettingAndCancelsTheNotification() {
		HelperSetting.saveSetting(ctx, R.string.key_noti0, 1);
		HelperSetting.saveSetting(ctx, R.string.key_noti1, 1);
		NotificationManager nm = ctx.getSystemService(NotificationManager.class);
		// A notification is posted first, so an empty manager afterwards shows that the service
		// cancelled it.
		nm.notify(1, new Notification.Builder(ctx, "c").setSmallIcon(R.drawable.ic_launcher).build());
		StopNotification s = Robolectric.buildService(StopNotification.class,
				new Intent(ctx, StopNotification.class).putExtra("type", 1)).create().startCommand(0, 1).get();
		// With type 1 only key_noti1 is cleared, and key_noti0 keeps its 1.
		assertEquals(0, HelperSetting.getInt(ctx, R.string.key_noti1, 1));
		assertEquals(1, HelperSetting.getInt(ctx, R.string.key_noti0, 0));
		assertEquals(0, shadowOf(nm).size());
		assertTrue(shadowOf(s).isStoppedBySelf());
		// A second start with no type extra clears key_noti0.
		Robolectric.buildService(StopNotification.class, new Intent(ctx, StopNotification.class))
				.create().startCommand(0, 2);
		assertEquals(0, HelperSetting.getInt(ctx, R.string.key_noti0, 1));
	}

	@Test
	public void aFlagsCopyAndTextKeepItsTypeAndUser() {
		Flag f = new Flag();
		f.type = 2;
		f.user = new TUser();
		f.user.Name = "Ann Lee";
		// The clone keeps the type 2, and string(false) includes the user's name.
		assertEquals(2, f.clone().type);
		assertTrue(f.string(false).contains("Ann Lee"));
	}
}
