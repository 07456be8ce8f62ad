package ipa.tools;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens the app's database, ValueKeeper.DataBaseName in ValueKeeper.DataBasePath, creating both
 * when missing, and keeps it open.
 */
public class DataBaseHelper {

	private SQLiteDatabase db;

	public DataBaseHelper()
	{
		File folder = new File(ValueKeeper.DataBasePath);
		folder.mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(new File(folder, ValueKeeper.DataBaseName), null);
	}
}
