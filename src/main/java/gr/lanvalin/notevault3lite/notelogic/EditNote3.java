/*
 * Edits a note with zoomable body text and writes it to the note database through
 * NoteDatabaseConstructor2. When the "tessera" preference holds a value, onCreate sets FLAG_SECURE
 * and excludes the first app task from recents. initFAB then binds the fields, prefills them from
 * the "title" and "content" extras, and wires a main FAB that shows or hides the save, update and
 * zoom buttons. On back, a body equal to the "content" extra or a true alreadysaved flag exits at
 * once; otherwise a three-way save dialog opens. With "tessera" set, onPause finishes the
 * activity, so leaving the screen closes it without saving.
 */
package gr.lanvalin.notevault3lite.notelogic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import gr.lanvalin.notevault3lite.R;
import gr.lanvalin.notevault3lite.helpers.ObscuredSharedPreferences;

import java.util.List;

/**
 * Editor with text zoom, PIN-dependent screen protection and a save prompt on back. Saves either
 * insert a new row or update the note whose id came as "note_id".
 */
public class EditNote3 extends AppCompatActivity{

    private static final String DATABASE_NAME = "note";
    private static final String TABLE_NOTES = "notes";
    private static final String COLUMN_NAME = "note_title";
    private static final String COLUMN_CONTENT = "note_content";

    private NoteDatabaseConstructor2 mDatabase;
    /**
     * Body field. initFAB assigns it, and the dialog and save methods look up the same view id
     * again, so every reader sees the current body text.
     */
    TextInputEditText mEditText;

    TextView textview_new_note;
    TextView textview_update_note;
    private FloatingActionButton fab_main, fab1_save_as_new, fab2_update_current_note;
    private FloatingActionButton fabzoomin, fabzoomout;
    private Animation fab_open, fab_close, fab_clock, fab_anticlock;

    Boolean isOpen = false;
    /**
     * Set by either save button and cleared when the content changes again, so a back press
     * exits without asking only while the saved content is unchanged.
     */
    boolean alreadysaved;

