/*
 * Acts as the top-level settings menu. Each of three text entries opens its own screen,
 * ProfileSettingsActivity, AiShareSettingsActivity or GeneralSettingsActivity, through an explicit
 * Intent, with no extras passed and no result awaited.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.settings.AiShareSettingsActivity;
import com.lorrevex.aisteps.ui.settings.GeneralSettingsActivity;
import com.lorrevex.aisteps.ui.settings.ProfileSettingsActivity;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public final class SettingsFragment extends RoboFragment {
    @InjectView(R.id.profile_settings_tw) private TextView profileSettingsTextView;
    @InjectView(R.id.aishare_settings_tw) private TextView aiShareSettingsTextView;
    @InjectView(R.id.general_settings_tw) private TextView generalSettingsTextView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The three TextView fields are injected by RoboFragment during super.onViewCreated, so
        // the listeners can only be attached after it.
        super.onViewCreated(view, savedInstanceState);
        profileSettingsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The hosting activity serves as the Intent's context; the new screen opens on top
                // of it, and this menu stays underneath.
                Intent intent = new Intent(getActivity(), ProfileSettingsActivity.class);
                startActivity(intent);
            }
        });
        aiShareSettingsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(getActivity(), AiShareSettingsActivity.class);
                startActivity(intent);
            }
        });
        generalSettingsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(getActivity(), GeneralSettingsActivity.class);
                startActivity(intent);
            }
        });
    }
}
