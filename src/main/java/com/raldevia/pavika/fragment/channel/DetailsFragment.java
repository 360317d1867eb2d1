package com.raldevia.pavika.fragment.channel;

import androidx.fragment.app.Fragment;

// SKELETON: to be replaced by the real class.
public class DetailsFragment extends Fragment {
    public static String channelId;

    public DetailsFragment() {
    }
}
