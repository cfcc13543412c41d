/*
 * Inflates the fragment2 layout and prepares its notes RecyclerView with a vertical
 * LinearLayoutManager, then returns the inflated root as the fragment's view.
 */
package gr.lanvalin.notevault3lite.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.lanvalin.notevault3lite.R;

public class Fragment2 extends Fragment {
    private RecyclerView notesRecycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment2, container, false);

        notesRecycler = rootView.findViewById(R.id.notes);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        notesRecycler.setLayoutManager(llm);
        // Fixed size lets RecyclerView skip relayout of its parent when items change.
        notesRecycler.setHasFixedSize(true);
        return rootView;
    }
}
