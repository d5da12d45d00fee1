/*
 * Stores Wi-Fi hotspot login settings in a local SQLite table, one row per SSID, and moves them to
 * and from Parse cloud objects. The column order in FROM is shared by every read: cursor index i
 * is always copied under the name FROM[i]. Schema changes are handled by probing for the SETTING
 * and AUTOOPENWEBPAGE columns and adding them when missing. Most readers and writers run that
 * probe before querying and close the database when they are done. Saving merges incoming values
 * into the caller's Bundle, then updates the first row for the SSID or inserts a new one.
 */
package lantetia.EasyWifi.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SQLite extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "easywifi";
	public static final String WIFIHotSPOTTYPE = "wifihotspottype";
	public static final String SSID = "ssid";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String PARM = "parm";
	public static final String AUTOOPENWEBPAGE = "autoopenpage";
	public static final String SETTING = "setting";
	/**
	 * Order matters: index 0 must stay _ID, because the save path reads the row id with
	 * getString(0), and the loops pair cursor column i with FROM[i].
	 */
	public static String[] FROM = { BaseColumns._ID, WIFIHotSPOTTYPE, SSID,
			USERNAME, PASSWORD, PARM, AUTOOPENWEBPAGE, SETTING };
	public static final String AUTOCONNECT = "AUTOCONNECT";
	private static final String DATABASE_NAME = "lantetia_easywifi.db";
	/**
	 * Raising this version runs onUpgrade, whose only migration is adding the two probed columns
	 * if absent.
	 */
	private static final int DATABASE_VERSION = 8;
	private String TAG = SQLite.class.getSimpleName();
	private Context con;

	public SQLite(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		if (con == null)
			con = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only the hotspot type and the SSID are NOT NULL; every other setting column may hold
		// null.
		String s = "CREATE TABLE " + TABLE_NAME + " (" + BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + WIFIHotSPOTTYPE
				+ " TEXT NOT NULL," + SSID + " TEXT NOT NULL," + USERNAME
				+ " TEXT , " + PASSWORD + " TEXT ," + PARM + " TEXT ,"
				+ AUTOOPENWEBPAGE + " TEXT ," + SETTING + " TEXT );";

		// A failed CREATE is only logged, so the helper still treats the database as created.
		try {
			db.execSQL(s);
		} catch (Exception e) {
			Log.e("SQLITE", e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		checkTableAndAddColumns(db);
	}

	// 在系統升級時，偵測是否有新增元件，然後進行增加資料庫元件
	private boolean checkTableAndAddColumns(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			// Selecting a column that does not exist throws, which leaves cursor null; null is the
			// signal that the column must be added.
			cursor = db.rawQuery("select " + SETTING + " from " + TABLE_NAME, null);
		} catch (Exception ex) {
			Log.e(TAG + "checkTable", ex.toString());
		}

		//如果沒有新增元件
		if (cursor == null) {
			try {
				// An ALTER failure is ignored, so this method never reports a problem.
				db.execSQL(" ALTER TABLE " + TABLE_NAME + " ADD " + SETTING
						+ " TEXT ");
			} catch (Exception ex) {
			}
		} else {
			cursor.close();
			// Resetting to null is required: otherwise a failed second probe would leave this
			// closed cursor non-null and skip adding AUTOOPENWEBPAGE.
			cursor = null;
		}

		try {
			cursor = db.rawQuery(
					"select " + AUTOOPENWEBPAGE + " from " + TABLE_NAME, null);
		} catch (Exception ex) {
			Log.e(TAG + "checkTable", ex.toString());
		}

		//如果沒有新增元件
		if (cursor == null) {
			try {
				db.execSQL(" ALTER TABLE " + TABLE_NAME + " ADD " + AUTOOPENWEBPAGE
						+ " TEXT ");
			} catch (Exception ex) {
			}
		} else
			cursor.close();

		return true;
	}

	/**
	 * Finds rows whose SSID equals KeyName and copies the first row's non-null columns into param
	 * under their column names. Returns the match count, or 0 if the query or the copy fails. For
	 * example, two rows with the same SSID return 2, but only the first fills param.
	 */
	public int readSQLAndSetParamGetCount(String KeyName, Bundle param) {

		SQLiteDatabase myDatabase = this.getWritableDatabase();
		checkTableAndAddColumns(myDatabase);
		Cursor cursor = null;
		try {
			cursor = myDatabase.query(TABLE_NAME, FROM, " " + SSID
					+ " = ?", new String[] { KeyName }, null, null, null);
		} catch (Exception ex) {
			Log.e(TAG + "readSQLAndSetParamGetCount ex3", ex.toString());
			return 0;
		}
		int c = cursor.getCount();
		Log.d("Config count", "" + c);

		if (c > 0) {// 每次只抓一筆資料
			cursor.moveToNext();
			try {
				for (int i = 0; i < FROM.length; i++) {
					// Null columns are skipped, so any value param already holds under that key is
					// kept.
					if (cursor.getString(i) != null) {
						Log.d(TAG + FROM[i] + i, cursor.getString(i));
						param.putString(FROM[i], cursor.getString(i));

					}
				}
			} catch (Exception ex) {
				Log.e(TAG + "readSQLAndSetParamGetCount ex3", ex.toString());
				cursor.close();
				myDatabase.close();
				return 0;
			}
		}
		cursor.close();
		myDatabase.close();
		return c;
	}

	/**
	 * Matches rows whose hotspot type contains KeyName (LIKE %KeyName%, so "abc" matches "xabcx").
	 * Each row becomes an XMLHotspotUserDefined with its param filled, then init() is called. A
	 * row that throws while being built is logged and left out. Returns null if the query fails.
	 */
	public List<XMLHotspot> readSQLAndSetParamGetCount(String KeyName,
			List<XMLHotspot> usrlist) {
		List<XMLHotspot> usrlist2 = new ArrayList<XMLHotspot>();
		SQLiteDatabase myDatabase = this.getWritableDatabase();
		checkTableAndAddColumns(myDatabase);
		Cursor cursor = null;
		try {
			cursor = myDatabase.query(TABLE_NAME, FROM, " " + WIFIHotSPOTTYPE
					+ " like ?", new String[] { "%" + KeyName + "%" }, null, null, null);
		} catch (Exception ex) {
			Log.e(TAG + "readSQLAndSetParamGetCount ex3", ex.toString());
			return null;
		}
		int c = cursor.getCount();
		Log.d(TAG + "Config count", "" + c);
		Log.d(TAG + "WIFIHotSPOTTYPE", KeyName);
		while (cursor.moveToNext()) {
			try {
				XMLHotspotUserDefined data2 = new XMLHotspotUserDefined();
				for (int i = 0; i < FROM.length; i++) {
					if (cursor.getString(i) != null) {
						data2.param.putString(FROM[i], cursor.getString(i));
					}
				}
				data2.init();// 初始化 XML
				usrlist2.add(data2);
			} catch (Exception ex) {
				Log.e(TAG + "readSQLAndSetParamGetCount ex2", ex.toString());
			}
		}
		cursor.close();
		myDatabase.close();

		return usrlist2;
	}

	// 以下資料只是為了將密碼做一個基本的變數混入。
	public static String scramblePassword(String inStr) {
		// XORs each char with a fixed key. Applying it twice restores the input, since (c ^ k) ^ k
		// == c. A null inStr throws from toCharArray.
		int key = 116;
		char[] ch = inStr.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			ch[i] = (char) (ch[i] ^ key);
		}
		return new String(ch);
	}

	// The same XOR with the same key undoes the scramble.
	public static String unscramblePassword(String inStr) {
		return scramblePassword(inStr);
	}

	/**
	 * Builds one ParseObject of class "config" per row, leaving out _id and null columns. The
	 * password is scrambled, and the user is attached under "ParseUser". Returns null if the query
	 * fails.
	 */
	public List<ParseObject> getAllSettingForParse(ParseUser usr) {

		SQLiteDatabase myDatabase = this.getReadableDatabase();
		Cursor cursor = null;
		List<ParseObject> detailList = new ArrayList<ParseObject>();

		try {
			cursor = myDatabase.query(TABLE_NAME, FROM, null, null, null, null,
					null);
		} catch (Exception ex) {
			Log.e(TAG + "getAllSetting ex", ex.toString());
			return null;
		}
		while (cursor.moveToNext()) {
			try {
				ParseObject o = new ParseObject("config");
				for (int i = 0; i < FROM.length; i++) {
					if (cursor.getString(i) != null
							&& !FROM[i].equals("_id")) {
						if (FROM[i].equals("password"))
							o.put(FROM[i], scramblePassword(cursor.getString(i)));
						else
							o.put(FROM[i], cursor.getString(i));
					}
				}
				o.put("ParseUser", usr);
				detailList.add(o);
			} catch (Exception ex) {
				Log.e(TAG + "getAllSetting ex2", ex.toString());
			}
		}
		cursor.close();
		myDatabase.close();

		return detailList;
	}

	/**
	 * Inserts every object as a new row without looking for an existing SSID, so importing the
	 * same list twice gives duplicate rows. It stops and returns false at the first failure, and
	 * rows inserted before that remain.
	 */
	public boolean setAllSettingFromParse(List<ParseObject> LIST) {
		SQLiteDatabase myDatabase = this.getWritableDatabase();
		Iterator<ParseObject> iterator = LIST.iterator();

		try {
			while (iterator.hasNext()) {
				ParseObject s = iterator.next();
				ContentValues v = new ContentValues();
				v.put(WIFIHotSPOTTYPE, (String) s.get(WIFIHotSPOTTYPE));
				v.put(SSID, (String) s.get(SSID));
				v.put(USERNAME, (String) s.get(USERNAME));
				// A missing password arrives as null and makes the unscramble throw; the outer
				// catch then returns false.
				v.put(PASSWORD, unscramblePassword((String) s.get(PASSWORD)));
				v.put(PARM, (String) s.get(PARM));
				v.put(AUTOOPENWEBPAGE, (String) s.get(AUTOOPENWEBPAGE));
				v.put(SETTING, (String) s.get(SETTING));
				try {
					myDatabase.insertOrThrow(TABLE_NAME, null, v);
				} catch (Exception ex) {
					Log.e(TAG + "setAllSetting", ex.toString());
					return false;
				}
			}
		} catch (Exception ex) {

			Log.e(TAG + "setAllSetting", ex.toString());
			return false;
		}
		return true;
	}

	/**
	 * For each of the five optional fields, a non-null value in inputbundle overwrites the one in
	 * param; otherwise param's value is used. Missing values are then stored as "" except the
	 * auto-open flag, which defaults to "0". The parameter WIFIHotSPOTTYPE hides the constant,
	 * hence the SQLite. prefix below.
	 */
	public boolean setParamAndSaveSQLiteData(Bundle inputbundle,
			Bundle param, String WIFIHotSPOTTYPE, String KeyName) {

		Log.i(TAG + " setData WIFIHotSPOTTYPE", WIFIHotSPOTTYPE);
		Log.i(TAG + " setData WIFIHotSPOTTYPE", KeyName);
		String username =  inputbundle.getString(USERNAME);
		
		if (username != null) {
			param.remove(USERNAME);
			param.putString(USERNAME, username);
		} else
			username = param.getString(USERNAME);
		String password =  inputbundle.getString(PASSWORD);
	
		if (password != null) {
			param.remove(PASSWORD);
			param.putString(PASSWORD, password);
		} else
			password = param.getString(PASSWORD);
		String parm = inputbundle.getString(PARM);
		
		if (parm != null) {
			param.remove(PARM);
			param.putString(PARM, parm);
		} else
			parm = param.getString(PARM);
		String autoopenwebpage =inputbundle.getString(AUTOOPENWEBPAGE);
		
		if (autoopenwebpage != null) {
			param.remove(AUTOOPENWEBPAGE);
			param.putString(AUTOOPENWEBPAGE, autoopenwebpage);
		} else
			autoopenwebpage = param.getString(AUTOOPENWEBPAGE);
		String setting = inputbundle.getString(SETTING);
		
		if (setting != null) {
			param.remove(SETTING);
			param.putString(SETTING, setting);
		} else
			setting = param.getString(SETTING);
		

		ContentValues v = new ContentValues();
		v.put(SQLite.WIFIHotSPOTTYPE, WIFIHotSPOTTYPE);
		v.put(SQLite.SSID, KeyName);
		v.put(SQLite.USERNAME, username == null ? "" : username);
		v.put(SQLite.PASSWORD, password == null ? "" : password);
		v.put(SQLite.PARM, parm == null ? "" : parm);
		v.put(SQLite.AUTOOPENWEBPAGE, autoopenwebpage ==null?"0":autoopenwebpage);
		v.put(SQLite.SETTING, setting == null ? "" : setting);

		boolean issuccess = false;

		SQLiteDatabase myDatabase = this.getWritableDatabase();
		checkTableAndAddColumns(myDatabase);
		Cursor cursor = null;
		try {
			cursor = myDatabase.query(TABLE_NAME, FROM, " " + SSID + " = ?",
					new String[] { KeyName }, null, null, null);
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		// If the query itself failed, the code falls back to a plain insert, and success depends
		// only on that insert.
		if (cursor == null) {// 查詢失敗時直接新增

			try {
				myDatabase.insertOrThrow(TABLE_NAME, null, v);
				issuccess = true;
			} catch (Exception ex) {
			}
		} else if (cursor != null) {
			int c = cursor.getCount();
			// Only the first matching row is updated; any further rows with the same SSID are left
			// unchanged.
			if (c > 0) {// 如果有找到資料，每次只抓一筆資料
				cursor.moveToNext();
				try {
					// Column 0 is _ID because of the FROM order. The id is added to the WHERE
					// clause as text rather than bound as an argument.
					String id = cursor.getString(0);// 取得可修改檔案座標
					myDatabase.update(TABLE_NAME, v,
							BaseColumns._ID + " = " + id, null);
				} catch (Exception ex) {
					cursor.close();
					myDatabase.close();
					return issuccess;
				}
			} else {// 沒有找到資料
				try {
					myDatabase.insertOrThrow(TABLE_NAME, null, v);
				} catch (Exception ex) {
					cursor.close();
					myDatabase.close();
					return issuccess;
				}
			}
			cursor.close();
			myDatabase.close();
			issuccess = true;
		}

		return issuccess;
	}

	/**
	 * Deletes every row with this SSID, then queries again and returns true only if none remain.
	 * String.valueOf turns a null KeyName into the text "null".
	 */
	public boolean delParamAndDeleteSQLiteDataUseEqual(String KeyName) {
		SQLiteDatabase myDatabase = this.getWritableDatabase();

		myDatabase.delete(TABLE_NAME,
				SQLite.SSID+" = ?", new String[] { String.valueOf(KeyName) });

		Cursor cursor = myDatabase.query(TABLE_NAME, FROM,
				SQLite.SSID+" = ?", new String[] { String.valueOf(KeyName) }, null, null, null);

		int c = cursor.getCount();
		cursor.close();
		myDatabase.close();
		boolean isdel = false;
		if (c > 0) {
			Log.e(TAG, "delParamAndSaveSQLiteData");
		} else
			isdel = true;
		return isdel;
	}
}
