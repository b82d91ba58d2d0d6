/*
 * Callback for relayed data and STUN/TURN messages arriving on a TurnClient.
 */
package unnamed;

import org.ice4j.message.Message;

public interface TurnEventListener {
    public void onTurnData(TurnClient turnClient, byte[] data, int offset);

    public void onTurnMessage(TurnClient turnClient, Message message);
}
