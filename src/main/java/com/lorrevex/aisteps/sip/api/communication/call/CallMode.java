/*
 * Lists the call directions: incoming or outgoing, plain or conference.
 */
package com.lorrevex.aisteps.sip.api.communication.call;

public enum CallMode {
    INCOMING, OUTGOING, CONFERENCE_OUTGOING, CONFERENCE_INCOMING
}
