/*
 * Reads the bundled countries XML resource into a list of StringBundle records, one per item
 * element, and picks each country's display name by the language that LanguageService reports. The
 * constructor injects that service through RoboGuice. loadCountries then walks the pull parser's
 * events: it starts a bundle at each item start tag, fills it from the text of the child tags, and
 * adds it to the list at the item's end tag.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.language.LanguageService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import roboguice.RoboGuice;

public final class CountryLoader {
    Context context;

    public CountryLoader(Context context) {
        this.context = context;
        // Fills the injected languageService field, which loadCountries reads first.
        RoboGuice.injectMembers(context, this);
    }

    @Inject
    private LanguageService languageService;

    public final List<StringBundle> loadCountries() throws IOException, XmlPullParserException {
        final String languageName = languageService.getLanguage();

        List<StringBundle> result = new ArrayList<StringBundle>();

        Resources resources = context.getResources();

        XmlResourceParser parser = resources.getXml(R.xml.countries);
        try {
        // Steps past the START_DOCUMENT event so the loop begins at the first tag.
        parser.next();
        int eventType = parser.getEventType();

        StringBundle stringBundle = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            if (eventType == XmlPullParser.START_TAG && "item".equalsIgnoreCase(name)) {
                stringBundle = new StringBundle();
            }

            if (eventType == XmlPullParser.START_TAG && "iso2".equalsIgnoreCase(name)) {
                // Moves onto the text event inside the tag so that getText returns the element's
                // content.
                parser.next();
                stringBundle.first = parser.getText();
            }

            if (eventType == XmlPullParser.START_TAG && "name".equalsIgnoreCase(name)) {
                parser.next();
                stringBundle.third = parser.getText();
            }

            // Tags are handled in document order, so name_<language> replaces the plain name only
            // when it follows it within the item. For language "ru", the same text lands in both
            // third and fourth.
            if (eventType == XmlPullParser.START_TAG && ("name_" + languageName).equalsIgnoreCase(name)) {
                parser.next();
                stringBundle.third = parser.getText();
            }

            if (eventType == XmlPullParser.START_TAG && "name_ru".equalsIgnoreCase(name)) {
                parser.next();
                stringBundle.fourth = parser.getText();
            }

            if (eventType == XmlPullParser.START_TAG && "code".equalsIgnoreCase(name)) {
                parser.next();
                stringBundle.second = parser.getText();
            }

            if (eventType == XmlPullParser.END_TAG && "item".equalsIgnoreCase(name)) {
                // The bundle is added only at the item end tag, so each item yields exactly one
                // entry, holding whatever children it had.
                result.add(stringBundle);
            }

            eventType = parser.next();
        }
        } finally {
            // The parser is closed whether parsing finishes or throws.
            parser.close();
        }

        return result;
    }
}
