/*
 * Tests the map screen's chats end to end. A push arrives as a Firebase messaging intent, goes
 * through GCMIntentService and then MessageService, and the tap intent of the notification they
 * post opens PassengerMap. The tests then check list rows, unread counts, the launcher badge,
 * voice and picture attachments, translation, reporting and blocking, and the chat and translation
 * databases. Each test runs as the logged-in user ME against AppTest's per-test server.
 * Attachments are uploaded there with request lines before the pushes that name them, and rows are
 * read through row(), which runs the main looper until the list has laid them out.
 */
package com.renvifen;

import android.app.Notification;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mikepenz.iconics.view.IconicsImageView;
import com.renvifen.db.DBFriend;
import com.renvifen.db.DBJson;
import com.renvifen.db.DBTrans;
import com.renvifen.db.model.Transl;
import com.renvifen.db.model.FriendReq;
import com.renvifen.helpers.Chats;
import com.renvifen.models.Chat;
import com.renvifen.models.TUser;
import com.renvifen.ui.adapter.AdapterChatHis;
import com.qs.samsungbadger.Badge;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;
import com.renvifen.activities.PassengerMap;
import com.renvifen.constants.AppStorage;
import com.renvifen.db.DBChats;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.GCMIntentService;
import com.renvifen.mapchat.MessageService;
import com.renvifen.mapchat.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screens on the map screen, with chats received through pushes. */
public class ChatTest extends AppTest {
	/**
	 * The logged-in user's id; push() addresses every chat to it and sent() stores chats as sent
	 * from it.
	 */
	static final long ME = 1001;

	@Before
	public void loggedIn() {
		HelperSetting.saveSetting(ctx, R.string.key_IDuser, Long.valueOf(ME));
		HelperSetting.saveSetting(ctx, R.string.key_logined, 1);
		HelperSetting.saveSetting(ctx, R.string.key_name, "Ann");
	}

