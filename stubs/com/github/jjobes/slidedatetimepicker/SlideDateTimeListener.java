package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

/**
 * Stand-in for the SlideDateTimePicker library's SlideDateTimeListener: what the picker tells its
 * caller. The library is not served here (see {@link SlideDateTimePicker}).
 */
public interface SlideDateTimeListener {

    /**
     * The user confirmed {@code date}.
     */
    void onDateTimeSet(Date date);

    /**
     * The user closed the picker without choosing.
     */
    void onDateTimeCancel();
}