    private boolean scrollerAtEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.editnote3);

        // Starts false, and the prefill in initFAB clears it again through the text watcher. A
        // changed body therefore prompts on back until a save sets it.
        alreadysaved = false;

        mDatabase = new NoteDatabaseConstructor2(this);

        // Only whether "tessera" holds a value matters here. Its contents are never read beyond
        // the null check.
        final SharedPreferences imprefs = ObscuredSharedPreferences.getPrefs(this, "hlp_pref", Context.MODE_PRIVATE);
        String userpin = imprefs.getString("tessera", null);

        if(userpin != null){
            // FLAG_SECURE blocks screenshots and keeps the window content out of the recents
            // thumbnail.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (activityManager != null) {

                // getAppTasks can return an empty list. Only the first task is excluded, and both
                // checks skip the step when there is no task.
                List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();

                if (tasks != null) {
                    if (tasks.size() > 0) {
                        tasks.get(0).setExcludeFromRecents(true);
                    }
                }
            }
        }

        // Must follow setContentView, since initFAB looks up every view in editnote3.
        initFAB();

    }


    private void initFAB(){

        // Kept final because the save listeners and dialogs below capture it.
        final EditText titleField = findViewById(R.id.note2_title_1);
        mEditText = findViewById(R.id.main_note_text);
        // Any body change clears alreadysaved, including the prefill setText further down, because
        // this watcher is added first. Title edits never touch the flag.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                alreadysaved = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        fab_main = findViewById(R.id.fab);
        fab1_save_as_new = findViewById(R.id.fab1);
        fab2_update_current_note = findViewById(R.id.fab2);
        fabzoomin = findViewById(R.id.fab_zoom_in);
        fabzoomout = findViewById(R.id.fab_zoom_out);

        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_clock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_clock);
        fab_anticlock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_anticlock);

        textview_new_note = findViewById(R.id.textview_save_as_new_note);
        textview_update_note = findViewById(R.id.textview_update_current_note);

        fab_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing hides both labels and animates the zoom, update and save buttons out.
                // Only the update and save buttons have clickability switched off.
                if(isOpen){
                    textview_new_note.setVisibility(View.INVISIBLE);
                    textview_update_note.setVisibility(View.INVISIBLE);
                    fabzoomin.startAnimation(fab_close);
                    fabzoomout.startAnimation(fab_close);
                    fab2_update_current_note.startAnimation(fab_close);
                    fab1_save_as_new.startAnimation(fab_close);
                    fab_main.startAnimation(fab_anticlock);
                    fab2_update_current_note.setClickable(false);
                    fab1_save_as_new.setClickable(false);
                    isOpen = false;
                }else{
                    // Opening mirrors the closing branch, with the open animation and the
                    // clockwise rotation.
                    textview_new_note.setVisibility(View.VISIBLE);
                    textview_update_note.setVisibility(View.VISIBLE);
                    fab2_update_current_note.startAnimation(fab_open);
                    fab1_save_as_new.startAnimation(fab_open);
                    fabzoomin.startAnimation(fab_open);
                    fabzoomout.startAnimation(fab_open);
                    fab_main.startAnimation(fab_clock);
                    fab2_update_current_note.setClickable(true);
                    fab1_save_as_new.setClickable(true);
                    isOpen = true;
                }
            }
        });

        fabzoomin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getTextSize returns pixels, so the new size is set in COMPLEX_UNIT_PX. Each tap
                // adds 10 px, e.g. 42 px becomes 52 px.
                mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEditText.getTextSize() + 10);
                Log.e("ZOOM IN: ", String.valueOf(mEditText.getTextSize() + 1));
            }
        });

        fabzoomout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same 10 px step downwards, e.g. 52 px becomes 42 px.
                mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEditText.getTextSize() - 10);
                Log.e("ZOOM OUT: ", String.valueOf(mEditText.getTextSize() + 1));
            }
        });

        fab2_update_current_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String TitleString = titleField.getText().toString();
                String ContentString = mEditText.getText().toString();

                // Read on each click from the launching intent, so repeated updates keep targeting
                // the same row.
                Intent intent = getIntent();
                // The card hands over its note's database id. A missing extra gives 0, which
                // matches no row.
                int theUniqueID = intent.getIntExtra("note_id", 0);

                // An empty title shows the snackbar, writes nothing and leaves alreadysaved as it
                // was.
                if(TextUtils.isEmpty(TitleString)){

                    showSnack();

                }else{
                    mDatabase.updateNotes(new NoteCreator2(theUniqueID, TitleString, ContentString));
                    // Marks the current body as saved, so a back press exits without the dialog
                    // until the body changes again.
                    alreadysaved = true;
                }

            }
        });

        fab1_save_as_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String TitleString = titleField.getText().toString();
                String ContentString = mEditText.getText().toString();

                if(TextUtils.isEmpty(TitleString)){

                    showSnack();

                }else{
                    // Uses the constructor without an id, so "note_id" plays no part in this
                    // insert.
                    NoteCreator2 note = new NoteCreator2(TitleString, ContentString);
                    mDatabase.addNotes(note);
                    // Inserting also counts as saved. A back press right after exits silently,
                    // even though no row with "note_id" was updated.
                    alreadysaved = true;
                }

            }
        });

        final Intent intent = getIntent();

        if(intent != null){
            String titleString = intent.getStringExtra("title");
            String contentString = intent.getStringExtra("content");

            titleField.setText(titleString);

            final int i = intent.getIntExtra("intent", 0);

            // The null check leaves the body as the layout set it when no "content" extra came.
            if(contentString != null) {
                mEditText.setText(contentString);
            }

            // Only value 1 is handled. It removes the update button, and the transparent label
            // stays unseen after the main FAB toggle sets it VISIBLE.
            switch (i){
                case 1:
                    fab2_update_current_note.setVisibility(View.GONE);
                    textview_update_note.setVisibility(View.INVISIBLE);
                    textview_update_note.setAlpha(0);
                    break;
            }

        }

    }

    /**
     * Hides the soft keyboard for the window holding editrel, then shows a snackbar with no time
     * limit. Its action listener is empty because tapping a Snackbar action already dismisses it.
     */
    private void showSnack(){

        RelativeLayout coordinatorLayout = findViewById(R.id.editrel);

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(coordinatorLayout.getWindowToken(), 0);

        Snackbar
                .make(coordinatorLayout, getResources().getString(R.string.snackbar_title), Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.snackbar_gotit), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                .show();

    }


    /**
     * Three-way prompt shown on back: positive exits without saving, negative inserts a new note,
     * and neutral updates the note with id "note_id". Every choice finishes the activity, even
     * when the empty-title branch shows its snackbar.
     */
    private void backBtnSave(String titlestring) {

        final EditText titleField = findViewById(R.id.note2_title_1);
        mEditText = findViewById(R.id.main_note_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the dialog title

        String BackTitleString = getResources().getString(R.string.backsave_title);
        String BackSubtitleString = getResources().getString(R.string.backsave_subtitle);
        // The message places the current title between the subtitle and question-mark resources,
        // e.g. a title of Groceries sits between those two strings.
        String BackTitstring = BackSubtitleString + titlestring + getResources().getString(R.string.backsave_questionmark);
        String BackMakeExit = getResources().getString(R.string.backsave_exit);
        String BackSaveAsNew = getResources().getString(R.string.backsave_save_new);
        String BackUpdate = getResources().getString(R.string.backsave_update);

        builder.setTitle(BackTitleString);
        builder.setMessage(BackTitstring);

        // The positive button only finishes, so any edits since the last save are dropped.
        builder.setPositiveButton(BackMakeExit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // User chose to exit without saving
                finish();
                overridePendingTransition(R.anim.slide_out_exit, R.anim.slide_in_exit);
            }
        });

        builder.setNegativeButton(BackSaveAsNew, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                String TitleString = titleField.getText().toString();
                String ContentString = mEditText.getText().toString();

                // Only reached from onBackPressed after its own empty-title check, so a non-empty
                // title is expected here. The check still guards the insert.
                if(TextUtils.isEmpty(TitleString)){

                    showSnack();

                }else{
                    NoteCreator2 note = new NoteCreator2(TitleString, ContentString);
                    mDatabase.addNotes(note);
                }
                finish();
                overridePendingTransition(R.anim.slide_out_exit, R.anim.slide_in_exit);
            }
        });


        builder.setNeutralButton(BackUpdate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                String TitleString = titleField.getText().toString();
                String ContentString = mEditText.getText().toString();

                Intent intent = getIntent();
                // The same "note_id" lookup as the update button, with 0 when the extra is absent.
                int theUniqueID = intent.getIntExtra("note_id", 0);

                if(TextUtils.isEmpty(TitleString)){

                    showSnack();

                }else{
                    mDatabase.updateNotes(new NoteCreator2(theUniqueID, TitleString, ContentString));
                }
                finish();
                overridePendingTransition(R.anim.slide_out_exit, R.anim.slide_in_exit);
            }
        });

        AlertDialog alertDialog = builder.create();
        // show returns at once. The choice is handled later in the button listeners, which each
        // finish the activity themselves.
        alertDialog.show();
    }


    /**
     * Builds the same three-button dialog as backBtnSave, with identical actions for exit, insert
     * and update.
     */
    private void backBtnSaveNEW(String titlestring) {

        final EditText titleField = findViewById(R.id.note2_title_1);
        mEditText = findViewById(R.id.main_note_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the dialog title

        String BackTitleString = getResources().getString(R.string.backsave_title);
        String BackSubtitleString = getResources().getString(R.string.backsave_subtitle);
        String BackTitstring = BackSubtitleString + titlestring + getResources().getString(R.string.backsave_questionmark);
        String BackMakeExit = getResources().getString(R.string.backsave_exit);
        String BackSaveAsNew = getResources().getString(R.string.backsave_save_new);
        String BackUpdate = getResources().getString(R.string.backsave_update);

        builder.setTitle(BackTitleString);
        builder.setMessage(BackTitstring);

        builder.setPositiveButton(BackMakeExit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User chose to exit without saving
                finish();
                overridePendingTransition(R.anim.slide_out_exit, R.anim.slide_in_exit);
            }
        });

        builder.setNegativeButton(BackSaveAsNew, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                String TitleString = titleField.getText().toString();
                String ContentString = mEditText.getText().toString();

                if(TextUtils.isEmpty(TitleString)){

                    showSnack();

                }else{
                    NoteCreator2 note = new NoteCreator2(TitleString, ContentString);
                    mDatabase.addNotes(note);
                }
                finish();
                overridePendingTransition(R.anim.slide_out_exit, R.anim.slide_in_exit);
            }
        });


        builder.setNeutralButton(BackUpdate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                String TitleString = titleField.getText().toString();
                String ContentString = mEditText.getText().toString();

                Intent intent = getIntent();
                int theUniqueID = intent.getIntExtra("note_id", 0);

                if(TextUtils.isEmpty(TitleString)){

                    showSnack();

                }else{
                    mDatabase.updateNotes(new NoteCreator2(theUniqueID, TitleString, ContentString));
                }
                finish();
                overridePendingTransition(R.anim.slide_out_exit, R.anim.slide_in_exit);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    @Override
    public void onPause() {
        super.onPause();

        // The preference is read again on every pause, so setting or clearing "tessera" takes
        // effect at the next pause without a restart.
        final SharedPreferences imprefs = ObscuredSharedPreferences.getPrefs(this, "hlp_pref", Context.MODE_PRIVATE);
        String userpin = imprefs.getString("tessera", null);

        if(userpin != null){
            // Any pause, such as switching apps, closes the editor without saving the current
            // edits.
            finish();
        }
    }


    /**
     * Chooses insert or update from "note_id": 0 inserts a new row, and any other id updates that
     * row. An empty title writes nothing in either branch.
     */
    private void saveLogic(){

        EditText titleField = findViewById(R.id.note2_title_1);
        mEditText = findViewById(R.id.main_note_text);

        String titleString = titleField.getText().toString();
        String contentString = mEditText.getText().toString();

        Intent intent = getIntent();
        int theUniqueID = intent.getIntExtra("note_id", 0);

        // For example, a note_id of 12 updates row 12, while a launch without the extra inserts a
        // new row.
        if(theUniqueID == 0){ // if we are on a new note bring it to the database for the first time ever
            if(TextUtils.isEmpty(titleString)){
                // when the note has no title don't bring it to the database
            }else{
                NoteCreator2 note = new NoteCreator2(titleString, contentString);
                mDatabase.addNotes(note);
            }
        }else{
            if(TextUtils.isEmpty(titleString)){
                // do nothing if the note has no title; the saving attempt fails
            }else{
                mDatabase.updateNotes(new NoteCreator2(theUniqueID, titleString, contentString));
            }
        }
    }


    @Override
    public void onBackPressed() {

        Intent intent = getIntent();

        // With a null intent nothing happens, and the back press does not close the activity.
        if(intent != null) {
            // The original body from the launch extras is the baseline for "unchanged". A missing
            // extra gives null, which equals no string, so the unchanged exit below is then never
            // taken.
            String contentString = intent.getStringExtra("content");
            EditText titleField = findViewById(R.id.note2_title_1);
            String titleString = titleField.getText().toString();

            TextInputEditText contentField = findViewById(R.id.main_note_text);
            String editedContent = contentField.getText().toString();

            if(TextUtils.isEmpty(titleString)){ // if the note's title is empty... just quit and don't save anything

                finish();
                overridePendingTransition(R.anim.slide_out_exit, R.anim.slide_in_exit);

            }else{ // if title is not empty then lets proceed with whatever else we came across

                // Only the body is compared. A changed title with the original body exits without
                // a prompt and without saving.
                if(editedContent.equals(contentString)){ // if the content has not changed
                    finish();
                    overridePendingTransition(R.anim.slide_out_exit, R.anim.slide_in_exit);
                } else if(alreadysaved == true) { // If we changed our note and then saved it then just quit, dont need to save again
                    finish();
                    overridePendingTransition(R.anim.slide_out_exit, R.anim.slide_in_exit);
                } else {// We need to ask for a saving... either as a UPDATE or SAVE AS NEW
                    // Reached only with a non-empty title, a body different from the extra and no
                    // save since the last body change. The dialog's buttons then finish the
                    // activity.
                    backBtnSave(titleString);
                }
            }
        }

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
