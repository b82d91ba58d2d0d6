/*
 * A layout that wraps a Chronometer and an optional clock icon, set up from XML attributes. Only
 * the two-argument constructor inflates the layout, reads the attributes and installs the tick
 * listener; the other constructors leave the chronometer null. On each tick the elapsed
 * milliseconds since the chronometer's base are printed with either an HH:mm or an HH:mm:ss
 * formatter.
 */
package com.lorrevex.aisteps.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrevex.aisteps.R;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.Styleable;

public class ChronometerWidget extends LinearLayout
{
	/**
	 * Both formatters use UTC so that an elapsed millisecond count prints as a duration; for
	 * example, 3,725,000 ms prints as "01:02" or "01:02:05". Because HH is an hour of the day,
	 * durations of 24 hours or more wrap around.
	 */
	private static DateTimeFormatter shortTimeFormatter 	= DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.UTC);
	private static DateTimeFormatter longTimeFormatter 		= DateTimeFormat.forPattern("HH:mm:ss").withZone(DateTimeZone.UTC);
	private Chronometer 			chronometer;
	/**
	 * Set once in the constructor and read on every tick.
	 */
	DateTimeFormatter 					formatter;
	
	public ChronometerWidget(Context context)
	{
		super(context);
	}

	public ChronometerWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.chronometer_widget, this);
		
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		ImageView icon = (ImageView) findViewById(R.id.chronometer_img);
		
		// retrieve attributes from XML
		TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.ChronometerWidget);
		
		// Read by index from Styleable.ChronometerWidget, with these defaults: format 1, font size
		// -1 (keep the layout's size), icon size 1 and no icon.
		int format 		= typedArray.getInt(1, 1);
		float fontSize	= typedArray.getDimension(3, -1);
		int iconSize 	= typedArray.getInt(0, 1);
		boolean showIcon = typedArray.getBoolean(2, false);
		
		typedArray.recycle();
		
		// A format of 2 selects seconds; any other value falls back to HH:mm.
		switch (format)
		{
		case 2:
			formatter = longTimeFormatter;
			break;
		case 1:
		default:
			formatter = shortTimeFormatter;
			break;
		}
		
		if (showIcon)
		{
			int drawableId = R.drawable.ic_clock_small;
			// An icon size of 2 selects the big clock; any other value keeps the small one.
			switch (iconSize)
			{
			case 2:
				drawableId = R.drawable.ic_clock_big;
				break;
			case 1:
				break;
			}
			
			icon.setImageResource(drawableId);
			icon.setVisibility(View.VISIBLE);
		}
		else
		{
			icon.setVisibility(View.GONE);
		}
		
		// getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX; the default of
		// -1 skips this step.
		if (fontSize > 0)
			chronometer.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		
		
		chronometer.setOnChronometerTickListener(new OnChronometerTickListener()
		{
			
			@Override
			public void onChronometerTick(Chronometer cArg)
			{
				// print the elapsed time with the chosen formatter
				DateTimeFormatter tickFormatter = formatter;
				// This replaces the Chronometer's own text each tick with the elapsed time
				// measured from its base.
				long elapsed = SystemClock.elapsedRealtime() - cArg.getBase();
				StringBuffer buffer = new StringBuffer(tickFormatter.getPrinter().estimatePrintedLength());
				tickFormatter.printTo(buffer, elapsed);
				cArg.setText(buffer.toString());
				
			}
		});
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ChronometerWidget(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

}
