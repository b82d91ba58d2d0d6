package com.lorrevex.aisteps.ui.widgets.blog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.v3.blog.ExternalUrlPreview;
import com.nostra13.universalimageloader.core.ImageLoader;


public class ExternalUrlView extends RelativeLayout
{
    /**
     * Last bound preview; null after bind is called with null.
     */
    ExternalUrlPreview preview;

    private TextView titleView;

    private TextView descriptionView;

    private TextView fullUrlView;

    private ImageView imageView;

    public ExternalUrlView(Context context)
    {
        super(context);

        initViews();
    }

    public ExternalUrlView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initViews();
    }

    private void initViews()
    {
        // Inflate the XML view
        LayoutInflater inflater =
            (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_web_url_view, this);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));

        // Cache views
        titleView = (TextView) findViewById(R.id.external_url_title);
        descriptionView = (TextView) findViewById(R.id.external_url_description);
        fullUrlView = (TextView) findViewById(R.id.external_url_full);
        imageView = (ImageView) findViewById(R.id.external_url_image);
    }

    /**
     * Can be called again with another preview. Each part's visibility is set on every call, so a
     * part hidden for an earlier preview shows again when the new preview has a value for it.
     */
    public void bind(final ExternalUrlPreview preview)
    {
        this.preview = preview;

        // Bind views
        if (preview == null)
        {
            // Hides the whole card and returns before touching the child views or the click
            // listener.
            setVisibility(View.GONE);

            return;
        }

        setVisibility(View.VISIBLE);

        // Title
        if (!TextUtils.isEmpty(preview.getExternalUrlTitle()))
        {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(preview.getExternalUrlTitle());
        }
        else
        {
            titleView.setVisibility(View.GONE);
        }

        // Description
        if (!TextUtils.isEmpty(preview.getExternalUrlDescription()))
        {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(preview.getExternalUrlDescription());
        }
        else
        {
            descriptionView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(preview.getExternalUrlImage()))
        {
            imageView.setVisibility(View.VISIBLE);
            // Universal Image Loader's shared instance loads the image from the URL into
            // imageView.
            ImageLoader.getInstance()
                .displayImage(preview.getExternalUrlImage(), imageView);
        }
        else
        {
            imageView.setVisibility(View.GONE);
        }

        // Each bind replaces the click listener, which captures this call's preview argument
        // rather than the field.
        setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String fullUrl = preview.getExternalUrlFull();

                if (!TextUtils.isEmpty(fullUrl))
                {
                    if (!fullUrl.startsWith("http"))
                    {
                        fullUrl = "http://" + fullUrl;
                    }

                    Intent browser =
                        new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
                    getContext().startActivity(browser);
                }
            }
        });
    }
}
