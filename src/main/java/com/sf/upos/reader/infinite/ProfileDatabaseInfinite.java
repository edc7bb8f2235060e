/*
 * Keeps reader settings and counters in a local SQLite database: one preferences row of four text
 * fields, one row with an OK counter and a fail counter, and a single reversal text. Every method
 * opens the database by name, does its work and closes it again. The handle and cursor are kept in
 * shared fields so closeDB can release them after an exception. initializeDB creates the tables
 * and insertDefaults seeds one row per table. The setters' UPDATEs have no WHERE clause and the
 * getters read only the first row, so both assume that single seeded row.
 */
package com.sf.upos.reader.infinite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.sf.utils.SHAUtils;

import java.util.HashMap;
import java.util.Map;

public class ProfileDatabaseInfinite {

    /**
     * Database name passed to every openOrCreateDatabase call, so all methods share one database.
     */
    protected static final String DB_NAME = "IDTECH.AutoConfig";
    // Tabla con el listado de parametros y configuraciones
    private static final String DB_TABLE_PREFERENCES = "preferences";

    // Tabla con los parametros variables entre cada equipo
    private static final String DB_TABLE_READER = "environment";
    private static final String DB_TABLE_HW = "hw";
    protected static final String DB_TABLE_PROFILE = "profiles";
    /**
     * Holds the handle from the latest open; each method replaces it, and closeDB uses it to close
     * whatever is still open after an exception.
     */
    protected SQLiteDatabase myDb = null;
    /**
     * Last cursor opened by a query method, kept so closeDB can close it if the query path threw.
     */
    private Cursor cursor = null;
    protected Context context = null;

    public ProfileDatabaseInfinite(Context context) {

        this.context = context;
    }

