/*
 * Single ORMLite open helper for the app's SQLite file, shared by every caller. onCreate makes
 * both tables, and any version bump drops and recreates them, so stored rows are lost on upgrade.
 */
package com.dradenor.lock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dradenor.lock.bean.GameItem;
import com.dradenor.lock.bean.WallpaperItem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * One helper for the whole app, holding the tables of GameItem and WallpaperItem.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "dianwanlock.db";
	private static final int DATABASE_VERSION = 1;
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DatabaseHelper getHelper(Context context) {
		if (instance == null) {
			// Built on the application context, so the one shared instance holds no activity.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Same as getHelper; both names return the one instance.
	 */
	public static DatabaseHelper getInstance(Context context) {
		return getHelper(context);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// If this first table fails, the second is not attempted, and the error is only
			// printed.
			TableUtils.createTable(connectionSource, GameItem.class);
			TableUtils.createTable(connectionSource, WallpaperItem.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors from a table that does not exist.
			TableUtils.dropTable(connectionSource, GameItem.class, true);
			TableUtils.dropTable(connectionSource, WallpaperItem.class, true);
			// Recreates both tables empty through the same path as a fresh install.
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
