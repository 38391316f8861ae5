/*
 * The constructor creates the four tables if they are absent. After that, each method opens the
 * file through openOrCreateDatabase and closes it before returning, so no connection stays open
 * between calls. Reads map cursor columns by position into bean constructors, so the column order
 * in each SELECT must match the constructor's parameter order. The count and delete helpers take
 * the table name as text. With a category, they filter on a CategoryName column, which only
 * Backgrounds has among these tables.
 */
package valentine.couple.photoeditor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import valentine.couple.photoeditor.bean.AppDataBeans;
import valentine.couple.photoeditor.bean.BackgroundBean;
import valentine.couple.photoeditor.bean.Directories;

/**
 * The local database that DownloadService fills: frames, background images and the synced apps. Each
 * call opens the database file and closes it again.
 */
public class DatabaseAdapter {
    public static final String DATABASE_NAME = "PhotoEditor.db";
    private final Context context;

    public DatabaseAdapter(Context context) {
        this.context = context;
        SQLiteDatabase database = open();
        // IF NOT EXISTS makes repeating these statements on every construction harmless. It also
        // means every later query finds its table, even on a fresh install.
        database.execSQL("CREATE TABLE IF NOT EXISTS Directories(DirName TEXT, Smallpreview TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS Backgrounds(CategoryName TEXT, ImageName TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS AppMaster(AMID TEXT, DAID TEXT, PackageName TEXT, AppName TEXT, IconPath TEXT, FullScreenPath TEXT, Category TEXT, Status TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS TodayTrandingMaster(TTID TEXT, AMID TEXT)");
        database.close();
    }

    /**
     * Each call returns a fresh handle to the same private file, and the caller must close it.
     */
    private SQLiteDatabase open() {
        return context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    public ArrayList<Directories> getAllData() {
        ArrayList<Directories> list = new ArrayList<>();
        SQLiteDatabase database = open();
        // There is no ORDER BY, so rows come back in no guaranteed order.
        Cursor cursor = database.rawQuery("SELECT DirName, Smallpreview FROM Directories", null);
        while (cursor.moveToNext()) {
            list.add(new Directories(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        database.close();
        return list;
    }

    public ArrayList<BackgroundBean> getAllBackgrounds(String categoryName) {
        ArrayList<BackgroundBean> list = new ArrayList<>();
        SQLiteDatabase database = open();
        // The category is passed as a bound argument, so names containing quotes need no escaping.
        // An unknown category gives an empty list.
        Cursor cursor = database.rawQuery("SELECT CategoryName, ImageName FROM Backgrounds WHERE CategoryName = ?", new String[]{categoryName});
        while (cursor.moveToNext()) {
            list.add(new BackgroundBean(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * Every synced app, with the TTID of its TodayTrandingMaster row when it has one.
     */
    public ArrayList<AppDataBeans> getAllApps() {
        ArrayList<AppDataBeans> list = new ArrayList<>();
        SQLiteDatabase database = open();
        // The LEFT JOIN keeps apps that have no trending row, leaving TTID null. An app matched by
        // two TodayTrandingMaster rows appears twice in the result.
        Cursor cursor = database.rawQuery("SELECT m.AMID, m.DAID, m.PackageName, m.AppName, m.IconPath, m.FullScreenPath, m.Category, m.Status, t.TTID"
                + " FROM AppMaster m LEFT JOIN TodayTrandingMaster t ON t.AMID = m.AMID", null);
        while (cursor.moveToNext()) {
            AppDataBeans app = new AppDataBeans(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7));
            app.setTTID(cursor.getString(8));
            list.add(app);
        }
        cursor.close();
        database.close();
        return list;
    }

    public int getNoOfRecord(String table) {
        return getNoOfRecordByCategory(table, null);
    }

    /**
     * The number of rows of the table in that category, or of all its rows for a null category.
     */
    public int getNoOfRecordByCategory(String table, String categoryName) {
        SQLiteDatabase database = open();
        // queryNumEntries returns a long, which is cast to int. With a category, the count uses
        // the same CategoryName filter as the delete; for example, Backgrounds with Stickers
        // counts only sticker rows.
        int count = (int) (categoryName == null ? DatabaseUtils.queryNumEntries(database, table)
                : DatabaseUtils.queryNumEntries(database, table, "CategoryName = ?", new String[]{categoryName}));
        database.close();
        return count;
    }

    public void DeleteAllRecord(String table) {
        DeleteAllRecordByCategory(table, null);
    }

    /**
     * Deletes the table's rows in that category, or all its rows for a null category.
     */
    public void DeleteAllRecordByCategory(String table, String categoryName) {
        SQLiteDatabase database = open();
        if (categoryName == null) {
            // A null where-clause removes every row but leaves the table in place.
            database.delete(table, null, null);
        } else {
            database.delete(table, "CategoryName = ?", new String[]{categoryName});
        }
        database.close();
    }
}
