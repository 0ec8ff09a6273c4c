/*
 * Models one question of a test paper, stored as a row of test_item through ORMLite and linked to
 * its TestPaper by a foreign key, while the chosen answers and the tags live only in memory.
 * Answers are option indexes changed by setAnswer, addAnswer and removeAnswer, and read back by
 * hasOptVaue, getAnswerStr and toJSONString, with fromJSONObject restoring them. Tags start as one
 * empty placeholder that addTestItemTag replaces, and each tag holds a list of
 * TestItemTagResource. isNotFinish combines the answers, the tags, the type and the optional flag
 * to decide whether the item still needs work.
 */
package com.lormeza.ehelper.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "test_item")
public class TestItem
{
	public final static String CN_IDX = "idx";
	public final static String CN_DISPLAY_IDX = "display_idx";
	public final static String CN_TEST_PAPER_ID = "test_paper_id";
	public final static String CN_GID = "gid";
	public final static String CN_TYPE = "type";
	public final static String CN_RESOURCES = "resources";
    public final static String CN_OPTIONAL = "optional";

    public final static int RESOURCE_TYPE_PICUTURE=1;
    public final static int RESOURCE_TYPE_AUDIO=2;
    public final static int RESOURCE_TYPE_VIDEO=3;

    /**
     * mOptional is compared only against TEST_ITEM_REQUIRED in isNotFinish, so any value other
     * than 0 takes the optional branch there.
     */
    public final static int TEST_ITEM_REQUIRED = 0;
    public final static int TEST_ITEM_OPTIONAL = 1;

	@DatabaseField(generatedId = true)
	private long id;
	
	@DatabaseField(columnName = CN_GID,canBeNull = false)
	private String mGID;

    @DatabaseField(columnName = CN_OPTIONAL)
    private int mOptional;
	
	private List<Integer> mAnswerIdx;
	
	@DatabaseField(columnName = CN_IDX)
	private int mIdx;

    @DatabaseField(columnName = CN_DISPLAY_IDX)
    private int mDisplayIdx;
	
	@DatabaseField(columnName = CN_TYPE)
	private String mType;
	
	@DatabaseField(columnName = CN_RESOURCES)
	private String mResources;
	
	/**
	 * foreignAutoRefresh makes ORMLite load the paper's own fields when this item is read, not
	 * just its id.
	 */
	@DatabaseField(columnName = CN_TEST_PAPER_ID,canBeNull=false,foreign=true,foreignAutoRefresh=true)
	private TestPaper testPaper;

	/**
	 * Also not persisted; the constructor seeds it with a placeholder tag.
	 */
	private List<TestItemTag> mTags;

    /**
     * ORMLite builds rows through this no-arg constructor. Indexes of -1 mean not set yet, and the
     * single empty-named tag keeps the list non-empty until addTestItemTag discards it.
     */
    public TestItem(){
		super();
        mAnswerIdx=new ArrayList<>();
        mIdx=-1;
        mDisplayIdx=-1;
        mTags=new ArrayList<>();
        TestItemTag mTag=new TestItemTag();
        mTag.setTag("");
        mTags.add(mTag);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}	
	
	public void setGID(String gid)
	{
		mGID=gid;
	}
	
	public String getGID()
	{
		return mGID;
	}
	
	public void addAnswer(int idx)
	{
		mAnswerIdx.add(idx);
	}

    /**
     * Removes only the first matching value and does nothing when it is absent. The search yields
     * a position, which is why remove is called with an int index.
     */
    public void removeAnswer(int idx){
        int index=-1;
        int len=mAnswerIdx.size();
        for(int i=0;i<len;i++){
            int answer=mAnswerIdx.get(i);
            if(answer==idx){
                index=i;
                break;
            }
        }
        if(index!=-1){
            mAnswerIdx.remove(index);
        }
    }
	
