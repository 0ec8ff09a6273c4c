package com.lormeza.ehelper.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A floating button for an activity of the task: an image, a title and a url relative to the
 * exploration site.
 */
public class FButton {
    private String title;
    private String image;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads {title, image, url} from each element; all three keys are required.
     */
    public static List<FButton> loadFromJSONArray(JSONArray array) throws JSONException {
        // An empty array gives an empty list.
        List<FButton> list = new ArrayList<FButton>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            FButton fButton = new FButton();
            // getString throws when a key is missing, so one incomplete element fails the whole
            // array and no partial list is returned.
            fButton.title = obj.getString("title");
            fButton.image = obj.getString("image");
            fButton.url = obj.getString("url");
            list.add(fButton);
        }
        return list;
    }
}
