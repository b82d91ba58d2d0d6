/*
 * Pairs an event with the screen rectangle and drag flag that the timeline fills in while it draws
 * and handles touch.
 */
package com.lorrevex.aisteps.ui.calendar;

import com.lorrevex.aisteps.rest.entity.events.EventDetails;

public class CalendarEventFragment extends EventDetails {
	public float top;
	public float left;
	public float right;
	public float bottom;

	public boolean moveable = false;
	
	public EventDetails getEvent()
	{
		// Copies only the five event fields, leaving out the rectangle and the drag flag.
		EventDetails ret = new EventDetails();
		ret.setDate(getDate());
		ret.setEndTime(getEndTime());
		ret.setEventPk(getEventPk());
		ret.setText(getText());
		ret.setStartTime(getStartTime());    
		
		return ret;
	}
}
