/*
 * Pairs a tag name (empty by default) with a list of TestItemTagResource entries. TestItem keeps
 * these in its tag list, serializes them and checks the list sizes to judge completion.
 */
package com.lormeza.ehelper.model;

import java.util.ArrayList;
import java.util.List;

public class TestItemTag {
    private String tag;
    private List<TestItemTagResource> mTagResources;

    public TestItemTag(){
        super();
        tag="";
        mTagResources=new ArrayList<>();
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the field itself, so callers such as TestItem.removeTagResource edit this tag's
     * resources directly.
     */
    public List<TestItemTagResource> getmTagResources() {
        return mTagResources;
    }

    public TestItemTagResource addTagResource(int type,String content,String cover){
        TestItemTagResource mRes=new TestItemTagResource();
        mRes.setType(type);
        mRes.setContent(content);
        mRes.setCover(cover);
        mTagResources.add(mRes);
        return mRes;
    }

    public void addTestItemResources(List<TestItemTagResource> resources){
        mTagResources.addAll(resources);
    }
}
