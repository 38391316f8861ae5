/*
 * Hosts the editor's fragments in R.id.Container and stores itself in the static activity field,
 * where other code can read the current editor screen.
 */
package valentine.couple.photoeditor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import valentine.couple.photoeditor.R;
import valentine.couple.photoeditor.fragments.CropResultFragment;

/**
 * The editor: the framed photo (CropResultFragment), then the filters (FiltersFragment) in the same container.
 */
public class Main2Activity extends FragmentActivity {
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        activity = this;
        // A recreated activity gets its fragment back from the fragment manager, so adding again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.Container, new CropResultFragment()).commit();
        }
    }
}