    /**
     * IF NOT EXISTS makes repeated calls keep existing tables and rows untouched.
     */
    public void initializeDB() {

        myDb = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        myDb.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_PREFERENCES + "( kb  TEXT, nsr TEXT, sn  TEXT, kl  TEXT )");
        myDb.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_READER + "( secuence_ok INTEGER, secuence_fail INTEGER)");
        myDb.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_HW + "( type  TEXT, f1 TEXT, f2  TEXT, f3  TEXT )");
        myDb.execSQL("CREATE TABLE IF NOT EXISTS TBREVERS (TDATA TEXT NOT NULL)");

        myDb.close();

    }

    /**
     * Inserta las configuraciones por defecto
     */
    public void insertDefaults() {

        myDb = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // Deleting first leaves exactly one preferences row after the insert, which the no-WHERE
        // updates and first-row reads depend on.
        myDb.execSQL("delete from " + DB_TABLE_PREFERENCES);

        ContentValues insertValues = new ContentValues();
        insertValues.put("kb", "");
        insertValues.put("nsr", "");
        insertValues.put("sn", "00000000000");
        insertValues.put("kl", "");
        myDb.insert(DB_TABLE_PREFERENCES, null, insertValues);
        // Creates the counters table here too, so seeding works even if initializeDB never created
        // it; the preferences table gets no such guard.
        myDb.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_READER + "( secuence_ok INTEGER, secuence_fail INTEGER)");
        myDb.execSQL("delete from " + DB_TABLE_READER);

        ContentValues insertValues1 = new ContentValues();
        // Strings go into INTEGER columns; SQLite's integer affinity stores them as the number 0,
        // which getInt later reads.
        insertValues1.put("secuence_ok", "0");
        insertValues1.put("secuence_fail", "0");
        myDb.insert(DB_TABLE_READER, null, insertValues1);

        myDb.close();

        Toast.makeText(context, "Inicializacion DB finalizada", Toast.LENGTH_LONG).show();
    }


    public void saveRevers(String datos) {
        // When SHAUtils.bCapx is false nothing is written and any stored reversal stays.
        if (SHAUtils.bCapx) {
            myDb = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
            // Delete-then-insert keeps at most one reversal row, the one getRevers reads.
            myDb.execSQL("delete from TBREVERS");

            ContentValues insertValues = new ContentValues();
            insertValues.put("TDATA", datos);
            myDb.insert("TBREVERS", null, insertValues);

            myDb.close();
        }
    }

    /**
     * Returns the stored reversal text, or "" when SHAUtils.bCapx is false, the table is empty or
     * the query throws.
     */
    public String getRevers() {
        String tdatos = "";
        String[] retorno = {"TDATA"};
        try {
            if (SHAUtils.bCapx) {
                myDb = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
                cursor = myDb.query("TBREVERS", retorno, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    tdatos = cursor.getString(0);
                }
                cursor.close();
                myDb.close();
             } else tdatos = "";
        } catch (Exception ex) { /*Exception on retrieve data from the db*/
            System.out.println("Error en la consulta de los parametros: " + ex.getMessage());
            closeDB();
        }
        return tdatos;
    }


    /**
     * Increments and persists the OK counter, returning the new value; e.g. stored 4 returns 5 and
     * stores 5. With no counter row it returns 0 and the UPDATE changes nothing.
     */
    public int getNumICC() {
        String[] retorno = {"secuence_ok"};
        int numok = 0;
        try {
            myDb = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
            cursor = myDb.query(DB_TABLE_READER, retorno, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                numok = cursor.getInt(0);
                numok++;
            }
            cursor.close();

            String strSQL = "UPDATE " + DB_TABLE_READER + " SET secuence_ok = " + numok;
            myDb.execSQL(strSQL);
            myDb.close();
        } catch (Exception ex) { /*Exception on retrieve data from the db*/
            System.out.println("Error en la consulta de los parametros: " + ex.getMessage());
            closeDB();
        }

        return numok;

    }

    /**
     * Updates every preferences row; if insertDefaults never ran there is no row and the value is
     * not stored.
     */
    public void setnsr(String nsr) {

        myDb = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        String strSQL = "update " + DB_TABLE_PREFERENCES + " set nsr=?";
        myDb.execSQL(strSQL, new Object[]{nsr});
        myDb.close();
    }

    /**
     * Establece el KID y serial del lector en la base de datos
     *
     * @param kb Identificador de llave
     * @param sn Serial del lector
     */
    public void setsnkb(String kb, String sn) {

        myDb = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        String strSQL = "update " + DB_TABLE_PREFERENCES + " set sn=?, kb = ?";
        // Bind order follows the placeholders: sn first, then kb.
        myDb.execSQL(strSQL, new Object[]{sn, kb});
        myDb.close();
    }

    /**
     * @param kl Llave publica del lector
     */
    public void setkl(String kl) {

        myDb = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        String strSQL = "update " + DB_TABLE_PREFERENCES + " set kl=?";
        myDb.execSQL(strSQL, new Object[]{kl});
        myDb.close();
    }

    /**
     * Obtiene las configuraciones del dispositivo
     *
     * @param serial Numero serial del dispositivo
     * @param type   tipo de llave a obtener. 1 - KB ; 2 - KL
     * @return mapa con los valores kb, sn y kl
     */
    public Map<String, String> getPreferences(String serial, int type) {
        // type 1 fills kb and sn, type 2 fills kl, and any other type leaves every entry as "".
        Map<String, String> m = new HashMap<String, String>();
        String[] retorno = {"kb", "nsr", "sn", "kl"};
        String kb = "";
        String nsr = "";
        String sn = "";
        String kl = "";

        try {

            myDb = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
            cursor = myDb.query(DB_TABLE_PREFERENCES, retorno, null, null, null, null, null);
            // An empty preferences table skips the check and returns all-empty values.
            if (cursor.moveToFirst()) {

                nsr = cursor.getString(1);
                System.out.println("SN BD: " + nsr + " - > received:" + serial);
                // Match ignores surrounding spaces and case, e.g. stored " ab12 " matches "AB12".
                // A null serial throws, and the catch below turns that into empty values.
                if (nsr != null && nsr.trim().toUpperCase().equals(serial.trim().toUpperCase())) {

                    if (type == 1) {
                        kb = cursor.getString(0);
                        sn = cursor.getString(2);
                    }
                    if (type == 2) {
                        kl = cursor.getString(3);
                    }
                } else {
                    cursor.close();
                    myDb.close();
                    // Thrown inside the try, so the catch below takes it: the caller gets the map
                    // of empty strings, not an exception.
                    throw new RuntimeException("Invalid device or device not initialized");
                }
            }
            cursor.close();
            myDb.close();

        } catch (Exception ex) { /*Exception on retrieve data from the db*/
            closeDB();
        }

        m.put("kb", kb);
        m.put("sn", sn);
        m.put("kl", kl);


        return m;


    }

    /**
     * Reads the fail counter without changing it; 0 when there is no row or on error.
     */
    public int getErrReads() {
        String[] retorno = {"secuence_fail"};
        int numFail = 0;
        try {
            myDb = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
            cursor = myDb.query(DB_TABLE_READER, retorno, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                numFail = cursor.getInt(0);
            }
            cursor.close();
            myDb.close();
        } catch (Exception ex) { /*Exception on retrieve data from the db*/
            System.out.println("Error en la consulta de los parametros: " + ex.getMessage());
            closeDB();
        }


        return numFail;

    }

    /**
     * Same read-increment-write as getNumICC for the fail counter; e.g. stored 2 becomes 3.
     * Returns false only when an exception occurs.
     */
    public boolean updtErrReads() {
        System.out.println("Entrando a actualizar el numero de erres ");
        String[] retorno = {"secuence_fail"};
        int numFail = 0;
        boolean done = true;
        try {

            myDb = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
            cursor = myDb.query(DB_TABLE_READER, retorno, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                numFail = cursor.getInt(0);
                numFail++;
            }
            cursor.close();

            String strSQL = "UPDATE " + DB_TABLE_READER + " SET secuence_fail = " + numFail;
            System.out.println(strSQL);
            myDb.execSQL(strSQL);
            myDb.close();
        } catch (Exception ex) { /*Exception on retrieve data from the db*/
            System.out.println("Error en la consulta de los parametros: " + ex.getMessage());
            closeDB();
            done = false;
        }

        return done;

    }

    /**
     * Writes 0 without reading first; with no counter row the UPDATE changes nothing but the
     * method still returns true.
     */
    public boolean resetErrReads() {
        boolean done = false;
        System.out.println("Resetenado el contador de errores ");

        try {

            myDb = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
            int numFail = 0;

            String strSQL = "UPDATE " + DB_TABLE_READER + " SET secuence_fail = " + numFail;
            System.out.println(strSQL);
            myDb.execSQL(strSQL);
            myDb.close();
            done = true;
        } catch (Exception e) {
            System.out.println("Error en el reseteo de contadores: " + e.getMessage());
            done = false;
        }

        return done;

    }

    /**
     * Nulling both fields makes a second call skip the closes; the query methods call it from
     * their catch blocks.
     */
    public void closeDB() {

        if (cursor != null) {
            cursor.close();
        }

        if (myDb != null) {
            myDb.close();
        }
        myDb = null;
        cursor = null;
    }

}