	public void setAnswer(int idx)
	{
		// mType must be set before this call. For 单选题 or 判断题 the answer is replaced, so the list
		// holds at most one index. Other types toggle the index: [0,2] with setAnswer(2) becomes
		// [0], then setAnswer(1) makes it [0,1].
		if(mType.equals("单选题")||mType.equals("判断题")){
			mAnswerIdx.clear();
			mAnswerIdx.add(idx);
		}else{
            int index=-1;
            int len=mAnswerIdx.size();
            for(int i=0;i<len;i++){
                int answer=mAnswerIdx.get(i);
                if(answer==idx){
                    index=i;
                    break;
                }
            }
            if(index==-1){
                mAnswerIdx.add(idx);
            }else{
                mAnswerIdx.remove(index);
            }
		}
	}
	
	public boolean hasOptVaue(int opt_idx)
	{
        int len=mAnswerIdx.size();
		for(int i=0;i<len;i++)
		{
			int opt=mAnswerIdx.get(i);
			if(opt==opt_idx)
			{
				return true;
			}
		}
		return false;
	}
	
	public void setIdx(int idx)
	{
		mIdx=idx;
	}
	
	public int getIdx()
	{
		return mIdx;
	}

    public int getDisplayIdx(){
        return mDisplayIdx;
    }

    public void setDisplayIdx(int idx){
        mDisplayIdx=idx;
    }
	
	public void setType(String type)
	{
		mType=type;
	}
	
	public String getType()
	{
		return mType;
	}
	
	public void setResources(String resources)
	{
		this.mResources=resources;
	}
	
	public String getResources()
	{
		return mResources;
	}
	
	public TestPaper getTestPaper() {
		return testPaper;
	}

	public void setTestPaper(TestPaper testPaper) {
		this.testPaper = testPaper;
	}

    public int getOptional(){
        return mOptional;
    }

    public void setOptional(int optional){
        mOptional=optional;
    }

	public String getAnswerStr(){
		String astr="";
        // Sorts mAnswerIdx in place, so toJSONString also sees the ascending order afterwards.
        Collections.sort(mAnswerIdx, new Comparator<Integer>()
        {
            @Override
            public int compare(Integer integer, Integer integer2) {
                return integer-integer2;
            }
        });
		int len=mAnswerIdx.size();
		for(int i=0;i<len;i++){
			// Output is 1-based: answers [2,0] sort to [0,2] and give "1,3". No answers give "".
			int astl=mAnswerIdx.get(i)+1;
			astr+=astl;
			if (i!=len-1) {
				astr+=",";
			}
		}
		return astr;
	}

    /**
     * Required items of other types are unfinished exactly when they have no answer, and optional
     * items of other types never are. Open items (开放题) are judged by the resources of their tags.
     */
    public boolean isNotFinish(){
        boolean notFinished=false;
        if(mOptional==TEST_ITEM_REQUIRED) {
            if (mType.equals("开放题")) {
                // A required open item is unfinished if it has no tags or if any tag has no
                // resources. With only the placeholder tag, that tag itself must have resources.
                if (mTags.size() == 0) {
                    notFinished = true;
                } else {
                    notFinished=false;
                    for (TestItemTag mTag : mTags) {
                        if (mTag.getmTagResources().size() == 0) {
                            notFinished = true;
                            break;
                        }
                    }
                }
            } else {
                notFinished = !(mAnswerIdx.size() != 0);
            }
        }else{
            if (mType.equals("开放题")) {
                notFinished=true;
                // With no tags, an optional open item stays unfinished.
                if(mTags.size()!=0){
                    boolean has=false;
                    boolean nothas=false;
                    for (TestItemTag mTag : mTags) {
                        if(mTag.getmTagResources().size()==0){
                            nothas=true;
                        }else{
                            has=true;
                        }
                    }
                    // only unfinished when some tags have resources and others do not
                    notFinished=(has && nothas)||(!has && !nothas);
                }
            }else{
                notFinished=false;
            }
        }
        return notFinished;
    }
	
