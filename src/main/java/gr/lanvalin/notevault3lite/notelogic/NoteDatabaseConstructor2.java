/*
 * Keeps notes in a local SQLite table where each row's title and content are ciphertext strings
 * made by AesCbcWithIntegrity. Each method that reads or writes note text first loads the key from
 * the "hlp_pref" preferences under "pente", then encrypts before an insert or update, or decrypts
 * after a query. Crypto failures are logged under tag "CR" and not rethrown, so callers get a
 * partial list, a null note or no write instead of an exception. Deleting by id or in bulk needs
 * no key.
 */
package gr.lanvalin.notevault3lite.notelogic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tozny.crypto.android.AesCbcWithIntegrity;
import gr.lanvalin.notevault3lite.helpers.ObscuredSharedPreferences;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

/**
 * All instances open the same database file named by DATABASE_NAME.
 */
public class NoteDatabaseConstructor2 extends SQLiteOpenHelper {
    //Initialize Variables
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "note";
    private static final String TABLE_NOTES = "notes";
    private Context myCon;

    /**
     * _id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert; addNotes never sets it, while
     * updateNotes and deleteNotes match rows by it.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_NAME = "note_title";
    private static final String COLUMN_CONTENT = "note_content";

    //Constructor
    public NoteDatabaseConstructor2(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The context is kept only to reach the preferences that hold the key.
        myCon = context;
    }

    //Create a database
    public void onCreate(SQLiteDatabase db) {
        // Builds "CREATE\tTABLE notes(_id INTEGER PRIMARY KEY,note_title TEXT,note_content
        // INTEGER)"; SQLite treats the tab as ordinary whitespace.
        String CREATE_NOTES_TABLE = "CREATE" +
                "\tTABLE " + TABLE_NOTES
                + "(" + COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_NAME
                + " TEXT," + COLUMN_CONTENT + " INTEGER" + ")";
        db.execSQL(CREATE_NOTES_TABLE);
    }

    /**
     * Any version increase drops the table and recreates it empty, so every stored note is
     * discarded.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);

        // Create tables again
        onCreate(db);
    }

    //List all the notes
    public ArrayList<NoteCreator2> listNotes() {
        String sql = "select * from " + TABLE_NOTES;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<NoteCreator2> storeNotes = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            // The key is read again on every call rather than cached in a field.
            android.content.SharedPreferences mySharedPreferences = ObscuredSharedPreferences.getPrefs(myCon,
                    "hlp_pref", Context.MODE_PRIVATE);
            final AesCbcWithIntegrity.SecretKeys key = AesCbcWithIntegrity.keys(mySharedPreferences.getString("pente", null));


            // moveToFirst() is false on an empty table, so the method then returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    // "select *" returns columns in table order: 0 is _id, 1 the title, 2 the
                    // content.
                    int id = Integer.parseInt(cursor.getString(0));

                    AesCbcWithIntegrity.CipherTextIvMac cipherTextIvMacTitle =
                            new AesCbcWithIntegrity.CipherTextIvMac(cursor.getString(1));
                    // A ciphertext that fails to decrypt throws and ends the loop; notes already
                    // added stay, so if the third of five rows fails, the list holds the first
                    // two.
                    String title = AesCbcWithIntegrity.decryptString(cipherTextIvMacTitle, key);

                    AesCbcWithIntegrity.CipherTextIvMac cipherTextIvMacContent =
                            new AesCbcWithIntegrity.CipherTextIvMac(cursor.getString(2));
                    String content = AesCbcWithIntegrity.decryptString(cipherTextIvMacContent, key);

                    storeNotes.add(new NoteCreator2(id, title, content));

                } while (cursor.moveToNext());
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("CR", "UnsupportedEncodingException", e);
        } catch (GeneralSecurityException e) {
            Log.e("CR", "GeneralSecurityException", e);
        } finally {
            // The finally closes the cursor even when decryption throws partway through.
            cursor.close();
        }
        return storeNotes;
    }

    //Add note
    public void addNotes(NoteCreator2 notes) {
        try {
            android.content.SharedPreferences mySharedPreferences = ObscuredSharedPreferences.getPrefs(myCon,
                    "hlp_pref", Context.MODE_PRIVATE);
            final AesCbcWithIntegrity.SecretKeys key = AesCbcWithIntegrity.keys(mySharedPreferences.getString("pente", null));
            // Each encryption uses a fresh random IV, so the same title saved twice gives
            // different stored strings; this is why findNotes cannot match titles in SQL.
            AesCbcWithIntegrity.CipherTextIvMac ciphcsTitle = AesCbcWithIntegrity.encrypt(notes.getNoteTitle(), key);
            AesCbcWithIntegrity.CipherTextIvMac ciphcsContent = AesCbcWithIntegrity.encrypt(notes.getNoteContent(), key);

            ContentValues values = new ContentValues();
            // toString() gives the form that the CipherTextIvMac(String) constructor in listNotes
            // parses back.
            values.put(COLUMN_NAME, ciphcsTitle.toString());
            values.put(COLUMN_CONTENT, ciphcsContent.toString());

            // The database is opened only after both encryptions succeed, so a crypto failure
            // writes nothing.
            SQLiteDatabase db = this.getWritableDatabase();
            //Insert a new note
            db.insert(TABLE_NOTES, null, values);
            //Close the db after inserting
            db.close();
        } catch (UnsupportedEncodingException e) {
            Log.e("CR", "UnsupportedEncodingException", e);
        } catch (GeneralSecurityException e) {
            Log.e("CR", "GeneralSecurityException", e);
        }
    }

    //Edit
    public void updateNotes(NoteCreator2 notes) {
        try {
            android.content.SharedPreferences mySharedPreferences = ObscuredSharedPreferences.getPrefs(myCon,
                    "hlp_pref", Context.MODE_PRIVATE);
            final AesCbcWithIntegrity.SecretKeys key = AesCbcWithIntegrity.keys(mySharedPreferences.getString("pente", null));
            AesCbcWithIntegrity.CipherTextIvMac ciphcsTitle = AesCbcWithIntegrity.encrypt(notes.getNoteTitle(), key);
            AesCbcWithIntegrity.CipherTextIvMac ciphcsContent = AesCbcWithIntegrity.encrypt(notes.getNoteContent(), key);

            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME, ciphcsTitle.toString());
            values.put(COLUMN_CONTENT, ciphcsContent.toString());

            // An id with no matching row updates zero rows and reports nothing.
            SQLiteDatabase db = this.getWritableDatabase();
            //Updating row
            db.update(TABLE_NOTES, values, COLUMN_ID + "\t= ?", new String[]{String.valueOf(notes.getId())});
            //Closing database connection
            db.close();
        } catch (UnsupportedEncodingException e) {
            Log.e("CR", "UnsupportedEncodingException", e);
        } catch (GeneralSecurityException e) {
            Log.e("CR", "GeneralSecurityException", e);
        }
    }

    //Find a note
    public NoteCreator2 findNotes(String title) {
        SQLiteDatabase db = this.getWritableDatabase();
        NoteCreator2 note = null;
        // Returns the first row whose decrypted title equals the argument. The values come back
        // exactly as stored, still encrypted.
        String query = "Select * FROM " + TABLE_NOTES + " WHERE " + COLUMN_NAME + " = " + COLUMN_NAME;
        Cursor cursor = db.rawQuery(query, null);
        try {
            android.content.SharedPreferences mySharedPreferences = ObscuredSharedPreferences.getPrefs(myCon,
                    "hlp_pref", Context.MODE_PRIVATE);
            final AesCbcWithIntegrity.SecretKeys key = AesCbcWithIntegrity.keys(mySharedPreferences.getString("pente", null));
            // Stops at the first row whose title matches, so with duplicate titles only the
            // earliest row returned by the query is found.
            while (note == null && cursor.moveToNext()) {
                int id = Integer.parseInt(cursor.getString(0));
                String noteTitle = cursor.getString(1);
                String noteContent = cursor.getString(2);
                String plainTitle = AesCbcWithIntegrity.decryptString(
                        new AesCbcWithIntegrity.CipherTextIvMac(noteTitle), key);
                // The comparison is exact and case-sensitive, unlike the adapter's lower-cased
                // title filter.
                if (plainTitle.equals(title)) {
                    note = new NoteCreator2(id, noteTitle, noteContent);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("CR", "UnsupportedEncodingException", e);
        } catch (GeneralSecurityException e) {
            Log.e("CR", "GeneralSecurityException", e);
        }
        // Reached after a logged crypto failure too, because neither catch returns.
        cursor.close();
        // Null when the table is empty, no title matches, or decryption fails before a match.
        return note;
    }


    //Delete the note
    public void deleteNotes(int id) {
        //get r/w access to the database
        SQLiteDatabase db = this.getWritableDatabase();
        //Delete row
        db.delete(TABLE_NOTES, COLUMN_ID + "\t= ?", new String[]{String.valueOf(id)});
    }

    //Nukes all notes
    public void NukeAllNotes() {
        //get r/w access to the database
        SQLiteDatabase db = this.getWritableDatabase();
        //drop all the data
        db.execSQL("delete from " + TABLE_NOTES);
        //Reduce db's size
        db.execSQL("vacuum");
    }
}
