package unnamed;

/**
 * A date split for display, as filled by CommonUtils.getDateParts: day of month, the localized
 * day-of-week and month names, and the year. All empty strings for a null date.
 */
public class DateParts {
    public String day;
    public String dayOfWeek;
    public String month;
    public String year;
}
