/*
 * Builds a plain text list of app names from utils.APPS_LIST, in the same order as that list, so a
 * row position is also an index into it. A tap reads the link at that index and hands it to the
 * system as a VIEW intent. An empty APPS_LIST gives an empty list.
 */
package com.drarano.hamasiyanare.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drarano.hamasiyanare.Modules.Apps;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.utils.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the maker's apps fetched at startup into utils.APPS_LIST; a tap opens the app's page.
 */
public class OurApps_Fragment extends Fragment implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root view is the ListView itself, which is what makes this cast hold.
        ListView view = (ListView) inflater.inflate(R.layout.fragment_our_apps, container, false);
        List<String> names = new ArrayList<>();
        for (Apps app : utils.APPS_LIST)
            names.add(app.getName());
        view.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        view.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used as an index into APPS_LIST, so the list must not change between
        // building the rows and the tap.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(utils.APPS_LIST.get(position).getLink())));
    }
}
