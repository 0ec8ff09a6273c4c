/*
 * Callback through which a list of strings is passed back to its implementer.
 */
package com.lormeza.ehelper.activity.homework.gallery;

import java.util.List;

public interface IGalleryFeedBack {
    void galleryFeedback(List<String> stringList);
}
