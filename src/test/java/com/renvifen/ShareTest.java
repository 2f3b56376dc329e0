/*
 * Tests how posts are shared and read. Before each test, three users are registered on the test
 * server. Most tests then store one of them as the logged-in user, record a friend in the local
 * friend and user databases, and open PassengerMap. From there they drive the toolbar, the
 * new-post panel, SelectVisible and NewsSearchPage. Robolectric does not pass results between the
 * activities, so each activity result is handed back to the map by hand. Other tests seed posts
 * straight through soc_share requests, or build the DBShare, notification service and news
 * adapters on their own. Every activity built through start is destroyed after the test, and
 * AdapterNews.onDestroy is called because the adapter holds static members such as postby.
 */
package com.renvifen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvifen.activities.NewsSearchPage;
import com.renvifen.activities.PassengerMap;
import com.renvifen.activities.SelectVisible;
import com.renvifen.constants.AppStorage;
import com.renvifen.db.DBFriend;
import com.renvifen.db.DBJson;
import com.renvifen.db.DBShare;
import com.renvifen.db.DBUser;
import com.renvifen.db.model.FriendReq;
import com.renvifen.db.model.ShareObj;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.GCMIntentService;
import com.renvifen.mapchat.R;
import com.renvifen.models.TUser;
import com.renvifen.ui.adapter.AdapterNews;
import com.renvifen.ui.adapter.AdapterNewsOwn;
import com.renvifen.ui.adapter.AdapterPostsbyUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared markers and posts: two users (Ann 1001, Bob 1002, and Cy 1003) on the map screen, tall enough to show every row. */
@Config(qualifiers = "w400dp-h4000dp")
public class ShareTest extends AppTest {
	/**
	 * These are the ids the tests expect for the three users that users() registers, in that
	 * order.
	 */
	static final long ANN = 1001, BOB = 1002, CY = 1003;
	/**
	 * Every controller made through start, so close can destroy each one after the test.
	 */
	final List<ActivityController<?>> open = new ArrayList<>();
	/**
	 * The map screen under test. The view and feed helpers read from it, and one test replaces it
	 * with a map opened from a notification.
	 */
	PassengerMap map;

	@Before
	public void users() throws Exception {
		for (String n : new String[]{"Ann", "Bob", "Cy"})
			request("regis {\"Login\":\"" + n + "\",\"Password\":\"secret1\",\"Name\":\"" + n + "\",\"Type\":5}");
	}

	@After
	public void close() {
		for (ActivityController<?> c : open)
			c.destroy();
		AdapterNews.onDestroy();
	}

	private <T extends Activity> T start(Class<T> c, Intent i) {
		ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
		open.add(a);
		return a.get();
	}

	/** The map screen of user me, with friend as a friend. */
	private PassengerMap login(long me, String name, long friend, String friendName) {
		HelperSetting.saveSetting(ctx, R.string.key_IDuser, Long.valueOf(me));
		HelperSetting.saveSetting(ctx, R.string.key_logined, 1);
		HelperSetting.saveSetting(ctx, R.string.key_name, name);
		// The currency code set here is the prefix shown before prices, as in "HKD 12.50".
		HelperSetting.saveSetting(ctx, R.string.key_currCode, "HKD");
		friend(me, friend, friendName);
		map = start(PassengerMap.class, new Intent());
		return map;
	}

	/** A friend of me (an accepted friend request) whose name users.db knows. */
	private void friend(long me, long friend, String friendName) {
		FriendReq f = new FriendReq();
		f.IDF = friend;
		f.IDT = me;
		f.status = 1;
		new DBFriend(ctx).insert(f);
		TUser u = new TUser();
		u.IDUser = friend;
		u.Name = friendName;
		DBUser users = new DBUser(ctx);
		users.insert(u);
		// The user database is closed straight after the insert. The friend database handle is
		// left as it is.
		users.close();
	}

