package com.lormeza.ehelper.view.button;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.Button;

import com.lormeza.ehelper.view.imageGetter.URLImageParser;

/**
 * A button whose label is HTML text, loading its <img> pictures from the network.
 */
public class RichTextButton extends Button {

    public RichTextButton(Context context) {
        super(context);
    }

    public RichTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRichText(String html) {
        // A null label clears the text. Img tags are resolved by a URLImageParser given this
        // button, and no tag handler is used.
        setText(html == null ? "" : Html.fromHtml(html, new URLImageParser(this, getContext()), null));
    }
}
