/*
 * Draws one day as a horizontal bar with 24 hour ticks, each followed by three quarter-hour ticks,
 * and paints every event over it as a filled block, green when selected and red otherwise. onDraw
 * recomputes the pixel widths per unit of time and stores each event's rectangle on the event.
 * onTouch depends on both: it hit-tests those rectangles on press and shifts the grabbed event in
 * quarter-hour steps while dragging. Touch does nothing unless editable is true. Event times are
 * HHMM strings read as integers, so "0930" becomes 930.
 */
package com.lorrevex.aisteps.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;

import unnamed.TimeParser;

public class CalendarTimeLine extends View implements android.view.View.OnTouchListener {
	/**
	 * Tick marks hang down from headerHeight, hour labels sit just above it, and the event bar
	 * spans headerHeight+30 to headerHeight+85.
	 */
	final float headerHeight = 35;
	final float sideMargin = 15;
	
	/**
	 * These are set on each onDraw and read by the touch code, so they hold values only after the
	 * first draw.
	 */
	float hourWidth;
	float minuteWidth;
	float quarterHourWidth;
	
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * The sizes come from the display, not from the view, so the bar is laid out as if the view
	 * spans the full screen width.
	 */
	final int screenWidth;
	final int screenHeight;
	
	final float timelineWidth;
	
	final float leftPadding = 15;
	final float rightPadding = 15;

	final ArrayList<CalendarEventFragment> events;
	
	/**
	 * Nothing in this class sets editable to true. dragging becomes true once a press lands inside
	 * an event.
	 */
	boolean editable = false;
	boolean dragging = false;
	
	/**
	 * X position of the last applied drag step, used as the reference point for the next
	 * quarter-hour threshold.
	 */
	float lastTouchX = 0;
	