	private static byte[] jpg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 300 by 200 picture saved as JPEG at quality 90. Only a decodable image is
		// needed, not its content.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** A post the server keeps, as the app of its owner sends it. */
	private void post(long uid, long time, int cat, String data, long vc, long... to) throws Exception {
		JsonObject o = new JsonObject();
		o.addProperty("uid", uid);
		o.addProperty("time", time);
		o.addProperty("cat", cat);
		o.addProperty("data", data);
		o.addProperty("lat", 22.3);
		o.addProperty("lng", 114.2);
		o.addProperty("vc", vc);
		// The owner travels as a JSON string nested inside the post, and it always carries the
		// name Ann whatever uid is.
		o.addProperty("user", "{\"IDUser\":" + uid + ",\"Name\":\"Ann\"}");
		// The post is private when any recipients are given. shareTo is their ids as a JSON array,
		// or "[]" for a public post.
		o.addProperty("idpriv", to.length > 0 ? 1 : 0);
		o.addProperty("shareTo", new Gson().toJson(to));
		o.addProperty("img", Base64.getEncoder().encodeToString(jpg()));
		// Anything but the exact reply "soc_share ok" fails the test before the post is relied on.
		assertEquals("soc_share ok", request("soc_share " + o));
	}

	private static void idle() {
		// Calls waitFor with a condition that is true at once. It is used after a menu click or
		// dialog button so pending work settles before the next step.
		waitFor(() -> true);
	}

	private View view(int id) {
		return map.findViewById(id);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The toolbar item (for a product: Service), the picture from the gallery, the category at catPos, the text
	 * and the product's name and price typed key by key, then Next.
	 */
	private ShadowActivity.IntentForResult newPost(int menu, int catPos, String data, String... prd) throws Exception {
		shadowOf(map).clickMenuItem(menu);
		idle();
		// A product first asks for its type. The second radio button is the Service choice.
		if (menu == R.id.menuNewPrd) {
			AlertDialog type = ShadowAlertDialog.getLatestAlertDialog();
			((RadioButton) type.findViewById(R.id.radio2)).setChecked(true);
			type.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		// The picture button starts a gallery pick for a result. The pick is answered with a JPEG
		// written to the cache folder.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imgLib).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File pic = new File(ctx.getCacheDir(), "pick.jpg");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			out.write(jpg());
		}
		shadowOf(map).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		assertEquals(View.VISIBLE, view(R.id.conNewPost).getVisibility());
		((Spinner) view(R.id.spinCat)).setSelection(catPos);
		((EditText) view(R.id.txtNewData)).setText(data);
		View panel = view(R.id.conNewPost);
		// The price panel shows only for products, so its visibility is checked against whether
		// product fields were passed.
		assertEquals(prd.length > 0 ? View.VISIBLE : View.GONE, panel.findViewById(R.id.conPrice).getVisibility());
		if (prd.length > 0) {
			((EditText) panel.findViewById(R.id.txtPname)).setText(prd[0]);
			// The price is appended one character at a time so the field's per-key handling runs.
			// For example, "12.505" typed this way is expected to become "12.50".
			for (char c : prd[1].toCharArray())
				((EditText) panel.findViewById(R.id.txtPrice)).append(String.valueOf(c));
		}
		view(R.id.btnNewNext).performClick();
		// When Next refuses, nothing is started and this returns null, as the category test relies
		// on.
		return shadowOf(map).getNextStartedActivityForResult();
	}

	/** SelectVisible as the map opened it: rows (0 = Public) toggled, then Publish. */
	private SelectVisible visible(ShadowActivity.IntentForResult req, int... toggle) {
		assertEquals(SelectVisible.class.getName(), req.intent.getComponent().getClassName());
		SelectVisible sv = start(SelectVisible.class, req.intent);
		ListView list = sv.findViewById(R.id.crewList);
		for (int row : toggle)
			list.performItemClick(null, row, row);
		shadowOf(sv).clickMenuItem(R.id.btnPublish);
		// The result goes back to the map only if SelectVisible finished. A refused publish leaves
		// it open and delivers nothing.
		if (sv.isFinishing())
			shadowOf(map).receiveResult(req.intent, shadowOf(sv).getResultCode(), shadowOf(sv).getResultIntent());
		return sv;
	}

	private ListView feed(int menu) {
		shadowOf(map).clickMenuItem(menu);
		return (ListView) view(R.id.listNews);
	}

	/** The post rows the list shows (ad slots left out). */
	private static List<View> shown(ListView list) {
		List<View> re = new ArrayList<>();
		// Ad slots have no txtContent view, so only post rows are collected.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.txtContent) != null)
				re.add(list.getChildAt(i));
		return re;
	}

	/** The text of each post row the list shows. */
	private List<String> rows(ListView list) {
		List<String> re = new ArrayList<>();
		for (View row : shown(list))
			re.add(text(row, R.id.txtContent));
		return re;
	}

	private void waitForRows(ListView list, String... expected) {
		// Rows must match in both content and order. With no expected strings, the list must show
		// no post rows.
		waitFor(() -> rows(list).equals(List.of(expected)));
	}

	@Test
	public void sharesAPublicPostWithAPictureAndAPrivateOneToAFriend() throws Exception {
		login(ANN, "Ann", BOB, "Bob");
		visible(newPost(R.id.menuNewPost, 1, "Sunset"));
		waitFor(() -> map.getString(R.string.Success).equals(latestToast()));
		long t1 = map.myShare.time;
		// The post's picture is saved under the owner's id and the post's time.
		assertTrue(new File(AppStorage.packageDir + "/imgs/" + ANN + "/" + t1 + ".jpg").isFile());
		// Spinner position 8 with rows 0 and 1 toggled: Public switched off and Bob chosen, which
		// makes the post private.
		visible(newPost(R.id.menuNewPost, 8, "Dinner for two"), 0, 1);
		// The second post counts as done once myShare is published and no longer holds the first
		// post's text.
		waitFor(() -> map.myShare.published && !map.myShare.data.equals("Sunset"));
		long t2 = map.myShare.time;

		GoogleMap[] gm = new GoogleMap[1];
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> gm[0] = m);
		waitFor(() -> gm[0] != null && gm[0].getMarkers().size() == 2);
		// Each marker is tagged with the owner id and post time, as in 1001/<time>. The second
		// marker is the private post.
		assertEquals(ANN + "/" + t2, gm[0].getMarkers().get(1).getTag());
		DBShare db = new DBShare(ctx);
		assertEquals(2, db.getPosts(ANN).getCount());
		db.close();
		assertTrue(request("soc_getShare " + ANN + "_" + t1).contains("\"data\":\"Sunset\",\"user\":\"{\\\"IDUser\\\":1001,\\\"Name\\\":\\\"Ann\\\""));
		// Position 8 was stored as category 7. The recipient list holds Ann herself as well as
		// Bob.
		assertTrue(request("soc_getShare " + ANN + "_" + t2).matches(".*\"cat\":7,.*\"idpriv\":1,.*\"shareTo\":\"\\[1001,1002]\".*"));
		// Cy's news contains the public post and not the private one shared only with Bob.
		assertTrue(request("soc_getNews {\"uid\":1003}_0").matches("soc_getNews 0 \\[\\{[^\\[]*\"Sunset\".*"));
		assertFalse(request("soc_getNews {\"uid\":1003}_0").contains("Dinner"));

		// my posts: the private one says whom it was shared with
		ListView own = feed(R.id.menuNewsOwn);
		// The newest post, the private one, comes first. The wait also covers its
		// who-it-was-shared-with line appearing.
		waitFor(() -> rows(own).size() == 2 && shown(own).get(0).findViewById(R.id.con3rdline).getVisibility() == View.VISIBLE);
		View row = shown(own).get(0);
		assertEquals(map.getString(R.string.Postto), text(row, R.id.txt3rdline));
		assertEquals("Bob", ((TextView) ((ViewGroup) row.findViewById(R.id.con3rdlineChilds)).getChildAt(0)).getText());
	}

