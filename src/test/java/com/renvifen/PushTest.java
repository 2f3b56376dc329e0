/*
 * Builds Firebase messaging intents, delivers each to a fresh GCMIntentService, and checks the
 * notifications, their tap and action intents, and the settings, database rows and services that
 * follow. loggedIn makes user 1001 named Ann current before each test. cmd sends a command word
 * plus a JSON object addressed to that user, while push sets raw string extras. Chat notifications
 * are read under id 4 and marker, follow and share ones under id 44 with an empty tag. Friend ones
 * use the sender's id as tag under id 51, and plain messages are read with getNotification(0).
 */
package com.renvifen;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;
import com.qs.samsungbadger.Badge;
import com.renvifen.activities.PassengerMap;
import com.renvifen.constants.AppStorage;
import com.renvifen.db.DBShare;
import com.renvifen.db.model.ShareObj;
import com.renvifen.helpers.Chats;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.GCMIntentService;
import com.renvifen.mapchat.ImagesService;
import com.renvifen.mapchat.Main;
import com.renvifen.mapchat.MessageService;
import com.renvifen.mapchat.R;
import com.renvifen.mapchat.UnsubService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages delivered to GCMIntentService as the Firebase host delivers them. */
public class PushTest extends AppTest {
	static final long ME = 1001;
	ShadowNotificationManager nm;

	@Before
	public void loggedIn() {
		HelperSetting.saveSetting(ctx, R.string.key_IDuser, Long.valueOf(ME));
		HelperSetting.saveSetting(ctx, R.string.key_name, "Ann");
		nm = shadowOf(ctx.getSystemService(NotificationManager.class));
	}

	/**
	 * Keys and values alternate, and LinkedHashMap keeps the given order: json("pn", "Bob") gives
	 * {"pn":"Bob"}. An odd count of arguments throws on the missing value.
	 */
	private static String json(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return new Gson().toJson(m);
	}

	private void push(String... kv) {
		Intent i = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
		for (int k = 0; k < kv.length; k += 2)
			i.putExtra(kv[k], kv[k + 1]);
		// Each push builds a new service instance and starts it once.
		Robolectric.buildService(GCMIntentService.class, i).create().startCommand(0, 1);
	}

	private void cmd(String cmd, String... kv) {
		// For example, cmd("follo", "pn", "Bob") sends cmd = follo {"pn":"Bob"} and to = "1001".
		push("cmd", cmd + " " + json(kv), "to", "" + ME);
	}

