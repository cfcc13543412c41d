package gr.lanvalin.notevault3lite.notelogic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Same database file, table and version as NoteDatabaseConstructor2, but titles and content are
 * read and written as plain text. Rows written by either class are returned by the other exactly
 * as stored.
 */
public class NoteDatabaseConstructor3 extends SQLiteOpenHelper {

	//Initialize Variables
	private static final int DATABASE_VERSION = 5;
	/**
	 * Must stay equal to NoteDatabaseConstructor2, or the two would open different files.
	 */
	private static final String DATABASE_NAME = "note";
	private static final String TABLE_NOTES = "notes";


	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_NAME = "note_title";
	private static final String COLUMN_CONTENT = "note_content";

	//Constructor
	public NoteDatabaseConstructor3(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	//Create a database
	public void onCreate(SQLiteDatabase db) {
		// The content column is declared INTEGER. SQLite's type affinity still keeps non-numeric
		// text as TEXT.
		String CREATE_NOTES_TABLE = "CREATE" +
				"\tTABLE " + TABLE_NOTES
				+ "(" + COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_NAME
				+ " TEXT," + COLUMN_CONTENT  + " INTEGER" + ")";
		db.execSQL(CREATE_NOTES_TABLE);
	}

	/**
	 * Any version change drops all notes.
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


		if (cursor.moveToFirst()) {
			do {
				int id = Integer.parseInt(cursor.getString(0));
				String title = cursor.getString(1);
				String content = cursor.getString(2);

				storeNotes.add(new NoteCreator2(id,title,content));

			} while (cursor.moveToNext());
		}
		cursor.close();
		return storeNotes;
	}

	//Add note
	public void addNotes(NoteCreator2 notes) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, notes.getNoteTitle());
		values.put(COLUMN_CONTENT, notes.getNoteContent());
		// _id is omitted, so SQLite assigns it. As an INTEGER PRIMARY KEY it aliases the rowid,
		// normally one more than the largest existing id.
		SQLiteDatabase db = this.getWritableDatabase();
		//Insert a new note
		db.insert(TABLE_NOTES, null, values);
		//Close the db after inserting
		db.close();
	}

	//Edit
	public void updateNotes(NoteCreator2 notes) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, notes.getNoteTitle());
		values.put(COLUMN_CONTENT, notes.getNoteContent());
		// Updates by id only. A missing id leaves zero rows changed without an error.
		SQLiteDatabase db = this.getWritableDatabase();
		//Updating row
		db.update(TABLE_NOTES, values, COLUMN_ID + "\t= ?",
                new String[]{String.valueOf(notes.getId())});
		//Closing database connection
		db.close();
	}

    //Find a note
	public NoteCreator2 findNotes(String title) {
		SQLiteDatabase db = this.getWritableDatabase();
		NoteCreator2 note = null;
		// Returns the first row whose title equals the argument.
		String query = "Select * FROM " + TABLE_NOTES + " WHERE " + COLUMN_NAME + " = " + COLUMN_NAME ;
		Cursor cursor = db.rawQuery(query, null);
		while (note == null && cursor.moveToNext()) {
			int id = Integer.parseInt(cursor.getString(0));
			String noteTitle = cursor.getString(1);
			String noteContent = cursor.getString(2);
			if (noteTitle.equals(title)) {
				note = new NoteCreator2(id, noteTitle, noteContent);
			}
		}
		cursor.close();
		return note;
	}


	//Delete the note
	public void deleteNotes(int id) {
		//get r/w access to the database
		SQLiteDatabase db = this.getWritableDatabase();
		//Delete row
		db.delete(TABLE_NOTES, COLUMN_ID + "\t= ?",
                new String[] { String.valueOf(id) });
	}

	//Nukes all notes
	public void NukeAllNotes(){
		//get r/w access to the database
		SQLiteDatabase db=this.getWritableDatabase();
		//drop all the data
		db.execSQL("delete from "+TABLE_NOTES);
		//Reduce db's size
		db.execSQL("vacuum");
	}
}
