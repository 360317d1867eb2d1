package com.raldevia.pavika.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevia.pavika.R;
import com.raldevia.pavika.adapter.FragmentsAdapter;

/**
 * Hosts the one fragment that FragmentsAdapter gives for the int extra "fragment". The hosted
 * fragments close this screen from their own back buttons.
 */
public class FragmentsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragments);

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, new FragmentsAdapter(fragmentType()).createFragment(0))
                    .commit();
        }
    }

    /**
     * A missing extra gives -1, which FragmentsAdapter maps to its default fragment.
     */
    protected int fragmentType() {
        return getIntent().getIntExtra("fragment", -1);
    }
}
