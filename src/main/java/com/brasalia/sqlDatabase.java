/*
 * Keeps daily health records in one SQLite table, today, with an auto-increment id and eight value
 * columns that are read back by position 0 to 8, so the column order in CREATE_TABLE must match
 * the cursor indexes used in listEntries and findEntry. updateEntry matches rows by date: it
 * updates the row with the same date or inserts through addEntry when there is none. Reads return
 * Entry objects or the distinct values of one column, and deletes go by id, by date or by Entry.
 * Two static methods copy the database file to and from an archive on external storage.
 */
package com.brasalia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * the class uses for creating SQLite DataBase
 */
public class sqlDatabase extends SQLiteOpenHelper {
    /**
     * Also used outside this class as the table name; recyclerAdapter passes it to
     * ConceptioDeMente.openFile.
     */
    static final String TABLE_NAME = "today";
    /**
     * Every value column is TEXT NOT NULL; numbers put by addEntry and updateEntry are stored as
     * text under SQLite's TEXT affinity and turned back into numbers by getFloat and getInt. The
     * COLUMN_ constants are compile-time constants, so they already hold their values when this
     * initializer runs.
     */
    private final String CREATE_TABLE =
            "create table " + TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_DATE + " TEXT NOT NULL, " +
                    COLUMN_WEIGHT + " TEXT NOT NULL, " +
                    COLUMN_TEMPERATURE + " TEXT NOT NULL, " +
                    COLUMN_MNS_INTENSITY + " TEXT NOT NULL, " +
                    COLUMN_OVL + " TEXT NOT NULL, " +
                    COLUMN_SEX_DATE + " TEXT NOT NULL, " +
                    COLUMN_HEALTH + " TEXT NOT NULL, " +
                    COLUMN_FEELING + " TEXT NOT NULL);";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_DATE = "date";
    static final String COLUMN_WEIGHT = "weight";
    static final String COLUMN_TEMPERATURE = "temperature";
    static final String COLUMN_MNS_INTENSITY = "intensity";
    static final String COLUMN_OVL = "ovl_prs";
    static final String COLUMN_SEX_DATE = "sex_date"; //date of last sex
    static final String COLUMN_HEALTH = "health";
    static final String COLUMN_FEELING = "feeling";

    private Context context = null;

    public sqlDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The factory argument is not forwarded; null makes SQLite use its default cursor factory.
        super(context, name, null, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, discarding all stored rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        this.onCreate(db);
    }

    //Get list of entries
    public List<Entry> listEntries() {
        // Reads every row in table order; it returns null only when rawQuery yields no cursor, and
        // an empty list for an empty table.
        String query = "select * from " + TABLE_NAME;

        SQLiteDatabase db = this.getReadableDatabase();
        List<Entry> entries = new ArrayList<Entry>();
        Cursor c = db.rawQuery(query, null);
        if (c == null) {
            return null;
        }

        if (c.moveToFirst())
        {
            int id;//ID of entry, used for updating values
            String date;
            float weight;
            float temperature;
            int mnsIntensity;
            int ovl_prs;
            String dateOfLastSex;
            String codeHealth;
            int codeFeeling;
            Entry anEntry;
            do {
                id = c.getInt(0);
                date = c.getString(1);
                weight = c.getFloat(2);
                temperature = c.getFloat(3);
                mnsIntensity = c.getInt(4);
                ovl_prs = c.getInt(5);
                dateOfLastSex = c.getString(6);
                codeHealth = c.getString(7);
                codeFeeling = c.getInt(8);

                anEntry = new Entry(id, date, weight, temperature, mnsIntensity, ovl_prs, dateOfLastSex, codeHealth, codeFeeling);
                // Duplicates are skipped with List.contains, which relies on Entry.equals.
                if (anEntry != null && !entries.contains(anEntry)) {
                    entries.add(anEntry);
                }
            } while (c.moveToNext());
        }
        c.close();

        return entries;
    }

