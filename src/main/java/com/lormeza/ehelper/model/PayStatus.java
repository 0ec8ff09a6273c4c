/*
 * Describes one payment-status filter option (free, limited-time free or paid) together with a
 * selection flag. initPayStatusList builds the three options, all selected, with titles taken from
 * string resources and the codes "0", "1" and "2". getPayStatus joins the codes of the selected
 * options into one filter string, using the separator from StringUtil.fromCharCode28 between them.
 */
package com.lormeza.ehelper.model;

import android.content.res.Resources;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PayStatus {
	public enum Type {
		FREE, LIMIT_FREE, PAY
	}

	/**
	 * Starts as true, but the only constructor always overwrites it.
	 */
	private boolean isSelected = true;
	private Type type;
	/**
	 * statusName holds the code that goes into the filter string; title is the text shown to the
	 * user.
	 */
	private String statusName;
	private String title;

	public PayStatus(boolean isSelected, Type type, String title,
			String statusName) {
		this.isSelected = isSelected;

		this.type = type;
		this.statusName = statusName;
		this.title = title;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public static List<PayStatus> initPayStatusList() {
		List<PayStatus> payStatusList = new ArrayList<PayStatus>();
		Resources res = EHelperApplication.getAppContext().getResources();
		PayStatus free = new PayStatus(true, PayStatus.Type.FREE,
				res.getString(R.string.found_screen_pay_status_free), "0");
		PayStatus limitFree = new PayStatus(true, PayStatus.Type.LIMIT_FREE,
				res.getString(R.string.found_screen_pay_status_limit_free), "1");
		PayStatus pay = new PayStatus(true, PayStatus.Type.PAY,
				res.getString(R.string.found_screen_pay_status_pay), "2");
		payStatusList.add(free);
		payStatusList.add(limitFree);
		payStatusList.add(pay);
		return payStatusList;
	}

	/**
	 * Example: with FREE and PAY selected and LIMIT_FREE not, the result is "0", then the
	 * separator, then "2"; with nothing selected it is the empty string.
	 */
	public static String getPayStatus(List<PayStatus> payStatuses) {
		String payStatusStr = "";
		for (int i = 0; i < payStatuses.size(); i++) {
			PayStatus payStatus = payStatuses.get(i);
			if (payStatus.isSelected) {
				// The separator goes only before the second and later codes, so the string never
				// starts or ends with one.
				if (!"".equals(payStatusStr)) {
					payStatusStr += StringUtil.fromCharCode28();
				}
				payStatusStr += payStatus.getStatusName();
			}
		}
		return payStatusStr;
	}
}
