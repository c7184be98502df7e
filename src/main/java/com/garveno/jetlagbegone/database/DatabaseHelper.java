/*
 * Installs a prebuilt SQLite database shipped in the app assets and opens it through
 * SQLiteOpenHelper. The constructor builds the target directory path from string resources.
 * prepareDatabase creates that directory, copies the asset when the on-disk file is missing or too
 * small, then opens the database for writing so the helper can run onUpgrade. onCreate is empty
 * because the copied file already holds the schema.
 */
package com.garveno.jetlagbegone.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.garveno.jetlagbegone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("SdCardPath")
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Size floor in kilobytes; an on-disk file smaller than this is treated as incomplete and
	 * copied again.
	 */
	private final int minSizeKb = 50;

	private final Context context;
	private String databaseDirectory = "";

	private SQLiteDatabase database;

	public DatabaseHelper(Context context) {
		// Version 2 makes the helper call onUpgrade when an older stored version is opened.
		super(context, "psm.db", null, 2);
		// The directory string is joined to "psm.db" with no separator, so both branches must
		// produce a path ending in one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			databaseDirectory = context.getApplicationInfo().dataDir
					+ context.getString(R.string.db_directory_name);
		} else {
			databaseDirectory = context
					.getString(R.string.db_parent_directory)
					+ context.getPackageName()
					+ context.getString(R.string.db_directory_name);
		}
		this.context = context;
	}

	private void copyDatabaseFromAssets() {
		try (InputStream assetsDB = context.getAssets().open("psm.db");
			OutputStream dbOut = new FileOutputStream(databaseDirectory
					+ "psm.db")) {

			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = assetsDB.read(buffer)) > 0) {
				dbOut.write(buffer, 0, length);
			}

			dbOut.flush();
		} catch (IOException e) {
			// A failed copy is only logged, and prepareDatabase still goes on to open the
			// database.
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * This function should be called before accessing the database to prepare
	 * it. This function will ensure the database is in the correct directory
	 * and, if not, will copy it to the correct directory.
	 * 
	 */
	public void prepareDatabase() {
		File dbDirectory = new File(databaseDirectory);
		File dbFile = new File(databaseDirectory + "psm.db");

		// mkdir creates only the last path level, so the parent directory must already exist.
		if (!dbDirectory.exists())
			dbDirectory.mkdir();

		// Integer division truncates, so a 51,199-byte file gives 49 and is recopied.
		if (!dbFile.exists() || (dbFile.length() / 1024) < minSizeKb)
			copyDatabaseFromAssets();

		getWritableDatabase();
	}

	@Override
	public synchronized void close() {
		if (database != null)
			database.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// the database should be in assets
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an exact step from version 1 to 2 runs these updates.
		if (oldVersion == 1 && newVersion == 2) {

			db.execSQL("UPDATE timezones SET country = 'SouthKorea' WHERE country LIKE '%Korea, South%';");
			db.execSQL("UPDATE timezones SET country = 'NorthKorea' WHERE country LIKE '%Korea, North%';");
			db.execSQL("UPDATE timezones SET country = 'Congo' WHERE country LIKE '%Congo, Democratic Republic%';");
			db.execSQL("UPDATE timezones SET country = 'UnitedStates' WHERE country LIKE '%Virgin Islands, U.S.%';");
			db.execSQL("UPDATE timezones SET country = 'UnitedStates' WHERE country LIKE '%NorthernMarianaIslands%';");
			db.execSQL("UPDATE timezones SET country = 'UnitedKingdom' WHERE country LIKE '%Virgin Islands, British%';");
			db.execSQL("UPDATE timezones SET country = 'VaticanCity' WHERE country LIKE '%VaticanCity%';");
			db.execSQL("UPDATE timezones SET country = 'Micronesia' WHERE country LIKE '%Micronesia, Federated States%';");
			// The doubled quote escapes the apostrophe, and the pattern has a leading wildcard
			// only.
			db.execSQL("UPDATE timezones SET country = 'CotedIvoire' WHERE country LIKE '%Coted''Ivoire'");
			db.execSQL("UPDATE countries SET name = 'CotedIvoire' WHERE name LIKE '%Coted''Ivoire'");
		}
	}

}
