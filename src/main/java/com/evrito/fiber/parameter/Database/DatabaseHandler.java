/*
 * Keeps three local SQLite tables: expense types, routes, and notifications with generated ids.
 * Each public method opens the database, runs one insert, delete or query, and closes it again, so
 * no connection stays open between calls. Expense types and routes come back in insertion order,
 * and notifications come back newest first.
 */
package com.evrito.fiber.parameter.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrito.fiber.parameter.Model.BeanExpenseTypeList;
import com.evrito.fiber.parameter.Model.BeanNotification_Item;
import com.evrito.fiber.parameter.Model.BeanRoute;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Raising this version runs onUpgrade, which drops all three tables with their rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "parameter.db";
    private static final String TABLE_EXPENSE_TYPE = "expense_type";
    private static final String TABLE_ROUTE = "route";
    private static final String TABLE_NOTIFICATION = "notification";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id columns here carry no key or unique constraint, so adding the same id twice
        // stores two rows; only the notification table generates its own key.
        db.execSQL("CREATE TABLE " + TABLE_EXPENSE_TYPE + " (id TEXT, exp_name TEXT, reqrd_bill TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ROUTE + " (id TEXT, route_id TEXT, route_name TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATION + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXPENSE_TYPE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
        // The drops must come first, so onCreate's CREATE TABLE statements do not fail on tables
        // that already exist.
        onCreate(db);
    }

    public void addExpenseType(String id, String exp_name, String reqrd_bill) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("exp_name", exp_name);
        values.put("reqrd_bill", reqrd_bill);
        SQLiteDatabase db = getWritableDatabase();
        // insert returns -1 on failure, and that result is ignored here.
        db.insert(TABLE_EXPENSE_TYPE, null, values);
        db.close();
    }

    public void deleteExpenseType() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause removes every row in the table.
        db.delete(TABLE_EXPENSE_TYPE, null, null);
        db.close();
    }

    // In the order stored, so the "Select Expenses Type" row comes first.
    public ArrayList<BeanExpenseTypeList> getExpenseTypeList() {
        ArrayList<BeanExpenseTypeList> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_EXPENSE_TYPE, new String[]{"id", "exp_name", "reqrd_bill"},
                null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            list.add(new BeanExpenseTypeList(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        db.close();
        return list;
    }

    public void addRoute(String id, String routeId, String routeName) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("route_id", routeId);
        values.put("route_name", routeName);
        SQLiteDatabase db = getWritableDatabase();
        // Rows are appended only; the same route id added twice gives two rows.
        db.insert(TABLE_ROUTE, null, values);
        db.close();
    }

    public void deleteRoute() {
        SQLiteDatabase db = getWritableDatabase();
        // Empties the whole route table.
        db.delete(TABLE_ROUTE, null, null);
        db.close();
    }

    // In the order stored, so the "Select Route" row comes first.
    public ArrayList<BeanRoute> getRouteList() {
        ArrayList<BeanRoute> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_ROUTE, new String[]{"id", "route_id", "route_name"},
                null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            list.add(new BeanRoute(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        db.close();
        return list;
    }

    // Returns the new row's id.
    public long addNotification(String title, String description) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("description", description);
        SQLiteDatabase db = getWritableDatabase();
        // The AUTOINCREMENT key, or -1 when the insert fails.
        long id = db.insert(TABLE_NOTIFICATION, null, values);
        db.close();
        return id;
    }

    // Newest first.
    public ArrayList<BeanNotification_Item> getNotificationList() {
        ArrayList<BeanNotification_Item> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NOTIFICATION, new String[]{"id", "title", "description"},
                null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            // The integer id is read back as text, as BeanNotification_Item expects.
            list.add(new BeanNotification_Item(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        db.close();
        return list;
    }

    public void deleteNotification(String id) {
        SQLiteDatabase db = getWritableDatabase();
        // The text argument takes the column's integer affinity in the comparison, so "5" matches
        // row 5; an unknown id deletes nothing.
        db.delete(TABLE_NOTIFICATION, "id = ?", new String[]{id});
        db.close();
    }
}