    // Add new row to the table
    public void addEntry(Entry entry) {
        ContentValues values = new ContentValues();
        // Entries without a date are not inserted at all, because the date column is NOT NULL.
        if (entry.getDate() != null) {
            values.put(COLUMN_DATE, entry.getDate());//value of date
            values.put(COLUMN_WEIGHT, entry.getWeight());//value of weight
            values.put(COLUMN_TEMPERATURE, entry.getTemperature());//value of temperature
            values.put(COLUMN_MNS_INTENSITY, entry.getMnsIntensity());//value of intensity
            values.put(COLUMN_OVL, entry.getOvlIntensity());//value of ovulation
            // The sex date and health columns are NOT NULL, so nulls become empty strings; this
            // also changes the caller's Entry.
            if(entry.getLastSexDate() == null) {
                entry.setLastSexDate("");
            }
            values.put(COLUMN_SEX_DATE, entry.getLastSexDate());//value of last sex date
            if(entry.getCodeHealth() == null) {
                entry.setCodeHealth("");
            }
            values.put(COLUMN_HEALTH, entry.getCodeHealth());//value of health
            values.put(COLUMN_FEELING, entry.getCodeFeeling());//value of feeling

            SQLiteDatabase db = this.getWritableDatabase();
            // There is no check for an existing row with the same date; updateEntry is the path
            // that looks one up first.
            db.insert(TABLE_NAME, null, values);
        }
    }

    // Update existing row with the specified information (in the {@link Entry} object).
    public void updateEntry(Entry entry) {
        if (entry.getDate() != null) {
            // For example, an entry with id -1 for a date already stored as row 7 takes id 7 and
            // updates that row; with no stored row it stays at -1 and is inserted. An entry with
            // any other id and no row for its date updates the row with that id.
            Entry oldEntry = findEntry(COLUMN_DATE, entry.getDate());
            if(oldEntry != null) {
                entry.setId(oldEntry.getId());
            }
            if (-1 == entry.getId()) {
                this.addEntry(entry);
            } else {
                ContentValues values = new ContentValues();
                values.put(COLUMN_ID, entry.getId());
                values.put(COLUMN_DATE, entry.getDate());//value of date
                values.put(COLUMN_WEIGHT, entry.getWeight());//value of weight
                values.put(COLUMN_TEMPERATURE, entry.getTemperature());//value of temperature
                values.put(COLUMN_MNS_INTENSITY, entry.getMnsIntensity());//value of intensity
                values.put(COLUMN_OVL, entry.getOvlIntensity());//value of ovulation
                if(entry.getLastSexDate() == null) {
                    entry.setLastSexDate("");
                }
                values.put(COLUMN_SEX_DATE, entry.getLastSexDate());//value of last sex date
                if(entry.getCodeHealth() == null) {
                    entry.setCodeHealth("");
                }
                values.put(COLUMN_HEALTH, entry.getCodeHealth());//value of health
                values.put(COLUMN_FEELING, entry.getCodeFeeling());//value of feeling

                SQLiteDatabase db = this.getWritableDatabase();
                // The row is matched by id, bound as a parameter; the id column is rewritten with
                // the same value.
                db.update(TABLE_NAME, values, COLUMN_ID + " = ? ", new String[]{"" + entry.getId()});
            }
        }
    }

    // Find an entry by the specified column and expected value.
    public Entry findEntry(String strColumnName, String strData) {
        Entry entry = null;

        // Null or empty data returns null without querying.
        if (strData != null && strData.length() > 0) {
            SQLiteDatabase db = this.getReadableDatabase();
            // The column name is concatenated into the SQL while the value is bound, so
            // strColumnName must be a real column name such as the COLUMN_ constants; only the
            // first matching row is returned.
            String query = "select * from " + TABLE_NAME + " where " + strColumnName + " = ?";
            Cursor c = db.rawQuery(query, new String[]{strData});
            if (c != null) {
                if (c.moveToFirst())
                {
                    int id = c.getInt(0);//ID of entry, used for updating values
                    String date = c.getString(1);
                    float weight = c.getFloat(2);
                    float temperature = c.getFloat(3);
                    int mnsIntensity = c.getInt(4);
                    int ovl_prs = c.getInt(5);
                    String dateOfLastSex = c.getString(6);
                    String codeHealth = c.getString(7);
                    int codeFeeling = c.getInt(8);

                    entry = new Entry(id, date, weight, temperature, mnsIntensity, ovl_prs, dateOfLastSex, codeHealth, codeFeeling);
                }
                c.close();
            }
        }
        return entry;
    }

