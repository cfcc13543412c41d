/*
 * Shows the notes read from the note database in a RecyclerView, and swaps to an empty-state text
 * when there are none. It also wires two controls that live in the host activity's toolbar: a
 * delete button and a SearchView. onCreateView builds the list, the animation and the listeners.
 * onResume re-reads the database into the same list, hides the toolbar's delete and set-as
 * buttons, and redoes the visible/empty switch. Deleting removes each selected note by id, reloads
 * the list and replays the fall-down animation, while typing in the search box feeds the text to
 * the adapter's filter.
 */
package gr.lanvalin.notevault3lite.fragments;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.lanvalin.notevault3lite.R;
import gr.lanvalin.notevault3lite.notelogic.NoteCreator2;
import gr.lanvalin.notevault3lite.notelogic.NoteCreatorAdapter2;
import gr.lanvalin.notevault3lite.notelogic.NoteDatabaseConstructor2;

import java.util.ArrayList;

/**
 * Lists the stored notes.
 */
public class Fragment1 extends Fragment {
    private RecyclerView notesRecycler;
    private NoteCreatorAdapter2 mAdapter;
    private NoteDatabaseConstructor2 mDatabase;
    /**
     * Starts empty and is replaced in onCreateView by the database result; later reloads clear and
     * refill this same object instead of reassigning it, so the list handed to the adapter is the
     * one being refilled.
     */
    private ArrayList<NoteCreator2> allNotes = new ArrayList<>();
    /**
     * Kept from onCreateView so onResume can look up the list and the empty text again; onResume
     * relies on onCreateView having run first, which the fragment lifecycle ensures.
     */
    private View fragmentView;
    private TextView note_empty_txt;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment1, container, false);
        fragmentView = rootView;

        final TextView note_empty_txt = rootView.findViewById(R.id.notes_empty_text);
        notesRecycler = rootView.findViewById(R.id.notes);
        final LinearLayoutManager llm = new LinearLayoutManager(getContext());
        notesRecycler.setLayoutManager(llm);
        // The RecyclerView's own size does not depend on its contents, so item changes need not
        // trigger a relayout of its parent.
        notesRecycler.setHasFixedSize(true);
        mDatabase = new NoteDatabaseConstructor2(getActivity());
        allNotes = mDatabase.listNotes();
        mAdapter = new NoteCreatorAdapter2(getActivity(), allNotes);
        notesRecycler.setAdapter(mAdapter);

        // At least one note shows the list and runs the fall-down layout animation; with none, the
        // RecyclerView is hidden and the empty text shown instead.
        if (allNotes.size() > 0){
            notesRecycler.setVisibility(View.VISIBLE);
            note_empty_txt.setVisibility(View.GONE);
            // The animation is set before the data change and then scheduled, so it plays on the
            // next layout pass over the rows.
            LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
            notesRecycler.setLayoutAnimation(animationController);
            mAdapter.notifyDataSetChanged();
            notesRecycler.scheduleLayoutAnimation();
        } else {
            notesRecycler.setVisibility(View.GONE);
            note_empty_txt.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }

        // The delete button belongs to the activity, not this fragment's layout; the instanceof
        // check also skips the wiring when the view is absent, since null is never an instance of
        // anything.
        View deleteButton = getActivity().findViewById(R.id.img_delete_note);
        if (deleteButton instanceof ImageButton) {
            ((ImageButton) deleteButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                    build.setTitle(R.string.del_dialog_title);
                    build.setMessage(R.string.del_dialog_mes);
                    // Not cancelable, so back or an outside tap can't dismiss it; only the yes and
                    // no buttons close it.
                    build.setCancelable(false);
                    build.setPositiveButton(R.string.del_dialog_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                    // With nothing selected, confirming does nothing. Otherwise
                                    // each selected note is removed by its id, and the list is
                                    // then rebuilt from what the database still holds rather than
                                    // by removing rows one by one.
                                    if (mAdapter.getSelected().size() > 0){
                                        for (int i = 0; i < mAdapter.getSelected().size(); i++){
                                            mDatabase.deleteNotes(mAdapter.getSelected().get(i).getId());  //gets list of selected and deletes it from database
                                        }
                                        allNotes.clear();
                                        allNotes.addAll(mDatabase.listNotes());
                                        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
                                        notesRecycler.setLayoutAnimation(animationController);
                                        mAdapter.notifyDataSetChanged();
                                        notesRecycler.scheduleLayoutAnimation();
                                        // With the last note gone, the empty-state text shows as on create.
                                        if (allNotes.isEmpty()) {
                                            notesRecycler.setVisibility(View.GONE);
                                            note_empty_txt.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                    build.setNegativeButton(R.string.del_dialog_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                }
                            });
                    build.show();
                }
            });
        }

        // Uses the system resources' display width, so the limit follows the whole screen, not
        // this fragment's view.
        final Resources res = Resources.getSystem();
        final int width = res.getDisplayMetrics().widthPixels;
        View searchViewNull = getActivity().findViewById(R.id.searchView);
        if (searchViewNull instanceof SearchView) {
            final SearchView searchView = (SearchView) searchViewNull;
            // Integer math: a 1080-pixel-wide screen gives 2 * 1080 / 3 = 720 pixels; multiplying
            // first means the division truncates only once.
            searchView.setMaxWidth(2 * width / 3); //limits the search view to two thirds of the screen width
            searchView.setQueryHint(getText(R.string.query_hint)); //sets text to hint
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String s) {
                    if (mAdapter != null) {
                        mAdapter.getFilter().filter(s);
                    }
                    return true;
                }
            });
            searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }
                @Override
                public void onViewDetachedFromWindow(View arg0) {
                }
            });
        }

        return rootView;
    }

    public void updateView() {  //refreshes the view by detaching and reattaching this fragment
        // Detaching and reattaching destroys and rebuilds this fragment's view, so onCreateView
        // runs again, re-reading the database and rewiring the toolbar listeners; the fragment
        // manager carries out the commit asynchronously.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.detach(Fragment1.this).attach(Fragment1.this).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so notes added or changed elsewhere show up when returning here.
        allNotes.clear();
        allNotes.addAll(mDatabase.listNotes());
        View setaslpNull = getActivity().findViewById(R.id.img_setaslwp);  // hide set-as button from toolbar
        if (setaslpNull instanceof ImageButton) {
            ImageButton setaslp = (ImageButton) setaslpNull;
            setaslp.setVisibility(View.GONE);
        }
        View delNull1 = getActivity().findViewById(R.id.img_delete_note); //remove delete button from toolbar
        if (delNull1 instanceof ImageButton) {
            ImageButton delete = (ImageButton) delNull1;
            delete.setVisibility(View.GONE);
        }
        // The views are looked up again from the saved root, because the empty text in
        // onCreateView was held in a local variable.
        final TextView note_empty_txt = fragmentView.findViewById(R.id.notes_empty_text);
        notesRecycler = fragmentView.findViewById(R.id.notes);

        if (allNotes.size() > 0){
            notesRecycler.setVisibility(View.VISIBLE);
            note_empty_txt.setVisibility(View.GONE);
            LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
            notesRecycler.setLayoutAnimation(animationController);
            mAdapter.notifyDataSetChanged();
            notesRecycler.scheduleLayoutAnimation();
        } else {
            notesRecycler.setVisibility(View.GONE);
            note_empty_txt.setVisibility(View.VISIBLE);
        }
    }
}
