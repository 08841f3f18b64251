/*
 * Shows a list of book collections by inflating the store-list layout and binding a
 * CollectionOfBooksAdapter to its ListView. The data comes from a static list on
 * BookDetailFragment.
 */
package com.minodex.lektz.fragment;

import minodex.lektzlite.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.minodex.lektz.adapter.CollectionOfBooksAdapter;

public class CollectionOfBooksFragment extends Fragment {

    private ListView mCollectionsListView;
    private CollectionOfBooksAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_store_list, container, false);

        initComponents(rootView);

        return rootView;
    }

    private void initComponents(View rootView) {
        mCollectionsListView = rootView.findViewById(R.id.lvStoreList);
        // The adapter is built over the shared static list as it stands when the view is created,
        // so it shows whatever another screen last put there.
        mAdapter = new CollectionOfBooksAdapter(getActivity(), BookDetailFragment.mCollectionOfBooksList);
        mCollectionsListView.setAdapter(mAdapter);
    }

}
