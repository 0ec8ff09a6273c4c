/*
 * Feeds a list of FButton entries to an AdapterView and shows each one as a square
 * SimpleDraweeView whose image is loaded from the entry's image URI. Each bound view carries its
 * row position as a tag and uses this adapter as its click listener. That lets onClick map the
 * tapped view back to its FButton and pass the title and URL to the FButtonCallback set through
 * setFButtonCallback. Clicks made before a callback is set do nothing.
 */
package com.lormeza.ehelper.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.feedback.FButtonCallback;
import com.lormeza.ehelper.model.FButton;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.android.screenscale.DeviceSizeUtil;

import java.util.List;

/**
 * 悬浮按钮适配器
 */
public class FloatingButtonAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;

	private List<FButton> fButtons;
    private FButtonCallback fbCallback;

	/**
	 * Shared by every instance and read on each getView, so changing it resizes only rows bound
	 * afterwards; the same value sets both width and height.
	 */
	public static int sbFButtonHeight = 120;

	public FloatingButtonAdapter(Context mContext, List<FButton> fButtons) {
		this.mContext = mContext;
		this.fButtons = fButtons;
	}

	@Override
	public int getCount() {
		return fButtons!=null?fButtons.size():0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext.getApplicationContext(), R.layout.listitem_floating_button, null);
			initView(viewHolder, convertView);// 初始化组件
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 给组件设置数据
		FButton fButton = fButtons.get(position);
		Uri uri = Uri.parse(fButton.getImage());// 网络图片的地址
		DeviceSizeUtil.getInstance().setWidth(sbFButtonHeight, viewHolder.sdFButton);
		DeviceSizeUtil.getInstance().setHeight(sbFButtonHeight, viewHolder.sdFButton);
		viewHolder.sdFButton.setImageURI(uri);
		// onClick reads this position tag back, and a recycled view has it overwritten here on
		// every bind, so it always matches the current row.
		viewHolder.sdFButton.setTag(position);
		viewHolder.sdFButton.setOnClickListener(this);
		return convertView;
	}

	private void initView(ViewHolder vHolder, View convertView) {
		vHolder.sdFButton = (SimpleDraweeView) convertView.findViewById(R.id.sd_fButton);
	}

    public void setFButtonCallback(FButtonCallback fbCallback) {
        this.fbCallback = fbCallback;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sd_fButton:
				// The tag is the Integer stored in getView, unboxed back to the row index.
				final int pos = (int)v.getTag();
				final FButton fButton = fButtons.get(pos);
				if (this.fbCallback != null) {
					this.fbCallback.onCall(fButton.getTitle(), fButton.getUrl());
				}
				break;
			default:
				break;
		}
	}

	public class ViewHolder {
		public SimpleDraweeView sdFButton;
	}

}
