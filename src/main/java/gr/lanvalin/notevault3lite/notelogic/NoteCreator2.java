package gr.lanvalin.notevault3lite.notelogic;

/**
 * One note: its database id, title and content, plus the selection flag that a long press on its
 * card toggles.
 */
public class NoteCreator2 {

    private int id;
    private String noteTitle;
    private String noteContent;
    private boolean checked;

    //Rows read back from the database and updates keep their id
    public NoteCreator2(int id, String noteTitle, String noteContent) {
        this.id = id;
        this.noteTitle = noteTitle;
        this.noteContent = noteContent;
    }

    //New notes get their id from the database on insert
    public NoteCreator2(String noteTitle, String noteContent) {
        this.noteTitle = noteTitle;
        this.noteContent = noteContent;
    }

    public int getId() {
        return id;
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
