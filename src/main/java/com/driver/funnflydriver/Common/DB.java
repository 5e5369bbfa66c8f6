/*
 * Wraps an SQLite database file that ships in the app's assets and is copied into the app's
 * database folder on first use. Constructing an instance sets the shared folder path and, unless
 * told otherwise, copies the asset when no openable database exists, then opens it writable.
 * Insert, update, delete and query helpers build SQL strings or ContentValues from string maps.
 * The static backUp and restore methods copy the file to and from a backup name in the same
 * folder. They rely on _DB_PATH, so an instance must be constructed before either of them is
 * called.
 */
package com.driver.funnflydriver.Common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

public class DB {
    /**
     * This is a callback that carries a caller-chosen id and a Cursor. setDBListener stores it for
     * later use.
     */
    public interface DBListener {
        public void onDataFetchedSucessfully(int id, Cursor c);
    }

    private DBListener dbListener;
    private Context _context;
    private SQLiteDatabase sqdb;
    private DBHelper helper;
    /**
     * This version is passed to the helper. onCreate and onUpgrade have empty bodies, so the
     * schema comes only from the copied asset file.
     */
    private static int _DB_VERSION           = 1;
    /**
     * backUp sets this flag and restore requires it. It lives only as long as the process, so a
     * backup file left from an earlier run is not restored.
     */
    private static boolean hasBackUp         = false;

    /**
     * initialize sets this path with a trailing slash. It is static, so the most recently
     * constructed instance decides the folder used by backUp and restore.
     */
    public static String _DB_PATH;
    public static String _DB_BAK_NAME       = "propliance_backup.sqlite";
    public static String _DB_NAME            = "funnflydriver.sqlite";

    /**
     * Name holds the table-name strings. Each enum is named after one of those tables, and its
     * constants spell field names in declared order.
     */
    public static class Table{
        public static class Name {
           public static final String getVendors = "getVendors";
           public static final String sub_category = "sub_category";
            public static final String getCityList = "getCityList";
            public static final String getAreaList = "getAreaList";
            public static final String ven_subcat_name = "ven_subcat_name";
            public static final String vendor_gallery = "vendor_gallery";
            public static final String Payment_mode = "Payment_mode";
            public static final String driver_documents = "driver_documents";
        }

        public enum driver_documents{
            id,
            pollution_image,
            Dname,
            dmobile,
            Demail,
            DLnumber,
            ExpiryDate,
            Address,
            City,
            PinCode,
            State,
            join_date,
            vehicle,
            vehicleCategory,
            Model,
            image,
            police_verification,
            contact_carriage_permit,
            registration_certificate,
            motor_insurance_img,
            pollution_certificate,
            address_proof
        };

        public enum getVendors{
            id,
            title,
            category_id,
            first_name,
            last_name,
            company_name,
            building,
            street,
            land_mark,
            area,
            city,
            pincode,
            state,
            country_id,
            landline_number,
            mobile,
            toll_free,
            fax,
            email,
            website,
            year_of_e,
            annual_turnover,
            n_employee,
            professional,
            certifications,
            thumbnail,
            banner,
            add_date,
            status,
            main_banner,
            Categorytype_id
        }

        public enum sub_category{
            id,
            parent_id,
            category,
            description,
            thumbnail,
            banner,
            checked,
            banner_main
        }

        public enum getCityList{
            city_id,
            city,
            checked
        }

        public enum getAreaList{
            area_id,
            area_name,
            city_id,
            checked
        }

        public enum ven_subcat_name{

            category_id,
            categoryType_id,
            categoryName,
            vendor_id,

        }

        public enum vendor_gallery{

            image,
            add_date,
            category_id,
            gallery_id,
            vendor_id

        }

        public enum Payment_mode{
            payment_type,
            addDate,
            category_id,
            payment_id,
            vendor_id

        }


    }

    /**
     * Only drops the references and does not close the database, so call close() first if the
     * connection should be released.
     */
    public void clear(){
        _context  = null;
        sqdb 	  = null;
        helper 	  = null;
        dbListener= null;
    }

    public void setDBListener(DBListener dbListener) {
        this.dbListener = dbListener;
    }