	@Test
	public void aCategoryIsRequired() throws Exception {
		login(ANN, "Ann", BOB, "Bob");
		ShadowActivity.IntentForResult next = newPost(R.id.menuNewPost, 0, "no category");
		assertNull(next);
		assertEquals(map.getString(R.string.PleaseSelect), latestToast());
	}

	@Test
	public void sharesAServiceWithItsPriceAndTheTabListsIt() throws Exception {
		login(ANN, "Ann", BOB, "Bob");
		// Spinner position 16 on the product path is expected to be stored as category 115 with
		// type 2.
		visible(newPost(R.id.menuNewPrd, 16, "Bike repair", "Fix-a-bike", "12.505"));
		waitFor(() -> map.getString(R.string.Success).equals(latestToast()));
		assertEquals(2, map.myShare.type2);
		assertEquals(115, map.myShare.cat);
		assertEquals("12.50", map.myShare.pricetx);

		ListView list = feed(R.id.menuNews);
		// The default tab lists no post rows, and the service appears only under the second tab.
		waitForRows(list);
		view(R.id.txtTab2).performClick();
		waitForRows(list, "Bike repair");
		assertEquals("HKD 12.50", text(shown(list).get(0), R.id.txtPPric));
	}

	/** NewsSearchPage as the feed opens it: text, then the time, category and order spinners, then Search. */
	private void search(String txt, int time, int cat, int order) {
		map.findViewById(R.id.btnNewsSearch).performClick();
		ShadowActivity.IntentForResult req = shadowOf(map).getNextStartedActivityForResult();
		NewsSearchPage page = start(NewsSearchPage.class, req.intent);
		((EditText) page.findViewById(R.id.txtSearchNews)).setText(txt);
		((Spinner) page.findViewById(R.id.spin_time)).setSelection(time);
		((Spinner) page.findViewById(R.id.spin_cat_)).setSelection(cat);
		((Spinner) page.findViewById(R.id.spin_order)).setSelection(order);
		shadowOf(page).clickMenuItem(R.id.btnSearchOK);
		assertTrue(page.isFinishing());
		shadowOf(map).receiveResult(req.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	@Test
	public void theFeedShowsWhatBobMaySeeAndNarrows() throws Exception {
		// One day in milliseconds, used to age the posts.
		long now = System.currentTimeMillis(), day = 86400000L;
		post(ANN, now - 3 * day, 1, "Sunset at the beach", 5);
		// The last argument before the recipients is the view count: 5 for the sunset post and 9
		// for the noodle bar. The later most-viewed order relies on these.
		post(ANN, now - 40 * day, 7, "Noodle bar", 9);
		post(ANN, now - day, 1, "Only for Bob", 0, ANN, BOB);
		post(ANN, now - 2 * day, 1, "Only for Cy", 0, ANN, CY);
		login(BOB, "Bob", ANN, "Ann");
		ListView list = feed(R.id.menuNews);
		// Bob sees public posts and the one shared with him, newest first: 1 day, 3 days, then 40
		// days. The post for Cy is left out.
		waitForRows(list, "Only for Bob", "Sunset at the beach", "Noodle bar");

		// The search text matches regardless of case, since "SUNSET" finds "Sunset at the beach".
		search("SUNSET", 0, 0, 0);
		waitForRows(list, "Sunset at the beach");
		search("", 4, 8, 0); // all time, Food
		waitForRows(list, "Noodle bar");
		search("", 3, 0, 0); // 3 months, most viewed first
		// By views: 9, then 5, then the private post with 0. The 40-day post falls within three
		// months.
		waitForRows(list, "Noodle bar", "Sunset at the beach", "Only for Bob");
		search("", 1, 0, 0); // this week
		// Within a week only the 1-day and 3-day posts remain.
		waitForRows(list, "Sunset at the beach", "Only for Bob");
	}

	@Test
	public void myPostsNameWhoSharedThemAndANameListsThatUsersPosts() throws Exception {
		long now = System.currentTimeMillis();
		// One post is private to Bob and twelve are public. Bob's own list shows only the one
		// shared with him.
		post(ANN, now - 100, 1, "Only for Bob", 0, ANN, BOB);
		for (int i = 1; i <= 12; i++)
			post(ANN, now - 1000L * i, 2, "Ann's post " + i, 0);
		login(BOB, "Bob", CY, "Cy");
		ListView own = feed(R.id.menuNewsOwn);
		waitFor(() -> rows(own).equals(List.of("Only for Bob"))
				&& shown(own).get(0).findViewById(R.id.con3rdline).getVisibility() == View.VISIBLE);
		View row = shown(own).get(0);
		// For a post shared with the viewer, the third line names the poster, Ann, as a clickable
		// name.
		assertEquals(map.getString(R.string.Postby), text(row, R.id.txt3rdline));
		View ann = ((ViewGroup) row.findViewById(R.id.con3rdlineChilds)).getChildAt(0);
		assertEquals("Ann", ((TextView) ann).getText());

		// her posts, ten a page: the next page comes as the list nears its end
		ann.performClick();
		// 13 is the twelve public posts plus the private one. The count is taken from the
		// adapter's data because the list shows fewer rows.
		waitFor(() -> ((AdapterNews) own.getAdapter()).data.size() == 13);
		assertEquals("Only for Bob", rows(own).get(0));
	}

	@Test
	public void aPostOpensWithItsPicturesOneFullSizeAndBackCloses() throws Exception {
		long t = System.currentTimeMillis() - 5000;
		post(ANN, t, 1, "Sunset at the beach", 0);
		login(BOB, "Bob", ANN, "Ann");
		ListView list = feed(R.id.menuNews);
		waitForRows(list, "Sunset at the beach");
		list.performItemClick(shown(list).get(0), 0, 0);
		View panel = view(R.id.conPost);
		// The panel is ready once it shows, holds exactly one picture view, and that view's
		// content is visible.
		waitFor(() -> panel.getVisibility() == View.VISIBLE && ((ViewGroup) view(R.id.conPics)).getChildCount() == 1
				&& view(R.id.conPics).findViewById(R.id.i_content).getVisibility() == View.VISIBLE);
		assertEquals("Ann", text(panel, R.id.txtPostName));
		assertEquals("Sunset at the beach", text(panel, R.id.txtPostData));
		assertEquals("Ann", text(panel, R.id.i_txtName));
		assertTrue(new File(AppStorage.packageDir + "/imgs/" + ANN + "/" + t + ".jpg").isFile());

		view(R.id.i_imgPic).performClick();
		View full = view(R.id.con_viewImage_map);
		assertEquals(View.VISIBLE, full.getVisibility());
		// Back closes the full-size image first and returns to the post. A second Back closes the
		// post and shows the news list.
		map.onBackPressed();
		assertEquals(View.GONE, full.getVisibility());
		assertEquals(View.VISIBLE, panel.getVisibility());
		map.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.conNews).getVisibility());
	}

