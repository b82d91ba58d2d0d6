/*
 * Fills Android form widgets from app data: a Spinner from a key-to-label map, a MIME type from a
 * file name, and image chips from comma-separated names. populateSpinner wraps each entry in a
 * SpinnerItem that keeps its key. Callers map a selected position back to a key through the
 * returned list. getMimeType looks up the extension that getFileExtension extracts.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrevex.aisteps.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FormUtils {
    // [[Populate items in spinner]]
    public static List<SpinnerItem> populateSpinner(Context context, Spinner spinner, Map<String, String> items, String prompt, boolean isAddOtherOn, String existingId) {
        List<SpinnerItem> itemList = new ArrayList<SpinnerItem>();
        int selectItemIndex = 0;

        // i counts only non-blank entries, so selectItemIndex is the matching entry's position in
        // itemList before a prompt or Other entry is added.
        int i = 0;
        for (Map.Entry<String, String> entry : items.entrySet()) {
            String item = entry.getValue().trim();

            // Blank values are skipped, and a value such as "Red;ff0000" is shown as "Red".
            if (!item.equals("")) {
                // keep only the text before the first ';'
                if (item.contains(";")) {
                    int itemLen = item.indexOf(";");
                    item = item.substring(0, itemLen);
                }
                itemList.add(new SpinnerItem(entry.getKey(), item));
                if (existingId != null && existingId.equals(entry.getKey())) {
                    selectItemIndex = i;
                }
                i++;
            }
        }

        // Sort names alphabetically
        if (existingId == null) {
            // Sorting only when no existing id is given keeps selectItemIndex valid, because that
            // index was computed in map order.
            Collections.sort(itemList);
        }

        if (prompt != null) {
            itemList.add(0, new SpinnerItem(null, prompt));
            // The prompt sits first with a null key and pushes every item down by one.
            selectItemIndex++;
        }

        if (isAddOtherOn) {
            // Inserting at position 1 needs at least one entry already in the list. The selected
            // index moves down only if it was at or after position 1, which is always true after a
            // prompt.
            itemList.add(1, new SpinnerItem(null, "*** Other ***"));
            if (selectItemIndex >= 1) {
                selectItemIndex++;
            }
        }
        // Create adapter
        ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(context, android.R.layout.simple_spinner_item, itemList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // select item
        if (existingId != null) {
            // "-1" selects position 1, and "" with a prompt selects the prompt. Any other id
            // selects its computed index, which stays 0 plus the shifts when no key matched.
            if (existingId.equals("-1")) {
                spinner.setSelection(1);
            } else if (existingId.equals("") && prompt != null) {
                spinner.setSelection(0);
            } else {
                spinner.setSelection(selectItemIndex);
            }
        }
        return itemList;
    }
    // [[/Populate items in spinner]]

    public static String getFileExtension(String f) {
        // Takes the text after the last '.', cut at '?' and then at '%', so "photo.jpg?size=2"
        // gives "jpg" and "name.tar%20x" gives "tar". With no '.', lastIndexOf returns -1 and the
        // whole string is used.
        String ext;
        int i = f.lastIndexOf(".");
        // drop a query string and anything after '%'
        String phrase = f.substring(i + 1);
        if (phrase.contains("?")) {
            ext = phrase.substring(0, phrase.indexOf("?"));
        } else {
            ext = phrase;
        }
        if (ext.contains("%")) {
            ext = ext.substring(0, ext.indexOf("%"));
        }
        return ext;
    }

    /**
     * Lower-cases the input so ".PDF" and ".pdf" look up the same extension. Empty or null input
     * returns "", and an extension MimeTypeMap does not know returns null.
     */
    public static String getMimeType(String url) {
        String type = "";
        if (!TextUtils.isEmpty(url)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String extension = getFileExtension(url.toLowerCase());
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Adds no spans unless the text has a comma. Otherwise each comma-separated name gets an
     * ImageSpan showing that name drawn in the chips_edittext layout, so "Ann,Bob" gets chips over
     * 0–3 and 4–7. null is treated as "".
     */
    public static SpannableStringBuilder buildChipSpans(Context context, String userListStr) {
        if (userListStr == null) {
            userListStr = "";
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(userListStr);
        int userGroupIndex = 0;
        if (userListStr.contains(",")) {
            // render each comma-separated name as an image chip
            for (String name : userListStr.trim().split(",")) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                TextView textView = (TextView) inflater.inflate(R.layout.chips_edittext, null);
                textView.setText(name);

                // A size of 0 with UNSPECIFIED lets the view take its natural size. layout must
                // run before drawing so the view actually has that width and height.
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                textView.measure(spec, spec);
                textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
                Bitmap b = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                c.translate(-textView.getScrollX(), -textView.getScrollY());
                textView.draw(c);
                textView.setDrawingCacheEnabled(true);
                // Copies the drawing cache into a mutable bitmap for the BitmapDrawable, then
                // destroys the cache.
                Bitmap bitmap = textView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                textView.destroyDrawingCache();
                BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
                bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
                ssb.setSpan(new ImageSpan(bd), userGroupIndex, userGroupIndex + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The extra 1 skips the comma between this name and the next.
                userGroupIndex += name.length() + 1;
            }
        }
        return ssb;
    }
}