	private String s(int id, Object... args) {
		return String.format(ctx.getString(id), args);
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static Intent tap(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/**
	 * Reads the notification with an empty tag and id 44, and checks its channel and text. It also
	 * checks that a tap opens PassengerMap with the given operate string and the pt and pu longs,
	 * where 0 means absent.
	 */
	private Notification marker(int channel, String text, String operate, long pt, long pu) {
		Notification n = nm.getNotification("", 44);
		assertEquals(ctx.getString(channel), n.getChannelId());
		assertEquals(text, text(n));
		Intent t = tap(n);
		assertEquals(PassengerMap.class.getName(), t.getComponent().getClassName());
		assertEquals(operate, t.getStringExtra("operate"));
		assertEquals(pt, t.getLongExtra("pt", 0));
		assertEquals(pu, t.getLongExtra("pu", 0));
		return n;
	}

	private Intent nextService(Class<?> c) {
		// Takes the next started service intent off the queue and checks its class, so every later
		// call sees the following one.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void chatNotifiesKeepsTheMessageFetchesItsPictureAndBadgesTheMap() throws Exception {
		long t = System.currentTimeMillis();
		byte[] pic = {1, 2, 3, 4};
		// Stores the picture bytes on the server under 42_<time>.
		assertEquals("ok", request("cha_upIMG 42_" + t + " " + Base64.getEncoder().encodeToString(pic)));
		// With c set to 3 the notification text is Bob plus the Photo label rather than the
		// message, and tapping opens the unread chat with 42.
		cmd("nchat", "id", "" + ME, "from", "42", "name", "Bob", "msg", "hello", "c", "3", "time", "" + t);
		Notification n = nm.getNotification("", 4);
		assertEquals(ctx.getString(R.string.notification_channel_chat), n.getChannelId());
		assertEquals(ctx.getString(R.string.NewMsg), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Bob: " + ctx.getString(R.string.Photo), text(n));
		assertEquals("unread", tap(n).getStringExtra("operate"));
		assertEquals(42L, tap(n).getLongExtra("uid", 0));

		// the map screen is closed: the message is kept and its picture fetched
		Robolectric.buildService(MessageService.class, nextService(MessageService.class)).create().startCommand(0, 1);
		Chats chats = new Chats(ctx, 42).load();
		assertEquals(1, chats.size());
		assertTrue(chats.get(0).unread && chats.get(0).data.contains("Bob"));
		Robolectric.buildService(ImagesService.class, nextService(ImagesService.class)).create().startCommand(0, 1);
		File f = new File(AppStorage.packageDir + "/Images/42_" + t + ".jpg");
		waitFor(() -> f.length() == pic.length);
		assertArrayEquals(pic, Files.readAllBytes(f.toPath()));

		// the map screen opens with the kept message unread; it keeps the next chat itself, starting no service
		HelperSetting.saveSetting(ctx, R.string.key_logined, 1);
		ActivityController<PassengerMap> map = Robolectric.buildActivity(PassengerMap.class).setup();
		try {
			// The screen opens with the stored unread message counted in its subtitle.
			assertEquals(ctx.getString(R.string.NewMsg) + " (1)", map.get().getSupportActionBar().getSubtitle());
			// This chat addresses the user with toid instead of id. The count reaches 2 in the
			// notification number, the badge and the subtitle, and no service is started.
			cmd("nchat", "toid", "" + ME, "from", "42", "name", "Bob", "msg", "again", "time", "" + (t + 1));
			assertEquals("Bob: again", text(nm.getNotification("", 4)));
			assertEquals(2, nm.getNotification("", 4).number);
			assertEquals(2, Badge.getBadge(ctx).mBadgeCount);
			assertEquals(ctx.getString(R.string.NewMsg) + " (2)", map.get().getSupportActionBar().getSubtitle());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		} finally {
			map.destroy();
		}
	}

	@Test
	public void markerLikePictureCommentAndStopReceiving() {
		// Three comment pushes use the same notification slot, and the like, img and cmt keys
		// choose the text. When pu is the user's own id the text says "your marker"; pu 7 gives a
		// text naming the place. The number counts all three.
		cmd("cmmt", "pn", "Park", "cn", "Bob", "uid", "42", "pu", "" + ME, "ti", "601", "pt", "500", "like", "1");
		marker(R.string.notification_channel_comment, s(R.string.BLikeYourMarker, "Bob"), "cmmt", 500, ME);
		cmd("cmmt", "pn", "Lake", "cn", "Bob", "uid", "42", "pu", "7", "ti", "602", "pt", "300", "img", "1");
		marker(R.string.notification_channel_comment, s(R.string.SomePutSOnSomesMarker, "Bob", "Lake"), "cmmt", 300, 7);
		cmd("cmmt", "pn", "Park", "cn", "Bob", "uid", "42", "pu", "" + ME, "ti", "603", "pt", "500", "cmt", "1");
		Notification n = marker(R.string.notification_channel_comment, s(R.string.BCommentYourMarker, "Bob"), "cmmt", 500, ME);
		assertEquals("Bob", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(3, n.number);

		assertEquals(ctx.getString(R.string.StopMarkerReceive), n.actions[0].title.toString());
		// The Stop action starts UnsubService. After it runs and the old notifications are
		// cleared, a new comment on marker 500 posts nothing.
		Intent stop = shadowOf(n.actions[0].actionIntent).getSavedIntent();
		assertEquals(UnsubService.class.getName(), stop.getComponent().getClassName());
		Robolectric.buildService(UnsubService.class, stop).create().startCommand(0, 1);
		ctx.getSystemService(NotificationManager.class).cancelAll();
		cmd("cmmt", "pn", "Park", "cn", "Bob", "uid", "42", "pu", "" + ME, "ti", "604", "pt", "500", "cmt", "1");
		assertNull(nm.getNotification("", 44));
	}

	@Test
	public void markerMovedUpdatesItsPlace() {
		// Marker 300 of user 7 is stored at (1, 2) so the move can be seen in the database.
		ShareObj mk = new ShareObj(7, "Lake", 300);
		mk.lat = 1;
		mk.lng = 2;
		new DBShare(ctx).insert(mk);
		cmd("cmmt", "pn", "Lake", "cn", "Bob", "uid", "42", "pu", "7", "ti", "605", "pt", "300", "chl", "1",
				"lat", "22.5", "lng", "114.25", "gid", "");
		Notification n = marker(R.string.notification_channel_location, s(R.string.SomeMovesOnSomesMarker, "Bob", "Lake"),
				"chLoc", 300, 7);
		// A chl push notifies on the location channel with operate chLoc, and passes the new place
		// as string extras.
		assertEquals("22.5", tap(n).getStringExtra("lat"));
		assertEquals("114.25", tap(n).getStringExtra("lng"));
		assertEquals(ctx.getString(R.string.StopMarkerReceive), n.actions[0].title.toString());
		Cursor c = new DBShare(ctx).getPost(7L, 300L);
		assertTrue(c.moveToFirst());
		// The stored row now holds the pushed coordinates.
		assertEquals(22.5, c.getDouble(c.getColumnIndexOrThrow("lat")), 1e-9);
		assertEquals(114.25, c.getDouble(c.getColumnIndexOrThrow("lng")), 1e-9);
		c.close();
	}

	@Test
	public void newMarkerSharedWithMe() {
		cmd("newmk", "pn", "Park", "uid", "42", "ti", "700", "da", "nice");
		// The text is sharewithyou formatted with the place name and ":\n" plus the data, and the
		// tap names the sharer 42 as pu.
		Notification n = marker(R.string.notification_channel_marker, s(R.string.sharewithyou, "Park", ":\nnice"), "cmmt", 700, 42);
		assertEquals("Park", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(1, n.number);
	}

	@Test
	public void newFollower() {
		cmd("follo", "pn", "Bob", "uid", "42", "ti", "800");
		// A follow notification's tap carries the user's own id as pu.
		marker(R.string.notification_channel_follow, s(R.string.BFollolwYou, "Bob"), "cmmt", 800, ME);
	}

	@Test
	public void friendRemovedConfirmedAndRequested() {
		String[] texts = {s(R.string.RemoveYouFromFriendList, ""), s(R.string.ConfirmToAddYouAsFriend, ""),
				s(R.string.RequestToAddYouAsFriend, "")};
		String[] status = {"0", "1", "11"};
		for (int i = 0; i < 3; i++) {
			// wrapped in "message", as the host may deliver it
			push("message", json("cmd", "frd " + json("pn", "Bob", "uid", "42", "status", status[i]), "to", "" + ME));
			Notification n = nm.getNotification("42", 51);
			assertEquals(ctx.getString(R.string.notification_channel_friend), n.getChannelId());
			assertEquals(texts[i], text(n));
			assertEquals("42", tap(n).getStringExtra("u"));
			assertEquals("0", tap(n).getStringExtra("t"));
			assertEquals(i < 2 ? 0 : 2, n.actions == null ? 0 : n.actions.length);
		}
		Notification n = nm.getNotification("42", 51);
		// The request's actions are Confirm, with operate frd_accpt, and Profile, with u set to
		// 42.
		assertEquals(ctx.getString(R.string.ConfirmFriend), n.actions[0].title.toString());
		assertEquals("frd_accpt", shadowOf(n.actions[0].actionIntent).getSavedIntent().getStringExtra("operate"));
		assertEquals(ctx.getString(R.string.Profile), n.actions[1].title.toString());
		assertEquals("42", shadowOf(n.actions[1].actionIntent).getSavedIntent().getStringExtra("u"));
	}

	@Test
	public void plainMessagesOpenTheAppTheStoreOrAUrl() {
		// A plain message uses msg as title and txt as text on the default channel and opens Main.
		// Type 2 opens the app's store page, type 3 opens the given url, and showNoti NO posts
		// nothing.
		push("msg", "Hello", "txt", "World");
		Notification n = nm.getNotification(0);
		assertEquals(ctx.getString(R.string.notification_channel_default), n.getChannelId());
		assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("World", text(n));
		assertEquals(Main.class.getName(), tap(n).getComponent().getClassName());
		push("msg", "Update", "type", "2");
		assertEquals(Uri.parse("market://details?id=com.renvifen.mapchat"), tap(nm.getNotification(0)).getData());
		push("message", json("msg", "Look", "type", "3", "url", "https://example.com/x"));
		assertEquals(Uri.parse("https://example.com/x"), tap(nm.getNotification(0)).getData());
		ctx.getSystemService(NotificationManager.class).cancelAll();
		push("msg", "Quiet", "showNoti", "NO");
		assertEquals(0, nm.size());
	}

	@Test
	public void gatesHoldBackOwnOthersAndSilencedMessages() {
		// Five pushes post nothing: a comment by the user himself, a follow addressed to user 9,
		// and a chat for user 9. The last two pushes come after key_noti_lc is set to 0.
		cmd("cmmt", "pn", "Park", "cn", "Me", "uid", "" + ME, "pu", "7", "ti", "1", "pt", "2", "like", "1");
		push("cmd", "follo " + json("pn", "Bob", "uid", "42", "ti", "3"), "to", "9");
		cmd("nchat", "id", "9", "from", "42", "name", "Bob", "msg", "hi", "time", "4");
		HelperSetting.saveSetting(ctx, R.string.key_noti_lc, 0);
		cmd("newmk", "pn", "Park", "uid", "42", "ti", "5", "da", "");
		cmd("frd", "pn", "Bob", "uid", "42", "status", "1");
		assertEquals(0, nm.size());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void repeatedMessageIsCountedOnce() {
		// The same follow, with the same ti 900, is sent twice, yet the number, urCMMcount and the
		// badge count each stay at 1.
		for (int i = 0; i < 2; i++) {
			cmd("follo", "pn", "Bob", "uid", "42", "ti", "900");
			assertEquals(1, nm.getNotification("", 44).number);
		}
		assertEquals(1, HelperSetting.getInt(ctx, "urCMMcount", 0));
		assertEquals(1, Badge.getBadge(ctx).mBadgeCount);
	}

	@Test
	public void upstreamSendReportsAreTakenAsFirstCallback() {
		// Reports of type send_event and send_error post no notification.
		push("message_type", "send_event", "message_id", "m1");
		push("message_type", "send_error", "message_id", "m2", "error", "timeout");
		assertEquals(0, nm.size());
	}

	@Test
	public void newTokenIsStored() {
		// A new-token intent stores the token as GCM, sets GCMChanged to 1 and marks
		// sentTokenToServer in the default preferences.
		Intent i = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok1");
		Robolectric.buildService(GCMIntentService.class, i).create().startCommand(0, 1);
		assertEquals("tok1", HelperSetting.getString(ctx, "GCM", null));
		assertEquals(1, HelperSetting.getInt(ctx, "GCMChanged", 0));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("sentTokenToServer", false));
	}
}
