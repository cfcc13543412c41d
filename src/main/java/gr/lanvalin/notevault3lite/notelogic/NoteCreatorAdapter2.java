package gr.lanvalin.notevault3lite.notelogic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import gr.lanvalin.notevault3lite.MainActivity;
import gr.lanvalin.notevault3lite.R;

import java.util.ArrayList;

/**
 * Adapter for the note cards. It shows listNotes, which the title filter can narrow. It also keeps
 * one "checked" row, whose note is written to the "lwp_note_t" and "lwp_note" preferences.
 */
public class NoteCreatorAdapter2 extends RecyclerView.Adapter<NoteCreatorAdapter2.NoteViewHolder> implements Filterable {
    //The Class that holds our notes database
    private NoteDatabaseConstructor2 mDatabase;
    //Variable containing all our notes from the database
    private ArrayList<NoteCreator2> listNotes;
    /**
     * Unfiltered source for the filter. At construction it is the same list object as listNotes,
     * so changes through getAll() reach it until a filter result replaces listNotes.
     */
    private ArrayList<NoteCreator2> mAllNotes;
    //The context of this activity
    private Context context;
    //keep track of selected item
    private int mCheckedPostion = -1;

    //Constructor
    public NoteCreatorAdapter2(Context context, ArrayList<NoteCreator2> listNotes) {
        this.context = context;
        this.listNotes = listNotes;
        this.mAllNotes = listNotes;
        mDatabase = new NoteDatabaseConstructor2(context);
    }

    /**
     * Returns the list currently shown. After filtering this is only the matching subset.
     */
    public ArrayList<NoteCreator2> getAll() {
        return listNotes;
    }

    //Clears every selection; always returns an empty list
    public ArrayList<NoteCreator2> setNoneSelected() {
        ArrayList<NoteCreator2> selectedList = new ArrayList<>();
        for (int i = 0; i < listNotes.size(); i++) {
            if (listNotes.get(i).isChecked()) {
                selectedList.remove(listNotes.get(i));
                listNotes.get(i).setChecked(false);
            }
        }
        return selectedList;
    }

    //Get the selected notes
    public ArrayList<NoteCreator2> getSelected() {
        // Scans only the shown list, in display order. The long-click handler uses the size of the
        // result to decide which buttons to show.
        ArrayList<NoteCreator2> selectedList = new ArrayList<>();
        for (int i = 0; i < listNotes.size(); i++) {
            if (listNotes.get(i).isChecked()) {
                selectedList.add(listNotes.get(i));
            }
        }
        return selectedList;
    }

