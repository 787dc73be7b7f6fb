/*
 * Keeps one registered user's details and three 0/1 flags (registered on server, logged in,
 * accepted terms) in a single SQLite table. addUser drops and recreates the table before
 * inserting, so the table holds at most the latest user. The three flag readers check only the
 * first row, report true only for the value 1, and report false for an empty table. The two update
 * methods change a flag on the row whose email matches.
 */
package com.elvetor.wad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade drop and rebuild the table, so the stored user is lost
	 * on upgrade.
	 */
	private static final int DATABASE_VERSION = 115;

	private static final String DATABASE_NAME = "UserRegestration115";

	private static final String USER_REG = "userregistration";

	
	private static final String UserName = "name";
	private static final String EMAIL = "email";
	private static final String Gender = "gender";
	private static final String BirthYear = "birthyear";
	private static final String Address = "address";
	private static final String IMEI = "imei";
	private static final String REGS = "regs";
	private static final String Login = "login";
	private static final String TERMS = "terms";
	
	private static final String KEY_ID = "id";
	private static final String CNAME = "channel_name";
	private static final String SNAME = "server_name";
	private static final String TSTAMP = "time_stamp";
	private static final String SYNC = "sync";
	private static final String USER_HIS = "userhistory";


	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Dropping first lets onUpgrade and addUser reuse this method to rebuild an empty table.
		db.execSQL("DROP TABLE IF EXISTS "+ USER_REG);
		
		String CREATE_USER_TABLE = "CREATE TABLE " + USER_REG + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + UserName + " TEXT,"
				+ EMAIL + " TEXT," + Gender + " TEXT,"
				+ BirthYear + " INTEGER," + Address + " TEXT,"
				+ IMEI + " TEXT," + REGS + " INTEGER,"
				+ Login + " INTEGER" + "," + TERMS + " INTEGER" + ")";
		db.execSQL(CREATE_USER_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS " + USER_REG);

		onCreate(db);

	}

	public void addUser(String name, String email, String gender,
			int birthyear, String address, String imei, int regs, int login, int term) {

		SQLiteDatabase db = this.getWritableDatabase();

		// Each call wipes the previous user, so only this insert remains.
		db.execSQL("DROP TABLE IF EXISTS " + USER_REG);

		onCreate(db);

		ContentValues values = new ContentValues();
		values.put(UserName, name);
		values.put(EMAIL, email);
		values.put(Gender, gender);
		values.put(BirthYear, birthyear);
		values.put(Address, address);
		values.put(IMEI, imei);
		values.put(REGS, regs);
		values.put(Login, login);
		values.put(TERMS, term);	
		db.insert(USER_REG, null, values);
		System.out.println("added here");
		db.close();

	}

	public boolean usrRegOnServer() {
		// -1 stands for "no row"; it and any stored value other than 1 give false.
		int userreg = -1;
		String Query = "SELECT " + REGS + " FROM " + USER_REG;
		Cursor cursor = this.getReadableDatabase().rawQuery(Query, null);
		if (cursor.moveToFirst()) {
			userreg = cursor.getInt(0);
		}

		cursor.close();

		if (userreg == 1){
			return true;
		}
		return false;
	}

	public boolean loginOnMobile(){
		int userlogin = -1;
		
		String Query = "SELECT " + Login + " FROM " + USER_REG;
		Cursor cursor = this.getReadableDatabase().rawQuery(Query, null);
		
		if (cursor.moveToFirst()) {
			userlogin = cursor.getInt(0);
		}

		cursor.close();

		if (userlogin == 1){
			return true;
		}
		return false;
	}
	
	public boolean acceptedTerms(){
		int acceptedTerms = -1;
		
		String Query = "SELECT " + TERMS + " FROM " + USER_REG;
		Cursor cursor = this.getReadableDatabase().rawQuery(Query, null);
		
		if (cursor.moveToFirst()) {
			acceptedTerms = cursor.getInt(0);
		}

		cursor.close();

		if (acceptedTerms == 1){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the open cursor over all columns; the caller owns it and closes it.
	 */
	public Cursor usrDetails() {
		String Query = "SELECT * FROM " + USER_REG;
		return this.getReadableDatabase().rawQuery(Query, null);

	}

	public boolean updateRegOnServer(String email, int regs) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(EMAIL, email);
		values.put(REGS, regs);
		// EMAIL is written back with the same value it matched on, so only REGS actually changes;
		// the result is true only when exactly one row matched, e.g. false when the stored email
		// differs.
		int rows = db.update(USER_REG, values, EMAIL + " = ?",
				new String[] { email });
		if (rows == 1)
			return true;
		return false;
	}

	public boolean updateTermsAccepted(String email, int terms) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(EMAIL, email);
		values.put(TERMS, terms);
		// Same pattern as updateRegOnServer, applied to the TERMS column.
		int rows = db.update(USER_REG, values, EMAIL + " = ?",
				new String[] { email });
		if (rows == 1)
			return true;
		return false;
	}

}
