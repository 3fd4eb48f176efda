/*
 * Stores one signed-in account in a local SQLite table and reads it back. The table is kept to a
 * single row whose _id is always 1, so inserts fail once that row exists and updates or deletes
 * target it by that id. open() must run before the other database calls, since it creates the
 * helper and database handle; close() releases them. login() encrypts the password before
 * inserting, isLogin() decrypts it while loading the row into the cached fields, and
 * getAccountData() wraps open, isLogin and close into one call.
 */
package com.eltaza.roulette.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.TelephonyManager;

public class RouletteDataAccess {

    // database
	
    // 行idは常に1とし、1行で運用する
    public static final int VALUE_ROWID = 1;
    
    public static final String KEY_MAIL = "nubee_id";
    public static final String KEY_PASS = "pass";
    public static final String KEY_MEMBER_ID = "member_id";
    public static final String KEY_ANDROID_ID = "android_id";
    
    public static final String KEY_ROWID = "_id";
    private static final String TAG = "RouletteDbAdapter";
	private static final String DATABASE_TABLE = "roulette_member";
    private static final String DATABASE_NAME   = "roulette";
    private static final int DATABASE_VERSION   = 1;

    /**
     * Column order here sets the cursor indexes used in isLogin: 1 nubee_id, 2 pass, 3 member_id,
     * 4 android_id.
     */
    private static final String DATABASE_CREATE =
     "create table "+ DATABASE_TABLE +" ( _id integer primary key , nubee_id text not null, pass text not null, member_id integer not null , android_id text not null);";

    private final Context mCtx;
    
    private static class DatabaseHelper extends SQLiteOpenHelper {
        
        /**
         * True once onCreate has run in this helper, either for a new database file or after
         * onUpgrade rebuilt the table.
         */
        private boolean isCreate = false;
    	
    	DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	
            // The create statement runs in a transaction; isCreate is set only after it succeeds,
            // so a failed create leaves it false.
            db.beginTransaction();
            try{
	            db.execSQL(DATABASE_CREATE);
	            
	            //DB作成成功
	            db.setTransactionSuccessful();
	            isCreate = true;
            }finally{
            	db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Coins7Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // All stored accounts are dropped and the table rebuilt; with DATABASE_VERSION at 1
            // this runs only if the version is raised.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }

        public boolean isCreated(){
        	return isCreate;
        }
    }
	
    private SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;
    private String nubeeId;
    private String pass;
    private int memberId;
    private String androidId;

    public String getNubeeId() {
		return nubeeId;
	}

	public String getPass() {
		return pass;
	}
	public int getMemberId(){
		return memberId;
	}
	public String getAndroidId(){
		return androidId;
	}
	public RouletteDataAccess(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * getWritableDatabase creates the file and table on first use, calling onCreate, and throws if
     * the database cannot be opened.
     */
    public RouletteDataAccess open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Meaningful only after open(); before it mDbHelper is null.
     */
    public boolean isCreated(){
    	return mDbHelper.isCreated();
    }
    
    public void close() {
        if( mDbHelper != null ){
        	mDbHelper.close();
        }
    }
    
    /**
     * Returns the new row id, or -1 when the insert fails, as it does when row 1 already exists
     * because _id is the primary key.
     */
    private long createAccount(String mail, String pass, int memberId, String androidId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ROWID, VALUE_ROWID);
        initialValues.put(KEY_MAIL, mail);
        initialValues.put(KEY_PASS, pass);
        initialValues.put(KEY_MEMBER_ID, memberId);
        initialValues.put(KEY_ANDROID_ID, androidId);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }
   
    private long insertAccount(String mail, String pass, int memberId, String androidId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ROWID, VALUE_ROWID);
        initialValues.put(KEY_MAIL, mail);
        initialValues.put(KEY_PASS, pass);
        initialValues.put(KEY_MEMBER_ID, memberId);
        initialValues.put(KEY_ANDROID_ID, androidId);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }
    
