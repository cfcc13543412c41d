package gr.lanvalin.notevault3lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import gr.lanvalin.notevault3lite.notelogic.EditNote3;
import gr.lanvalin.notevault3lite.notelogic.NoteCreator2;
import gr.lanvalin.notevault3lite.notelogic.NoteDatabaseConstructor2;
import gr.lanvalin.notevault3lite.notelogic.NoteDatabaseConstructor3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    private ActivityController<MainActivity> ctl;
    private MainActivity m;

    // FAB -> editor in new-note mode; empty title snackbar; save as new stores encrypted; list shows it;
    // back -> update from a new note overwrites no stored note
    @Test
    public void createNote() {
        start();
        m.findViewById(R.id.fab).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(EditNote3.class.getName(), i.getComponent().getClassName());
        EditNote3 e = Robolectric.buildActivity(EditNote3.class, i).setup().get();
        assertEquals(View.GONE, e.findViewById(R.id.fab2).getVisibility());
        e.findViewById(R.id.fab1).performClick();
        idle();
        assertTrue(has(e.getWindow().getDecorView(), e.getString(R.string.snackbar_title)));
        assertEquals(0, db().listNotes().size());
        type(e, "Shopping", "milk");
        e.findViewById(R.id.fab1).performClick();
        NoteCreator2 n = db().listNotes().get(0);
        assertEquals("Shopping", n.getNoteTitle());
        assertEquals("milk", n.getNoteContent());
        NoteCreator2 raw = new NoteDatabaseConstructor3(RuntimeEnvironment.getApplication()).listNotes().get(0);
        assertFalse(raw.getNoteTitle().contains("Shopping"));
        assertFalse(raw.getNoteContent().contains("milk"));
        type(e, "Shopping", "eggs");
        e.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        assertEquals("milk", db().listNotes().get(0).getNoteContent()); // a new note updates no other
        ctl.pause().resume();
        assertEquals("Shopping", title(0));
    }

    // card opens editor with its note; update overwrites that note (regression: after a delete, and while filtered)
    @Test
    public void editNote() {
        start("Alpha", "Bravo", "Charlie");
        db().deleteNotes(note("Alpha").getId());
        ctl.pause().resume();
        EditNote3 e = open(1);
        assertEquals("Charlie", ((EditText) e.findViewById(R.id.note2_title_1)).getText().toString());
        assertEquals("Charlie text", ((EditText) e.findViewById(R.id.main_note_text)).getText().toString());
        type(e, "Charlie", "new");
        e.findViewById(R.id.fab2).performClick();
        assertEquals("new", note("Charlie").getNoteContent());
        assertEquals("Bravo text", note("Bravo").getNoteContent());
        assertEquals(2, db().listNotes().size());
        ctl.pause().resume();
        assertEquals(1, search("char", 1));
        e = open(0);
        type(e, "Charlie", "newer");
        e.findViewById(R.id.fab2).performClick();
        assertEquals("newer", note("Charlie").getNoteContent());
        assertEquals("Bravo text", note("Bravo").getNoteContent());
    }

    // back: unchanged / saved / empty title close silently; changed (also after a save) asks exit,
    // save as new, update
    @Test
    public void backRules() {
        start("Alpha");
        EditNote3 e = open(0);
        e.onBackPressed();
        assertTrue(e.isFinishing());
        e = open(0);
        type(e, "Alpha", "saved");
        e.findViewById(R.id.fab2).performClick();
        e.onBackPressed();
        assertTrue(e.isFinishing());
        ctl.pause().resume();
        e = open(0);
        type(e, "", "lost");
        e.onBackPressed();
        assertTrue(e.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("saved", note("Alpha").getNoteContent());
        e = open(0);
        type(e, "Alpha", "once");
        e.findViewById(R.id.fab2).performClick();
        ((EditText) e.findViewById(R.id.main_note_text)).setText("twice");
        e.onBackPressed();
        assertFalse(e.isFinishing());
        e = open(0);
        type(e, "Alpha", "asked");
        e.onBackPressed();
        assertFalse(e.isFinishing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(e.getString(R.string.backsave_exit), d.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(e.getString(R.string.backsave_save_new), d.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        d.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(e.isFinishing());
        assertEquals("asked", note("Alpha").getNoteContent());
        assertEquals(1, db().listNotes().size());
    }

    // zoom in / out by 10 px
    @Test
    public void zoom() {
        start();
        m.findViewById(R.id.fab).performClick();
        EditNote3 e = Robolectric.buildActivity(EditNote3.class, shadowOf(m).getNextStartedActivity()).setup().get();
        TextView t = e.findViewById(R.id.main_note_text);
        float s = t.getTextSize();
        e.findViewById(R.id.fab_zoom_in).performClick();
        assertEquals(s + 10, t.getTextSize(), 0.01);
        e.findViewById(R.id.fab_zoom_out).performClick();
        e.findViewById(R.id.fab_zoom_out).performClick();
        assertEquals(s - 10, t.getTextSize(), 0.01);
    }

    // case-insensitive title search; empty query shows all; findNotes matches the title
    @Test
    public void search() {
        start("Shopping", "Work");
        assertEquals(1, search("sHOP", 1));
        assertEquals("Shopping", title(0));
        assertEquals(0, search("xyz", 0));
        assertEquals(2, search("", 2));
        assertEquals(note("Work").getId(), db().findNotes("Work").getId());
        NoteDatabaseConstructor3 plain = new NoteDatabaseConstructor3(RuntimeEnvironment.getApplication());
        plain.addNotes(new NoteCreator2("Plain", "p"));
        assertEquals("p", plain.findNotes("Plain").getNoteContent());
    }

    // long-press toggles selection and delete button; No keeps, Yes deletes and reloads
    @Test
    public void selectAndDelete() {
        start("Alpha", "Bravo");
        View del = m.findViewById(R.id.img_delete_note);
        item(0).performLongClick();
        assertEquals(View.VISIBLE, del.getVisibility());
        item(0).performLongClick();
        assertEquals(View.GONE, del.getVisibility());
        item(0).performLongClick();
        del.performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, db().listNotes().size());
        del.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, db().listNotes().size());
        assertEquals("Bravo", db().listNotes().get(0).getNoteTitle());
        assertEquals(1, rv().getAdapter().getItemCount());
        assertEquals("Bravo", title(0));
    }

    // selected card's checkbox stores / removes the wallpaper note
    @Test
    public void wallpaperNote() {
        start("Alpha", "Bravo");
        item(1).performLongClick();
        View cb = item(1).findViewById(R.id.check_lwp);
        assertEquals(View.VISIBLE, cb.getVisibility());
        assertEquals(View.GONE, item(0).findViewById(R.id.check_lwp).getVisibility());
        cb.performClick();
        SharedPreferences t = m.getSharedPreferences("lwp_note_t", 0), c = m.getSharedPreferences("lwp_note", 0);
        assertEquals("Bravo", t.getString("lwp_note_t", null));
        assertEquals("Bravo text", c.getString("lwp_note", null));
        item(1).findViewById(R.id.check_lwp).performClick();
        assertFalse(t.contains("lwp_note_t"));
        assertFalse(c.contains("lwp_note"));
    }

    private void start(String... titles) {
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        m = ctl.get();
        for (String t : titles) db().addNotes(new NoteCreator2(t, t + " text"));
        ctl.pause().resume();
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static NoteDatabaseConstructor2 db() {
        return new NoteDatabaseConstructor2(RuntimeEnvironment.getApplication());
    }

    private static NoteCreator2 note(String title) {
        for (NoteCreator2 n : db().listNotes()) if (n.getNoteTitle().equals(title)) return n;
        return null;
    }

    private RecyclerView rv() {
        return m.findViewById(R.id.notes);
    }

    private View item(int pos) {
        View d = m.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 1920);
        idle();
        return rv().findViewHolderForAdapterPosition(pos).itemView;
    }

    private String title(int pos) {
        return ((TextView) item(pos).findViewById(R.id.note_title_1)).getText().toString();
    }

    private EditNote3 open(int pos) {
        item(pos).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        return Robolectric.buildActivity(EditNote3.class, i).setup().get();
    }

    private static void type(Activity e, String title, String text) {
        ((EditText) e.findViewById(R.id.note2_title_1)).setText(title);
        ((EditText) e.findViewById(R.id.main_note_text)).setText(text);
    }

    /** Sets the toolbar query and waits (real time, the filter runs on its own thread) for n cards. */
    private int search(String q, int n) {
        ((SearchView) m.findViewById(R.id.searchView)).setQuery(q, false);
        for (int k = 0; k < 200 && rv().getAdapter().getItemCount() != n; k++) {
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
            idle();
        }
        return rv().getAdapter().getItemCount();
    }

    private static boolean has(View v, String s) {
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (has(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }
}
