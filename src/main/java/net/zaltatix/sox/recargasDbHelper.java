package net.zaltatix.sox;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/** Local store of the confirmed replies (table RECARGAS, one server reply per row in datos). */
public class recargasDbHelper extends SQLiteOpenHelper {

	public recargasDbHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE RECARGAS( _id INTEGER PRIMARY KEY AUTOINCREMENT,datos TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
