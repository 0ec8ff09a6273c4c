/*
 * Holds one captured page image of a test paper, stored as a row of the galley_model table through
 * ORMLite, and can write itself to a hand-built JSON string and be rebuilt from one. Only fields
 * carrying @DatabaseField are persisted: source path, destination name, page index, binarised
 * flag, image type and the owning TestPaper. The paper GID, total count, selection flag, points
 * and the CorrectedImageType object live only in memory or in the JSON form. GalleyModels filters
 * and validates collections of these by the binarised flag, the selection flag and the page index.
 */
package com.lormeza.ehelper.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "galley_model")
public class GalleyModel {
	public static final String CN_SRC = "src";
	public static final String CN_DST = "dst";
	public static final String CN_IS_SAUVOLAED = "is_sauvolaed";
	public static final String CN_INDEX = "index";
	public static final String CN_IMAGE_TYPE = "image_type";
	public static final String CN_TEST_PAPER_ID = "test_paper_id";

	// ID
	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(columnName = CN_IMAGE_TYPE)
	private CorrectedImageType.TYPE imageType;

	@DatabaseField(columnName = CN_SRC)
	private String mSrc;

	/**
	 * Not annotated, so ORMLite does not store it; it is filled only through the setter or the
	 * JSON form, and GalleyModels uses it to resolve destination paths.
	 */
	private String mTestPaperGID;

	private int mTestPaperTotalCount;

	@DatabaseField(columnName = CN_DST)
	private String mDstName;

	/**
	 * Zero-based page index; -1 means no page has been assigned, and
	 * GalleyModels.getProcessedGalleyModel leaves such models out.
	 */
	@DatabaseField(columnName = CN_INDEX)
	private int mTestPaperIndex = -1;

	/**
	 * When true the processed image is found under the destination name rather than the source
	 * path, which decides which file GalleyModels checks and deletes.
	 */
	@DatabaseField(columnName = CN_IS_SAUVOLAED)
	private boolean mIsSauvolaed = false;

	@Deprecated
	private boolean mIsSelected = true;

	@Deprecated
	private float[] mPoints;

	private CorrectedImageType mCorrectionImageType;

	/**
	 * Every row must reference a TestPaper; with foreignAutoRefresh ORMLite loads that paper's
	 * fields whenever this model is read.
	 */
	@DatabaseField(foreign = true, canBeNull = false, columnName = CN_TEST_PAPER_ID, foreignAutoRefresh = true)
	private TestPaper testPaper;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public CorrectedImageType.TYPE getImageType() {
		return imageType;
	}

	public void setImageType(CorrectedImageType.TYPE imageType) {
		this.imageType = imageType;
	}

	public String getSrc() {
		return mSrc;
	}

	public void setSrc(String src) {
		this.mSrc = src;
	}

	public boolean isSauvolaed() {
		return mIsSauvolaed;
	}

	public void setIsSauvola(boolean result) {
		this.mIsSauvolaed = result;
	}

	public String getTestPaperGID() {
		return mTestPaperGID;
	}

	public void setTestPaperGID(String testPaperGID) {
		this.mTestPaperGID = testPaperGID;
	}

	public int getTestPaperTotalCount() {
		return mTestPaperTotalCount;
	}

	public void setTestPaperTotalCount(int mTestPaperTotalCount) {
		this.mTestPaperTotalCount = mTestPaperTotalCount;
	}

	public int getTestPaperIndex() {
		return mTestPaperIndex;
	}

	public void setTestPaperIndex(int mTestPaperIndex) {
		this.mTestPaperIndex = mTestPaperIndex;
	}

	public float[] getPoints() {
		return mPoints;
	}

	public void setPoints(float[] points) {
		this.mPoints = points;
	}

	public boolean isIsSelected() {
		return mIsSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.mIsSelected = isSelected;
	}

	public String getDstName() {
		return mDstName;
	}

	public void setDstName(String dstName) {
		this.mDstName = dstName;
	}

	public CorrectedImageType getCorrectionImageType() {
		return mCorrectionImageType;
	}

	public void setCorrectionImageType(CorrectedImageType correctionImageType) {
		this.mCorrectionImageType = correctionImageType;
	}

	public TestPaper getTestPaper() {
		return testPaper;
	}

	public void setTestPaper(TestPaper testPaper) {
		this.testPaper = testPaper;
	}

	/**
	 * Writes the booleans as quoted strings and the points as one quoted comma-separated string,
	 * or the text null, which is the shape generateGalleyModelFromJSONString parses back. For
	 * points {1.5f, 2f} the value is "1.5,2.0". Strings are inserted as they are, so a null src
	 * becomes the text null.
	 */
	public String toJSONString() {
		String res = "{";
		res += "\"src\":\"" + mSrc + "\",";
		res += "\"mIsSauvolaed\":\"" + mIsSauvolaed + "\",";
		res += "\"mIsSelected\":\"" + mIsSelected + "\",";
		res += "\"mTestPaperGID\":\"" + mTestPaperGID + "\",";
		res += "\"mTestPaperTotalCount\":" + mTestPaperTotalCount + ",";
		res += "\"mTestPaperIndex\":" + mTestPaperIndex + ",";
		res += "\"mDstName\":\"" + mDstName + "\",";
		res += "\"points\":\"";
		if (mPoints != null) {
			int len = mPoints.length;
			for (int i = 0; i < len; i++) {
				res += mPoints[i];
				if (i != len - 1) {
					res += ",";
				}
			}
		} else {
			res += "null";
		}
		res += "\"}";
		return res;
	}

	/**
	 * Reads every key that toJSONString writes and throws JSONException if any is missing;
	 * getBoolean also accepts the quoted "true" and "false" that method writes. A null input gives
	 * an empty model whose index stays -1.
	 */
	@Deprecated
	public static GalleyModel generateGalleyModelFromJSONString(String jsonstr)
			throws JSONException {
		GalleyModel gm = new GalleyModel();
		if (jsonstr != null) {
			JSONObject jobj = new JSONObject(jsonstr);
			String src = jobj.getString("src");
			gm.setSrc(src);
			boolean isSauvolaed = jobj.getBoolean("mIsSauvolaed");
			gm.setIsSauvola(isSauvolaed);
			boolean isSelected = jobj.getBoolean("mIsSelected");
			gm.setIsSelected(isSelected);
			String testPaperGID = jobj.getString("mTestPaperGID");
			gm.setTestPaperGID(testPaperGID);
			int testPaperTotalCount = jobj.getInt("mTestPaperTotalCount");
			gm.setTestPaperTotalCount(testPaperTotalCount);
			int testPaperIndex = jobj.getInt("mTestPaperIndex");
			gm.setTestPaperIndex(testPaperIndex);
			String dstName = jobj.getString("mDstName");
			gm.setDstName(dstName);
			String pointstr = jobj.getString("points");
			float[] points = null;
			// The text null, in any case, means no points; otherwise each comma-separated piece
			// must parse as a float, or NumberFormatException is thrown.
			if (!pointstr.equalsIgnoreCase("null")) {
				String[] pointArray = pointstr.split(",");
				points = new float[pointArray.length];
				int jlen = pointArray.length;
				for (int j = 0; j < jlen; j++) {
					points[j] = Float.parseFloat(pointArray[j]);
				}
			}
			gm.setPoints(points);
		}
		return gm;
	}

}