	public CalendarTimeLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);
		
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        
        timelineWidth = screenWidth - leftPadding - rightPadding;
        
        events = new ArrayList<CalendarEventFragment>();
	}

	// Shifts an HHMM time by a horizontal pixel offset, snapped to quarter hours.
	private int pixelsToTime(int time, float xPos)
	{
		// Example with minuteWidth 0.5: xPos 50 gives 100 minutes, which is 1 hour plus 40. For
		// 0930 that makes 10 hours and 30+40=70 minutes, floored to 60, then carried to 1100.
		int totalMins = Math.round( xPos / minuteWidth );
		int hours = totalMins / 60;
		
		int curHours = (time / 100) + hours;
		int curMinutes = (time - (time / 100) * 100) + (totalMins - hours * 60);
		// Integer division truncates toward zero, so -20 becomes -15 before the borrow below. With
		// the minutes of time in 0..59, the sum lies in -59..118, so a single carry or borrow
		// always brings it into 0..45.
		curMinutes = (curMinutes / 15) * 15;
		if (curMinutes >= 60)
		{
			curMinutes -= 60;
			curHours++;
		}
		
		if (curMinutes < 0)
		{
			curMinutes += 60;
			curHours--;
		}
		
		return curHours * 100 + curMinutes;
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		float curX = 0;
		// The width is split into 96 quarter-hour slots, four to an hour. Example with
		// timelineWidth 1050: hourSpacing is 10.9375, hourWidth 43.75 and minuteWidth about 0.729.
		float hourSpacing = timelineWidth / 96;
		hourWidth = hourSpacing * 4;
		
		minuteWidth = hourWidth/60;
		quarterHourWidth = minuteWidth*(15);
		
       	paint.setColor(Color.BLACK);
       	paint.setStyle(Paint.Style.STROKE);
       	paint.setStrokeWidth(1);
       		
       	canvas.drawRect(sideMargin, headerHeight+30, screenWidth - sideMargin, headerHeight+85, paint);
       	
       	// The white fill goes over the same rectangle as the outline, and the events are painted
       	// on top of both.
       	paint.setColor(Color.WHITE);
       	paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(sideMargin, headerHeight+30, screenWidth - sideMargin, headerHeight+85, paint);
		
       	if (events != null)
       		for (CalendarEventFragment ed : events)
       		{
       			// Times before 01:00 are shifted up an hour for parsing and shifted back afterwards.
       			boolean didChange1 = false;
       			boolean didChange2 = false;
       			if (Integer.parseInt(ed.getStartTime()) < 100)
       			{
       				didChange1 = true;
       				ed.setStartTime(String.valueOf(Integer.parseInt(ed.getStartTime()) + 100));
       			}
       			if (Integer.parseInt(ed.getEndTime()) < 100)
       			{
       				didChange2 = true;
       				ed.setEndTime(String.valueOf(Integer.parseInt(ed.getEndTime()) + 100));
       			}
       			
       			// End times past 2359 are clamped so the parser gets a valid time. An end of 2359
       			// is written back as 2400 further down, so 2400 survives the round trip while
       			// being drawn as 23:59.
       			if (Integer.parseInt(ed.getEndTime()) > 2359)
       				ed.setEndTime("2359");
       			
       			Date getstart = TimeParser.parseTime(Integer.parseInt(ed.getStartTime()));
       			Date getend = TimeParser.parseTime(Integer.parseInt(ed.getEndTime()));
       			
       			// Taking the hour off both the Date and the stored string undoes the +100 shift,
       			// so the event keeps its original values.
       			if (didChange2)
       			{
       				getend.setHours(getend.getHours() - 1);
       				ed.setEndTime(String.valueOf(Integer.parseInt(ed.getEndTime()) - 100));
       			}
       			if (didChange1)
       			{
       				getstart.setHours(getstart.getHours() - 1); 
       				ed.setStartTime(String.valueOf(Integer.parseInt(ed.getStartTime()) - 100));
       			}
       			
       			if (Integer.parseInt(ed.getEndTime()) == 2359)
       				ed.setEndTime("2400");
       			
       			if (ed.isSelected())
       				paint.setColor(Color.GREEN);
       			else
       				paint.setColor(Color.RED);
       			paint.setStyle(Paint.Style.FILL);
       			
       			// Example with hourWidth 43.75: 09:30 maps to 15 + 9*43.75 + 30*0.729, about 430.6
       			// px.
       			float start = sideMargin + getstart.getHours() * hourWidth + getstart.getMinutes() * minuteWidth;
       			float end = sideMargin + getend.getHours() * hourWidth + getend.getMinutes() * minuteWidth;
       			
       			// onTouch hit-tests these bounds, so an event can only be grabbed after it has
       			// been drawn.
       			ed.top = headerHeight+30;
       			ed.bottom = headerHeight+85;
       			ed.left = start;
       			ed.right = end;
       			canvas.drawRect(start, headerHeight+30, end, headerHeight+85, paint);
       		}
       	
       	paint.setColor(Color.BLACK);

		// Each hour gets a long labeled tick and then three short ones, advancing by hourSpacing
		// each time. After 96 steps the far end is reached, and one closing tick is drawn there.
		for (int h = 0; h < 24; ++h)
		{
       		paint.setStrokeWidth(2);
       		canvas.drawLine(curX + sideMargin, headerHeight, curX + sideMargin, headerHeight + 20, paint);
		
       		paint.setStrokeWidth(1);
       		canvas.drawText(Integer.toString(h), curX + sideMargin - 3, headerHeight - 5, paint);
       		
       		curX += hourSpacing;
			for (int ss = 0; ss < 3; ++ss)
			{
       			paint.setStrokeWidth(1);
       			canvas.drawLine(curX + sideMargin, headerHeight+5, curX + sideMargin, headerHeight + 20, paint);
				curX += hourSpacing;
			}
		}
		
		
   		paint.setStrokeWidth(2);
   		canvas.drawLine(curX + sideMargin, headerHeight, curX + sideMargin, headerHeight + 20, paint);
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch even when the view is not editable.
		if (!editable)
			return true;
		
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastTouchX = event.getX();
				dragging = false;
				
				if (events != null)
				{
					// Only the first event whose rectangle strictly contains the press is marked
					// moveable. Once dragging is set, every later event is cleared.
					for (CalendarEventFragment ed : events)
					{
						if (dragging || event.getY() >= ed.bottom || event.getY() <= ed.top ||
							event.getX() <= ed.left || event.getX() >= ed.right)
						{
							ed.moveable = false;
							continue;
						}
						
						ed.moveable = true;
						dragging = true;
					}
					invalidate();
					return true;
				}
			case MotionEvent.ACTION_MOVE:
				// A move is applied only after the finger travels more than one quarter hour's
				// width from the last applied position, so small jitters do not shift the event.
				float upperBound = lastTouchX + quarterHourWidth;
				float lowerBound = lastTouchX - quarterHourWidth;
				
				if (!dragging || (event.getX() <= upperBound && event.getX() >= lowerBound) )
					return true;
				
				float numPixels = event.getX() - lastTouchX;
				lastTouchX = event.getX();
				
				if (events != null)
					for (CalendarEventFragment ed : events)
					{
						if (!ed.moveable)
							continue;
						
						int start = Integer.parseInt(ed.getStartTime());
						int end = Integer.parseInt(ed.getEndTime());
						
						// Both ends get the same pixel offset, and each is snapped to a quarter
						// hour separately.
						start = pixelsToTime(start, numPixels);
						end = pixelsToTime(end, numPixels);
						
						// The whole step is dropped if the start would fall to 0000 or below or
						// the end would pass 2400, so an event cannot slide off either edge of the
						// day.
						if (start > 0 && end <= 2400)
						{
							ed.setStartTime(String.valueOf(start));
							ed.setEndTime(String.valueOf(end));
							ed.getEvent();
							invalidate();
						}
					}
				
				break;
		}
		return true;
	}

}
