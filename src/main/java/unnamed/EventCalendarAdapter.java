/*
 * Backs a month grid of day buttons. The grid has a header row of seven weekday names, then the
 * days of one month padded with grey days of the neighbouring months so that weeks start on
 * Monday. The constructor builds the cell labels in fillCalendarDays and groups the given events
 * by day of month. getView turns each label into a button with an optional event dot and a tag. A
 * click highlights the cell and, for an in-month day with events, opens DayEventsDialog; a long
 * press by a pro user opens ProfessionalCreateEventActivity for that date and suppresses the click
 * that follows.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.ui.events.ProfessionalCreateEventActivity;
import com.lorrevex.aisteps.ui.widgets.RobotoButton;
import com.lorrevex.aisteps.user.UserService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EventCalendarAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    
    /**
     * Indexed by 0-based month; labels and tags store the localized name, and getMonthNumber maps
     * it back to a number.
     */
    private final int[] monthNames = new int[] {R.string.january, R.string.february, R.string.march, R.string.april, R.string.may,
                    R.string.june, R.string.july, R.string.august, R.string.september, R.string.october, R.string.november, R.string.december };
    
    /**
     * Monday first, matching the header row, so position % 7 names the column of a day cell.
     */
    private final int[] weekdayNames = new int[] {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday,
                    R.string.saturday, R.string.sunday };
    
    /**
     * Non-leap lengths; February, shown or leading, gets its leap day added.
     */
    private final int[] daysInMonth = new int[] {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private final Context context;
    
    /**
     * One entry per day cell in the form day-COLOR-monthName-year, where COLOR is GREY for
     * neighbouring months, BLUE for today and WHITE otherwise.
     */
    private final List<String> dayLabels;
    private final List<EventDetails> events;
    private int month, year;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
    private int today;
    
    private int todayWeekday;
    /**
     * Keys are day-of-month text only, which getView compares with the text of each cell's day.
     */
    private HashMap<String, Integer> eventCounts;
    
    /**
     * Same days as eventCounts but keyed by int and holding the events themselves; each stored
     * list has at least one entry.
     */
    private HashMap<Integer, List<EventDetails>> eventsByDay;
        
    /**
     * Compound drawables of the selected button as they were before it turned orange, restored
     * when another cell is selected.
     */
    private Drawable[] selectedDrawables;

    private final UserService userService;

    String TAG = EventCalendarAdapter.class.getCanonicalName();
    
    /**
     * Set by a pro long press so that the click arriving when the press ends does not also select
     * the cell; onClick clears it.
     */
    boolean longPressed;

    /**
     * month is 1-based, from 1 to 12, and year is the full year used in the labels.
     */
    public EventCalendarAdapter(Context _context, int month, int year, List<EventDetails> eventDetails, UserService userService) {
        context = _context;
        longPressed = false;
        dayLabels = new ArrayList<String>();
        this.month = month;
        this.year = year;
        Calendar calendar = Calendar.getInstance();
        // Outside the current month no day number is today.
        today = (month == calendar.get(Calendar.MONTH) + 1 && year == calendar.get(Calendar.YEAR))
                ? calendar.get(Calendar.DAY_OF_MONTH) : -1;
        todayWeekday = calendar.get(Calendar.DAY_OF_WEEK);
        // Runs after today is set, because it marks that day BLUE.
        this.fillCalendarDays(month, year);
        eventCounts = new HashMap<String, Integer>();
        
        this.events = eventDetails;
        
        // Both groupings read the events field, so it is assigned first.
        groupEventsByDay(this.events);
        eventCounts=countEventsByDay();
        this.userService = userService;
    }
    
    /**
     * Takes a 0-based index, so callers holding the 1-based month field pass month - 1.
     */
    private String getMonthName(int month) {
        return context.getString(monthNames[month]);
    }
    
    /**
     * Uses Date.getDate, the day of the month, and skips events without a date; two events on day
     * 7 and one on day 12 give 7 mapped to 2 and 12 mapped to 1.
     */
    private HashMap<String, Integer> countEventsByDay() {
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        for (EventDetails event : events) {
            Date eventDate = event.getDate();
            if (eventDate != null) {
                String day = Integer.toString(eventDate.getDate());
                if (counts.containsKey(day)) {
                    int newCount = counts.get(day)+1;
                    counts.put(day, newCount);
                } else {
                    counts.put(day, 1);
                }
            }
        }
        return counts;
    }
    
    /**
     * Appends the leading grey cells, every day of the month and the trailing grey cells to
     * dayLabels; newMonth is 1-based.
     */
    private void fillCalendarDays(int newMonth, int newYear) {
        
        int monthPos = newMonth - 1;
        int daysToFill = daysInMonth[monthPos];
        
        GregorianCalendar cal = new GregorianCalendar(Locale.GERMANY);
        cal.set(newYear, monthPos, 1);

        int prevMonthPos = 0;
        int prevMonthDays = 0;
        int prevYear = 0;
        
        int nextMonthPos = 0;
        int nextYear = newYear;
                
        // December and January take their neighbours from the adjacent year; only the else branch
        // can have February as the previous month, so only it adds the leap day for the leading
        // cells.
        if (monthPos == 11) {
            prevMonthPos = monthPos - 1;
            prevMonthDays = daysInMonth[prevMonthPos];
            prevYear = newYear;
            nextMonthPos = 0;

            nextYear = newYear + 1;
        } else if (monthPos == 0) {
            prevMonthPos = 11;
            prevMonthDays = daysInMonth[prevMonthPos];
            prevYear = newYear-1;
            nextMonthPos = monthPos+1;

        } else {
            prevMonthPos = monthPos - 1;
            prevMonthDays = daysInMonth[prevMonthPos];
            if (prevMonthPos == 1 && cal.isLeapYear(newYear)) {
                prevMonthDays++;
            }
            prevYear = newYear;
            nextMonthPos = monthPos+1;
        }

        Calendar calendar = Calendar.getInstance(Locale.GERMANY);

        int weekStart = calendar.getFirstDayOfWeek();
        // Counts columns before the 1st with Monday first: a month starting on Sunday gives 1 - 2
        // = -1, raised to 6 leading cells.
        int weekday = cal.get(Calendar.DAY_OF_WEEK) - weekStart;
        if (weekday < 0) {
            weekday += 7;
        }
        
        // February has one more day in leap years
        if (cal.isLeapYear(cal.get(Calendar.YEAR)) && newMonth == 2) {
            daysToFill++;
        }
        
        // fill grey cells before month starts
        for (int i = 0; i < weekday; i++) {
            // Starts the leading run so that its last cell is the previous month's final day; with
            // 30 days and 6 leading cells it labels days 25 to 30.
            int day = prevMonthDays - weekday + 1;
            dayLabels.add(String.valueOf(day+i) + "-GREY-" + getMonthName(prevMonthPos) + "-" + prevYear);
        }
        
        // fill cells current month
        for (int i = 1; i <= daysToFill; i++) {
            if (i == today) {
                dayLabels.add(String.valueOf(i) + "-BLUE-" + getMonthName(monthPos) + "-" + newYear);
            } else {
                dayLabels.add(String.valueOf(i) + "-WHITE-" + getMonthName(monthPos) + "-" + newYear);
            }
        }
        
        // fill grey cells after month ends
        for (int i = 0; i < dayLabels.size() % 7; i++) {
            dayLabels.add(String.valueOf(i + 1) + "-GREY-" + getMonthName(nextMonthPos) + "-" + nextYear);
        }
    }

    /**
     * Button last highlighted orange, or null before the first selection.
     */
    Button selectedButton;
    
    /**
     * Highlights the cell orange and, when showDialog is set and an in-month day has events, opens
     * DayEventsDialog. v is the cell button, tagged day-weekday-month-year.
     */
    private void showDayEvents(View v, boolean showDialog) {

    if(!longPressed){    
        String selectedGridDate = (String) v.getTag();
        String[] gridDateItems = selectedGridDate.split("-");
        int date = Integer.parseInt(gridDateItems[0]);
        highlighted = true;
        // Restores the previous cell's saved background, drawables and black text before the new
        // cell's values are saved over them.
        if (selectedButton != null) {
            selectedButton.setBackgroundDrawable(highlightBackground);
            selectedButton.setCompoundDrawables(selectedDrawables[0],selectedDrawables[1],selectedDrawables[2],selectedDrawables[3]);
            selectedButton.setTextColor(Color.BLACK);
        }
        // v is the cell button itself, so this lookup returns v.
        final Button btn = (Button) v.findViewById(R.id.calendar_day_gridcell);
        // Saved before the orange shape replaces them, so the next selection can undo this one.
        highlightBackground = btn.getBackground();
        selectedDrawables = btn.getCompoundDrawables();
        btn.setBackgroundResource(R.drawable.calendar_orange_shape);

        Drawable[] d = btn.getCompoundDrawables();
        boolean noDrawable = true;
        for (int i = 0; i <= d.length - 1; i++) {
            if (d[i] != null) {
                noDrawable = false;
                break;
            }
        }
        // an event dot turns white on the selected cell
        if (!noDrawable) {
            btn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, context.getResources().getDrawable(R.drawable.dot_white));
        }
        btn.setTextColor(Color.WHITE);
        selectedButton = btn;

        // The month-name check stops grey cells of neighbouring months from opening the dialog for
        // the same day number; getView's preselection passes false, so drawing never opens it.
        if (showDialog && gridDateItems[2].equals(getMonthName(this.month - 1)) && eventsByDay.containsKey(date)) {
            List<EventDetails> dayEvents = eventsByDay.get(date);
            EventDetailsData eventData = new EventDetailsData();
            eventData.setEventDetails(dayEvents);

            DayEventsDialog dialog = new DayEventsDialog();
            Bundle args = new Bundle();
            args.putSerializable("EXTRA_EVENT_DATA", eventData);
            args.putString("com.lorrevex.aisteps.ui.common.dialog.EXTRA_DAY_TITLE", selectedGridDate);
            // Every list in eventsByDay holds at least one event, so get(0) always has an element;
            // a null date falls back to the current time.
            args.putString("com.lorrevex.aisteps.ui.common.dialog.EXTRA_DAY_FORMATTED", DateUtils.formatDate(dayEvents.get(0).getDate() == null ? new Date() : dayEvents.get(0).getDate()));
            args.putBoolean("com.lorrevex.aisteps.ui.common.dialog.EXTRA_IS_PRO", userService.isProSelected());
            args.putString("com.lorrevex.aisteps.ui.common.dialog.EXTRA_USER_ID", userService.getUserId());
            dialog.setArguments(args);
            // The context must be a BaseRoboFragmentActivity, or this cast throws
            // ClassCastException.
            dialog.show(((BaseRoboFragmentActivity) context).getSupportFragmentManager(), "eventsDialog");
        }
    }
    }
    
    /**
     * Days reported as -1 are skipped, and a list is created only on a day's first event, so no
     * stored list is empty.
     */
    private void groupEventsByDay(List<EventDetails> events) {
        eventsByDay = new HashMap<Integer, List<EventDetails>>();
        for (EventDetails event : events) {
            int dayOfMonth = DateUtils.getDayOfMonth(event.getDate());
            if (dayOfMonth != -1) {
                List<EventDetails> dayEvents = eventsByDay.get(dayOfMonth);
                if (dayEvents == null) {
                    dayEvents = new ArrayList<EventDetails>();
                    eventsByDay.put(dayOfMonth, dayEvents);
                }
                dayEvents.add(event);
            }
        }
    }
    
    /**
     * Compares localized names case-insensitively and returns 1 to 12, or -1 when no name matches.
     */
    private int getMonthNumber(String month) {
        for (int monthPos = 0; monthPos < monthNames.length; monthPos++) {
            if (context.getString(monthNames[monthPos]).equalsIgnoreCase(month)) {
                return monthPos+1;
            }
        }
        return -1;
    }
    
    boolean highlighted = false;
    
    Drawable highlightBackground ;
    
    /**
     * Turns a cell tag day-weekday-monthName-year into dd/MM/year; day 5 of the third month gives
     * 05/03/ followed by the year, and an unknown month name yields -1 as the month part.
     */
    final String toDisplayDate(String calendarDate) {
        String[] dateArray = calendarDate.split("-");
        String dateDay = String.format("%02d", Integer.parseInt(dateArray[0]));
        String dateMonth = String.format("%02d", getMonthNumber(dateArray[2]));
        String dateYear = dateArray[3];
        return dateDay + "/" + dateMonth + "/" + dateYear;
    }
    
    @Override
    public int getCount() {
        // The seven extra positions hold the weekday header row that comes before the day cells.
        return dayLabels.size() + 7;
    }

    @Override
    public Object getItem(int position) {
        return dayLabels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.calendar_grid, parent, false);
        }
        
        // cell button
        final RobotoButton gridCell = (RobotoButton) row.findViewById(R.id.calendar_day_gridcell);
        
        // Positions 0 to 6 are the header, ordered Monday first like weekdayNames.
        if (position < 7) {
            gridCell.setTextSize(14);
            gridCell.setBackgroundResource(R.drawable.calendar_days);
            if (position == 0) {
                gridCell.setText(context.getString(R.string.calendar_day_mon));
            } else if (position == 1) {
                gridCell.setText(context.getString(R.string.calendar_day_tue));
            } else if (position == 2) {
                gridCell.setText(context.getString(R.string.calendar_day_wed));
            } else if (position == 3) {
                gridCell.setText(context.getString(R.string.calendar_day_thu));
            } else if (position == 4) {
                gridCell.setText(context.getString(R.string.calendar_day_fri));
            } else if (position == 5) {
                gridCell.setText(context.getString(R.string.calendar_day_sat));
            } else if (position == 6) {
                gridCell.setText(context.getString(R.string.calendar_day_sun));
            }
        } else {
            gridCell.setOnClickListener(this);
            gridCell.setOnLongClickListener(this);
            
            // Day cells are offset by the seven header positions.
            String[] dayData = dayLabels.get(position - 7).split("-");
            String day = dayData[0];
            String month = dayData[2];
            String year = dayData[3];
            
            // Grey cells never get a dot, even when their day number has events; the else branch
            // clears a dot left on a recycled row.
            if (eventCounts != null && !eventCounts.isEmpty() &&
                eventCounts.containsKey(day) && !dayData[1].equals("GREY")) {
                gridCell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, context.getResources().getDrawable(R.drawable.dot_black));
            } else {
                gridCell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            
            gridCell.setText(day);
            // showDayEvents and toDisplayDate split this tag on hyphens, so day and month stay at
            // indexes 0 and 2.
            gridCell.setTag(day + "-" + context.getResources().getString(weekdayNames[position % 7]) + "-" + month + "-" + year);
            if (dayData[1].equals("GREY")) {
                gridCell.setTextColor(Color.GRAY);
                gridCell.setBackgroundResource(R.drawable.calendar_grey_shape);
            }
            if (dayData[1].equals("WHITE")) {
                gridCell.setTextColor(Color.BLACK);
                gridCell.setBackgroundResource(R.drawable.calendar_white_shape);
            }
            if (dayData[1].equals("BLUE")) {
                gridCell.setBackgroundResource(R.drawable.calendar_white_shape);
            }
            // Preselects today's cell each time it is drawn, without the dialog; today is -1
            // outside the current month, so no cell matches then.
            if (day.equals("" + today) && month.equals(getMonthName(this.month-1))) {
                showDayEvents(gridCell, false);
            }
        }
        
        return row;
    }
    
    @Override
    public void onClick(View v) {
        showDayEvents(v, true);
        // Only the click that ends a long press is ignored.
        longPressed = false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Only pro users start event creation; for others the long press does nothing and the
        // click proceeds normally.
        if(userService.isProSelected()){
        	longPressed = true;
	        final String date = (String) v.getTag();
	        ProfessionalCreateEventActivity.start(context, toDisplayDate(date), userService.getUserId());
        }
        // Returning false leaves the event unconsumed, so the following click still reaches
        // onClick, where longPressed turns it into a no-op.
        return false;
    }
}