	/**
	 * Builds the text by concatenation and leaves out tags, resources, the optional flag and the
	 * paper. For example: {"GID":"g1","AnswerIdx":[0,2],"Idx":3,"displayIdx":4,"type":"单选题"}.
	 */
	public String toJSONString()
	{
		String jsonStr="{";
		jsonStr+="\"GID\":\""+mGID+"\",";
		jsonStr+="\"AnswerIdx\":[";
        int len=mAnswerIdx.size();
		for(int i=0;i<len;i++){
			jsonStr+=mAnswerIdx.get(i).toString();
			if (i!=len-1) {
				jsonStr+=",";
			}
		}
		jsonStr+="],";
		jsonStr+="\"Idx\":"+mIdx+",";
        jsonStr+="\"displayIdx\":"+mDisplayIdx+",";
		jsonStr+="\"type\":\""+mType+"\"";
		jsonStr+="}";
		return jsonStr;
	}
	
	/**
	 * Reads the keys that toJSONString writes, and getString, getInt and getJSONArray throw
	 * JSONException if any is missing. Tags keep the constructor's placeholder, and optional,
	 * resources and paper keep their defaults.
	 */
	public static TestItem fromJSONObject(JSONObject obj) throws JSONException{
		TestItem mTestItem=new TestItem();
        String gid = obj.getString("GID");
        int idx = obj.getInt("Idx");
        int displayIdx =obj.getInt("displayIdx");
		JSONArray answerArr=obj.getJSONArray("AnswerIdx");
		int len=answerArr.length();
		for(int i=0;i<len;i++){
			int aIdx=answerArr.getInt(i);
			mTestItem.addAnswer(aIdx);
		}
		String type=obj.getString("type");
		mTestItem.setType(type);
		mTestItem.setGID(gid);
        mTestItem.setIdx(idx);
        mTestItem.setDisplayIdx(displayIdx);
		return mTestItem;
	}
	
	/**
	 * One malformed element aborts the whole parse with JSONException, and no partial list is
	 * returned.
	 */
	@Deprecated
	public static List<TestItem> parseJSONString(String str) throws JSONException
	{
		List<TestItem> mTestItems=new ArrayList<>();
		JSONArray itemsArr=new JSONArray(str);
		int len=itemsArr.length();
		for(int i=0;i<len;i++)
		{
			JSONObject jobj=itemsArr.getJSONObject(i);
			TestItem ti=TestItem.fromJSONObject(jobj);
			mTestItems.add(ti);
		}
		return mTestItems;
	}

    /**
     * 增加题标签
     * @param tag
     * @return 返回新增的标签，已有同名标签时返回该标签
     */
    public TestItemTag addTestItemTag(String tag){
        // A single tag with an empty name is treated as the placeholder and dropped when a real
        // tag is added, even if it already has resources.
        if(mTags.size()==1&&mTags.get(0).getTag().isEmpty()){
            mTags.clear();
        }
        // A tag the item already has (the answer page fetches the tags on every visit) keeps
        // its resources and is not added again.
        for(TestItemTag mTag:mTags){
            if(mTag.getTag().equals(tag)){
                return mTag;
            }
        }
        TestItemTag mTag=new TestItemTag();
        mTag.setTag(tag);
        mTags.add(mTag);
        return mTag;
    }

    public List<TestItemTag> getTestItemTags(){
        return  mTags;
    }

    /**
     * Produces [{"tag":..., "resources":[{"type","content","cover"}]}]. If a put fails, the stack
     * trace is printed and the partly filled object is still appended.
     */
    public String getTestItemTagsJsonString(){
        JSONArray arr=new JSONArray();
        for(TestItemTag mTag:mTags){
            JSONObject jobj=new JSONObject();
            try {
                jobj.put("tag",mTag.getTag());
                JSONArray jarr=new JSONArray();
                for(TestItemTagResource mResource:mTag.getmTagResources()){
                    JSONObject jjobj=new JSONObject();
                    jjobj.put("type",mResource.getType());
                    jjobj.put("content",mResource.getContent());
                    jjobj.put("cover",mResource.getCover());
                    jarr.put(jjobj);
                }
                jobj.put("resources",jarr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arr.put(jobj);
        }
        return arr.toString();
    }


    /**
     * Both arguments are positions, and out-of-range values throw IndexOutOfBoundsException from
     * List. Because resIdx is an int, the resource is removed by index, not by value.
     */
    public void removeTagResource(int tagIdx, int resIdx) {
        TestItemTag mTag=mTags.get(tagIdx);
        mTag.getmTagResources().remove(resIdx);
    }
}
