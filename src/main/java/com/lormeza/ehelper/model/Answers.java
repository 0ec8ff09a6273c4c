/*
 * Builds page records from the "data.original_answers" JSON array in three ways: every entry, only
 * entries with empty or absent comments, or only entries with non-empty comments. In the last case
 * the comments are parsed into TestItemTag lists. Each builder skips entries that fail JSON
 * parsing and returns the list sorted by page_idx ascending. Parcelable carries the scalar fields
 * only; mTags is not written, so an unparcelled Answers has an empty tag list.
 */
package com.lormeza.ehelper.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Answers implements Parcelable {
	private int page_idx;
	private String marked_file;
	private String comments;  //考点数据
	private String testItemGid;
	private String testItemIdx;
	private int optional;
	/**
	 * Non-null after construction; only getKaiFangScreenshots fills it.
	 */
	private List<TestItemTag> mTags;

    /**
     * 图片类型
     */
    private int image_type;

	public Answers(int page, String marked, int type, String comment, String gid) {
		mTags = new ArrayList<TestItemTag>();
		page_idx = page;
		marked_file = marked;
		image_type = type;
		comments = comment;
		testItemGid = gid;
	}

	
	/**
	 * An entry missing page_idx or marked_file throws JSONException inside the loop. It is logged
	 * and dropped, and the other entries are still returned.
	 */
	public static List<Answers> generateAnswersFromJSONObject(JSONObject obj) throws JSONException {
		List<Answers> answersList = new ArrayList<Answers>();

        // 原试卷
        // If data or original_answers is missing, the error goes to the caller.
		JSONArray oAnswers = obj.getJSONObject("data").getJSONArray("original_answers");

        // Declared outside the loop, so an entry without "type" takes the last type seen. Entries
        // typed [2, absent, 0] get 2, 2, 0, and -1 applies only before any typed entry.
        int imageType = -1;
		for (int i = 0; i < oAnswers.length(); i++) {
			try {
				Answers answers = new Answers(0, "", 0, "", "");
				JSONObject object = oAnswers.getJSONObject(i);
				if (object == null)
					continue;
				int idx = object.getInt("page_idx");
				answers.setPage_idx(idx);

				String filename = object.getString("marked_file");
				answers.setMarked_file(filename);

                if (object.has("type")) {
                    imageType = object.getInt("type");
                }
                answers.setImage_type(imageType);

				answersList.add(answers);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Ascending page_idx order, so pages [3, 1, 2] come back as 1, 2, 3.
		Collections.sort(answersList, new Comparator<Answers>() {
			@Override
			public int compare(Answers item1, Answers item2) {
				return item1.getPage_idx() - item2.getPage_idx();
			}
		});

		return answersList;
	}

	public static List<Answers> getPageScreenshots(JSONObject obj) throws JSONException{
		List<Answers> answersList = new ArrayList<Answers>();

        // 原试卷
		JSONArray oAnswers = obj.getJSONObject("data").getJSONArray("original_answers");

		int imageType = -1;

		for (int i = 0; i < oAnswers.length(); i++){
			try{
				Answers answers = new Answers(0,"",0,"","");
				JSONObject object = oAnswers.getJSONObject(i);
				if (object == null)
					continue;
				// Keeps only entries with no comments; entries with comments belong to
				// getKaiFangScreenshots.
				if (!object.has("comments") || object.getString("comments").length()==0){
					int idx = object.getInt("page_idx");
					answers.setPage_idx(idx);

					String filename = object.getString("marked_file");
					answers.setMarked_file(filename);

					if (object.has("type")) {
						imageType = object.getInt("type");
					}
					answers.setImage_type(imageType);

					answersList.add(answers);
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Collections.sort(answersList, new Comparator<Answers>() {
			@Override
			public int compare(Answers item1, Answers item2) {
				return item1.getPage_idx() - item2.getPage_idx();
			}
		});

		return answersList;
	}

	public static List<Answers> getKaiFangScreenshots(JSONObject obj) throws JSONException {
		List<Answers> answersList = new ArrayList<Answers>();

        // 原试卷
		JSONArray oAnswers = obj.getJSONObject("data").getJSONArray("original_answers");

		int imageType = -1;

		for (int i = 0; i < oAnswers.length(); i++){
			try{
				Answers answers = new Answers(0, "", 0, "", "");
				JSONObject object = oAnswers.getJSONObject(i);
				if (object == null)
					continue;
				// The exact opposite of the filter in getPageScreenshots, so every entry goes to
				// one of the two lists.
				if (object.has("comments") && object.getString("comments").length()!=0){
					int idx = object.getInt("page_idx");
					answers.setPage_idx(idx);

					String mComments = object.getString("comments");
					// Comments use '+' between tag groups and "tag|resources" within a group.
					// Resources are separated by ';' and each is "type,value", with a third field
					// read only for the video type. For example "A|1,x+B" gives tag A with
					// resource (1, "x") and tag B with none, provided 1 is not the video type.
					String[] mTagGroups = mComments.split("\\+");
					for (String tagGroup : mTagGroups){
						String[] tagItems = tagGroup.split("\\|");
						// A group that is only "|" splits to an empty array (trailing empty
						// strings are dropped) and adds no tag.
						if (tagItems.length>0){
							TestItemTag mTag = new TestItemTag();
							mTag.setTag(tagItems[0]);

							if (tagItems.length>1){
								String[] tagData = tagItems[1].split(";");
								for (String tagItem : tagData){
									String[] tagEntry = tagItem.split(",");
									// NumberFormatException or ArrayIndexOutOfBoundsException from
									// a bad resource is not a JSONException. It is not caught per
									// entry and leaves the whole method.
									int type = Integer.parseInt(tagEntry[0]);
									mTag.addTagResource(type, tagEntry[1], (type==TestItem.RESOURCE_TYPE_VIDEO?tagEntry[2]:""));
								}
							}
							answers.getTags().add(mTag);
						}
					}

					// These three keys are required. If one is missing, the JSONException drops
					// the entire entry, including tags already parsed.
					answers.setTestItemGid(object.getString("test_item_gid"));
					answers.setTestItemIdx(object.getString("test_item_idx"));
					answers.setOptional(object.getInt("optional"));

					if (object.has("type")) {
						imageType = object.getInt("type");
					}
					answers.setImage_type(imageType);

					answersList.add(answers);
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Collections.sort(answersList, new Comparator<Answers>() {
			@Override
			public int compare(Answers item1, Answers item2) {
				return item1.getPage_idx() - item2.getPage_idx();
			}
		});

		return answersList;
	}

	public int getPage_idx() {
		return page_idx;
	}

	public void setPage_idx(int page_idx) {
		this.page_idx = page_idx;
	}

	public String getMarked_file() {
		return marked_file;
	}

	public void setMarked_file(String marked_file) {
		this.marked_file = marked_file;
	}

	public void setComments(String comments){
		this.comments = comments;
	}

	public String getComments(){
		return this.comments;
	}

	public void setTestItemGid(String testItemGid) {
		this.testItemGid = testItemGid;
	}

	public String getTestItemGid(){
		return this.testItemGid;
	}

	public String getTestItemIdx() {
		return testItemIdx;
	}

	public void setTestItemIdx(String testItemIdx) {
		this.testItemIdx = testItemIdx;
	}

	public int getOptional(){
		return optional;
	}

	public void setOptional(int opt){
		optional = opt;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order must match the read order in createFromParcel field for field, or values
		// land in the wrong fields.
		parcel.writeInt(page_idx);
		parcel.writeString(marked_file);
		parcel.writeInt(image_type);
		parcel.writeString(comments);
		parcel.writeString(testItemGid);
		parcel.writeString(testItemIdx);
		parcel.writeInt(optional);
	}

	public static final Creator<Answers> CREATOR = new Creator<Answers>() {

		@Override
		public Answers createFromParcel(Parcel source) {
			// Starts from constructor defaults, so the tag list is a fresh empty list.
			Answers pTemp = new Answers(0, "", 0, "", "");
			pTemp.setPage_idx(source.readInt());
			pTemp.setMarked_file(source.readString());
            pTemp.setImage_type(source.readInt());
			pTemp.setComments(source.readString());
			pTemp.setTestItemGid(source.readString());
			pTemp.setTestItemIdx(source.readString());
			pTemp.setOptional(source.readInt());
			return pTemp;
		}

		@Override
		public Answers[] newArray(int size) {
			return new Answers[size];
		}

	};

    public int getImage_type() {
        return image_type;
    }

    public void setImage_type(int image_type) {
        this.image_type = image_type;
    }

	public List<TestItemTag> getTags(){
		return mTags;
	}

	public void setTags(List<TestItemTag> tags){
		mTags = tags;
	}
}
