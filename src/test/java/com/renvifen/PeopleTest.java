/*
 * Registers three users on the test server before each test, then opens PassengerMap as one of
 * them and reads the people lists it shows in dialogs or in its posts list. open destroys any
 * earlier screen, stores the user id and login flag, and builds the activity with an optional
 * intent. list waits until the latest dialog's list has the expected row count, and row joins the
 * texts of chosen views in one row. Server state is built with request commands before the screen
 * opens; where asserted, the server answers "ok" or "<command> ok".
 */
package com.renvifen;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import java.io.File;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.renvifen.activities.PassengerMap;
import com.renvifen.constants.AppStorage;
import com.renvifen.db.DBFriend;
import com.renvifen.db.DBUser;
import com.renvifen.helpers.HelperFrd;
import com.renvifen.helpers.HelperPermission;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.GCMIntentService;
import com.renvifen.mapchat.R;
import com.renvifen.models.FollowingData;
import com.renvifen.models.TUser;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lists of people on the map screen, with three registered users: Ann 1001, Bob 1002, Cat 1003. */
public class PeopleTest extends AppTest {
	/**
	 * Ids are given in registration order; threeUsers checks that each registration replies "ok "
	 * plus the id.
	 */
	static final long ANN = 1001, BOB = 1002, CAT = 1003;
	ActivityController<PassengerMap> screen;
	PassengerMap map;

	@Before
	public void threeUsers() throws Exception {
		// Each entry is a name, a Type and a country. Type 6 later shows as Male and Type 5 as
		// Female.
		String[][] u = {{"Ann", "5", "France"}, {"Bob", "6", "Japan"}, {"Cat", "5", "Peru"}};
		for (int i = 0; i < 3; i++)
			assertEquals("ok " + (ANN + i), request("regis {\"Login\":\"+8529000000" + i + "\",\"Password\":\"secret1\",\"Name\":\""
					+ u[i][0] + "\",\"Type\":" + u[i][1] + ",\"name_c\":\"" + u[i][2] + "\"}"));
	}

	@After
	public void closeScreen() {
		if (screen != null)
			screen.destroy();
	}

	/** The map screen of that user, opened with the intent when one is given. */
	private void open(long me, Intent intent) {
		// Only one controller is kept in screen, so the previous screen is destroyed before a new
		// one is built.
		closeScreen();
		HelperSetting.saveSetting(ctx, R.string.key_IDuser, (Long) me);
		HelperSetting.saveSetting(ctx, R.string.key_logined, 1);
		screen = Robolectric.buildActivity(PassengerMap.class, intent).setup();
		map = screen.get();
	}

