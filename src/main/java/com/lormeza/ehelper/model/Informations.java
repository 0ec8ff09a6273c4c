package com.lormeza.ehelper.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps information items keyed by GID and remembers insertion order, so toArray returns them in
 * the order they were first added. The first item with a given GID wins, and later duplicates are
 * ignored, including those merged by combine or loaded from JSON.
 */
public class Informations {
    private List<String> order;
    private Map<String, Information> items;

    /**
     * Counts only HOMEWORK items, so length() and isEmpty() can report empty while toArray still
     * returns items of other types.
     */
    private int length = 0;

    public Informations() {

        // 用来保存本地数据的顺序
        order = new ArrayList<String>();
        // 用来保存数据
        items = new HashMap<String, Information>();
    }

    public int length() {
        return length;
    }

    public boolean isEmpty() {
        return length == 0;
    }

    public boolean add(Information information) {
        boolean added = false;
        String GID = information.getGID();
        Information item = items.get(GID);
        if (item == null) {
            items.put(GID, information);
            if (information.getType() == Information.Type.HOMEWORK)
                ++length;
            order.add(GID);
            added = true;
        }
        return added;
    }

    public Information get(String GID) {
        return items.get(GID);
    }

    public void combine(Informations informations) {
        // toArray() keeps the other collection's order.
        Collection<Information> values = informations.toArray();
        for (Information item : values) {
            add(item);
        }
    }

    public Collection<Information> values() {
        // Comes in HashMap order, which is unrelated to insertion order; toArray gives the ordered
        // view.
        return items.values();
    }

    public List<Information> toArray() {
        List<Information> informations = new ArrayList<Information>();
        for (String gid : order) {
            Information item = items.get(gid);
            if (item != null) {
                informations.add(item);
            }
        }
        return informations;
    }

    public void loadJsonObject(JSONArray informations) throws JSONException {
        Information info;
        JSONObject infoUnit;
        for (int i = 0; i < informations.length(); i++) {
            infoUnit = informations.getJSONObject(i);
            // Each element becomes an Information through
            // LeftFragmentTestTask.generateLeftFragmentTestTask, and add skips a GID already
            // present.
            info = LeftFragmentTestTask.generateLeftFragmentTestTask(infoUnit);
            add(info);
        }
    }

    public void clear() {
        items.clear();
        order.clear();
        length = 0;
    }
}
