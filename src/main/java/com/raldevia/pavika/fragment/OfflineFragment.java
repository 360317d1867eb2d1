package com.raldevia.pavika.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.raldevia.pavika.R;

/**
 * Offline page. It only says so and closes its host from the back button.
 */
public class OfflineFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline, container, false);
        // Finishes the hosting activity rather than popping this fragment.
        view.findViewById(R.id.backBtn).setOnClickListener(v -> requireActivity().finish());
        return view;
    }
}