    /*Created to clear up some things about the syncing the Main Activity recyclerview
    to this class's notelist and the database*/
    public void updateNoteList(ArrayList<NoteCreator2> list) {
        //remove any previays entries into this object because we need the db to get written
        list.clear();
        //get everyinthing from the db
        list.addAll(mDatabase.listNotes());
        //refresh
        notifyDataSetChanged();
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //Inflate a layout for the inserted cards
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.note_card_1, viewGroup, false);
        return new NoteViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, final int position) {
        // bind() sets icon and checkbox visibility from the note's checked flag before the title
        // is filled in.
        holder.bind(listNotes.get(position));
        final NoteCreator2 notes = listNotes.get(position);
        holder.nTitle.setText(notes.getNoteTitle());

        final String title = notes.getNoteTitle();
        final String content = notes.getNoteTitle() + System.getProperty("line.separator") + notes.getNoteContent();

        // Only the row at mCheckedPostion shows checked. Every rebind clears the others.
        holder.chbx_lwp.setChecked(position == mCheckedPostion);
        holder.chbx_lwp.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {

                                                   // Tapping the already checked row unchecks it and
                                                   // removes both keys. Each key lives in its own
                                                   // preferences file of the same name.
                                                   if (position == mCheckedPostion) {
                                                       holder.chbx_lwp.setChecked(false);
                                                       mCheckedPostion = -1;
                                                       SharedPreferences.Editor NoteTitlePut = holder.chbx_lwp.getContext().getSharedPreferences(
                                                               "lwp_note_t", Context.MODE_PRIVATE).edit();
                                                       NoteTitlePut.remove("lwp_note_t");
                                                       NoteTitlePut.apply();
                                                       SharedPreferences.Editor NoteContentPut = holder.chbx_lwp.getContext().getSharedPreferences(
                                                               "lwp_note", Context.MODE_PRIVATE).edit();
                                                       NoteContentPut.remove("lwp_note");
                                                       NoteContentPut.apply();

                                                   } else {
                                                       // The position must be set before
                                                       // notifyDataSetChanged() so that the rebind unchecks
                                                       // the previous row. The title and the content are
                                                       // stored separately, and the content does not
                                                       // include the title.
                                                       mCheckedPostion = position;
                                                       notifyDataSetChanged();
                                                       SharedPreferences.Editor NoteTitlePut = holder.chbx_lwp.getContext().getSharedPreferences(
                                                               "lwp_note_t", Context.MODE_PRIVATE).edit();
                                                       NoteTitlePut.putString("lwp_note_t", title);
                                                       NoteTitlePut.apply();
                                                       SharedPreferences.Editor contentPerf = holder.chbx_lwp.getContext().getSharedPreferences(
                                                               "lwp_note", Context.MODE_PRIVATE).edit();
                                                       contentPerf.putString("lwp_note", notes.getNoteContent());
                                                       contentPerf.apply();

                                                   }
                                               }
                                           }
        );
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a worker thread, so the shown list is only replaced in publishResults.
                ArrayList<NoteCreator2> shownList;
                if (charString.isEmpty()) {
                    // An empty query restores the full list.
                    shownList = mAllNotes;
                } else {
                    ArrayList<NoteCreator2> filteredList = new ArrayList<>();
                    for (NoteCreator2 note : mAllNotes) {
                        // Case-insensitive substring match on the title only; content is not
                        // searched. For example, "SHOP" matches "Shopping list".
                        if (note.getNoteTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(note);
                        }
                    }
                    shownList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread. The whole list is refreshed because the filtered set can
                // differ at any index.
                listNotes = (ArrayList<NoteCreator2>) filterResults.values;
                // The checked index pointed into the old list.
                mCheckedPostion = -1;
                notifyDataSetChanged();


            }
        };
    }


    /**
     * Counts the shown list, so it follows the current filter.
     */
    @Override
    public int getItemCount() {
        //Method that returns the number of items to be shown
        return listNotes.size();
    }

    //Our View Holder
    public class NoteViewHolder extends RecyclerView.ViewHolder{
        public TextView nTitle, ph_no;
        public ImageView deleteNote, editContact, setasLWP_2, setasLWP;
        public CheckBox chbx_lwp;

        //Constructor
        public NoteViewHolder(final View itemView) {
            super(itemView);
            //Initialize the XML Elements
            nTitle = itemView.findViewById(R.id.note_title_1);
            deleteNote = itemView.findViewById(R.id.delete_note);
            setasLWP = itemView.findViewById(R.id.set_lwp);
            chbx_lwp = itemView.findViewById(R.id.check_lwp);

            //what happens when you click on a note to edit it
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //What happens when you click on the note card
                    int position = getAdapterPosition();
                    // The position indexes the shown, possibly filtered, list; the editor gets the
                    // note's database id as "note_id".
                    NoteCreator2 note = listNotes.get(position);
                    Intent intent = new Intent(context, EditNote3.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", note.getNoteTitle());
                    bundle.putString("content", note.getNoteContent());
                    bundle.putInt("note_id", note.getId());
                    intent.putExtras(bundle);
                    // If EditNote3 is already in the task, the activities above it are finished
                    // rather than a second copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The cast that follows requires the adapter to have been built with an
                    // Activity context. The long-click handler further requires a MainActivity.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            });
        }

        /**
         * The long-click listener is attached again on every bind, so it always captures the note
         * currently bound to this holder.
         */
        void bind(final NoteCreator2 notes) {
            //Set the selection icon visiblity according to item's properties
            setasLWP.setVisibility(notes.isChecked() ? View.VISIBLE : View.GONE);
            chbx_lwp.setVisibility(notes.isChecked() && getSelected().size() == 1 ? View.VISIBLE : View.GONE);

            //What happens when you hold on a note, in order to select it
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A vibration failure is only logged, and selection continues. The vibration
                    // lasts 30 ms.
                    try {
                        //Make the device vibrate for feedback
                        Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibe.vibrate(30);
                    } catch (Exception ex) {
                        Log.d("VIBRATOR: ", "vibrator exception: " + ex);
                    }

                    //Selection animation
                    Transition transition = new Slide(Gravity.END);
                    // A 100 ms slide from the end edge, applied to the icon only.
                    // beginDelayedTransition must run before the visibility change or nothing
                    // animates.
                    transition.setDuration(100);
                    transition.addTarget(setasLWP);
                    TransitionManager.beginDelayedTransition((ViewGroup) v.getParent(), transition);

                    notes.setChecked(!notes.isChecked());

                    //set icon visiblity according to item's properties
                    setasLWP.setVisibility(notes.isChecked() ? View.VISIBLE : View.GONE);

                    chbx_lwp = itemView.findViewById(R.id.check_lwp);

                    int pos = getAdapterPosition();

                    // One selected note: the delete button and this row's checkbox are shown.
                    // Several: the button stays and the checkbox is hidden. None: the button is
                    // hidden. notifyItemChanged() rebinds the row, and bind() then sets visibility
                    // the same way from the checked flag and the selection count.
                    if (getSelected().size() == 1) {
                        //Show del note button
                        ((MainActivity) context).showDelButton();
                        chbx_lwp.setVisibility(View.VISIBLE);
                        notifyItemChanged(pos);

                    } else if (getSelected().size() > 1) {
                        ((MainActivity) context).showDelButton();
                        chbx_lwp.setVisibility(View.GONE);
                        notifyItemChanged(pos);
                    } else {
                        //hide delte notes button
                        ((MainActivity) context).hideDelButton();
                        chbx_lwp.setVisibility(View.GONE);
                        notifyItemChanged(pos);
                    }

                    // Returning true consumes the long press, so the card's click listener does
                    // not also open the editor.
                    return true;
                }
            });
        }
    }



    //Upadate a selected note
    private void editNote(final NoteCreator2 noteCreator, String newTitle, String newNote ) {

        // Reuses the note's id so the update hits the same row with the new title and content.
        mDatabase.updateNotes(new NoteCreator2(noteCreator.getId(), newTitle, newNote));

    }
}
