/*
 * Builds conference control commands as text and sends each through ConferenceService to the
 * conference id given at construction. RoboGuice injects the service inside the constructor, so it
 * is set before any command method can run.
 */
package unnamed;

import android.content.Context;

import com.google.inject.Inject;
import com.lorrevex.aisteps.sip.conference.ConferenceService;

import roboguice.RoboGuice;

public class ConferenceCommands {
    private static final String TAG = ConferenceCommands.class.getName();

    private final String conferenceId;

    @Inject
    private ConferenceService conferenceService;

    public ConferenceCommands(Context context, String _conferenceId) {

        conferenceId = _conferenceId;

        RoboGuice.injectMembers(context, this);

    }

    public final void enforceFloor(String userToSet)
    {
        String message = String.format("#aconf enforce_floor %s", userToSet);

        conferenceService.sendMessage(message, conferenceId, null);
    }

    public final void setUserMode(String sipId, boolean talker)
    {
        // For sipId "u1" with talker true, the text is "#umode u1  +m", with two spaces, because
        // the format string already puts one space before the sign.
        String message = String.format("#umode %s %s", sipId, (talker ? " +m" : " -m"));
        conferenceService.sendMessage(message, conferenceId, null);
    }

    public final void setMuted(String sipId, boolean mute)
    {
        // For mute true and sipId "u1", the text is "#aconf mute u1".
        String message = String.format("#aconf %s %s", (mute ? "mute" : "unmute"), sipId);

        conferenceService.sendMessage(message, conferenceId, null);
    }

}