	/** The list of the latest dialog once it has n rows. */
	private static ListView list(int n) {
		ListView[] l = new ListView[1];
		// Polls until the latest dialog has a list with n rows. The lambda stores the list in l[0]
		// while checking it, so the list returned is the one that matched.
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null
				&& (l[0] = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()) != null && l[0].getAdapter().getCount() == n);
		return l[0];
	}

	/** The texts of the given views of row i, joined by spaces. */
	private static String row(ListView l, int i, int... ids) {
		// A null convertView makes the adapter inflate a fresh row view for reading.
		View v = l.getAdapter().getView(i, null, l);
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(b.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
		return b.toString();
	}

	private void share(long uid, long time) throws Exception {
		// Every post has the same place, category and data; only the user and time vary.
		assertEquals("soc_share ok", request("soc_share {\"uid\":" + uid + ",\"time\":" + time + ",\"cat\":1,\"data\":\"p\",\"lat\":22.3,\"lng\":114.1}"));
	}

	@Test
	public void followingAndFollowersListTheRightPeopleAndPageOn() throws Exception {
		// Ann posts at times 1 to 12, and Bob follows each post with a uid_time_follower command.
		// Cat follows only post 5.
		for (int t = 1; t <= 12; t++) {
			share(ANN, t);
			assertEquals("soc_follow ok", request("soc_follow " + ANN + "_" + t + "_" + BOB));
		}
		request("soc_follow " + ANN + "_5_" + CAT);

		open(BOB, null);
		shadowOf(map).clickMenuItem(R.id.menuFollowing);
		// The first page holds 10 rows, with Ann's latest post first.
		ListView l = list(10);
		assertEquals("Ann", row(l, 0, R.id.txtName));
		// Reading a row near the end loads the next page, so the list grows to all 12 and ends
		// with the post at time 1.
		row(l, 5, R.id.txtName); // nearing the end asks for the posts older than the last row's
		l = list(12);
		assertEquals(1, ((FollowingData) l.getAdapter().getItem(11)).time); // the oldest post

		open(ANN, null);
		shadowOf(map).clickMenuItem(R.id.menuFollowers);
		l = list(10);
		// Cat's single follow lists first, then one Bob row for each of the 12 posts he follows,
		// 13 rows in all.
		assertEquals("Cat", row(l, 0, R.id.txtName));
		row(l, 5, R.id.txtName); // the next page
		l = list(13);
		for (int i = 1; i < 13; i++)
			assertEquals("Bob", row(l, i, R.id.txtName));
	}

	@Test
	public void whoLikedAPostListsTheLikersWithGenderAndCountry() throws Exception {
		share(ANN, 100);
		assertEquals("soc_like ok", request("soc_like " + ANN + "_100_" + BOB));
		request("soc_like " + ANN + "_100_" + CAT);
		// the post, opened as a comment notification's tap opens it
		open(ANN, new Intent(ctx, PassengerMap.class).putExtra("operate", "cmmt").putExtra("pu", ANN).putExtra("pt", 100L));
		waitFor(() -> map.findViewById(R.id.conPost).isShown());
		map.findViewById(R.id.btnPostLikes).performClick();
		ListView l = list(2);
		// Each liker row shows the name, the gender taken from Type, the country and the Profile
		// button text.
		assertEquals("Bob Male Japan Profile", row(l, 0, R.id.txtUname, R.id.txtGender, R.id.txtCountry, R.id.txtChatNow));
		assertEquals("Cat Female Peru Profile", row(l, 1, R.id.txtUname, R.id.txtGender, R.id.txtCountry, R.id.txtChatNow));
	}

	@Test
	public void usersNearbyListsTheOthersWithDistanceAndTime() {
		double[][] at = {{22.300, 114.17}, {22.301, 114.17}, {22.310, 114.17}};
		// The loop runs i = 2, 1, 0, so Cat sends first, then Bob, then Ann. Each opens Users
		// nearby and sees 2 - i rows: Cat none, Bob one, Ann two.
		for (int i = 2; i >= 0; i--) { // Cat, Bob, then Ann send their positions with the map
			HelperSetting.saveSetting(ctx, new LatLng(at[i][0], at[i][1]));
			open(ANN + i, null);
			shadowOf(map).clickMenuItem(R.id.menuByLoc);
			list(2 - i);
		}
		ListView l = list(2);
		// Bob is 0.001° north of Ann (about 111 m) and shows as within 150 m. Cat is 0.01° north
		// (about 1112 m) and shows as within 1200 m.
		assertEquals("Bob Within 150 m Just now", row(l, 0, R.id.txtName, R.id.txtContent, R.id.txtTime));
		assertEquals("Cat Within 1200 m Just now", row(l, 1, R.id.txtName, R.id.txtContent, R.id.txtTime));
	}

	/** The phone's contacts as the contacts provider gives them: Dan with one number, Eve with two, Fay without. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.HAS_PHONE_NUMBER});
				c.addRow(new Object[]{1, "Dan", 1});
				c.addRow(new Object[]{2, "Eve", 1});
				c.addRow(new Object[]{3, "Fay", 0});
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
			c.addRow(new Object[]{sel.endsWith(" 1") ? "+852 6000 0001" : "+852 6000 0002"});
			if (sel.endsWith(" 2"))
				c.addRow(new Object[]{"+852 6000 0003"});
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void inviteContactsListsTheNumbersAndSendsTheInviteBySms() {
		// Registered under the contacts authority, so the screen's queries reach this provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		HelperSetting.saveSetting(ctx, R.string.key_login, "+85290000000");
		open(ANN, null);
		shadowOf(map).clickMenuItem(R.id.menuPhonebook);
		// The first menu tap only asks for READ_CONTACTS. The grant is then given and the result
		// is delivered by calling onRequestPermissionsResult directly.
		assertEquals(HelperPermission.MY_PERM_READ_CONTACTS, shadowOf(map).getLastRequestedPermission().requestCode);
		shadowOf(map).grantPermissions(Manifest.permission.READ_CONTACTS);
		map.onRequestPermissionsResult(HelperPermission.MY_PERM_READ_CONTACTS, new String[]{Manifest.permission.READ_CONTACTS},
				new int[]{PackageManager.PERMISSION_GRANTED});
		// Dan's one number and Eve's two give three rows, with spaces removed from the numbers.
		// Fay has no number and gets no row.
		ListView l = list(3);
		assertEquals("Dan +85260000001", row(l, 0, R.id.txtName, R.id.txtPhones));
		assertEquals("Eve +85260000003", row(l, 2, R.id.txtName, R.id.txtPhones));
		// The SMS button of row 2 starts an ACTION_VIEW intent to smsto: with that number, and its
		// body is ShareText4 formatted with the user's own login.
		l.getAdapter().getView(2, null, l).findViewById(R.id.btnSMS).performClick();
		Intent sms = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("smsto:+85260000003", sms.getDataString());
		assertEquals(String.format(map.getString(R.string.ShareText4), "+85290000000"), sms.getStringExtra("sms_body"));
	}

	/** Bob's friend request notified to Ann; the intent of its Confirm action. */
	private Intent confirmOfRequestFrom(long uid) {
		// The push carries a "frd" command with status 11 addressed to Ann. Its notification is
		// tagged with the sender's id under id 51, and its first action is Confirm.
		Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
		push.putExtra("cmd", "frd {\"pn\":\"Bob\",\"uid\":\"" + uid + "\",\"status\":\"11\"}");
		push.putExtra("to", "" + ANN);
		HelperSetting.saveSetting(ctx, R.string.key_IDuser, (Long) ANN);
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		Notification n = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification("" + uid, 51);
		return shadowOf(n.actions[0].actionIntent).getSavedIntent();
	}

	@Test
	public void confirmingAFriendRequestMakesBothFriends() throws Exception {
		// The server holds Bob's request to Ann beforehand, so the confirm can succeed.
		request("soc_frd {\"IDF\":" + BOB + ",\"IDT\":" + ANN + ",\"status\":11}");
		open(ANN, null);
		// The confirm intent goes to the open screen, which then shows the Friends dialog with
		// Bob.
		screen.newIntent(confirmOfRequestFrom(BOB));
		ListView l = list(1);
		assertEquals(map.getString(R.string.Friends), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Bob Male Japan", row(l, 0, R.id.txtUname, R.id.txtGender, R.id.txtCountry));
		// The friendship is then on the server, in HelperFrd's status and in the local DBFriend
		// table.
		assertTrue(server.friends(ANN, BOB));
		assertEquals(1, HelperFrd.getStatus(BOB));
		assertEquals(1, new DBFriend(ctx).count(BOB));
	}

	@Test
	public void confirmForAnUnknownUserShowsNoCrash() throws Exception {
		// Bob's position gives Users nearby one row to wait for.
		request("soc_getByLoc {\"uid\":" + BOB + ",\"lat\":22.3,\"lng\":114.1}");
		// User 4242 was never registered. The screen opens with that confirm and must still answer
		// menu taps.
		open(ANN, confirmOfRequestFrom(4242));
		shadowOf(map).clickMenuItem(R.id.menuByLoc); // answered after the refused confirm
		list(1);
		assertEquals(map.getString(R.string.UsersNearby), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Nothing was stored for the unknown user: status 0 and no friend row.
		assertEquals(0, HelperFrd.getStatus(4242));
		assertEquals(0, new DBFriend(ctx).count(4242));
	}

	@Test
	public void aProfileTapOpensThatUsersPosts() throws Exception {
		share(ANN, 100);
		share(ANN, 200);
		share(BOB, 300);
		// The t "0" and u extras open Ann's posts, so only her two posts count and Bob's post is
		// left out.
		Intent profile = new Intent(ctx, PassengerMap.class).putExtra("t", "0").putExtra("u", "" + ANN);
		open(CAT, profile);
		ListView posts = map.findViewById(R.id.listNews);
		waitFor(() -> posts.isShown() && posts.getAdapter() != null && posts.getAdapter().getCount() == 2);
	}

	@Test
	public void aFollowedUsersAvatarShowsAndATapOpensTheirPostsWithPictures() throws Exception {
		String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
		// The reply is "ok <id>", and substring(3) drops the "ok ". The same string serves as
		// Dan's avatar and as the picture of each post.
		long dan = Long.parseLong(request("regis {\"Login\":\"+85290000009\",\"Password\":\"secret1\",\"Name\":\"Dan\",\"avt\":\"" + png + "\"}").substring(3));
		for (long t : new long[]{100, 200})
			request("soc_share {\"uid\":" + dan + ",\"time\":" + t + ",\"cat\":1,\"data\":\"p\",\"lat\":22.3,\"lng\":114.1,\"img\":\"" + png + "\"}");
		// Ann follows Dan's post 100, which puts Dan in her Following list.
		request("soc_follow " + dan + "_100_" + ANN);
		open(ANN, null);
		shadowOf(map).clickMenuItem(R.id.menuFollowing);
		ListView l = list(1);
		File avatar = new File(AppStorage.packageDir + "/Avatars/" + dan + ".png");
		// Waits for the row to show Dan and for his avatar file under Avatars in the package
		// folder.
		waitFor(() -> row(l, 0, R.id.txtName).equals("Dan") && avatar.isFile());
		assertTrue(pictureShown(l.getAdapter().getView(0, null, l)));

		// Tapping the row opens Dan's posts, and both rows must show their pictures.
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		ListView posts = map.findViewById(R.id.listNews);
		waitFor(() -> posts.isShown() && posts.getAdapter() != null && posts.getAdapter().getCount() == 2
				&& pictureShown(posts.getAdapter().getView(0, null, posts)) && pictureShown(posts.getAdapter().getView(1, null, posts)));
	}

	@Test
	public void updatingAUserLeavesAnOpenRowReadable() {
		TUser u = new TUser();
		u.IDUser = BOB;
		u.Name = "Bob";
		DBUser db = new DBUser(ctx);
		db.insert(u);
		// The cursor is opened before the update and read after it, and it must return the new
		// name.
		Cursor c = db.get(BOB);
		// update takes column and value pairs and returns the number of rows changed, here 1.
		assertEquals(1, db.update(BOB, List.<String[]>of(new String[]{"Name", "Bobby"})));
		assertTrue(c.moveToFirst());
		assertEquals("Bobby", c.getString(c.getColumnIndexOrThrow("Name")));
		c.close();
		db.close();
	}
}
