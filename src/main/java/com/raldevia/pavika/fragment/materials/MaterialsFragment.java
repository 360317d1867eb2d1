package com.raldevia.pavika.fragment.materials;

import androidx.fragment.app.Fragment;

// SKELETON: to be replaced by the real class.
public class MaterialsFragment extends Fragment {
    public MaterialsFragment() {
    }
}
