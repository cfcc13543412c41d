/*
 * Lets the user edit a note and write it to the note database through NoteDatabaseConstructor2.
 * onCreate fills the title and body fields from the "title" and "content" extras. It also wires a
 * main FAB that shows or hides two action FABs and their labels: one inserts a new note, the other
 * updates the row named by the "note_id" extra. Both actions refuse an empty title with a toast. A
 * back press runs the same update through saveLogic, then finishes with a slide transition. An
 * "intent" extra of 1 removes the update action, so only inserting is offered.
 */
package gr.lanvalin.notevault3lite.notelogic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gr.lanvalin.notevault3lite.R;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Editor for one note. Either FAB writes through NoteDatabaseConstructor2, and a back press tries
 * to update the row whose id is the "note_id" extra before closing.
 */
public class EditNote extends AppCompatActivity{

    private static final String DATABASE_NAME = "note";
    private static final String TABLE_NOTES = "notes";
    private static final String COLUMN_NAME = "note_title";
    private static final String COLUMN_CONTENT = "note_content";

    String uniqueString = UUID.randomUUID().toString();

    private NoteDatabaseConstructor2 mDatabase;

    private ArrayList<NoteCreator2> listNotes;

    TextView textview_new_note;
    TextView textview_update_note;
    private FloatingActionButton fab_main, fab1_save_as_new, fab2_update_current_note;
    private Animation fab_open, fab_close, fab_clock, fab_anticlock;

    /**
     * Tracks whether the action FABs are shown. Each main FAB click flips it, and clickability is
     * switched in the same branch, so closed buttons never fire a save.
     */
    Boolean isOpen = false;


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.editnote);

        final EditText titleField = findViewById(R.id.note_title_1);
        final EditText contentField = findViewById(R.id.note_body);

        mDatabase = new NoteDatabaseConstructor2(this);

        fab_main = findViewById(R.id.fab);
        fab1_save_as_new = findViewById(R.id.fab1);
        fab2_update_current_note = findViewById(R.id.fab2);

        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_clock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_clock);
        fab_anticlock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_anticlock);

        textview_new_note = findViewById(R.id.textview_save_as_new_note);
        textview_update_note = findViewById(R.id.textview_update_current_note);

        fab_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing hides both labels, plays the close animation on both action buttons,
                // stops them taking clicks and turns the main button back anticlockwise.
                if(isOpen){
                    textview_new_note.setVisibility(View.INVISIBLE);
                    textview_update_note.setVisibility(View.INVISIBLE);
                    fab2_update_current_note.startAnimation(fab_close);
                    fab1_save_as_new.startAnimation(fab_close);
                    fab_main.startAnimation(fab_anticlock);
                    fab2_update_current_note.setClickable(false);
                    fab1_save_as_new.setClickable(false);
                    isOpen = false;
                }else{
                    // Opening is the exact mirror of the closing branch, with the clockwise
                    // rotation.
                    textview_new_note.setVisibility(View.VISIBLE);
                    textview_update_note.setVisibility(View.VISIBLE);
                    fab2_update_current_note.startAnimation(fab_open);
                    fab1_save_as_new.startAnimation(fab_open);
                    fab_main.startAnimation(fab_clock);
                    fab2_update_current_note.setClickable(true);
                    fab1_save_as_new.setClickable(true);
                    isOpen = true;
                }
            }
        });

        fab2_update_current_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The fields are read at click time, so the save always uses what is on screen
                // now, not the prefilled extras.
                String TitleString = titleField.getText().toString();
                String ContentString = contentField.getText().toString();

                Intent intent = getIntent();
                // The card hands over its note's database id. A missing extra gives 0, which
                // matches no row.
                int theUniqueID = intent.getIntExtra("note_id", 0);

                // Used only as toast text below, so the user sees which id is written, e.g. "7"
                // for a note_id of 7.
                String positionNum = String.valueOf(theUniqueID);

                // TextUtils.isEmpty treats both null and "" as empty. A title of only spaces is
                // not empty and is saved.
                if(TextUtils.isEmpty(TitleString)){
                    Toast.makeText(EditNote.this, "Something went wrong. Check your input values", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(EditNote.this, positionNum, Toast.LENGTH_LONG).show();
                    // The constructor that takes an id makes updateNotes target row theUniqueID
                    // with the current title and body.
                    mDatabase.updateNotes(new NoteCreator2(theUniqueID, TitleString, ContentString));
                    Log.d("EDIT NOTE", "SAVED note In Position " + theUniqueID);
                }

            }
        });

        fab1_save_as_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String TitleString = titleField.getText().toString();
                String ContentString = contentField.getText().toString();

                if(TextUtils.isEmpty(TitleString)){
                    Toast.makeText(EditNote.this, "Something went wrong. Check your input values", Toast.LENGTH_LONG).show();
                }else{
                    // Uses the constructor without an id, so "note_id" plays no part in this
                    // insert.
                    NoteCreator2 note = new NoteCreator2(TitleString, ContentString);
                    mDatabase.addNotes(note);
                    Log.d("EDIT NOTE", "SAVED new note");
                }

            }
        });

        // Prefill comes after the listeners are set. The listeners read the fields only when
        // clicked, so this order does not change what is saved.
        final Intent intent = getIntent();

        if(intent != null){
            String titleString = intent.getStringExtra("title");
            String contentString = intent.getStringExtra("content");

            titleField.setText(titleString);

            // A missing "intent" extra gives 0. Only value 1 is handled, and any other value keeps
            // both actions.
            final int i = intent.getIntExtra("intent", 0);
            contentField.setText(contentString);

            switch (i){
                case 1:
                    // GONE takes the update button out of the layout. The label is also made fully
                    // transparent, so it stays unseen when the main FAB later sets it VISIBLE
                    // again.
                    fab2_update_current_note.setVisibility(View.GONE);
                    textview_update_note.setVisibility(View.INVISIBLE);
                    textview_update_note.setAlpha(0);
                    break;
            }

        }

    }

    /**
     * Same rule as the update button: it writes to row "note_id", or only shows a toast when
     * the title is empty. It never inserts.
     */
    private void saveLogic(){

        // onCreate keeps the fields only as locals, so they are looked up again here by the same
        // ids.
        EditText titleField = findViewById(R.id.note_title_1);
        EditText contentField = findViewById(R.id.note_body);

        String titleString = titleField.getText().toString();
        String contentString = contentField.getText().toString();

        Intent intent = getIntent();
        int theUniqueID = intent.getIntExtra("note_id", 0);

        String positionNum = String.valueOf(theUniqueID);

        if(TextUtils.isEmpty(titleString)){
            Toast.makeText(EditNote.this, "Something went wrong. Check your input values", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(EditNote.this, positionNum, Toast.LENGTH_LONG).show();
            mDatabase.updateNotes(new NoteCreator2(theUniqueID, titleString, contentString));
            Log.d("EDIT NOTE", "SAVED note In Position " + theUniqueID);
        }

    }


    @Override
    public void onBackPressed() {
        // The save runs before finish. With an empty title only the toast appears, and the
        // activity still closes with the edit unwritten.
        saveLogic();
        finish();
        // Called right after finish, so the slide pair replaces the default exit transition.
        overridePendingTransition(R.anim.slide_out_exit, R.anim.slide_in_exit);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the menu has no items.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Every item falls through to the default handling.
        return super.onOptionsItemSelected(menuItem);
    }
}
