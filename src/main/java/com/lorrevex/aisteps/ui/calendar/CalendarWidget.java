/*
 * A month calendar control: a header with previous and next buttons and a month label sits above a
 * grid, whose adapter is rebuilt from an event list. Buttons and horizontal flings both step the
 * month and year, wrapping at year ends, then notify the listener and update the label. The grid
 * changes only when loadEvents is called. Only the two-argument constructor inflates the layout
 * and wires the controls, so the other constructors leave those fields unset.
 */
package com.lorrevex.aisteps.ui.calendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.user.UserService;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import roboguice.RoboGuice;

import unnamed.AppLog;
import unnamed.DateUtils;
import unnamed.EventCalendarAdapter;
import unnamed.PairChangeListener;

public class CalendarWidget extends LinearLayout implements View.OnClickListener {
	static final String TAG = CalendarWidget.class.getCanonicalName();
	
	@Inject private Context appContext;
	@Inject private UserService userService;
	
	public EventCalendarAdapter adapter;
	private GridView calendarGrid; 
	public PairChangeListener listener;
	/**
	 * month runs 1..12, while Calendar.MONTH is 0-based.
	 */
	private int month;
	private int year;
	private Calendar calendar; 
	private Context context; 
	private ImageButton prevButton;
	private ImageButton nextButton; 
	public TextView monthLabel;
	
	/**
	 * Read from the user service once, at construction, so later changes are not picked up.
	 */
	public boolean enabled;
	
	public CalendarWidget(Context context, AttributeSet attrs) { 
		super(context, attrs);

		// Injection must run first because userService is read at the end of this constructor.
		RoboGuice.injectMembers(context, this);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);         
		inflater.inflate(R.layout.calendar_widget, this); 
		this.context = context;
        calendar = Calendar.getInstance(Locale.getDefault());
		month = (calendar.get(Calendar.MONTH) + 1);
		year = calendar.get(Calendar.YEAR);
		//Initialize controls            
		prevButton = (ImageButton) this.findViewById(R.id.prevMonth);            
		//Handle  button click event
		prevButton.setOnClickListener(this); 
		//initialize month label 
		monthLabel = (TextView) this.findViewById(R.id.currentMonth);
		monthLabel.setText(DateUtils.getMonthName(context, month) + " " + year);
		//handle next button click event 
		nextButton = (ImageButton) this.findViewById(R.id.nextMonth); 
		nextButton.setOnClickListener(this); 
		//Find month grid element
		calendarGrid = (GridView) this.findViewById(R.id.calendar);

        enabled = userService.isProSelected();
	}

	public CalendarWidget(Context arg0) {
		super(arg0);
		
		RoboGuice.injectMembers(arg0, this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CalendarWidget(Context arg0, AttributeSet arg1, int arg2) {
		super(arg0, arg1, arg2);
		RoboGuice.injectMembers(arg0, this);
	}
	
	private void setDisplayedMonth(int month, int year)
	{
		// Converts back to the 0-based month and keeps the current day of the month.
		calendar.set(year, month - 1, calendar.get(Calendar.DAY_OF_MONTH));
		monthLabel.setText(DateUtils.getMonthName(appContext, month) + " " + year);
	}
	
	public final void showPreviousMonth()
	{
		// Example: month 1 of year Y becomes month 12 of year Y-1.
		if ((month - 1) < 1) 
		{ 
			month = 12; 
			year--;                
		}
		else
			month--;  
		
		// The listener hears about the new month before the label changes. Backward steps call
		// onFirstChanged and forward steps call onSecondChanged.
		if (listener != null)
			listener.onFirstChanged(month, year); 
		setDisplayedMonth(month, year);
	}
	
	public final void loadEvents(List<EventDetails> events)
	{
		for (EventDetails ed : events)
			AppLog.log(TAG, "loadAdapter event " + ed.getText() + " end time " + ed.getEndTime());
		
		// The adapter is built for the month and year current at call time. The context used here
		// is set only by the two-argument constructor.
		adapter = new EventCalendarAdapter(context, month, year, events, userService);

		adapter.notifyDataSetChanged();
		calendarGrid.setAdapter(adapter);
	}
	
	public final void showNextMonth()
	{
		if ((month + 1) > 12)
		{
			month = 1;
			year++;
		}
		else
			month++;  
		
		if (listener != null)
			listener.onSecondChanged(month, year); 
		setDisplayedMonth(month, year);
	}

	@Override
	public void onClick(View v)
	{
		if (v == prevButton)
			showPreviousMonth();

		if (v == nextButton)
			showNextMonth();
	}
	
	final GestureDetector gestureDetector = 
            new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

				@Override
				public boolean onDown(MotionEvent e) {
					// onDown must return true, or the detector never receives the rest of the
					// gesture and onFling is never called.
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					// Either event can be null, and the fling is then ignored.
					if (e1 == null || e2 == null)
					{
						AppLog.log(TAG, "Null Event");
						return false;
					}
					
					// Flings that drift more than 250 px vertically are not treated as month
					// swipes.
					if (Math.abs(e1.getY() - e2.getY()) > 250)
						 return false;
					
					// A swipe left of more than 120 px at over 200 px/s moves to the next month,
					// and a swipe right moves to the previous one. Returning false in every case
					// leaves the fling unconsumed.
					if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200)
						showNextMonth();
					else
						if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200)
							showPreviousMonth();
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) { }

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) { return false; }

				@Override
				public void onShowPress(MotionEvent e) { }

				@Override
				public boolean onSingleTapUp(MotionEvent e) { return false; }
        });

	@Override
	public boolean onTouchEvent(MotionEvent ev) { 
		AppLog.log("touchEvent", ev.toString());
        // Every touch goes to the detector, and its result decides whether this view keeps the
        // gesture. Because onDown returns true, every press is kept.
        return gestureDetector.onTouchEvent(ev);
	}
}
