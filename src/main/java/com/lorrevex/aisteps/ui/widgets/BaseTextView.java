/*
 * A TextView whose setLinkedText turns web addresses in its text into clickable blue links. The
 * text is split into whitespace-separated tokens, and each token that fully matches
 * Patterns.WEB_URL and forms a valid URL gets a URLSpan and a color span over its place in the
 * original text. If any token matched, link clicks are enabled.
 */
package com.lorrevex.aisteps.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Pattern;

import unnamed.AppLog;

public class BaseTextView extends TextView
{
    private final String TAG = BaseTextView.class.getSimpleName();

    public BaseTextView(Context context)
    {
        super(context);
    }

    public BaseTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Walks the tokens while keeping searchFrom as the end of the last token found, so each token
     * is located after the one before it. For example, in "see a.com", "see" sets searchFrom to 3,
     * then "a.com" is found at index 4, which gives searchFrom 9 and a span from 4 to 9.
     */
    private SpannableString buildLinkedText(CharSequence styledText)
    {
        String text = styledText == null ? null : styledText.toString();
        SpannableString spannableString;
        Pattern pattern = Patterns.WEB_URL;
        boolean hasFoundUrl = false;

        // Null or empty input gives an empty SpannableString and leaves the movement method
        // unchanged.
        if (!TextUtils.isEmpty(text))
        {
            // Built from styledText rather than text, so spans already on the input are kept.
            spannableString = new SpannableString(styledText);
            Scanner scanner = new Scanner(text);
            int searchFrom = 0;

            while (scanner.hasNext())
            {
                // Scanner's default delimiter is whitespace, and hasNext(pattern) is true only
                // when the whole next token matches.
                if (scanner.hasNext(pattern))
                {
                    // at least 1 url has been found
                    hasFoundUrl = true;
                    String url = scanner.next(pattern);
                    // Searching from the previous end means a repeated token maps to its next
                    // occurrence, not its first.
                    searchFrom = text.indexOf(url, searchFrom) + url.length();

                    final String fullUrl;

                    // add a scheme when the url has none
                    if (!url.contains("://"))
                    {
                        fullUrl = "http://" + url;
                    }
                    else
                    {
                        fullUrl = url;
                    }

                    try
                    {
                        // Built only to validate the address; a MalformedURLException skips the
                        // spans for this token, although hasFoundUrl is already true.
                        new URL(fullUrl);

                        final int startIndex = searchFrom - url.length();
                        final int endIndex = searchFrom;

                        spannableString.setSpan(new URLSpan(fullUrl), startIndex, endIndex, 0);

                        // color the link
                        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), startIndex, endIndex, 0);
                    }
                    catch (MalformedURLException e)
                    {
                        AppLog.error(TAG, "error", e);
                    }
                }
                else
                {
                    String token = scanner.next();
                    searchFrom = text.indexOf(token, searchFrom) + token.length();
                }
            }
        }
        else
        {
            spannableString = new SpannableString("");
        }

        if (hasFoundUrl)
        {
            // LinkMovementMethod is what lets a URLSpan respond to taps, and the transparent
            // highlight hides the press highlight.
            setMovementMethod(LinkMovementMethod.getInstance());
            setHighlightColor(Color.TRANSPARENT);
        }

        return spannableString;
    }

    public final void setLinkedText(CharSequence text)
    {
        super.setText(buildLinkedText(text));
    }

}