    /**
     * delete row from the table
     */
    public void deleteEntry(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_ID + " = ? ", new String[]{"" + id});
    }

    /**
     * delete row from the table, using date
     */
    public void deleteEntry(String strDate) {
        // Deletes only the first row found for the date.
        Entry entry = findEntry(COLUMN_DATE, strDate);
        if (entry != null) {
            this.deleteEntry(entry.getId());
        }
    }

    /**
     * delete row from the table, using entry
     */
    public void deleteEntry(Entry entry) {
        if (entry != null) {
            this.deleteEntry(entry.getId());
        }
    }

    /**
     * Returns each distinct value of one column in row order. For example, weights 60, 61.5 and 60
     * give 60.0 and 61.5. Duplicates are removed with List.contains, so the cost grows with the
     * square of the row count.
     */
    public List<Object> getValuesFromColumn(String strColumnName){
        String query = "select * from " + TABLE_NAME + " where " + strColumnName + " IS NOT NULL ";

        SQLiteDatabase db = this.getReadableDatabase();
        List<Object> values = new ArrayList<Object>();
        Cursor c = db.rawQuery(query, null);
        if (c == null) {
            return null;
        }

        if (c.moveToFirst())
        {
            int indexColumn;
            Object value;

            do {
                indexColumn = c.getColumnIndex(strColumnName);
                if (-1 != indexColumn) {
                    // Types follow the column: id, intensity, ovl_prs and feeling become Integer,
                    // date, sex_date and health become String, and anything else, such as weight
                    // and temperature, becomes Float.
                    if (COLUMN_ID.equals(strColumnName) || COLUMN_MNS_INTENSITY.equals(strColumnName) || COLUMN_OVL.equals(strColumnName) || COLUMN_FEELING.equals(strColumnName)) {
                        value = c.getInt(indexColumn);
                    } else if (COLUMN_DATE.equals(strColumnName) || COLUMN_SEX_DATE.equals(strColumnName) || COLUMN_HEALTH.equals(strColumnName)) {
                        value = c.getString(indexColumn);
                    } else {
                        value = c.getFloat(indexColumn);
                    }
                    if (!values.contains(value)) {
                        values.add(value);
                    }
                }
            } while (c.moveToNext());
        }
        c.close();

        return values;
    }

    public long getSQLDatabaseCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, TABLE_NAME);
        // Closes the helper's database handle; a later getReadableDatabase or getWritableDatabase
        // call on this helper opens it again.
        db.close();

        return count;
    }

    /**
     * This method exports the database
     */
    static boolean exportDB(Context context, String strFileName) {
        // Copies the database file named strFileName from the app's private databases folder to a
        // .arh file in a folder on external storage, creating that folder when needed. strFileName
        // must be the name the helper was opened with. Returns false and prints the stack trace on
        // any IOException.
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        FileChannel source = null;
        FileChannel destination = null;
        String packageName = context.getPackageName(); //package name of app
        String currentDBPath = "/data/" + packageName + "/databases/" + strFileName;
        String backupDBPath = "/BrasaLia/" + strFileName + ".arh"; //archive
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);
        boolean success = true;
        backupDB.getParentFile().mkdirs(); // the /BrasaLia/ folder, on the first export

        try {
            source = new FileInputStream(currentDB).getChannel(); // opening stream of data input
            destination = new FileOutputStream(backupDB).getChannel(); // opening stream of data output
            destination.transferFrom(source, 0, source.size()); // transferring data flow from one channel to another
            source.close();
            destination.close();
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        } finally { // a channel left open by a failure
            try {
                if (null != source) source.close();
                if (null != destination) destination.close();
            } catch (IOException e) {}
        }
        return success;
    }

    /**
     * This method imports the database
     */
    static boolean importDB(Context context, String strFileName) {
        // Overwrites the app's database file with the .arh archive of the same name. A missing
        // archive raises FileNotFoundException, which is caught as an IOException before the
        // database file is opened, so the method returns false and the file stays as it was.
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        FileChannel source = null;
        FileChannel destination = null;
        String packageName = context.getPackageName(); //package name of app
        String currentDBPath = "/data/" + packageName + "/databases/" + strFileName;
        String backupDBPath = "/BrasaLia/" + strFileName + ".arh"; //archive
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);
        boolean success = true;

        try {
            source = new FileInputStream(backupDB).getChannel(); // opening stream of data input
            destination = new FileOutputStream(currentDB).getChannel(); // opening stream of data output
            destination.transferFrom(source, 0, source.size()); // transferring data flow from one channel to another
            source.close();
            destination.close();
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        } finally { // a channel left open by a failure
            try {
                if (null != source) source.close();
                if (null != destination) destination.close();
            } catch (IOException e) {}
        }

        return success;
    }
}