	/** A chat pushed while the map screen is closed (MessageService keeps it); returns the notification's tap. */
	private Intent push(long from, String name, String msg, String c, long time) {
		// A LinkedHashMap keeps the keys in insertion order in the JSON that Gson writes.
		Map<String, String> m = new LinkedHashMap<>();
		m.put("id", "" + ME);
		m.put("from", "" + from);
		m.put("name", name);
		m.put("msg", msg);
		m.put("c", c);
		m.put("time", "" + time);
		// The payload travels as the "cmd" extra, the map's JSON after the "nchat " prefix, with
		// "to" naming the receiving user.
		Intent i = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
				.putExtra("cmd", "nchat " + new Gson().toJson(m)).putExtra("to", "" + ME);
		// Runs the push service once with flags 0 and start id 1; any service it starts is only
		// recorded by Robolectric, not run.
		Robolectric.buildService(GCMIntentService.class, i).create().startCommand(0, 1);
		// Drains the services the push started and runs only the MessageService ones, so the chat
		// is stored and notified; any other started service is dropped.
		for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			if (s.getComponent().getClassName().equals(MessageService.class.getName()))
				Robolectric.buildService(MessageService.class, s).create().startCommand(0, 1);
		// The notification is read from the NotificationManager shadow by an empty tag and id 4,
		// so it must have been posted by then.
		Notification n = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification("", 4);
		// The intent inside the notification's PendingIntent; a test passes it to buildActivity to
		// open the screen as a tap would.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/**
	 * Returns the row view for an adapter position once the list has laid it out.
	 */
	private static View row(ListView lv, int position) {
		waitFor(() -> {
			// idleFor moves the looper clock forward 20 ms, so delayed posts, such as row layout
			// or player updates, also run before the child count is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return lv.getChildCount() > position;
		});
		// Child views are indexed from the first visible position: with position 2 and first
		// visible 0 the row is child 2.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	@Test
	public void notificationOpensTheConversationWithTextVoiceAndPicture() throws Exception {
		// Chat times t, t+1 and t+2 also name the attachments, so each push and its file are
		// matched through these values.
		long t = System.currentTimeMillis();
		byte[] pic = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
		// The picture is on the server under the key 42_<t+2> before its push, so tapping the row
		// can download it.
		assertEquals("ok", request("cha_upIMG 42_" + (t + 2) + " " + Base64.getEncoder().encodeToString(pic)));
		// The recording for the t+1 chat is written to disk beforehand, so the voice row finds a
		// one-byte file to play.
		File voice = new File(AppStorage.packageDir + "/Recordings/042_" + (t + 1) + ".data");
		voice.getParentFile().mkdirs();
		Files.write(voice.toPath(), new byte[]{1});
		// ShadowMediaPlayer plays a data source only if it has media info; here that is 5000 ms
		// with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.fromFile(voice)), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Three chats from user 42 in time order: plain text, then c "2" and c "3" with empty
		// text, which the rows below show as a voice row (1) and a picture row (2).
		push(42, "Bob", "hello", null, t);
		push(42, "Bob", "", "2", t + 1);
		Intent tap = push(42, "Bob", "", "3", t + 2);
		// All three are unread before the tap opens the conversation.
		assertEquals(3, new DBChats(ctx).unread());

		ActivityController<PassengerMap> map = Robolectric.buildActivity(PassengerMap.class, tap).setup();
		try {
			// marked read: the badge falls and the open chat is not notified
			assertEquals(0, new DBChats(ctx).unread());
			// A null subtitle means no new-message notice for the conversation that is now open.
			assertNull(map.get().getSupportActionBar().getSubtitle());
			// cchatsIDisEqual(42) holds while the conversation with user 42 is the open one.
			assertTrue(PassengerMap.cchatsIDisEqual(42));
			ListView lv = map.get().findViewById(R.id.list_chats);
			assertEquals(View.VISIBLE, map.get().findViewById(R.id.con_chats).getVisibility());
			assertEquals("hello", text(row(lv, 0), R.id.txtMsg));

			// the voice plays and pauses
			View play = row(lv, 1).findViewById(R.id.btnPlay);
			play.performClick();
			// Two seconds of looper time let the player advance, so the seek bar passes 1000 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.pause).getVisibility());
			SeekBar bar = row(lv, 1).findViewById(R.id.media_seekbar);
			assertTrue(bar.getProgress() >= 1000);
			// Pausing swaps the pause button back to btnPlay.
			row(lv, 1).findViewById(R.id.pause).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.btnPlay).getVisibility());

			// the picture downloads, then shows full size
			File img = new File(AppStorage.packageDir + "/Images/42_" + (t + 2) + ".jpg");
			// The first tap on the picture downloads it to Images/42_<t+2>.jpg; only once the file
			// exists does the second tap show it full size.
			assertFalse(img.exists());
			row(lv, 2).findViewById(R.id.btnIMG).performClick();
			waitFor(img::exists);
			row(lv, 2).findViewById(R.id.btnIMG).performClick();
			assertEquals(View.VISIBLE, map.get().findViewById(R.id.con_viewImage_map).getVisibility());
		} finally {
			map.destroy();
		}
	}

