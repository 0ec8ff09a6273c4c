package com.lormeza.ehelper.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.singleton.FlagNewCenter;

/**
 * A text view that shows the "new" / "unread" flag as its background.
 */
public class FlagTextView extends TextView {

    public FlagTextView(Context context) {
        super(context);
    }

    public FlagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Follows the flag that FlagNewCenter keeps for this mode. */
    public void initFlagCallBack(FlagNewCenter.FLAG_MODE mode) {
        // The callback calls setFlag, so the background follows every later change of this mode's
        // flag. The view itself keeps no flag state.
        FlagNewCenter.getInstance().setFlagCallBack(mode, new FlagNewCenter.FlagCallBack() {
            @Override
            public void onFlagChanged(boolean isNew) {
                setFlag(isNew);
            }
        });
    }

    /**
     * Only the background changes and the text is left as it is. Transparent replaces the flag
     * image rather than leaving the old one showing.
     */
    public void setFlag(boolean show) {
        if (show) {
            setBackgroundResource(R.drawable.icon_flag_new);
        } else {
            setBackgroundResource(R.color.transparent);
        }
    }
}
