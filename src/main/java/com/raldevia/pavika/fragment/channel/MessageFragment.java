package com.raldevia.pavika.fragment.channel;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The message screen is MessageActivity. This hands the host's CHANNEL_* extras on to it and
 * closes the host.
 */
public class MessageFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(requireContext(), MessageActivity.class).putExtras(requireActivity().getIntent()));
        requireActivity().finish();
    }
}