	/** A push to Bob as the Firebase host delivers it; the tap of the notification it posts. */
	private Intent notified(String... kv) {
		JsonObject o = new JsonObject();
		// Arguments are read as key and value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int k = 0; k < kv.length; k += 2)
			o.addProperty(kv[k], kv[k + 1]);
		// The push arrives as a cmd string "cmmt " followed by the JSON, addressed to Bob's id.
		Robolectric.buildService(GCMIntentService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
				.putExtra("cmd", "cmmt " + o).putExtra("to", "" + BOB)).create().startCommand(0, 1);
		// The notification is looked up with an empty tag and id 44. The tap intent is taken from
		// its content PendingIntent.
		Notification n = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification("", 44);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void aCommentNotificationOpensThePostAndAMoveOneMovesTheMap() throws Exception {
		long t = System.currentTimeMillis() - 5000;
		post(ANN, t, 1, "Sunset at the beach", 0);
		HelperSetting.saveSetting(ctx, R.string.key_IDuser, Long.valueOf(BOB));
		HelperSetting.saveSetting(ctx, R.string.key_logined, 1);
		// A comment push for Ann's post at time t is delivered while Bob's settings are set as
		// logged in.
		Intent tap = notified("pn", "Beach", "cn", "Ann", "uid", "" + ANN, "pu", "" + ANN, "pt", "" + t, "ti", "" + t, "cmt", "1");
		assertEquals("cmmt", tap.getStringExtra("operate"));
		login(BOB, "Bob", ANN, "Ann");
		// A map built from the tap intent must open the post panel on its own.
		ActivityController<PassengerMap> c = Robolectric.buildActivity(PassengerMap.class, tap).setup();
		open.add(c);
		map = c.get();
		waitFor(() -> view(R.id.conPost).getVisibility() == View.VISIBLE);
		assertEquals("Sunset at the beach", text(view(R.id.conPost), R.id.txtPostData));

		// The second push uses a later time value and carries coordinates. It is delivered to the
		// running map through newIntent rather than a new activity.
		tap = notified("pn", "Beach", "cn", "Ann", "uid", "" + ANN, "pu", "" + ANN, "pt", "" + t, "ti", "" + (t + 1),
				"chl", "1", "lat", "22.5", "lng", "114.5");
		c.newIntent(tap);
		GoogleMap[] gm = new GoogleMap[1];
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> gm[0] = m);
		// Waits until the camera has moved to the pushed latitude. The first marker must sit at
		// the same place.
		waitFor(() -> gm[0] != null && gm[0].getCameraPosition().target.latitude == 22.5);
		assertEquals(114.5, gm[0].getCameraPosition().target.longitude, 1e-9);
		assertEquals(22.5, gm[0].getMarkers().get(0).getPosition().latitude, 1e-9);
	}

