package com.raldevia.pavika.fragment;

import androidx.fragment.app.Fragment;

// SKELETON: to be replaced by the real class.
public class OfflineFragment extends Fragment {
    public OfflineFragment() {
    }
}
