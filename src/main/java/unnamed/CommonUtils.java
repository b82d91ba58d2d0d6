/*
 * Static helpers called from UI code, covering animation, colors, receivers, link styling, country
 * lookup maps, localized date parts, dialogs, phone numbers and the soft keyboard. The only shared
 * state is blinkAnimation and sortComparator. getKeyToValueMap and getValueToKeyMap both load
 * through CountryLoader and order entries with sortComparator. getPhonebookNumbers and
 * isInternationalNumber both run numbers through normalizePhoneNumber before using them.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.Toast;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.phonebook.PhonebookNumber;
import com.lorrevex.aisteps.ui.activity.PaymentActivity;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

public class CommonUtils {
    /**
     * Tag passed to AppLog for the errors logged by linkifyUrls and the two country-map methods.
     */
    private static final String TAG = CommonUtils.class.getSimpleName();

    /**
     * One Animation instance shared by every view that starts it, configured once in the static
     * block below, so changing its settings changes it for all callers at once.
     */
    public static final Animation blinkAnimation = new AlphaAnimation(1, 0);

    static {
        // Fades alpha from 1 to 0 in 750 ms, and REVERSE mode fades it back, so one full blink
        // takes 1500 ms. INFINITE repeats it until the view's animation is cleared.
        blinkAnimation.setDuration(750);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
    }

    /**
     * Expects hex digits without '#', for example "FF0000". On a parse failure it returns the
     * light grey color Color.LTGRAY.
     */
    private static int parseHexColor(String colorString) {
        // Color.parseColor needs a leading '#', so "FF0000" is passed as "#FF0000" and parses to
        // opaque red. Characters that are not hex make it throw and fall through to the fallback.
        try {
            colorString = "#" + colorString;
            return Color.parseColor(colorString);
        } catch (IllegalArgumentException e) {
            // nothing to do
        }
        return Color.LTGRAY;
    }

    /**
     * The entries with the longest keys first, so that replacing "@Anna" comes before "@Ann".
     */
    public static List<Map.Entry<String, String>> longestKeysFirst(Map<String, String> map) {
        List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
                // Subtracting a from b orders by descending key length, so keys "ab", "abcd", "a"
                // come out as "abcd", "ab", "a". Collections.sort is stable, so keys of equal
                // length keep the map's iteration order.
                return b.getKey().length() - a.getKey().length();
            }
        });
        return entries;
    }

    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app or
        // the system. Older releases have no such flag and use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * A null argument becomes "#null", which fails to parse and yields LTGRAY.
     */
    public static int colorFromHex(String colorHex) {
        return parseHexColor(colorHex);
    }

    /**
     * Splits the text on whitespace and covers each token that wholly matches Patterns.WEB_URL
     * with a URLSpan and a blue ForegroundColorSpan. It changes and returns the spannable passed
     * in; empty input instead returns a new empty SpannableString.
     */
    public static SpannableString linkifyUrls(SpannableString spannableString) {
        String input = spannableString.toString();
        if (TextUtils.isEmpty(input)) {
            spannableString = new SpannableString("");
            return spannableString;
        }
        Pattern pattern = Patterns.WEB_URL;
        Scanner scanner = new Scanner(input);
        int searchFrom = 0;
        while (scanner.hasNext()) {
            // hasNext(pattern) requires the whole next token to match the URL pattern, so a URL
            // embedded inside a longer token is not linked.
            if (scanner.hasNext(pattern)) {
                String reference = scanner.next(pattern);
                searchFrom = input.indexOf(reference, searchFrom) + reference.length();
                String link = reference;
                if (!reference.contains("://")) {
                    link = "http://" + reference;
                }
                try {
                    // Only checks that the link is a well-formed URL. On MalformedURLException the
                    // token is logged and left unstyled, and the loop goes on because searchFrom
                    // was already advanced.
                    new URL(link);
                    int start = searchFrom - reference.length();
                    int end = searchFrom;
                    URLSpan span = new URLSpan(link);
                    spannableString.setSpan(span, start, end, 0);
                    ForegroundColorSpan foreGroundSpan = new ForegroundColorSpan(Color.BLUE);
                    spannableString.setSpan(foreGroundSpan, start, end, 0);
                } catch (MalformedURLException e) {
                    AppLog.error(TAG, "error", e);
                }
            } else {
                // Tokens that are not URLs still move searchFrom past themselves, so later lookups
                // start after them.
                String token = scanner.next();
                searchFrom = input.indexOf(token, searchFrom) + token.length();
            }
        }
        return spannableString;
    }

    @SuppressLint("NewApi")
    public static DatePicker getDatePicker(DatePickerDialog picker) {
        DatePicker datePicker = null;
        // From API 11 the dialog exposes getDatePicker directly. Earlier releases read the
        // dialog's private mDatePicker field by reflection, returning null if that field is
        // missing or not accessible.
        if (Build.VERSION.SDK_INT >= 11) {
            datePicker = picker.getDatePicker();
        } else {
            try {
                final Class<?> dpClass = picker.getClass();
                final Field id = dpClass.getDeclaredField("mDatePicker");
                id.setAccessible(true);
                final Object ret = id.get(picker);
                datePicker = (DatePicker) ret;
            } catch (NoSuchFieldException e) {
                // nothing to do
            } catch (IllegalAccessException e) {
                // nothing to do
            }
        }
        return datePicker;
    }

    /**
     * Linear scan that returns the key of the first entry, in the map's iteration order, whose
     * value equals value, or null when none matches. value must not be null because equals is
     * called on it; null values inside the map are simply skipped.
     */
    public static <T, E> T findKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * d starts empty, so the delimiter goes before every element but the first. ["a","b","c"] with
     * "," gives "a,b,c", one element gives itself, and an empty list gives "".
     */
    public static String join(List<String> s, String delimiter) {
        StringBuilder builder = new StringBuilder();
        Iterator iter = s.iterator();
        String d = "";
        while (iter.hasNext()) {
            builder.append(d).append(iter.next());
            d = delimiter;
        }
        return builder.toString();
    }

    /**
     * Maps each bundle's first field to its third, inserted in sortComparator order, which
     * LinkedHashMap keeps for iteration. A duplicate first field overwrites the value but keeps
     * the position of its first insertion. Any exception from loading or sorting is logged and the
     * map built so far is returned, possibly empty.
     */
    public static LinkedHashMap<String, String> getKeyToValueMap(Context context) {
        CountryLoader loader = new CountryLoader(context);
        // load country names and codes
        LinkedHashMap<String, String> countryMap = new LinkedHashMap<String, String>();
        try {
            List<StringBundle> countries = loader.loadCountries();
            Collections.sort(countries, sortComparator);
            for (StringBundle bundle : countries) {
                countryMap.put(bundle.first, bundle.third);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "error", e);
        }
        return countryMap;
    }

    /**
     * Same load and sort as getKeyToValueMap, but keyed by the third field with the first as
     * value, so iteration follows ascending keys. When a third field repeats, the last bundle's
     * first field wins.
     */
    public static LinkedHashMap<String, String> getValueToKeyMap(Context context) {
        CountryLoader loader = new CountryLoader(context);
        // load country names and codes
        LinkedHashMap<String, String> countryMap = new LinkedHashMap<String, String>();
        try {
            List<StringBundle> countries = loader.loadCountries();
            Collections.sort(countries, sortComparator);
            for (StringBundle bundle : countries) {
                countryMap.put(bundle.third, bundle.first);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "error", e);
        }
        return countryMap;
    }

    /**
     * Splits a date into day of month, day-of-week name, month name and year.
     */
    public static DateParts getDateParts(Date date, Context context) {
        // A null date yields a DateParts whose four fields are all empty strings rather than
        // nulls.
        DateParts parts = new DateParts();
        if (date != null) {
            // Uses the default time zone, so the parts describe the date as seen on this device.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Day and year are unpadded decimal text, for example "5" for the fifth.
            parts.day = "" + cal.get(Calendar.DAY_OF_MONTH);
            String dayName = null;
            // Each of the seven weekdays and twelve months has a case, so the names come from app
            // string resources and follow the app's translations.
            switch (cal.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    dayName = context.getResources().getString(R.string.monday);
                    break;
                case Calendar.TUESDAY:
                    dayName = context.getResources().getString(R.string.tuesday);
                    break;
                case Calendar.WEDNESDAY:
                    dayName = context.getResources().getString(R.string.wednesday);
                    break;
                case Calendar.THURSDAY:
                    dayName = context.getResources().getString(R.string.thursday);
                    break;
                case Calendar.FRIDAY:
                    dayName = context.getResources().getString(R.string.friday);
                    break;
                case Calendar.SATURDAY:
                    dayName = context.getResources().getString(R.string.saturday);
                    break;
                case Calendar.SUNDAY:
                    dayName = context.getResources().getString(R.string.sunday);
                    break;
            }
            parts.dayOfWeek = dayName;
            String monthName = null;
            switch (cal.get(Calendar.MONTH)) {
                case Calendar.JANUARY:
                    monthName = context.getResources().getString(R.string.january);
                    break;
                case Calendar.FEBRUARY:
                    monthName = context.getResources().getString(R.string.february);
                    break;
                case Calendar.MARCH:
                    monthName = context.getResources().getString(R.string.march);
                    break;
                case Calendar.APRIL:
                    monthName = context.getResources().getString(R.string.april);
                    break;
                case Calendar.MAY:
                    monthName = context.getResources().getString(R.string.may);
                    break;
                case Calendar.JUNE:
                    monthName = context.getResources().getString(R.string.june);
                    break;
                case Calendar.JULY:
                    monthName = context.getResources().getString(R.string.july);
                    break;
                case Calendar.AUGUST:
                    monthName = context.getResources().getString(R.string.august);
                    break;
                case Calendar.SEPTEMBER:
                    monthName = context.getResources().getString(R.string.september);
                    break;
                case Calendar.OCTOBER:
                    monthName = context.getResources().getString(R.string.october);
                    break;
                case Calendar.NOVEMBER:
                    monthName = context.getResources().getString(R.string.november);
                    break;
                case Calendar.DECEMBER:
                    monthName = context.getResources().getString(R.string.december);
                    break;
            }
            parts.month = monthName;
            parts.year = "" + cal.get(Calendar.YEAR);
        } else {
            parts.day = "";
            parts.dayOfWeek = "";
            parts.month = "";
            parts.year = "";
        }
        return parts;
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showAlertDialog(Context context, String title, String message) {
        // The OK button has no listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showInfoDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        // listener runs when OK is pressed, and the dialog closes by itself afterwards.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(android.R.string.ok, listener).show();
    }

    /**
     * Removes only spaces, parentheses and hyphens, so "+1 (555) 123-4567" becomes "+15551234567"
     * while dots or slashes stay. null gives "", so this never returns null.
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        String result = "";
        if (phoneNumber != null) {
            result = phoneNumber.replace(" ", "");
            result = result.replace("(", "");
            result = result.replace(")", "");
            result = result.replace("-", "");
        }
        return result;
    }

    /**
     * Reads every row of the Contacts provider's phone table, which needs the READ_CONTACTS
     * permission. It returns one PhonebookNumber per row whose normalized number is not empty, so
     * a contact with several numbers yields several entries. A null cursor yields an empty list.
     */
    public static List<PhonebookNumber> getPhonebookNumbers(Context context) {
        List<PhonebookNumber> numbers = new ArrayList<PhonebookNumber>();
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        // Get the base URI for the phone numbers table in the Contacts content
        // provider.
        Uri contacts = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // Make the query.
        ContentResolver cr = context.getContentResolver();
        // Null projection, selection and sort order return all columns of all rows, in the
        // provider's default order.
        Cursor managedCursor = cr.query(contacts, projection, // Which columns
                // to return
                selection, // Which rows to return (all rows)
                selectionArgs, // Selection arguments (none)
                sortOrder);

        if (managedCursor != null) {
            while (managedCursor.moveToNext()) {
                String id = managedCursor.getString(managedCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                String phoneNumber = managedCursor.getString(managedCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phoneNumber = normalizePhoneNumber(phoneNumber);
                String displayFromPhonebook = managedCursor.getString(managedCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // Rows whose number is empty after normalization, such as "( )", are skipped.
                if (phoneNumber == null || phoneNumber.length() <= 0) {
                    continue;
                }
                PhonebookNumber newPN = new PhonebookNumber();
                newPN.setId(id);
                newPN.setNumber(phoneNumber);
                newPN.setDisplayFromPhonebook(displayFromPhonebook);
                numbers.add(newPN);
            }
            managedCursor.close();
        }
        return numbers;
    }

    public static boolean isInternationalNumber(String phoneNumber) {
        phoneNumber = normalizePhoneNumber(phoneNumber);
        // The normalized number must pass PhoneNumberUtils.isGlobalPhoneNumber and start with "+"
        // or "00". "0044 20 1234" becomes "0044201234" and passes, while "020 1234" fails the
        // prefix test.
        return PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber) && (phoneNumber.startsWith("+") || phoneNumber.startsWith("00"));
    }

    public static void showNoCreditDialog(final Context context) {
        // The top-up button dismisses the dialog and starts PaymentActivity from the same context,
        // and the No button only dismisses. context is final so the anonymous listener can use it.
        new AlertDialog.Builder(context)
                .setTitle(R.string.alert_no_credit_title)
                .setMessage(R.string.alert_no_credit)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(R.string.top_up, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent paymentIntent = new Intent(context, PaymentActivity.class);
                        context.startActivity(paymentIntent);
                    }

                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Hide soft keyboard for current view
     * @param context the context
     * @param v the current view
     */
    public static void hideKeyboard(Activity context, View v) {
        // A null activity or view returns without doing anything. Otherwise the keyboard is hidden
        // for the view's window token with no flags.
        if (context == null || v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Orders bundles by their third field with String.compareTo, which is case-sensitive, so "Zed"
     * sorts before "apple"; a null third field throws. It is a public mutable field, so replacing
     * it changes the order of both country maps.
     */
    public static Comparator<StringBundle> sortComparator = new Comparator<StringBundle>() {
        public int compare(final StringBundle m1, final StringBundle m2) {
            return m1.third.compareTo(m2.third);
        }
    };
}