	@Test
	public void chatsPushedWhileTheMapRunsAreKeptWithTheirAttachmentsAndBadged() throws Exception {
		// Times t+2 and t+3 are the voice and the picture from user 43; both are downloaded by the
		// running screen, not prepared on disk.
		long t = System.currentTimeMillis();
		String pic = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
		// Two bytes are uploaded as the voice under the key 43_<t+2>; waiting for a 2-byte
		// recording file below shows that it was downloaded.
		assertEquals("ok", request("cha_upIMG 43_" + (t + 2) + " " + Base64.getEncoder().encodeToString(new byte[]{7, 7})));
		assertEquals("ok", request("cha_upIMG 43_" + (t + 3) + " " + pic));
		File voice = new File(AppStorage.packageDir + "/Recordings/043_" + (t + 2) + ".data");
		// Media info is registered for the recording path before the file exists, so the download
		// can be played once it lands there.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.fromFile(voice)), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The screen opens on user 42's conversation from the first push's tap.
		ActivityController<PassengerMap> map = Robolectric.buildActivity(PassengerMap.class, push(42, "Bob", "hi", null, t)).setup();
		try {
			ListView lv = map.get().findViewById(R.id.list_chats);
			push(42, "Bob", "hello again", null, t + 1); // the open conversation shows it, read
			assertEquals("hello again", text(row(lv, 1), R.id.txtMsg));
			// Both chats from user 43 arrive while another conversation is open, so they stay
			// unread.
			push(43, "Cy", "", "2", t + 2);
			push(43, "Cy", "", "3", t + 3);
			File img = new File(AppStorage.packageDir + "/Images/43_" + (t + 3) + ".jpg");
			// Polls until both downloads are complete: the voice at its uploaded length of 2 bytes
			// and the picture not empty.
			waitFor(() -> voice.length() == 2 && img.length() > 0);
			// Only user 43's two chats count as unread, since the open conversation's chat was
			// shown as read; the launcher badge shows the same 2.
			assertEquals(2, new DBChats(ctx).unread());
			assertEquals(2, Badge.getBadge(ctx).mBadgeCount);

			assertTrue(shadowOf(map.get()).clickMenuItem(R.id.btnChats));
			// The conversation with the latest chat (user 43, t+3) heads the list.
			assertEquals("Cy", text(row(lv, 0), R.id.txtName));
			// Opening the conversation marks its chats read, so the badge drops to 0.
			lv.performItemClick(row(lv, 0), 0, 0);
			assertEquals(0, Badge.getBadge(ctx).mBadgeCount);
			// Row 0 is the voice chat and row 1 the picture; the picture is already downloaded, so
			// one tap shows it full size.
			row(lv, 0).findViewById(R.id.btnPlay).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.pause).getVisibility());
			row(lv, 1).findViewById(R.id.btnIMG).performClick();
			assertEquals(View.VISIBLE, map.get().findViewById(R.id.con_viewImage_map).getVisibility());
		} finally {
			map.destroy();
		}
	}

	/** Keeps a chat this user sent to uid, as the sending side stores it (sent: 2 = two ticks). */
	private void sent(long uid, String name, String msg, long time) {
		// The sending user is ME and the receiver is uid; both travel as JSON inside the stored
		// data.
		TUser me = new TUser(), to = new TUser();
		me.IDUser = ME;
		to.IDUser = uid;
		to.Name = name;
		Map<String, String> m = new LinkedHashMap<>();
		m.put("user", new Gson().toJson(me));
		m.put("to", new Gson().toJson(to));
		m.put("time", "" + time);
		m.put("msg", msg);
		// A one-row cursor with the columns the Chat(Cursor) constructor reads: FRead 0 and sent
		// 2.
		MatrixCursor c = new MatrixCursor(new String[]{"id", "time", "data", "FRead", "sent"});
		c.addRow(new Object[]{uid, time, "cha " + new Gson().toJson(m), 0, 2});
		// The cursor is moved onto its only row before Chat reads it.
		c.moveToFirst();
		// Chats(ctx, uid).add keeps the chat under the conversation with uid.
		new Chats(ctx, uid).add(new Chat(c));
	}

	@Test
	public void pagesOfAConversationNeitherGrowNorRepeat() {
		long t = System.currentTimeMillis();
		// Seven sent chats, m0 to m6, at times t to t+6.
		for (int k = 0; k < 7; k++)
			sent(42, "Bob", "m" + k, t + k);
		// The first page of five.
		Chats chats = new Chats(ctx, 42).load(0, 5);
		assertEquals(5, chats.size());
		// The next page is appended to the same list: 5 + the 2 that remain make 7, not 10, and
		// nothing is repeated.
		assertEquals(7, chats.load(5, 5).size());
		// The last element is the newest chat (t+6), so the loaded list runs from oldest to
		// newest.
		assertEquals(t + 6, chats.get(6).time);
	}

	/**
	 * The text of the TextView with that id inside the row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsLastMessagesTicksUnreadCountsAndFriendRequests() {
		long t = System.currentTimeMillis();
		// User 42 gets one received chat and then a later sent one; user 43 sends two unread
		// chats; user 44 has a pending friend request with status 11.
		push(42, "Bob", "hi", null, t);
		sent(42, "Bob", "see you", t + 10);
		push(43, "Cy", "yo", null, t + 5);
		push(43, "Cy", "again", null, t + 6);
		FriendReq req = new FriendReq();
		req.IDF = 44;
		req.IDT = ME;
		req.Name = "Dee";
		req.status = 11;
		new DBFriend(ctx).insert(req);

		ActivityController<PassengerMap> map = Robolectric.buildActivity(PassengerMap.class).setup();
		try {
			assertTrue(shadowOf(map.get()).clickMenuItem(R.id.btnChats));
			ListView lv = map.get().findViewById(R.id.list_chats);
			// The friend request row comes first and reads ConfirmFriend instead of a message.
			assertEquals("Dee", text(row(lv, 0), R.id.txtName));
			assertEquals(ctx.getString(R.string.ConfirmFriend), text(row(lv, 0), R.id.txtContent));
			assertEquals("Bob", text(row(lv, 1), R.id.txtName));
			// The list shows user 42's latest chat, the sent one at t+10, not the earlier received
			// one.
			assertEquals("see you", text(row(lv, 1), R.id.txtContent));
			// The row time uses the format_TimeDate pattern with a Chinese locale, applied to the
			// latest chat's time.
			assertEquals(new SimpleDateFormat(ctx.getString(R.string.format_TimeDate), Locale.CHINESE).format(new Date(t + 10)),
					text(row(lv, 1), R.id.txtTime));
			// A sent chat's row shows a visible tick icon.
			IconicsImageView tick = row(lv, 1).findViewById(R.id.icotick);
			assertEquals(View.VISIBLE, tick.getVisibility());
			assertNotNull(tick.getIcon());
			assertEquals("again", text(row(lv, 2), R.id.txtContent));
			// The unread count is the second child of txtContent's parent; user 43's two unread
			// chats make it "2".
			TextView badge = (TextView) ((ViewGroup) row(lv, 2).findViewById(R.id.txtContent).getParent()).getChildAt(1);
			assertEquals(View.VISIBLE, badge.getVisibility());
			assertEquals("2", badge.getText().toString());

			// a tap opens that conversation; closing it ends it
			lv.performItemClick(row(lv, 2), 2, 2);
			assertTrue(PassengerMap.cchatsIDisEqual(43));
			// The conversation opens at its oldest chat, "yo".
			assertEquals("yo", text(row(lv, 0), R.id.txtMsg));
			// Closing ends the open conversation and hides the chat container.
			map.get().findViewById(R.id.btnChatClose).performClick();
			assertFalse(PassengerMap.cchatsIDisEqual(43));
			assertEquals(View.GONE, map.get().findViewById(R.id.con_chats).getVisibility());
		} finally {
			map.destroy();
		}
	}

	@Test
	public void translateShowsTheServersTranslationAndKeepsIt() {
		long t = System.currentTimeMillis();
		// Tells the server to answer a translation of "hola" into "en" with "good day".
		server.translation("en", "hola", "good day");
		push(46, "Eve", "hola", null, t);
		// Two chats with the same text; the second tests reuse of the stored translation.
		Intent tap = push(46, "Eve", "hola", null, t + 1);
		ActivityController<PassengerMap> map = Robolectric.buildActivity(PassengerMap.class, tap).setup();
		try {
			ListView lv = map.get().findViewById(R.id.list_chats);
			// Only the first row's translate button is tapped; the server answers on a background
			// path, so the test waits for the text.
			row(lv, 0).findViewById(R.id.btnTranslate).performClick();
			waitFor(() -> "good day".equals(text(row(lv, 0), R.id.txtMsgT)));
			// the same text again comes from DBTrans, without asking the server
			assertEquals("good day", text(row(lv, 1), R.id.txtMsgT));
			assertEquals(View.GONE, row(lv, 1).findViewById(R.id.btnTranslate).getVisibility());
			// DBTrans keeps the pair under the original text and the target language.
			Cursor c = new DBTrans(ctx).get("hola", "en");
			assertTrue(c.moveToFirst());
			assertEquals("good day", c.getString(c.getColumnIndexOrThrow("tran")));
			c.close();
		} finally {
			map.destroy();
		}
	}

	@Test
	public void reportAndBlockSendReasonAndChoiceAndHideTheUser() {
		Intent tap = push(45, "Fay", "spam spam", null, System.currentTimeMillis());
		ActivityController<PassengerMap> map = Robolectric.buildActivity(PassengerMap.class, tap).setup();
		try {
			// Opens the report sheet from the open conversation.
			map.get().findViewById(R.id.btnChatUGC).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The sheet is a fragment added under the tag DialogUGCBottom; its view holds the
			// form.
			Fragment sheet = map.get().getSupportFragmentManager().findFragmentByTag("DialogUGCBottom");
			View v = sheet.getView();
			((Spinner) v.findViewById(R.id.ddl_ugc_reason)).setSelection(1);
			((CompoundButton) v.findViewById(R.id.cb_ugc_user)).setChecked(true);
			((CompoundButton) v.findViewById(R.id.cb_ugc_block)).setChecked(true);
			((EditText) v.findViewById(R.id.txt_ugc_desc)).setText("ads");
			// Looper idle lets the form's listeners enable btnSubmit.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(v.findViewById(R.id.btnSubmit).isEnabled());
			v.findViewById(R.id.btnSubmit).performClick();
			// The sheet removes itself after the server accepts the report.
			waitFor(() -> map.get().getSupportFragmentManager().findFragmentByTag("DialogUGCBottom") == null);

			// The server stored the report as JSON. Reason index 1 comes back as the Spam string,
			// the two ticked boxes as cb2 and cb3 "1", the unticked cb1 as "", and the
			// description, the reported user and ME are sent as well.
			JsonObject sentReport = JsonParser.parseString(server.reports().get(0)).getAsJsonObject();
			assertEquals(ctx.getString(R.string.Spam), sentReport.get("reason").getAsString());
			assertEquals("1", sentReport.get("cb2").getAsString());
			assertEquals("1", sentReport.get("cb3").getAsString());
			assertEquals("", sentReport.get("cb1").getAsString());
			assertEquals(45, sentReport.get("UID").getAsLong());
			assertEquals(ME, sentReport.get("ME").getAsLong());
			assertEquals("ads", sentReport.get("desc").getAsString());

			// the blocked user's conversation leaves the list
			assertTrue(shadowOf(map.get()).clickMenuItem(R.id.btnChats));
			ListView lv = map.get().findViewById(R.id.list_chats);
			// The blocked user's row stays in the list but is set to GONE.
			assertEquals(View.GONE, row(lv, 0).getVisibility());
		} finally {
			map.destroy();
		}
	}

	@Test
	public void reportSheetOpenWhenTheScreenIsRecreatedCloses() {
		Intent tap = push(45, "Fay", "spam spam", null, System.currentTimeMillis());
		ActivityController<PassengerMap> map = Robolectric.buildActivity(PassengerMap.class, tap).setup();
		try {
			map.get().findViewById(R.id.btnChatUGC).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The sheet is open when the activity is recreated; after recreation no fragment with
			// its tag exists.
			map.recreate();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(map.get().getSupportFragmentManager().findFragmentByTag("DialogUGCBottom"));
		} finally {
			map.destroy();
		}
	}

	@Test
	public void chatCountsWithoutAnIdGiveMinusOne() {
		DBChats db = new DBChats(ctx);
		// A null user id gives -1 from unread; count gives -1 for a null first argument as well.
		assertEquals(-1, db.unread((Long) null));
		assertEquals(-1, db.count(null, 1L));
		db.close();
	}

	@Test
	public void translationsAreKeptPerLanguageAndUpdatedByTheirTrimmedText() {
		DBTrans db = new DBTrans(ctx);
		// Stored for "en" only; the lookups below show that a French request finds nothing.
		db.insert(new Transl("hola", "good day", "auto", "en"));
		assertEquals(0, db.count("hola", "fr"));
		Cursor c = db.get("hola", "fr");
		assertFalse(c.moveToFirst());
		c.close();

		Transl t = new Transl();
		// The original carries leading and trailing spaces; update matches it trimmed, so the row
		// updated by the next calls is the one get("hola", "fr") finds.
		t.orig = " hola ";
		t.tran = "bonjour";
		t.langt = "fr";
		db.insert(t);
		t.tran = "salut";
		// update changes exactly one row.
		assertEquals(1, db.update(t));
		c = db.get("hola", "fr");
		assertTrue(c.moveToFirst());
		assertEquals("salut", c.getString(c.getColumnIndexOrThrow("tran")));
		c.close();
		db.close();
	}

	@Test
	public void aPhotoRowSaysPhotoAndTakesTheHiddenRowOfABlockedUser() {
		// User 45 is blocked, so the first row built is hidden.
		DBJson.setBlockList(ctx, "[45]");
		List<Chat> list = new ArrayList<>();
		for (long uid : new long[]{45, 42}) {
			TUser from = new TUser();
			from.IDUser = uid;
			Map<String, String> m = new LinkedHashMap<>();
			m.put("user", new Gson().toJson(from));
			m.put("msg", "");
			// c "3" with empty text makes a photo row, shown as the Photo string.
			m.put("c", "3");
			Chat chat = new Chat();
			chat.id = uid;
			chat.time = System.currentTimeMillis();
			chat.data = "cha " + new Gson().toJson(m);
			list.add(chat);
		}
		AdapterChatHis adapter = new AdapterChatHis(ctx, list);
		ListView parent = new ListView(ctx);
		// Row 0's hidden view is passed back as convertView for row 1, so the adapter must make a
		// reused view visible again.
		View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
		assertEquals(View.VISIBLE, row.getVisibility());
		assertEquals(ctx.getString(R.string.Photo), text(row, R.id.txtContent));
	}
}
