/*
 * Callback a host activity implements to receive CopyToOriginPathTask's results.
 */
package com.lormeza.ehelper.activity.homework;

import java.util.ArrayList;

public interface CopyToOriginPathTaskImpl {
    public void copySuccess(ArrayList<String> originalPhotos);
    public void copyFailed(String msg);
}
