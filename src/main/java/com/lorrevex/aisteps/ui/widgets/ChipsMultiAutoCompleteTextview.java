/*
 * A MultiAutoCompleteTextView that re-renders its whole text as chip spans in two cases: when a
 * suggestion is picked and when a comma is typed. In both cases FormUtils.buildChipSpans rebuilds
 * the text from its plain string and the cursor is moved to the end. Every constructor installs
 * both listeners.
 */
package com.lorrevex.aisteps.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.MultiAutoCompleteTextView;

import unnamed.FormUtils;

public class ChipsMultiAutoCompleteTextview extends MultiAutoCompleteTextView implements OnItemClickListener
{
	
	public ChipsMultiAutoCompleteTextview(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		registerListeners();
	}

	public ChipsMultiAutoCompleteTextview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		registerListeners();
	}

	public ChipsMultiAutoCompleteTextview(Context context)
	{
		super(context);
		registerListeners();
	}
	
	private void registerListeners()
	{
		// The view registers itself as its own item-click listener, which replaces any listener
		// set earlier.
		setOnItemClickListener(this);
		addTextChangedListener(textWatcher);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Converts the full text to a plain string before rebuilding, so any earlier spans are
		// rebuilt from scratch.
		setText(FormUtils.buildChipSpans(getContext(), getText().toString()));
		
		setSelection(getText().length());
	}
	
	private final String 		TAG = "ChipsMultiAutoCompleteTextview";
	private TextWatcher 		textWatcher = new TextWatcher()
	{
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// count > 0 means characters were inserted, and s.charAt(start) is the first of them;
			// for example, typing "," at index 5 gives start 5 and count 1, which triggers a
			// rebuild.
			if (count > 0 && s.charAt(start) == ',')
			{
				// setText here runs this watcher again on the new text.
				setText(FormUtils.buildChipSpans(getContext(), getText().toString()));
				setSelection(getText().length());
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			
		}
	};
	
}
