package com.lormeza.ehelper.view.textview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormeza.ehelper.view.imageGetter.URLImageParser;

/**
 * A text view that shows HTML text, loading its <img> pictures from the network.
 */
public class RichTextView extends TextView {

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRichText(String html) {
        // Null shows empty text and never reaches Html.fromHtml. The image getter gets this view
        // so that pictures can be placed into it once loaded. No tag handler is passed.
        setText(html == null ? "" : Html.fromHtml(html, new URLImageParser(this, getContext()), null));
    }
}