    public SQLiteDatabase getSqliteDB() {
        return sqdb;
    }

    /**
     * This helper has empty create and upgrade callbacks. It is used only to create or open the
     * file at the chosen name.
     */
    class DBHelper extends SQLiteOpenHelper {
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        private void insertAnyInitialRecords(SQLiteDatabase db){

        }
    }

    /**
     * The folder comes from getDatabasePath(name).getParent() plus "/", for example
     * ".../databases/". The helper is created before the optional copy step because that step
     * opens the database through it.
     */
    private void initialize(Context context, String name, boolean createOrUpgrade) {
        this._context 	= context;
        _DB_PATH 		= context.getDatabasePath(name).getParent() + "/";
        helper 			= new DBHelper(_context, name, null, _DB_VERSION);

        if (createOrUpgrade){
            createorUpgradeDatabse();
        }
    }

    /**
     * open() is needed when the instance is built with createOrUpgrade false, because sqdb stays
     * null until then and every query helper calls getSqliteDB().
     */
    public void open(){
        sqdb = helper.getWritableDatabase();
    }


    public DB(Context context){
        initialize(context, _DB_NAME, true);
    }

    /**
     * The check and copy steps always use _DB_NAME. Only the helper opens DBName, so a different
     * name with createOrUpgrade true checks and copies funnflydriver.sqlite but opens DBName.
     */
    public DB(Context context, String DBName, boolean createOrUpgrade){
        initialize(context, DBName, createOrUpgrade);
    }

    public void close(){
        // Closing only when the database is open makes repeated calls, or calls before open(), do
        // nothing.
        if (sqdb != null && sqdb.isOpen()) sqdb.close();
    }

    public DB(Context context, boolean createOrUpgrade){
        initialize(context, _DB_NAME, createOrUpgrade);
    }

