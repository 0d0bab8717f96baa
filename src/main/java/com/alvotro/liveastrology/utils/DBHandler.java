/*
 * SQLite store for user rows at schema version 1. addUsers appends one row per call without any
 * duplicate check, so repeated saves build up rows, and getUser reads back only the one with the
 * highest id.
 */
package com.alvotro.liveastrology.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The users table. getUser returns the newest row, or an empty Users when there is none.
 */
public class DBHandler extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "liveastrology.db";
    public static final String TABLE_USERS = "users";

    public DBHandler(Context context) {
        // Raising this version runs onUpgrade on existing installs.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses ids, so the highest id is always the newest insert, which
        // getUser relies on.
        db.execSQL("CREATE TABLE " + TABLE_USERS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, dob TEXT, email TEXT, msisdn TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards every saved user before it is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        onCreate(db);
    }

    public void addUsers(Users users) {
        ContentValues values = new ContentValues();
        values.put("name", users.name);
        values.put("dob", users.dob);
        values.put("email", users.email);
        values.put("msisdn", users.msisdn);
        getWritableDatabase().insert(TABLE_USERS, null, values);
    }

    public Users getUser() {
        Users users = new Users();
        // Ordering by id descending with a limit of 1 returns at most the newest row.
        Cursor cursor = getReadableDatabase().query(TABLE_USERS, null, null, null, null, null, "id DESC", "1");
        if (cursor.moveToFirst()) {
            users.name = cursor.getString(cursor.getColumnIndex("name"));
            users.dob = cursor.getString(cursor.getColumnIndex("dob"));
            users.email = cursor.getString(cursor.getColumnIndex("email"));
            users.msisdn = cursor.getString(cursor.getColumnIndex("msisdn"));
        }
        cursor.close();
        return users;
    }
}
