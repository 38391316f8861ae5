/*
 * Supplies the fragment's view by inflating fragment_privacy_policy.
 */
package valentine.couple.photoeditor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import valentine.couple.photoeditor.R;

/**
 * Shows the privacy policy (R.string.privacy_policy).
 */
public class PrivacyPolicyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager; passing true would add
        // it to the container twice.
        return inflater.inflate(R.layout.fragment_privacy_policy, container, false);
    }
}
