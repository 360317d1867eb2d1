package com.raldevia.pavika.fragment.channel;

import androidx.fragment.app.Fragment;

// SKELETON: to be replaced by the real class.
public class MessageFragment extends Fragment {
    public MessageFragment() {
    }
}
