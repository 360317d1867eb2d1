package com.raldevia.pavika.fragment.materials;

import com.raldevia.pavika.fragment.premium_feature.classroom.student.StudyMaterialFragment;

/**
 * The Home screen's materials page. It is the student's study material list, so it is that
 * fragment under the MATERIALS type code.
 */
public class MaterialsFragment extends StudyMaterialFragment {
}
