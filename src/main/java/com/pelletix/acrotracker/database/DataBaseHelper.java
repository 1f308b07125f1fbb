/*
 * Wraps one SQLite database that holds daily symptom scores, injection records, a single passcode
 * and email row, and alert settings, and maps its rows to and from Symptoms, Injections, Alert and
 * SelectedPartInfo objects. Most public methods call open() to put a writable handle into the
 * shared db field, run one query or write, and call close() before returning, so no connection
 * stays open between calls. The passcode methods insertpasscode, getPassCode and removePassCode
 * are the exception: they use db without opening it, so a caller must call open() first and
 * close() afterwards. Dates travel both as formatted text and as epoch milliseconds, converted by
 * AppUtils and DateUtils.
 */
package com.pelletix.acrotracker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelletix.acrotracker.entity.Alert;
import com.pelletix.acrotracker.entity.Injections;
import com.pelletix.acrotracker.entity.Symptoms;
import com.pelletix.acrotracker.injection.DateUtils;
import com.pelletix.acrotracker.injection.SelectedPartInfo;
import com.pelletix.acrotracker.utility.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class DataBaseHelper {

    /**
     * Day-only pattern used for the Symptoms primary key; DATE_FORMAT_TIME adds hours and minutes,
     * so a stamp in the longer format cut down to its day gives the key for that day.
     */
    public static final String DATE_FORMAT_NO_TIME = "dd/MM/yyyy";
    public static final String DATE_FORMAT_TIME = DATE_FORMAT_NO_TIME + " HH:mm";
    /**
     * Owns the SQLiteOpenHelper that creates the schema on first use; open() and close() both go
     * through it.
     */
    private final DbHelper myDBHelper;
    /**
     * Database file name passed to DbHelper; changing it makes the app open a different, empty
     * database.
     */
    private final String dbName = "ACROTRACKER_DB";
    private static final String TAG_SWELLING = "swelling";
    private static final String TAG_SWEATING = "sweating";
    private static final String TAG_HEADACHE = "headache";
    private static final String TAG_FATIGUE = "fatigue";
    private static final String TAG_JOINT_PAIN = "jointPain";
    /**
     * symptomsDate holds epoch milliseconds for range queries and ordering, while symptomsDateDay
     * holds the day text that keys the row.
     */
    private static final String TAG_SYMPTOMS_DATE = "symptomsDate";
    private static final String TAG_SYMPTOMS_DATE_DAY = "symptomsDateDay";
    private static final String TABLE_SYMPTOMS = "Symptoms";

    /**
     * Column and table names of the passcode table, which also stores the email next to the
     * passcode.
     */
    private static final String TAG_PASSCODE = "passcodedb";
    private static final String TABLE_PASSCODE = "PasscodeTable";
    private static final String TAG_EMAIL = "email";

    private static final String TABLE_INJECTIONS = "Injections";

    /**
     * Alert ids are plain integers, not a key, so several rows may share one id.
     */
    private static final String TABLE_ALERT = "AlertsTable";
    private static final String TAG_ALERT_ID = "alertId";
    private static final String TAG_ALERT_TIME = "alertTime";
    private static final String TAG_ALERT_IS_ACTIVE = "alertIsActive";

    /**
     * Handle set by open() and closed by close(); it can only be used between those calls, and
     * every method below reads it.
     */
    private SQLiteDatabase db;

    /**
     * Keying on the day text allows one symptoms row per day; the declared type LONG gives the
     * millisecond column numeric affinity in SQLite.
     */
    private static final String CREATE_SYMPTOMS = "create table Symptoms (symptomsDateDay Date PRIMARY KEY, " +
            "fatigue INTEGER," +
            "headache INTEGER," +
            "jointPain INTEGER," +
            "sweating INTEGER," +
            "swelling INTEGER," +
            "symptomsDate LONG" +
            ")";

    private static final String CREATE_PASSCODE = "CREATE TABLE PasscodeTable(passcodedb TEXT, email TEXT)";

    /**
     * Only builds the helper; no database file is opened until open() runs.
     */
    public DataBaseHelper(final Context context) {
        myDBHelper = new DbHelper(context);
    }

    /**
     * Puts a writable handle into db and returns this so calls can be chained. If the first
     * attempt throws, close() releases both the handle and the helper and a second attempt is
     * made; an exception from that retry reaches the caller.
     */
    public DataBaseHelper open() {
        try {
            db = myDBHelper.getWritableDatabase();
        } catch (Exception e) {
            close();
            db = myDBHelper.getWritableDatabase();
        }
        return this;
    }

    /**
     * Closes the current handle and then the helper; db still points at the closed handle
     * afterwards, so any use of it needs a new open() first.
     */
    public void close() {
        if (db != null)
            db.close();

        myDBHelper.close();
    }

    /**
     * Owns the schema at version 1; SQLiteOpenHelper calls onCreate when the file is new and
     * onUpgrade when the version passed here is raised.
     */
    class DbHelper extends SQLiteOpenHelper {
        DbHelper(final Context context) {
            super(context, dbName, null, 1);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // All four tables are created together, so a new database always starts with the full
            // schema.
            db.execSQL(CREATE_SYMPTOMS);
            db.execSQL(CREATE_PASSCODE);
            db.execSQL(CREATE_TABLE_INJECTIONS);
            db.execSQL(CREATE_ALERT);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                              final int newVersion) {
            // An upgrade drops every table and rebuilds it, which discards all stored symptoms,
            // injections, passcode and alerts; raising the version number therefore clears user
            // data.
            db.execSQL("DROP TABLE IF EXISTS Symptoms");
            db.execSQL("DROP TABLE IF EXISTS PasscodeTable");
            db.execSQL("DROP TABLE IF EXISTS Injections");
            db.execSQL("DROP TABLE IF EXISTS AlertsTable");
            onCreate(db);
        }
    }

    /**
     * Looks up the symptoms row whose day key equals symptomsDate, which must be in
     * DATE_FORMAT_NO_TIME to match. When no row matches, or reading throws, it returns a Symptoms
     * with no fields set, never null.
     */
    public Symptoms fetchSymptomsData(String symptomsDate) {
        Symptoms symptoms = new Symptoms();
        open();
        Cursor cursor = db.query(TABLE_SYMPTOMS, null, TAG_SYMPTOMS_DATE_DAY + " = ?",
                new String[]{String.valueOf(symptomsDate)}, null, null, null);
        try {
            if (cursor != null) {
                // Only the first row is read; the day key is the primary key, so at most one row
                // can match.
                if (cursor.moveToFirst()) {
                    symptoms.setFatigue(cursor.getInt(cursor.getColumnIndex(TAG_FATIGUE)));
                    symptoms.setHeadAche(cursor.getInt(cursor.getColumnIndex(TAG_HEADACHE)));
                    symptoms.setJointPain(cursor.getInt(cursor.getColumnIndex(TAG_JOINT_PAIN)));
                    symptoms.setSweating(cursor.getInt(cursor.getColumnIndex(TAG_SWEATING)));
                    symptoms.setSwelling(cursor.getInt(cursor.getColumnIndex(TAG_SWELLING)));
                    // The date given back is rebuilt from the stored milliseconds by AppUtils, not
                    // copied from the day key, so its format is the one that utility produces.
                    symptoms.setSymptomsDate(AppUtils.convertDateLongToString(cursor.getLong(cursor
                            .getColumnIndex(TAG_SYMPTOMS_DATE))));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return symptoms;
    }

    /**
     * Returns the time of every symptoms entry, oldest first, as DATE_FORMAT_TIME text; the sort
     * uses the millisecond column, so the order follows real time. An empty table gives an empty
     * list.
     */
    public ArrayList<String> fetchOrderedSymptomsData() {

        ArrayList<String> dates = new ArrayList<>();
        open();
        Cursor cursor = db.query(TABLE_SYMPTOMS, null, null, null, null, null, TAG_SYMPTOMS_DATE + " asc");
        // On an empty result the cursor and the database are released before the early return,
        // just as on the normal path.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) cursor.close();
            close();
            return dates;
        }
        do {
            dates.add(DateUtils
                    .getDateInString(new Date(cursor.getLong(cursor.getColumnIndex(TAG_SYMPTOMS_DATE))),
                            DATE_FORMAT_TIME));
        } while (cursor.moveToNext());
        cursor.close();
        close();
        return dates;
    }

    /**
     * Returns the Date text of every injection, ordered by that text column, which compares
     * character by character rather than by dateLong.
     */
    public ArrayList<String> fetchOrderedInjectionData() {

        ArrayList<String> dates = new ArrayList<>();
        open();
        Cursor cursor = db.query(TABLE_INJECTIONS, null, null, null, null, null, ColumnInjections.DATE + " asc");
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) cursor.close();
            close();
            return dates;
        }
        do {
            dates.add(cursor
                        .getString(cursor.getColumnIndex(ColumnInjections.DATE)));
        } while (cursor.moveToNext());
        cursor.close();
        close();
        return dates;
    }

    /**
     * Returns the symptoms rows whose millisecond stamp lies between the two converted bounds,
     * both ends included, in table order. Both bounds must be text that
     * AppUtils.convertDateStringToLong can parse.
     */
    public ArrayList<Symptoms> fetchSymptomsDataForWeek(String initDate,
                                                                        String endDate) {
        ArrayList<Symptoms> symptomsList = new ArrayList<>();
        long startMillis = AppUtils.convertDateStringToLong(initDate);
        long endMillis = AppUtils.convertDateStringToLong(endDate);
        open();
        // Writes every symptoms row to standard output through DatabaseUtils.dumpCursor before the
        // real query; this does not change the result.
        Cursor dump = db.query(TABLE_SYMPTOMS, null, null, null, null, null, null);
        DatabaseUtils.dumpCursor(dump);
        dump.close();
        // BETWEEN includes both ends, so a row stamped exactly at endMillis is returned.
        String selectQuery = "SELECT * FROM " + TABLE_SYMPTOMS
                + " WHERE " + TAG_SYMPTOMS_DATE + " BETWEEN '" + startMillis
                + "' AND '" + endMillis + "'";
        Cursor c = db.rawQuery(selectQuery, null);
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        Symptoms symptoms = new Symptoms();
                        symptoms.setFatigue(c.getInt(c.getColumnIndex(TAG_FATIGUE)));
                        symptoms.setHeadAche(c.getInt(c.getColumnIndex(TAG_HEADACHE)));
                        symptoms.setJointPain(c.getInt(c.getColumnIndex(TAG_JOINT_PAIN)));
                        symptoms.setSweating(c.getInt(c.getColumnIndex(TAG_SWEATING)));
                        symptoms.setSwelling(c.getInt(c.getColumnIndex(TAG_SWELLING)));
                        symptoms.setSymptomsDate(AppUtils.convertDateLongToString(c.getLong(c
                                .getColumnIndex(TAG_SYMPTOMS_DATE))));
                        symptomsList.add(symptoms);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        close();
        return symptomsList;
    }

    /**
     * Returns the injections whose Date text starts with initDate, so passing a day in
     * DATE_FORMAT_NO_TIME matches every injection stored with a time on that day. Any % or _
     * inside initDate also acts as a LIKE wildcard. This is the only fetch that also fills in the
     * row id that updateInjection takes.
     */
    public ArrayList<Injections> fetchInjectionsDataForDay(String initDate) {
        ArrayList<Injections> injectionsList = new ArrayList<>();
        open();
        Cursor dump = db.query(TABLE_INJECTIONS, null, null, null, null, null, null);
        DatabaseUtils.dumpCursor(dump);
        dump.close();
        String selectQuery = "SELECT * FROM " + TABLE_INJECTIONS
                + " WHERE " + ColumnInjections.DATE + " LIKE ?";
        Cursor c = db.rawQuery(selectQuery, new String[]{initDate + "%"});
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        Injections injections = new Injections();
                        injections.setInjectionsLocation(c.getString(c
                                .getColumnIndex(ColumnInjections.LOCATION)));
                        injections.setInjectionsDate(c.getString(c
                                .getColumnIndex(ColumnInjections.DATE)));
                        injections.setInjectionsDateDay(c.getString(c
                                .getColumnIndex(ColumnInjections.DAY)));
                        injections.setId(c.getLong(c
                                .getColumnIndex(ColumnInjections.ROW_ID)));
                        injectionsList.add(injections);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        close();
        return injectionsList;
    }

    /**
     * Compares the Date text column with the two strings, so the range follows text order, not
     * time order. Rows come back without their id.
     */
    public ArrayList<Injections> fetchInjectionsDataForWeek(String initDate, String endDate) {
        ArrayList<Injections> injectionsList = new ArrayList<>();
        open();
        Cursor dump = db.query(TABLE_INJECTIONS, null, null, null, null, null, null);
        DatabaseUtils.dumpCursor(dump);
        dump.close();
        String selectQuery = "SELECT * FROM " + TABLE_INJECTIONS
                + " WHERE " + ColumnInjections.DATE + " BETWEEN ? AND ?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(initDate), String.valueOf(endDate)});
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        Injections injections = new Injections();
                        injections.setInjectionsLocation(c.getString(c
                                .getColumnIndex(ColumnInjections.LOCATION)));
                        injections.setInjectionsDate(c.getString(c
                                .getColumnIndex(ColumnInjections.DATE)));
                        injections.setInjectionsDateDay(c.getString(c
                                .getColumnIndex(ColumnInjections.DAY)));
                        injectionsList.add(injections);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        close();
        return injectionsList;
    }
    /**
     * Gives the same output as fetchInjectionsDataForWeek, but the range test uses dateLong
     * milliseconds converted from both bounds, so it follows real time; both ends are included.
     */
    public ArrayList<Injections> fetchInjectionsDataForWeekByLongDate(String initDate, String endDate) {
        long startMillis = AppUtils.convertDateStringToLong(initDate);
        long endMillis = AppUtils.convertDateStringToLong(endDate);
        ArrayList<Injections> injectionsList = new ArrayList<>();
        open();
        Cursor dump = db.query(TABLE_INJECTIONS, null, null, null, null, null, null);
        DatabaseUtils.dumpCursor(dump);
        dump.close();
        String selectQuery = "SELECT * FROM " + TABLE_INJECTIONS
                + " WHERE " + ColumnInjections.DATELONG + " BETWEEN '" + startMillis
                + "' AND '" + endMillis + "'";
        Cursor c = db.rawQuery(selectQuery, null);
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        Injections injections = new Injections();
                        injections.setInjectionsLocation(c.getString(c
                                .getColumnIndex(ColumnInjections.LOCATION)));
                        injections.setInjectionsDate(c.getString(c
                                .getColumnIndex(ColumnInjections.DATE)));
                        injections.setInjectionsDateDay(c.getString(c
                                .getColumnIndex(ColumnInjections.DAY)));
                        injectionsList.add(injections);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        close();
        return injectionsList;
    }

    /**
     * Stores a symptoms entry whose date is in DATE_FORMAT_TIME: the text is converted once to
     * milliseconds and once cut down to the day key. Example: two entries on the same day at
     * different hours share one day key, so the second insert replaces the first through
     * CONFLICT_REPLACE, leaving one row for that day with the latest scores and time.
     */
    public void insertSymptomsStatus(Symptoms symptoms) {
        ContentValues symptomsValues = new ContentValues();
        symptomsValues.put(TAG_SWELLING, symptoms.getSwelling());
        symptomsValues.put(TAG_SWEATING, symptoms.getSweating());
        symptomsValues.put(TAG_HEADACHE, symptoms.getHeadAche());
        symptomsValues.put(TAG_FATIGUE, symptoms.getFatigue());
        symptomsValues.put(TAG_JOINT_PAIN, symptoms.getJointPain());
        symptomsValues.put(TAG_SYMPTOMS_DATE, AppUtils.convertDateStringToLong(symptoms.getSymptomsDate()));
        symptomsValues.put(TAG_SYMPTOMS_DATE_DAY,
                DateUtils.convertDateFormat(symptoms.getSymptomsDate(),
                        DATE_FORMAT_TIME, DATE_FORMAT_NO_TIME));
        open();
        db.insertWithOnConflict(TABLE_SYMPTOMS, null, symptomsValues, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }


    /**
     * Column names of the Injections table, public so callers can build the ContentValues passed
     * to insertInjection and updateInjection.
     */
    public class ColumnInjections {
        /**
         * Declared below as INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns this value and it
         * serves as the id that updateInjection matches on.
         */
        static final String ROW_ID = "rowid";
        public static final String LOCATION = "location";
        public static final String DAY = "Day";
        public static final String DATE = "Date";
        public static final String POSITION = "position";
        public static final String DATELONG = "dateLong";
    }

    /**
     * String.format means this is not a compile-time constant, but static fields are set when the
     * class loads, before any DbHelper can call onCreate. Unlike the other tables it is created
     * with IF NOT EXISTS.
     */
    private static final String CREATE_TABLE_INJECTIONS = String
            .format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s LONG)",
                    TABLE_INJECTIONS, ColumnInjections.ROW_ID,
                    ColumnInjections.DATE, ColumnInjections.DAY,
                    ColumnInjections.POSITION, ColumnInjections.LOCATION, ColumnInjections.DATELONG);

    /**
     * alertIsActive has TEXT affinity with a default of 0, so the flag is stored as text, which
     * getAllActiveAlerts compares with 1.
     */
    private static final String CREATE_ALERT = "CREATE TABLE " + TABLE_ALERT
            + "(" + TAG_ALERT_ID + " INTEGER,"
            + TAG_ALERT_TIME + " TEXT,"
            + TAG_ALERT_IS_ACTIVE + " TEXT DEFAULT 0)";

    /**
     * Inserts the caller's values as a new row and lets SQLite assign the id; exceptions are
     * printed and otherwise ignored, and the method returns nothing about whether a row was
     * written.
     */
    public void insertInjection(ContentValues contentValues) {
        try {
            open();
            db.insert(TABLE_INJECTIONS, null, contentValues);
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the values to the row whose rowid equals id; if no row has that id, nothing changes
     * and no error is raised.
     */
    public void updateInjection(ContentValues contentValues, long id) {
        open();
        db.update(TABLE_INJECTIONS, contentValues, ColumnInjections.ROW_ID
                + "=?", new String[] {String.valueOf(id)});
        close();
    }

    /** Returns the most recent distinct injection locations (up to three), or null if none. */
    public List<SelectedPartInfo> getInjections() {
        List<SelectedPartInfo> ret = null;
        Cursor cursor = null;
        try {
            open();
            // Example: three injections at one location and one at another give two entries, not
            // four.
            final String query = String.format("SELECT DISTINCT %s FROM %s ORDER BY %s DESC LIMIT 3",
                    ColumnInjections.LOCATION, TABLE_INJECTIONS, ColumnInjections.DATELONG);
            cursor = db.rawQuery(query, null);
            // ret stays null unless at least one row exists, so callers must handle null rather
            // than an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                ret = new ArrayList<>();
                do {
                    String info = cursor.getString(cursor.getColumnIndex(ColumnInjections.LOCATION));
                    ret.add(new SelectedPartInfo(info));
                } while  (cursor.moveToNext());
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            // Runs after an exception too, so the database and the cursor are released on every
            // path.
            close();
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Replaces any stored passcode and email with the given pair by deleting every row before
     * inserting, so the table holds at most one row. It uses db without calling open(). Returns
     * false only when one of these steps throws.
     */
    public boolean insertpasscode(String passCode, String email) {
        ContentValues inserValues = new ContentValues();
        try {
            inserValues.put(TAG_PASSCODE, passCode);
            inserValues.put(TAG_EMAIL, email);
            db.delete(TABLE_PASSCODE, null, null);
            db.insert(TABLE_PASSCODE, null, inserValues);
            Log.e("inserted", "passcode");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Fetch the saved passcode from the SQL database.
     *
     *@return Cursor containing the saved passcode if present, or null on error
     */
    public Cursor getPassCode() {
        Cursor cursor;
        Log.e("passsword is", "calling passCode");
        // The returned cursor is left open; the caller must close it, and must keep the database
        // open until the cursor has been read.
        String query = "select " + TAG_PASSCODE + " from " + TABLE_PASSCODE;
        try {
            cursor = db.rawQuery(query, null);
        } catch (Exception e) {
            Log.e("passsword is", "in catch block calling passCode");
            return null;
        }
        return cursor;
    }

    /**
     * Same query as getPassCode but for the email column; only getSavedEmail calls it, after
     * opening the database.
     */
    private Cursor getPassCodeEmail() {
        Cursor cursor;
        Log.e("passsword is", "calling passCode");
        String query = "select " + TAG_EMAIL + " from " + TABLE_PASSCODE;
        try {
            cursor = db.rawQuery(query, null);
        } catch (Exception e) {
            Log.e("passsword is", "in catch block calling passCode");
            return null;
        }
        return cursor;
    }

    /**
     * Returns the stored email, or the text -1 when the table is empty. The loop walks every row
     * and keeps the last one, which is the only row because insertpasscode deletes before it
     * inserts. If the query fails, requireNonNull throws a NullPointerException before close()
     * runs.
     */
    public String getSavedEmail() {
        String email = "-1";

        open();
        Cursor cur = getPassCodeEmail();
        Objects.requireNonNull(cur).moveToFirst();
        while (!(cur.isAfterLast())) {
            email = cur.getString(cur.getColumnIndex(TAG_EMAIL));
            cur.moveToNext();
        }
        cur.close();
        close();

        return email;
    }

    /**
     * Deletes every row of the passcode table and returns how many were removed, or -1 if the
     * delete throws. SQLite matches table names without regard to case, so the lowercase name
     * reaches PasscodeTable. Like the other passcode methods, it needs db to be open already.
     */
    public int removePassCode() {
        int result = -1;
        Log.e("passsword is", "calling passCode");
        try {
            result = db.delete("passcodetable", null, null);
        } catch (Exception e) {
            Log.e("passsword is", "in catch block calling passCode");
            return -1;
        }
        return result;
    }

    /**
     * Adds a row without any uniqueness check, so inserting an alert whose id already exists
     * leaves two rows with that id.
     */
    public boolean insertAlert(Alert alert){
        ContentValues insertValues = new ContentValues();
        try {
            insertValues.put(TAG_ALERT_ID, alert.getAlertId());
            insertValues.put(TAG_ALERT_TIME, alert.getAlertTime());
            insertValues.put(TAG_ALERT_IS_ACTIVE, alert.getAlertIsActive());
            open();
            db.insert(TABLE_ALERT, null, insertValues);
            close();
            Log.e("inserted", "" + alert.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    public ArrayList<Alert> getAllActiveAlerts(){
        ArrayList<Alert> alertsArray = new ArrayList<>();
        Alert dbEntry;
        open();

        // The column has TEXT affinity, so the integer 1 is compared as the text 1: a row storing
        // 1 matches, while 0 or the default value does not.
        String query = "SELECT * FROM " + TABLE_ALERT + " WHERE " + TAG_ALERT_IS_ACTIVE + " = 1";
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        dbEntry = new Alert();
                        dbEntry.setAlertId(cursor.getInt(cursor.getColumnIndex(TAG_ALERT_ID)));
                        dbEntry.setAlertTime(cursor.getString(cursor.getColumnIndex(TAG_ALERT_TIME)));
                        dbEntry.setAlertIsActive(cursor.getString(cursor.getColumnIndex(TAG_ALERT_IS_ACTIVE)));
                        alertsArray.add(dbEntry);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return alertsArray;
    }

    /**
     * Overwrites every row that has the alert's id, not just one. Returns true whenever no
     * exception is thrown, even if no row had that id.
     */
    public boolean updateAlert(Alert alert){
        ContentValues updateValues = new ContentValues();
        try {
            updateValues.put(TAG_ALERT_ID, alert.getAlertId());
            updateValues.put(TAG_ALERT_TIME, alert.getAlertTime());
            updateValues.put(TAG_ALERT_IS_ACTIVE, alert.getAlertIsActive());
            String where = TAG_ALERT_ID + " = ?";
            String[] whereArgs = new String[]{alert.getAlertId() + ""};
            open();
            db.update(TABLE_ALERT, updateValues, where, whereArgs);
            close();
            Log.e("updated", "" + alert.toString());

            return true;
        } catch (Exception e){
            return false;
        }

    }

    /**
     * Deletes all rows that share the alert's id and returns true unless an exception is thrown;
     * zero matching rows still gives true.
     */
    public boolean removeAlert(Alert alert){
        try {
            String where = TAG_ALERT_ID + " = ?";
            String[] whereArgs = new String[]{alert.getAlertId() + ""};
            open();
            db.delete(TABLE_ALERT, where, whereArgs);
            close();
            Log.e("deleted", "" + alert.toString());
            return true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns every alert row, active or not, in the order SQLite yields them; an empty table
     * gives an empty list.
     */
    public ArrayList<Alert> getAlerts(){
        ArrayList<Alert> alertsArray = new ArrayList<>();
        Alert dbEntry;
        open();

        Cursor cursor = db.query(TABLE_ALERT,null,null,null,null,null,null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        dbEntry = new Alert();
                        dbEntry.setAlertId(cursor.getInt(cursor.getColumnIndex(TAG_ALERT_ID)));
                        dbEntry.setAlertTime(cursor.getString(cursor.getColumnIndex(TAG_ALERT_TIME)));
                        dbEntry.setAlertIsActive(cursor.getString(cursor.getColumnIndex(TAG_ALERT_IS_ACTIVE)));
                        alertsArray.add(dbEntry);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return alertsArray;
    }

}
