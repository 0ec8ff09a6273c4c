/*
 * Keeps the ordered list of page images for one scan session and decides whether the processed
 * pages form one complete test paper. isValidate and getNotACompleteTestPaperReason both work on
 * getProcessedGalleyModel, which yields the binarised, selected and indexed pages sorted by page
 * index. Both compare those pages against the total page count carried by the first of them.
 * removeModel deletes a page's image files before dropping it from the list. An optional
 * NotifyDataSetChanged listener receives the size and processed-image events passed on by
 * modelsChanged and addProcessedImage.
 */
package com.lormeza.ehelper.model;

import com.lormeza.ehelper.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleyModels {

	/**
	 * Success means one paper with every page exactly once, NoTestPaper means no processed pages,
	 * NotATestPaper means pages from different papers, and NotACompleteTestPaper means missing or
	 * repeated pages.
	 */
	public static enum ValidateResult {
		Success, NoTestPaper, NotATestPaper, NotACompleteTestPaper
	}

	private List<GalleyModel> mModels = new ArrayList<GalleyModel>();

	private NotifyDataSetChanged listener;

	@Deprecated
	/**
	 * 从JSON字符串中还原一个图纸集合
	 * @param jsonstr
	 * @return
	 * @throws JSONException
	 */
	public static GalleyModels generateGalleyModelsFromString(String jsonstr)
			throws JSONException {
		GalleyModels gms = new GalleyModels();
		if (jsonstr != null) {
			JSONObject jo = new JSONObject(jsonstr);
			JSONArray jarr = jo.getJSONArray("models");
			int len = jarr.length();
			for (int i = 0; i < len; i++) {
				GalleyModel gm = GalleyModel
						.generateGalleyModelFromJSONString(jarr.getString(i));
				// Entries whose image file no longer exists are dropped: a binarised page is
				// checked at its destination path under its paper GID, and any other page at its
				// source path.
				if (gm.isSauvolaed()) {
					String dstPath = ImageUtil.getImagePath(
							gm.getTestPaperGID(), gm.getDstName());
					File dFile = new File(dstPath);
					if (dFile.exists()) {
						gms.mModels.add(gm);
					}
				} else {
					String srcPath = gm.getSrc();
					File sFile = new File(srcPath);
					if (sFile.exists()) {
						gms.mModels.add(gm);
					}
				}
			}
		}
		return gms;
	}

	/**
	 * 验证当前的试卷是否是一套试卷，若不是，则不能生成试卷
	 * 
	 * @return
	 */
	public ValidateResult isValidate() {
		// Only processed pages count, so unselected, unbinarised or unindexed images never change
		// the result.
		List<GalleyModel> gm = getProcessedGalleyModel();
		if (gm.size() != 0) {
			String testPaperGID = null;
			int totalCount = 0;
			List<Integer> diffPages = new ArrayList<Integer>();
			int len = gm.size();
			for (int i = 0; i < len; i++) {
				GalleyModel m = gm.get(i);
				if (testPaperGID == null) {
					testPaperGID = m.getTestPaperGID();
					totalCount = m.getTestPaperTotalCount();
				}

				// test paper index should be diff
				if (!diffPages.contains(m.getTestPaperIndex())) {
					diffPages.add(m.getTestPaperIndex());
				}

				// test paper gid should be same
				if (!testPaperGID.equals(m.getTestPaperGID())) {
					return ValidateResult.NotATestPaper;
				}
			}

			// The distinct page count, the expected total and the page count must all agree, so a
			// repeated page fails even when the total matches. With total 3 and indexes 0,1,1
			// there are 2 distinct pages, and the result is NotACompleteTestPaper.
			if (diffPages.size() == totalCount && totalCount == gm.size()) {
				return ValidateResult.Success;
			} else {
				return ValidateResult.NotACompleteTestPaper;
			}
		} else {
			return ValidateResult.NoTestPaper;
		}
	}

	/**
	 * Receiver for modelsChanged and addProcessedImage; both calls do nothing while no listener is
	 * set.
	 */
	public interface NotifyDataSetChanged {
		void notifyDataSetChanged(int currentSize);

		void addProcessedImage();
	}

	public String getNotACompleteTestPaperReason() {
		return getNotACompleteTestPaperReason(false);
	}

	/**
	 * 返回试卷不是一份完整的试卷需要还存在的问题
	 * 
	 * @return
	 */
	public String getNotACompleteTestPaperReason(boolean isCorrected) {
		// Builds numbered reasons joined by <br>, or "" when nothing is found. Pages are
		// zero-based here but shown one-based: with total 4 and indexes 0,2,2, indexes 1 and 3 are
		// missing and index 2 repeats, so the page texts become "2,4" and "3".
		List<String> reasonList = new ArrayList<String>();
		String reason = "";
		List<GalleyModel> gm = getProcessedGalleyModel();
		int totalCount = 0;
		List<Integer> diffPages = new ArrayList<Integer>();
		List<Integer> lackPages = new ArrayList<Integer>();
		List<Integer> repeatPages = new ArrayList<Integer>();
		int i = 0, len = gm.size();
		for (; i < len; i++) {
			GalleyModel m = gm.get(i);
			// 第一次执行totalCount为空
			if (totalCount == 0) {
				totalCount = m.getTestPaperTotalCount();
			}
			// diffPages
			if (!diffPages.contains(m.getTestPaperIndex())) {
				diffPages.add(m.getTestPaperIndex());
			} else {
				// 判断是否已经加入了
				if (!repeatPages.contains(m.getTestPaperIndex())) {
					repeatPages.add(m.getTestPaperIndex());
				}
			}
		}

		// lackPages
		if (totalCount > 0) {
			// Every index from 0 to total-1 that no processed page carries is reported as missing.
			for (i = 0; i < totalCount; i++) {
				if (!diffPages.contains(i) && !lackPages.contains(i)) {
					lackPages.add(i);
				}
			}
		}

		String lackPagesStr = createPageErrorInfo(lackPages);
		String repeatPagesStr = createPageErrorInfo(repeatPages);

		// The corrected check adds two rules. Fewer processed pages than models in the list means
		// some pages still await adjustment. At least one page must have an ORIGINAL or
		// ORIGINAL_CORRECTED correction type, and a page without a CorrectedImageType counts as
		// neither.
		if (isCorrected) {
			// check original picture
			boolean isNoOriginal = true;
			for (i = 0, len = gm.size(); i < len; i++) {
				CorrectedImageType correctedImageType = gm.get(i)
						.getCorrectionImageType();
				if (correctedImageType != null) {
					CorrectedImageType.TYPE type = correctedImageType.getType();
					if (type == CorrectedImageType.TYPE.ORIGINAL_CORRECTED
							|| type == CorrectedImageType.TYPE.ORIGINAL) {
						isNoOriginal = false;
						break;
					}
				}
			}

			// 需要校正的数量和已经校正的数量不一致
			if (gm.size() < mModels.size()) {
				reasonList.add("有待调整试卷");
			}
			if (!"".equals(lackPagesStr)) {
				reasonList.add("第" + lackPagesStr + "页试卷缺失");
			}
			if (!"".equals(repeatPagesStr)) {
				reasonList.add("第" + repeatPagesStr + "页试卷重复");
			}
			if (isNoOriginal) {
				reasonList.add("至少有一张原试卷");
			}
		} else {
			if (!"".equals(lackPagesStr)) {
				reasonList.add("第" + lackPagesStr + "页试卷缺失");
			}
			if (!"".equals(repeatPagesStr)) {
				reasonList.add("第" + repeatPagesStr + "页试卷重复");
			}
		}

		i = 0;
		int size = reasonList.size();
		// Two reasons come out as "1.first<br>2.second", with no separator after the last.
		for (; i < size; i++) {
			if (i < (size - 1)) {
				// android可以换行
				reason += (i + 1) + "." + reasonList.get(i) + "<br>";
			} else {
				reason += (i + 1) + "." + reasonList.get(i);
			}
		}
		return reason;
	}

	/**
	 * 生成页码错误信息
	 * 
	 * @param pages
	 * @return
	 */
	private String createPageErrorInfo(List<Integer> pages) {
		// Sorts the given list in place, then joins the pages shifted to one-based with commas; an
		// empty list gives "".
		String tempStr = "";
		if (pages.size() > 0) {
			int size = pages.size();
			// sort
			Collections.sort(pages, new Comparator<Integer>() {
				@Override
				public int compare(Integer a, Integer b) {
					return a.intValue() - b.intValue();
				}
			});
			for (int i = 0; i < size; i++) {
				int currentPage = pages.get(i) + 1;
				tempStr += currentPage;
				if (i < (size - 1)) {
					tempStr += ",";
				}
			}
		}
		return tempStr;
	}

	/**
	 * 返回所有处理过(已经纠偏)图片,并且必须保证是选中的页
	 * 
	 * @return
	 */
	public List<GalleyModel> getProcessedGalleyModel() {
		// Returns a new list, so the sort below leaves mModels in its original order.
		List<GalleyModel> gm = new ArrayList<GalleyModel>();
		int len = mModels.size();
		for (int i = 0; i < len; i++) {
			if (mModels.get(i).isSauvolaed() && mModels.get(i).isIsSelected()
					&& mModels.get(i).getTestPaperIndex() != -1) {
				gm.add(mModels.get(i));
			}
		}
		// sort by test paper index
		if (gm.size() > 0) {
			Collections.sort(gm, new Comparator<GalleyModel>() {
				@Override
				public int compare(GalleyModel item1, GalleyModel item2) {
					return item1.getTestPaperIndex()
							- item2.getTestPaperIndex();
				}
			});
		}
		return gm;
	}

	@Deprecated
	/**
	 * 移除未选中的图片模型
	 * @return
	 */
	public List<GalleyModel> removeUnSelectedGalleyModel() {
		// Removal happens after the scan so the index loop never runs over a shrinking list.
		// Because GalleyModel does not override equals, remove(Object) drops that same instance.
		List<GalleyModel> gmlist = new ArrayList<GalleyModel>();
		int len = mModels.size();
		for (int i = 0; i < len; i++) {
			GalleyModel gm = mModels.get(i);
			// 若是没有选中的模型，加入到没有选中的队列中
			if (!gm.isIsSelected()) {
				gmlist.add(gm);
			}
		}
		for (GalleyModel tgm : gmlist) {
			mModels.remove(tgm);
		}
		return gmlist;
	}

	@Deprecated
	public String toJSONString() {
		// Wraps the output of each model's toJSONString, separated by commas, in a models array.
		String res = "{\"models\": [";
		int len = mModels.size();
		for (int i = 0; i < len; i++) {
			res += mModels.get(i).toJSONString();
			if (i != len - 1) {
				res += ",";
			}
		}
		res += "]}";
		return res;
	}

	/**
	 * Returns the live list, so changes made by callers change this collection.
	 */
	public List<GalleyModel> getModels() {
		return mModels;
	}

	public int size() {
		return mModels.size();
	}

	public GalleyModel get(int i) {
		return mModels.get(i);
	}

	public void clear() {
		mModels.clear();
	}

	public void addAll(Collection<? extends GalleyModel> models) {
		mModels.addAll(models);
	}

	/**
	 * Replaces the list reference; the passed list is shared from then on.
	 */
	public void setModels(List<GalleyModel> mModels) {
		this.mModels = mModels;
	}

	@Deprecated
	public void addModel(String src) {
		GalleyModel model = new GalleyModel();
		model.setSrc(src);
		getModels().add(model);
	}

	public GalleyModel removeModel(int position) {
		// An out-of-range position throws here, before any file is deleted.
		GalleyModel tempModel = mModels.get(position);
		if (tempModel != null) {
			if (tempModel.getSrc() != null) {
				ImageUtil.delete(tempModel.getSrc());
			}

			// The destination file is resolved under the paper GID, the same way the JSON restore
			// checks it.
			if (tempModel.getDstName() != null) {
				String path = ImageUtil.getImagePath(
						tempModel.getTestPaperGID(), tempModel.getDstName());
				ImageUtil.delete(path);
			}
		}
		return mModels.remove(position);
	}

	public void setNotifyDataSetChangedListener(NotifyDataSetChanged listener) {
		this.listener = listener;
	}

	public void modelsChanged(int size) {
		if (listener != null) {
			listener.notifyDataSetChanged(size);
		}
	}

	public void addProcessedImage() {
		if (listener != null) {
			listener.addProcessedImage();
		}
	}

}