	@Test
	public void myPostsShowThePicturesOfMineAndOfThoseSharedWithMe() throws Exception {
		post(BOB, System.currentTimeMillis() - 5000, 1, "Bob's", 0, BOB, ANN);
		login(ANN, "Ann", BOB, "Bob");
		visible(newPost(R.id.menuNewPost, 1, "Sunset"));
		waitFor(() -> map.getString(R.string.Success).equals(latestToast()));
		ListView own = feed(R.id.menuNewsOwn);
		// Both rows, Ann's own post and Bob's post shared with her, must show their pictures.
		waitFor(() -> rows(own).size() == 2 && shown(own).stream().allMatch(AppTest::pictureShown));
	}

	@Test
	public void selectVisibleRefusesToPublishWithNobodyChosen() throws Exception {
		login(ANN, "Ann", BOB, "Bob");
		// Toggling Public off with no one chosen leaves SelectVisible open and shows a dialog
		// asking for a selection.
		SelectVisible sv = visible(newPost(R.id.menuNewPost, 1, "Sunset"), 0);
		assertFalse(sv.isFinishing());
		assertEquals(map.getString(R.string.SelectInPrivate),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void addingPeopleToAPrivatePostShowsThoseAlreadyIn() throws Exception {
		long t = System.currentTimeMillis() - 5000;
		post(ANN, t, 1, "Dinner", 0, ANN, BOB);
		login(ANN, "Ann", BOB, "Bob");
		// Cy becomes Ann's friend after the map is open, so the people list offers both Bob and
		// Cy.
		friend(ANN, CY, "Cy");
		ListView own = feed(R.id.menuNewsOwn);
		waitForRows(own, "Dinner");
		own.performItemClick(shown(own).get(0), 0, 0);
		waitFor(() -> view(R.id.btnPostMems).getVisibility() == View.VISIBLE);
		view(R.id.btnPostMems).performClick();
		ShadowActivity.IntentForResult req = shadowOf(map).getNextStartedActivityForResult();
		SelectVisible sv = start(SelectVisible.class, req.intent);
		ListView people = sv.findViewById(R.id.crewList);
		// The order of the two people is not fixed, so Bob's index is found, and the other row is
		// 1 - bob.
		int bob = people.getAdapter().getItem(0).toString().equals("Bob") ? 0 : 1;
		// Bob is already in the post, so his row comes checked and disabled once loading ends.
		waitFor(() -> people.isItemChecked(bob) && sv.findViewById(R.id.conPB).getVisibility() == View.GONE);
		assertFalse(people.getAdapter().isEnabled(bob));

		// Adds Cy and publishes. The server's member list for the post must then hold Bob and then
		// Cy.
		people.performItemClick(null, 1 - bob, 1 - bob);
		shadowOf(sv).clickMenuItem(R.id.btnPublish);
		shadowOf(map).receiveResult(req.intent, shadowOf(sv).getResultCode(), shadowOf(sv).getResultIntent());
		waitFor(() -> {
			try {
				return request("soc_getMemBy " + ANN + "_" + t + "_0").matches(".*\"uid\":1002,.*\"uid\":1003,.*");
			} catch (Exception e) {
				// Lambdas cannot throw checked exceptions, so a failed request is rethrown
				// unchecked and fails the test.
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void countingPostsLeavesAnOpenListReadable() {
		DBShare db = new DBShare(ctx);
		db.insert(new ShareObj(ANN, "Sunset", 100));
		Cursor c = db.getPosts(ANN);
		// count runs while a cursor from getPosts is open. That cursor must still read the row
		// afterwards.
		assertEquals(1, db.count(ANN));
		assertTrue(c.moveToFirst());
		assertEquals("Sunset", c.getString(c.getColumnIndexOrThrow("data")));
		c.close();
		db.close();
	}

	@Test
	public void postsAreEqualOnlyWhenTheirHashesAgree() {
		// a and b share owner and time but differ in uid2. c and d differ in time, with c's time2
		// set to d's time of 0. Both pairs must be unequal.
		ShareObj a = new ShareObj(ANN, "a", 100), b = new ShareObj(ANN, "b", 100);
		a.uid2 = BOB;
		b.uid2 = CY;
		assertFalse(a.equals(b));
		ShareObj c = new ShareObj(ANN, "c", 200), d = new ShareObj(ANN, "d", 0);
		c.time2 = 0L;
		assertFalse(c.equals(d));
	}

	/** A post of uid at time as the feed keeps it. */
	private static ShareObj item(long uid, long time, String data) {
		ShareObj s = new ShareObj(uid, data, time);
		s.user = "{\"IDUser\":" + uid + ",\"Name\":\"Ann\"}";
		return s;
	}

	@Test
	public void aBlockedUsersPostIsHiddenAndItsRowServesTheOthers() {
		// Cy is on the block list, so his post at position 0 must produce a GONE row.
		DBJson.setBlockList(ctx, "[" + CY + "]");
		ShareObj fromBob = item(ANN, 3, "Bob's tip");
		fromBob.uid2 = BOB;
		List<ShareObj> posts = List.of(item(CY, 1, "Cy's"), item(ANN, 2, "Sunset"), fromBob);
		AdapterNews own = new AdapterNewsOwn(ctx, posts);
		ListView parent = new ListView(ctx);
		for (AdapterNews a : List.of(new AdapterNews(ctx, posts), own)) {
			View hidden = a.getView(0, null, parent);
			assertEquals(View.GONE, hidden.getVisibility());
			// The hidden row is handed back as convertView for position 1, and it must now show
			// the Sunset post.
			assertEquals("Sunset", text(a.getView(1, hidden, parent), R.id.txtContent));
		}
		// The blocked row is reused for the post carrying uid2 Bob. In the own-posts adapter its
		// text is underlined.
		TextView shared = own.getView(2, own.getView(0, null, parent), parent).findViewById(R.id.txtContent);
		assertTrue((shared.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
	}

	@Test
	public void twoAdSlotsOnOneScreenEachHaveARowOfTheirOwn() {
		List<ShareObj> posts = new ArrayList<>();
		for (int i = 1; i <= 15; i++)
			posts.add(item(ANN, i, "post " + i));
		AdapterNews byUser = new AdapterPostsbyUser(ctx, null);
		byUser.data = posts;
		for (AdapterNews a : List.of(new AdapterNews(ctx, posts), new AdapterNewsOwn(ctx, posts), byUser)) {
			ListView list = new ListView(ctx);
			list.setAdapter(a);
			// A 40000-pixel-tall list lays out every row at once.
			list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 400, 40000);
			Set<View> rows = new HashSet<>();
			for (int i = 0; i < list.getChildCount(); i++)
				rows.add(list.getChildAt(i));
			// Fifteen posts plus two ad slots give seventeen distinct child views.
			assertEquals(17, rows.size()); // the ad is in one of them only
		}
	}

	@Test
	public void aRecycledRowKeepsNoPriceOrNameLinkFromBefore() {
		ShareObj priced = item(ANN, 5, "Fix-a-bike"), secret = item(ANN, 7, "Dinner");
		priced.pricetx = "12.50";
		secret.idpriv = 1;
		// The second item has no price. Reusing the priced row for it must hide the price row.
		AdapterNews feed = new AdapterNews(ctx, List.of(priced, item(ANN, 5, "")));
		ListView parent = new ListView(ctx);
		View row = feed.getView(1, feed.getView(0, null, parent), parent);
		assertEquals(View.GONE, row.findViewById(R.id.rowPPric).getVisibility());

		TUser bob = new TUser();
		bob.IDUser = BOB;
		bob.Name = "Bob";
		// postby is keyed by owner id and post time. Bob is recorded for the private post at time
		// 7.
		AdapterNews.postby.put(ANN + "_" + 7, bob);
		AdapterNews own = new AdapterNewsOwn(ctx, List.of(secret));
		own.getView(0, null, parent);
		row = own.getView(0, null, parent); // the list moved the post to another row
		// The fresh row for a private post must still show the name line with Bob.
		assertEquals(View.VISIBLE, row.findViewById(R.id.con3rdline).getVisibility());
		assertEquals("Bob", ((TextView) ((ViewGroup) row.findViewById(R.id.con3rdlineChilds)).getChildAt(0)).getText());
	}

	@Test
	public void aUsersPostsAskForMoreAlsoInARecycledEmptyRow() {
		List<String> sent = new ArrayList<>();
		// Outgoing requests are collected in sent instead of being sent.
		AdapterPostsbyUser byUser = new AdapterPostsbyUser(ctx, sent::add);
		byUser.chSendHead = "soc_getNews";
		for (int i = 1; i <= 5; i++)
			byUser.data.add(item(ANN, i, "post " + i));
		// A plain View that is not a row is passed as convertView for position 1. The adapter
		// still asks for more, as the head, an underscore and the 5 posts held.
		byUser.getView(1, new View(ctx), new ListView(ctx));
		assertEquals(List.of("soc_getNews_5"), sent);
	}
}