    /**
     * Needs the main file to exist. It removes any earlier backup through deleteDatabase, creates
     * an empty file, copies the bytes into it and sets hasBackUp. It returns false when the main
     * file is missing or the copy throws IOException.
     */
    public static boolean backUp(Context c){
        Log.d("Back Up Called", "");
        File main = new File(_DB_PATH, _DB_NAME);
        File bc = new File(_DB_PATH, _DB_BAK_NAME);
        try {
            if (main.exists()){
                c.deleteDatabase(_DB_BAK_NAME);
                bc.createNewFile();
                copyDataBase(main, bc);
                hasBackUp = true;
                return true;
            }else return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Synchronized on the class. It proceeds only when the backup file exists and backUp ran in
     * this process. It deletes the main database, copies the backup over it and returns false if
     * the copy fails.
     */
    public static synchronized boolean restore(Context c){
        File bc = new File(_DB_PATH, _DB_BAK_NAME);
        File main = new File(_DB_PATH, _DB_NAME);
        if (bc.exists() && hasBackUp){
        	c.deleteDatabase(_DB_NAME);
            try {
                main.createNewFile();
                copyDataBase(bc, main);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            hasBackUp = true;
            // The flag ends up cleared, so a second restore needs a fresh backUp first.
            hasBackUp = false;
            Log.d("FIle name ", "src " + bc.getName() + "  BC" + main.getName());
            Log.d("CheckDB", "main" + bc.exists() + "    BC" + main.exists());
        }else return false;
        Log.d("Restore Completed", "***********");
        return true;
    }

    /**
     * If no openable file exists, getWritableDatabase first creates an empty database at the
     * target path, so the folder exists. The asset is then copied over that file and the database
     * is reopened. Failures are only logged, so if the copy fails, sqdb ends up on the empty
     * database.
     */
    public void createorUpgradeDatabse(){

        boolean dbExist = checkDataBase();
        Log.d("ash_db", "Database Existence === " + dbExist);
        if(!dbExist){
            try {
                sqdb = helper.getWritableDatabase();
                // the empty database is closed before the bundled one is copied over its file
                helper.close();
            } catch (SQLException e) {
                Log.d("ash_exp",e.getMessage()+" at open(database not open for writing)");
            }
            try {
                copyDataBase();
                Log.d("ash_db", "Database Copied");
            } catch (IOException e) {
                Log.d("ash_exp",e.getMessage()+" at open (Database not Copied)");
            }
            sqdb = helper.getWritableDatabase();


        }else{
            sqdb = helper.getWritableDatabase();
        }
    }

    /**
     * Treats any SQLiteException from opening the file as meaning no database exists. The test
     * handle is closed right away so it does not hold the file during the copy.
     */
    private boolean checkDataBase(){
        SQLiteDatabase checkDB = null;
        try{
            String myPath = _DB_PATH + _DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }catch(SQLiteException e){
            //database does't exist yet.
        }
        if(checkDB != null){
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    /**
     * Streams the bundled asset over the database file in 10240-byte chunks and stops when read
     * returns 0 or -1. The file is truncated first, so the old contents are replaced completely.
     */
    private void copyDataBase() throws IOException{
        InputStream myInput = _context.getAssets().open(_DB_NAME);
        String outFileName = _DB_PATH + _DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[10240];
        int length;
        while ((length = myInput.read(buffer)) > 0){
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * This is the file-to-file form of the copy, used in both directions by backUp and restore.
     */
    private static void copyDataBase(File mainDb, File bcDb) throws IOException{

        InputStream myInput = new FileInputStream(mainDb);
        OutputStream myOutput = new FileOutputStream(bcDb);
        byte[] buffer = new byte[10240];
        int length;
        while ((length = myInput.read(buffer)) > 0){
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public void clear(String tableName, String where){

        // The where text is appended as raw SQL, and null deletes every row. For example,
        // clear("getCityList", "city_id=3") runs "delete from getCityList where city_id=3".
        getSqliteDB().execSQL("delete from "+tableName + (where == null ? "":(" where " + where)));
    }

    /**
     * Updates when where is non-null and isRecordExist returns non-zero; otherwise it inserts.
     * isRecordExist returns the first column of the first matching row, not a count, so a match
     * whose first column reads as 0 leads to an insert.
     */
    public void autoInsertUpdate(String tableName, HashMap<String, String> values, String where, String[] whereArgs) {
        Log.e("autoInsertUpdate", " where "+where);
        Log.e("autoInsertUpdate", " values "+values);
        if(where != null && isRecordExist(tableName, where, whereArgs) != 0){
            // For the table sg_users, this only adds a log line and does not change the
            // insert-or-update choice.
            if(tableName.equalsIgnoreCase("sg_users")){
                Log.e("", " Updated to database.................................");
            }
            update(tableName, values, where , whereArgs);
            Log.e("update", " where "+where);
            Log.e("update", " where "+values);
        }
        else {
            if(tableName.equalsIgnoreCase("sg_users")){
                Log.e("", " added to database.................................");
            }
            insert(tableName, values);
            Log.e("insert", " where "+where);
            Log.e("insert", " where "+values);
        }
    }

    /**
     * Selects all columns and returns getInt(0) of the first row, or 0 when no row matches. Text
     * in that column that is not a number also reads as 0.
     */
    public int isRecordExist(String tableName, String where, String[] whereArgs) {
        Log.e("isRecordExist", "tableName " + tableName + " where " + where);
        int status = 0;
        Cursor c = getSqliteDB().query(tableName, null, where, whereArgs, null, null, null);
        if (c.getCount() > 0) {
            c.moveToNext();
            status = c.getInt(0);
        }
        c.close();
        Log.e("isRecordExist", "status " + status);
        return status;
    }

    /**
     * The raw-query form reads the first column of the first row in the same way, so a query like
     * "select count(*) ..." returns the count.
     */
    public int isRecordExist(String query, String[] whereArgs){
        int status = 0;
        Cursor c = getSqliteDB().rawQuery(query, whereArgs);
        if (c.getCount() > 0) {
            c.moveToNext();
            status = c.getInt(0);
        }
        c.close();
        return status;
    }

    public long insert(String tbl, HashMap<String, String> map){
        ContentValues content = createContentValues(map);
        Log.d("Inserting data ", content.toString());
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return getSqliteDB().insert(tbl, null, content);
    }

    public int update(String tableName, HashMap<String, String> map, String where, String[] whereArgs){
        ContentValues content = createContentValues(map);
        Log.v("UPDATING", content.toString());
        // Returns the number of rows changed. A null where updates every row.
        return getSqliteDB().update(tableName, content, where, whereArgs);
    }

    public int delete(String tableName, String where, String[] whereArgs){
        return getSqliteDB().delete(tableName, where, whereArgs);
    }

    public void truncate(String table){
        // Deletes all rows in the table and keeps the table itself.
        getSqliteDB().execSQL("delete from "+table);
    }

    public Cursor findCursor(String query, String[] args){
        Log.d("SQL STRING IS","" + query);
        // The caller owns the returned Cursor and must close it.
        return getSqliteDB().rawQuery(query, args);
    }

    public int getMaxValue(String table, String field, String where){
        // For example, getMaxValue("getCityList", "city_id", null) runs "SELECT MAX(city_id) FROM
        // getCityList". On an empty table MAX yields NULL, which getInt reads as 0.
        String query = "SELECT MAX("+field+") FROM "+table;
        if(where != null){
            query += " WHERE "+where;
        }
        Cursor c = findCursor(query, null);
        int value = c.moveToNext() ? c.getInt(Constants.kZero) : 0;
        c.close();
        return value;
    }

    /**
     * Builds the query the same way as getMaxValue, with MIN, and also falls back to 0 when there
     * is no row or the result is NULL.
     */
    public int getMinValue(String table, String field, String where){
        String query = "SELECT MIN("+field+") FROM "+table;
        if(where != null){
            query += " WHERE "+where;
        }
        Cursor c = findCursor(query, null);
        int value = c.moveToNext() ? c.getInt(Constants.kZero) : 0;
        c.close();
        return value;
    }

    /**
     * COUNT(*) always returns one row, so the fallback to 0 matters only if the query returns no
     * row at all.
     */
    public int getCount(String table, String where){
        String query = "SELECT COUNT(*) FROM "+table;
        if(where != null){
            query += " WHERE "+where;
        }
        Cursor c = findCursor(query, null);
        int value = c.moveToNext() ? c.getInt(Constants.kZero) : 0;
        c.close();
        return value;
    }

    public Cursor findCursor(String tableName,  String where, String[] whereArgs, String orderBy ){
        // orderBy is appended after a single space, so it must include its keyword. For example,
        // findCursor("getCityList", "checked=?", {"1"}, "ORDER BY city") gives "select * from
        // getCityList where checked=? ORDER BY city".
        String sqlString ="select * from " + tableName +
                (where   == null ? "":(" where " + where)   ) +
                (orderBy == null ? "":(" " + orderBy)   );
        Log.d("Find Cursor Query == ",""+sqlString);
        return findCursor(sqlString, whereArgs);
    }

    public Cursor findCursorNoWhere(String tableName,  String whereClause,  String[] whereArgs, String orderBy ){
        // No WHERE keyword is added here, so whereClause must carry its own, or another clause
        // such as a join.
        String sqlString ="select * from " + tableName +
                (whereClause    == null ? "":(" " + whereClause)   ) +
                (orderBy      == null ? "":(" " + orderBy)   );
        Log.d("Find Cursor Query == ",""+sqlString);
        return findCursor(sqlString, whereArgs);
    }

    /**
     * Each map entry becomes a string column value, and a null value is stored as SQL NULL.
     */
    private ContentValues createContentValues(HashMap<String,  String> map) {

        ContentValues content = new ContentValues();
        Set<String> set = map.keySet();
        String[] cols = set.toArray( new String[0] );

        for(String col:cols) content.put(col,map.get(col));

        return content;
    }

    /**
     * Copies the bundled asset to any given file. It needs only a Context, not a constructed
     * instance or _DB_PATH.
     */
    public static void copyDBFromAssets(Context c, File bcDB) throws IOException{
        InputStream myInput = c.getAssets().open(_DB_NAME);
        OutputStream myOutput = new FileOutputStream(bcDB);
        byte[] buffer = new byte[10240];
        int length;
        while ((length = myInput.read(buffer)) > 0){
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

}
