/*
 * Callback that delivers the current selection as a raw, untyped List.
 */
package com.lormeza.ehelper.feedback;

import java.util.List;

/**
 * 值变化回调
 */
public interface ValueChangeListener {

    void onCall(List selected);

}
