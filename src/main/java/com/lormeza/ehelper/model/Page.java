package com.lormeza.ehelper.model;

import android.content.Context;

import com.lormeza.ehelper.R;

/**
 * A page of the test paper that a picture can be assigned to. idx counts from zero; the text
 * shows it from one ("page {{idx}}" with idx + 1).
 */
public class Page {
    private int idx;
    private String text;

    public Page(Context context, int idx) {
        this.idx = idx;
        // Every "{{idx}}" is replaced; for example, idx 0 shows as page 1.
        this.text = context.getResources().getString(R.string.activity_main_page)
                .replace("{{idx}}", "" + (idx + 1));
    }

    public int getIdx() {
        return idx;
    }

    public String getText() {
        return text;
    }
}
