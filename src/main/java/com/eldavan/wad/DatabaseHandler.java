/*
 * Stores one user's registration record in a SQLite table and answers yes/no questions about it.
 * addUser drops and recreates the table before inserting, so afterwards the table holds just that
 * row. The three flag readers look only at the first row. They treat 1 as true and anything else,
 * a missing row included, as false. The two update methods match rows by email and report success
 * only when exactly one row changed.
 */
package com.eldavan.wad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 115;
 
    // Database Name
    private static final String DATABASE_NAME = "UserRegestration115" ;
 
    // Table names
    private static final String USER_REG = "userregistration";
    private static final String USER_HIS = "userhistory";
 
    // Table column names
    private static final String KEY_ID = "id";
    private static final String UserName = "name";
    private static final String EMAIL = "email";
    private static final String Gender = "gender";
    private static final String BirthYear = "birthyear";
    private static final String Address = "address";
    private static final String REGS = "regs";
    private static final String Login = "login";
    private static final String IMEI = "imei";
    private static final String TERMS = "terms";
    private static final String TSTAMP = "time_stamp";
    private static final String SYNC = "sync";

    private static final String SNAME = "server_name";
    private static final String CNAME = "channel_name";
    
    
    public DatabaseHandler(Context context) {
        // The name and version go to SQLiteOpenHelper, which calls onCreate for a new database
        // file and onUpgrade when the stored version is older.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
    	
        // Dropping first lets onUpgrade and addUser reuse onCreate on a database where the table
        // already exists.
        String DROP_USER_TABLE = "DROP TABLE IF EXISTS " + USER_REG;
        db.execSQL(DROP_USER_TABLE);
    	
        // id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert when addUser leaves it out.
        String CREATE_USER_TABLE = "CREATE TABLE " + USER_REG + "("
                + KEY_ID + " INTEGER PRIMARY KEY," 
        		+ UserName + " TEXT,"
                + EMAIL + " TEXT,"
                + Gender + " TEXT,"
                + BirthYear + " INTEGER,"
                + Address + " TEXT,"
                + IMEI + " TEXT,"
                + REGS + " INTEGER,"
        		+ Login + " INTEGER,"
                + TERMS + " INTEGER)";
        
        db.execSQL(CREATE_USER_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + USER_REG);
 
        // Create tables again
        onCreate(db);
    }
 
    // Adding new user
    public void addUser(String name, String email, String gender, int birthyear, String address, String imei,int regs,int login, int term) {
        // Every call discards all earlier rows, so only the latest user survives. Birth year and
        // the three flags are stored as integers, and the readers below take 1 as yes.
        SQLiteDatabase db = this.getWritableDatabase();
        
        //delete the table first
        db.execSQL("DROP TABLE IF EXISTS " + USER_REG);
        
        // Create tables again;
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
        
 
        // Inserting Row
        db.insert(USER_REG, null, values);
        System.out.println("added here");
        // Once closed, the next getReadableDatabase or getWritableDatabase call opens it again.
        db.close(); // Closing database connection
    }
   
    
    /**
     * Reads regs from the first row. A value of 1 gives true and 0 or 2 give false. An empty table
     * leaves userreg at -1, which gives false.
     */
    public boolean usrRegOnServer() {
   	       	
    	int userreg = -1;
    	boolean result = false; 
    	
          String selectQuery = "SELECT regs FROM " + USER_REG;
           
      
          SQLiteDatabase db = this.getReadableDatabase();
          Cursor cursor = db.rawQuery(selectQuery, null);
          
          // read the first row only
          if (cursor.moveToFirst()) {
                  userreg = cursor.getInt(0);
          }  
          cursor.close();		
          
          if (userreg == 1)
        	  		result = true;
          else	result = false;
        	   
          return result;
    }

    
    /**
     * Same pattern as usrRegOnServer, applied to the login column.
     */
    public boolean loginOnMobile() {
       	       	
    	int userlogin = -1;
    	boolean result = false; 
    	
          String selectQuery = "SELECT login FROM " + USER_REG;
           
      
          SQLiteDatabase db = this.getReadableDatabase();
          Cursor cursor = db.rawQuery(selectQuery, null);
          // read the first row only
          if (cursor.moveToFirst()) {
                  userlogin = cursor.getInt(0);
          }  
          cursor.close();		
          
          if (userlogin == 1)
        	  		result = true;
          else	result = false;
          
          return result;
    } 
    /**
     * Same pattern as usrRegOnServer, applied to the terms column.
     */
    public boolean acceptedTerms() {
       	       	
    	int acceptedTerms = -1;
    	boolean result = false; 
    	
          String selectQuery = "SELECT terms FROM " + USER_REG;
           
      
          SQLiteDatabase db = this.getReadableDatabase();
          Cursor cursor = db.rawQuery(selectQuery, null);
          // read the first row only
          if (cursor.moveToFirst()) {
                  acceptedTerms = cursor.getInt(0);
          }  
          cursor.close();		
          
          if (acceptedTerms == 1)
        	  		result = true;
          else	result = false;
          
          return result;
    } 

    // Getting all user details
    public Cursor usrDetails() {
   
    	// Select All Query
        String selectQuery = "SELECT * FROM " + USER_REG;
    
        SQLiteDatabase db = this.getReadableDatabase();

        // The cursor goes to the caller, who must close it. Its columns follow the CREATE order,
        // with id first.
        return db.rawQuery(selectQuery, null);
    }
    
 // Updating usrs
    public boolean updateRegOnServer(String email, int regs) {
    	   SQLiteDatabase db = this.getWritableDatabase();

    	    ContentValues values = new ContentValues();
    	    values.put(EMAIL, email);
            values.put(REGS, regs);

    	    // updating row
    	    int rows = db.update(USER_REG, values, EMAIL + " = ?", new String[] { email });
    	    if (rows == 1)
    	    			return true;
    	    else
    	    			return false;
    }
    
 // Updating usrs
    public boolean updateTermsAccepted(String email, int terms) {
    	   SQLiteDatabase db = this.getWritableDatabase();

    	    ContentValues values = new ContentValues();
    	    values.put(EMAIL, email);
            values.put(TERMS, terms);

    	    // updating row
    	    int rows = db.update(USER_REG, values, EMAIL + " = ?", new String[] { email });
    	    if (rows == 1)
    	    			return true;
    	    else
    	    			return false;
    }

}
