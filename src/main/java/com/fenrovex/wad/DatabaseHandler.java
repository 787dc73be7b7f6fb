/*
 * Keeps one user's registration record in a local SQLite table and answers status flags from it.
 * addUser drops and recreates the table before inserting, so the table holds at most the last
 * added user. The three flag getters read that row's column and treat no row, or any value other
 * than 1, as false. Both update methods match by email and report success only when exactly one
 * row changed. A schema upgrade discards the table and rebuilds it empty.
 */
package com.fenrovex.wad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Raising this value makes onUpgrade drop and recreate the user table, which loses the stored
	 * user.
	 */
	private static final int DATABASE_VERSION = 115;
	private static final String DATABASE_NAME = "UserRegestration115";
	private static final String USER_REG = "userregistration";
	private static final String USER_HIS = "userhistory";

	// User registration table column names
	private static final String KEY_ID = "id";
	private static final String UserName = "name";
	private static final String EMAIL = "email";
	private static final String Gender = "gender";
	private static final String BirthYear = "birthyear";
	private static final String Address = "address";
	private static final String IMEI = "imei";

	// User history table column names
	private static final String TSTAMP = "time_stamp";
	private static final String CNAME = "channel_name";
	private static final String SNAME = "server_name";
	private static final String SYNC = "sync";

	private static final String REGS = "regs";
	private static final String Login = "login";
	private static final String TERMS = "terms";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Drop userregistration table if it is already exists
		db.execSQL("DROP TABLE IF EXISTS " + USER_REG);

		// Create userregistration table
		String CREATE_USER_TABLE = "CREATE TABLE " + USER_REG + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + UserName + " TEXT,"
				+ EMAIL + " TEXT," + Gender + " TEXT," + BirthYear
				+ " INTEGER," + Address + " TEXT," + IMEI + " TEXT," + REGS
				+ " INTEGER," + Login + " INTEGER," + TERMS + " INTEGER" + ")";
		// Because the table is dropped just before this, addUser and onUpgrade can call onCreate
		// on a database that already has the table.
		db.execSQL(CREATE_USER_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + USER_REG);

		// Create table again
		onCreate(db);
	}

	// Adding new user
	public void addUser(String name, String email, String gender, int birthyear,
			String address, String imei, int regs, int login, int term) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Drop userregistration table if it is already exists
		db.execSQL("DROP TABLE IF EXISTS " + USER_REG);

		// Create userregistration table
		onCreate(db);

		// The table was just recreated empty, so this insert becomes its only row, and SQLite
		// assigns id because it is the INTEGER PRIMARY KEY.
		ContentValues values = new ContentValues();
		values.put(UserName, name); // User name
		values.put(EMAIL, email); // User email
		values.put(Gender, gender);
		values.put(BirthYear, birthyear);
		values.put(Address, address);
		values.put(IMEI, imei);
		values.put(REGS, regs);
		values.put(Login, login);
		values.put(TERMS, term);

		// Inserting Row
		db.insert(USER_REG, null, values);
		System.out.println("added here");
		// The helper reopens the database on the next getReadableDatabase or getWritableDatabase
		// call.
		db.close(); // Closing database connection

	}

	// Getting User Status
	public boolean usrRegOnServer() {
		// -1 stands for no row, so an empty table yields false.
		int userreg = -1;
		String Query = "SELECT " + REGS + " FROM " + USER_REG;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(Query, null);

		// Only the first row is read, which is the single row addUser leaves.
		if (cursor.moveToFirst()) {
			userreg = cursor.getInt(0);
		}
		cursor.close();
		return (userreg == 1);
	}

	// Getting Login Status
	public boolean loginOnMobile() {
		int userlogin = -1;
		String Query = "SELECT " + Login + " FROM " + USER_REG;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(Query, null);

		if (cursor.moveToFirst()) {
			userlogin = cursor.getInt(0);
		}
		cursor.close();
		return (userlogin == 1);
	}

	// Getting Terms Acceptance
	public boolean acceptedTerms() {
		int acceptedTerms = -1;
		String Query = "SELECT " + TERMS + " FROM " + USER_REG;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(Query, null);

		if (cursor.moveToFirst()) {
			acceptedTerms = cursor.getInt(0);
		}
		cursor.close();
		return (acceptedTerms == 1);
	}

	// Fetching user details
	public Cursor usrDetails() {
		// The caller owns the returned cursor and must close it. Columns come in table order: id,
		// name, email, gender, birthyear, address, imei, regs, login, terms.
		String Query = "SELECT * FROM " + USER_REG;
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery(Query, null);
	}

	// Update Registration status
	public boolean updateRegOnServer(String email, int regs) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(EMAIL, email);
		values.put(REGS, regs);

		// The email column is rewritten to the same value it is matched on. The method returns
		// true only when exactly one row matched, so an unknown email gives false.
		int rows = db.update(USER_REG, values, EMAIL + " = ?",
				new String[] { email });
		return rows == 1;
	}

	// Update Terms and Condition status
	public boolean updateTermsAccepted(String email, int terms) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(EMAIL, email);
		values.put(TERMS, terms);

		// Same matching rule as updateRegOnServer: true only when exactly one row with this email
		// was updated.
		int rows = db.update(USER_REG, values, EMAIL + " = ?",
				new String[] { email });
		return rows == 1;
	}

}
