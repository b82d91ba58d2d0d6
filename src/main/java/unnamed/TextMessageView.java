/*
 * Message row that shows the message body with smiley codes drawn as images. setItem lets the
 * parent bind the status line first. It then scans the text with the smiley manager's pattern and
 * puts an image span, looked up in the manager's map, over each match. Finally it hands the styled
 * text to the body view.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.widgets.BaseTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.RoboGuice;

abstract public class TextMessageView<T extends MessageItem> extends MessageView<T>
{
    private static final String TAG = TextMessageView.class.getName();
    public BaseTextView bodyView;
    public TextMessageView(Context context, LayoutInflater pLayoutInflater, ViewGroup parent, T pEntity)
    {
        super(context, pLayoutInflater, null, pEntity);
        RoboGuice.injectMembers( context, this );
    }

    @Override
    public void setItem( T pItem )
    {
        super.setItem( pItem );

        BaseTextView txtBody = bodyView;
        SmileyManager smileyManager = SmileyManager.getInstance();

        String text = pItem.getMessage();
        SpannableStringBuilder ssb = new SpannableStringBuilder( text );

        // replace every smiley code with its image
        Pattern pattern = smileyManager.smileyPattern;
        Matcher m = pattern.matcher( text );
        while ( m.find() )
        {
            String smiley = m.group();
            // Unboxing to int throws if a matched code has no map entry, so the pattern and the
            // map must cover the same codes.
            int id = smileyManager.smileyMap.get( smiley );
            int end = m.end();
            int start = m.start();
            // Spans cover the original characters, so the text stays the same and only its
            // rendering changes. EXCLUSIVE_EXCLUSIVE keeps a span from growing when text is
            // inserted at its ends.
            ssb.setSpan( new ImageSpan( smileyManager.context, id ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        }
        txtBody.setLinkedText( ssb );
    }

    @Override
    public void initViews()
    {
        super.initViews();
        bodyView = (BaseTextView) itemView.findViewById(R.id.chat_message_body);
    }
}
