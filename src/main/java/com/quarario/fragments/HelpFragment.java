/*
 * Inflates the help layout and makes its more-help entry start WebViewActivity when tapped;
 * AdsHelpWebTest checks the texts shown and that start.
 */
package com.quarario.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quarario.R;
import com.quarario.activities.WebViewActivity;

// The help tab: a short how-to and the entry that opens the help page.
public class HelpFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        // Both getActivity() and startActivity are called at tap time, so the fragment must still
        // be attached to its activity when the entry is tapped.
        view.findViewById(R.id.tvMoreHelp).setOnClickListener(v -> startActivity(new Intent(getActivity(), WebViewActivity.class)));
        return view;
    }
}
