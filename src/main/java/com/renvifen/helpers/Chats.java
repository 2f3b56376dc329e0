/*
 * Keeps an in-memory list of Chat rows for one conversation id in step with the DBChats table. add
 * inserts into the database and the list only when no row exists yet for this id and time. The two
 * load methods fill the list from database cursors. delete removes a chat's recording and image
 * files, its row and its list entry. Each method opens its own DBChats and closes it before
 * returning. Exceptions go to debugger.write and are swallowed, so callers see false, 0, or the
 * list as far as it was filled.
 */
package com.renvifen.helpers;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.google.gson.Gson;
import com.renvifen.constants.Comparators;
import com.renvifen.db.DBChats;
import com.renvifen.models.Chat;
import com.renvifen.models.TUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

public class Chats extends ArrayList<Chat> {

	private static final long serialVersionUID = -4197320110229996438L;

	/**
	 * Conversation key passed to every DBChats call; -1 until the constructor overwrites it.
	 */
	public long id = -1;

	Context context;

	Gson gson = new Gson();

	Debugger debugger;

	public Chats(Context context, long id) {
		this.id = id;
		this.context = context;
		debugger = new Debugger(context, getClass().getName());
	}

	@Override
	public boolean add(Chat e) {
		boolean add = false;
		try {
			DBChats db = new DBChats(context);

			// A non-zero count means a row with this id and time already exists, so the chat is
			// neither stored nor listed and add returns false.
			int qty = db.count(id, e.time);

			if (qty == 0) {
				db.insert(e);
				add = super.add(e);
			}

			db.close();
		} catch (Exception e1) {

			debugger.write(e1);
			return false;
		}
		return add;
	}

	/**
	 * Uses the Context passed in rather than the stored one, so it works with any live context.
	 */
	public int count(Context ctx, long lastview) {
		DBChats db = new DBChats(ctx);
		int count = db.count(id, lastview);
		db.close();
		return count;
	}

	public Chats load() {
		debugger.write("chats load 0 " + System.currentTimeMillis());
		try {
			DBChats db = new DBChats(context);

			Calendar cal = Calendar.getInstance();
			// Midnight today, then one month back: at 14:20 on 15 March this gives 15 February
			// 00:00:00, and rows are selected against that time.
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			cal.add(Calendar.MONTH, -1);
			Cursor db_chats = db.select(id, cal.getTimeInMillis());

			// Clearing first makes this load replace the list, unlike load(position, limit), which
			// appends.
			clear();
			while (db_chats.moveToNext()) {
				Chat chat = new Chat(db_chats);
				// super.add bypasses the overridden add, which would insert each row back into the
				// database.
				super.add(chat);
			}

			db_chats.close();
			db.close();
		} catch (Exception e) {
			debugger.write(e);
		}

		debugger.write("chats load 1 " + System.currentTimeMillis());

		return this;
	}

	public long markRead() {

		debugger.timeLog("chats markRead 0 ");
		long result = 0;
		try {
			DBChats db = new DBChats(context);

			result = db.markRead(id);
			debugger.logd(result);

			db.close();
		} catch (Exception e1) {
			debugger.write(e1);
		}
		debugger.timeLog("chats markRead 1 ");
		return result;
	}

	public Chats load(int position, int limit) {
		try {
			debugger.write("chats load 0 " + System.currentTimeMillis());
			DBChats db = new DBChats(context);
			Cursor db_chats = db.select(id);
			int rowCount = db_chats.getCount();
			// Moving to position - 1 makes the next moveToNext land on row position. With rowCount 10
			// and position 3, reading starts at row 3. Any other position starts at the first row.
			if (position > 0 && position < rowCount)
				db_chats.moveToPosition(position - 1);

			// A limit of zero or less means read to the end: with rowCount 10, position 3 and
			// limit 0, limit becomes 7.
			if (limit <= 0)
				limit = rowCount - position;

			// moveToNext ends the loop early when fewer rows remain than limit asks for.
			for (int i = 0; i < limit && db_chats.moveToNext(); i++) {
				Chat chat = new Chat(db_chats);
				super.add(chat);
			}

			db_chats.close();
			db.close();
			debugger.write("chats load 1 " + System.currentTimeMillis());
		} catch (Exception e) {
			debugger.write(e);
		}
		return this;
	}

	public void sort() {
		try {
			Collections.sort(this, Comparators.chat());
		} catch (Exception e) {
			debugger.write(e);
		}
	}

	@Override
	public String toString() {
		// Serializes the whole list of Chat objects with Gson.
		return gson.toJson(this);
	}

	public boolean delete(int position) {
		boolean delete = false;
		try {
			DBChats db = new DBChats(context);
			// An out-of-range position throws here, is caught below, and nothing is deleted; the
			// method returns false.
			Chat chat = get(position);
			// A failure to remove the files is logged but does not stop the row and list entry
			// from being deleted.
			try {
				deleteFile(chat);
			} catch (Exception e) {
				debugger.write(e);
			}
			db.delete(chat);
			db.close();
			// The list entry is removed only after the database delete, so a database failure
			// leaves the list unchanged.
			Chat res = remove(position);
			if (res != null)
				delete = true;
		} catch (Exception e) {
			debugger.write(e);
		}
		return delete;

	}

	public static final String filename = "Chat";

	public void deleteFile(Chat item) {
		Gson gson = new Gson();
		// The first four characters of data are skipped and the rest is parsed as a JSON map that
		// must hold "user" and "time"; a parse failure here throws out of this method.
		@SuppressWarnings("rawtypes")
		HashMap params = gson.fromJson(item.data.substring(4), HashMap.class);
		TUser user = gson.fromJson(params.get("user").toString(), TUser.class);
		String time = (String) params.get("time");
		try {
			File filer = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/Recordings/");
			// The recording name puts a 0 before the user id: IDUser 42 and time "1700" give
			// 042_1700.data, while the image below is 42_1700.jpg.
			filer = new File(filer, "0" + user.IDUser + "_" + time + ".data");
			filer.delete();
		} catch (Exception e) {
			debugger.write(e);
		}
		try {
			File filer = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/Images/");
			filer = new File(filer, user.IDUser + "_" + time + ".jpg");
			filer.delete();
		} catch (Exception e) {
			debugger.write(e);
		}
	}
}
