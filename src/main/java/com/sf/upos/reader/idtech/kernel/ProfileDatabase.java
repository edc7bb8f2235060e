package com.sf.upos.reader.idtech.kernel;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sf.upos.reader.infinite.ProfileDatabaseInfinite;

/**
 * The IDTech reader's store: the reader preferences and read counters of ProfileDatabaseInfinite
 * (same database), plus the audio reader's auto-configuration profile in the profiles table, one
 * row, and the flag that says to connect with it instead of the configuration XML.
 */
public class ProfileDatabase extends ProfileDatabaseInfinite {

    private StructConfigParameters profile;

    public ProfileDatabase(Context context) {
        super(context);
    }

    @Override
    public void initializeDB() {
        super.initializeDB();
        myDb = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        myDb.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_PROFILE
                + "( model TEXT, frequence INTEGER, direction INTEGER, baud INTEGER, use_profile INTEGER )");
        myDb.close();
    }

    public StructConfigParameters getProfile() {
        return profile;
    }

    public void setProfile(StructConfigParameters profile) {
        this.profile = profile;
    }

    /**
     * Stores the profile set by setProfile in place of the one before. It is used to connect only
     * once checkOnUseAutoConfigProfile has run.
     */
    public void insertResultIntoDB() {
        ContentValues values = new ContentValues();
        values.put("model", profile.getModelNumber());
        values.put("frequence", profile.getFrequenceOutput());
        values.put("direction", profile.getDirectionOutputWave());
        values.put("baud", profile.getBaudRate());
        values.put("use_profile", 0);
        myDb = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        myDb.delete(DB_TABLE_PROFILE, null, null);
        myDb.insert(DB_TABLE_PROFILE, null, values);
        myDb.close();
    }

    /**
     * Loads the stored profile into getProfile. Returns false when none is stored.
     */
    public boolean updateProfileFromDB() {
        myDb = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        Cursor c = myDb.query(DB_TABLE_PROFILE, new String[]{"model", "frequence", "direction", "baud"}, null, null, null, null, null);
        boolean found = c.moveToFirst();
        if (found) {
            profile = new StructConfigParameters();
            profile.setModelNumber(c.getString(0));
            profile.setFrequenceOutput(c.getInt(1));
            profile.setDirectionOutputWave(c.getInt(2));
            profile.setBaudRate(c.getInt(3));
        }
        c.close();
        myDb.close();
        return found;
    }

    /**
     * True once the reader has connected with the stored profile.
     */
    public boolean getIsUseAutoConfigProfile() {
        myDb = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        Cursor c = myDb.query(DB_TABLE_PROFILE, new String[]{"use_profile"}, null, null, null, null, null);
        boolean use = c.moveToFirst() && c.getInt(0) == 1;
        c.close();
        myDb.close();
        return use;
    }

    /**
     * Called after connecting with the stored profile: later readers connect with it too.
     */
    public void checkOnUseAutoConfigProfile() {
        ContentValues values = new ContentValues();
        values.put("use_profile", 1);
        myDb = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        myDb.update(DB_TABLE_PROFILE, values, null, null);
        myDb.close();
    }
}