    private long updateAccount(String mail, String pass, int memberId, String androidId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MAIL, mail);
        initialValues.put(KEY_PASS, pass);
        initialValues.put(KEY_MEMBER_ID, memberId);
        initialValues.put(KEY_ANDROID_ID, androidId);
        // Returns the number of rows changed: 1 when row 1 exists, 0 when it does not, since no
        // row is inserted here.
        return mDb.update(DATABASE_TABLE, initialValues, KEY_ROWID + "=" + VALUE_ROWID, null);
    }

    private boolean deleteAccount() {
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + VALUE_ROWID, null) > 0;
    }

    /**
     * The cursor is moved to its first row so callers can read columns at once; a cursor with
     * getCount() 0 has no row to read.
     */
    private Cursor fetchAccount(long rowId) throws SQLException {

        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
                        KEY_MAIL, KEY_PASS, KEY_MEMBER_ID, KEY_ANDROID_ID }, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public boolean isLogin(){
    	Cursor mCursor = fetchAccount(VALUE_ROWID);
    	boolean result = false;
    	
    	// At most one row can match because _id is the primary key; if decryption throws, no field
    	// is changed and false is returned.
    	if(mCursor.getCount() == 1){
    		try{
    			pass = CommonConfig.getDecryptString("NUBEE_PROJECT_KEY", mCursor.getString(2));
	    		nubeeId = mCursor.getString(1);
	    		memberId = mCursor.getInt(3);
	    		androidId = mCursor.getString(4);
       			result = true;
    		}catch(Exception e){
    			result = false;
    		}finally{
    			mCursor.close();
    		}
    	}else{
    		
    		//NG
    		result = false;
    		if(mCursor != null){
    			mCursor.close();
    		}
    	}
    	return result;
    }
    
    public boolean isDB(){
    	Cursor mCursor = fetchAccount(VALUE_ROWID);
      	boolean result = false;
    	// True when row 1 exists, without reading or decrypting it.
    	if(mCursor.getCount() == 1){
    		result = true;
    		if(mCursor != null){
    			mCursor.close();
    		}
    	}
    	else{
    		
    		//NG
    		result = false;
    		if(mCursor != null){
    			mCursor.close();
    		}
    	}
    	return result;
    }
    
    public boolean login(String mail, String pass, int memberId, String androidId, Context context){
    	boolean result = false;
    	long rowId = -1;
    	try{
    		// If encryption throws, false is returned before any field is set or row written.
    		this.pass = CommonConfig.getEncryptString("NUBEE_PROJECT_KEY", pass);
    		nubeeId = mail;
    		this.memberId = memberId;
    		this.androidId = androidId;
    	}catch(Exception e){
    		return result;
    	}
    	// Insert, not update: when row 1 already exists the insert returns -1 and login reports
    	// false, so logout() is needed first.
    	rowId = createAccount(nubeeId, this.pass, this.memberId, this.androidId);
    	if(rowId != -1){
    		result = true;
    	}else{
    		result = false;
    	}
    	return result;
    }
    
    /**
     * Writes the password as given and the TelephonyManager device id into row 1; returns -1 if
     * that row already exists.
     */
    public long insertLoginInfo(String mail, String pass, int memberId, Context context){
    	
		// The device id, as login() stores it from the callers' TelephonyManager.
		return insertAccount(mail, pass, memberId, ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());

    }
    
    /**
     * Overwrites row 1 in place, keeping its _id; returns 0 when no account row exists.
     */
    public long updateLoginInfo(String mail, String pass, int memberId, String androidId, Context context){
    	
		return updateAccount(mail, pass, memberId, androidId);

    }
    
    /**
     * True only when row 1 existed and was deleted.
     */
    public boolean logout(){
    	return deleteAccount();
    }
    
    /**
     * Opens and closes the database itself, so it needs no prior open(); returns null when no row
     * exists or the password cannot be decrypted, otherwise the decrypted password with the other
     * columns.
     */
    public NubeeAccountData getAccountData(){
    	
    	NubeeAccountData data = null;
    	
    	try{
    		
    		//open to access DB
	    	open();
	    	
	    	//when member is logined
	    	if(isLogin()){
	    		
	    		data = new NubeeAccountData();
	    		data.androidId = getAndroidId();
	    		data.memberId = getMemberId();
	    		data.password = getPass();
	    		data.email = getNubeeId();

	    		//close DB
	    		close();
	    	}
    	}finally{
    		//close DB
    		close();
    	}
    	
    	return data;
    }
}
