/*
 * Builds each gallery page in code, with no layout resource: a Fresco zoomable view filling its
 * parent, whose image comes from the fragment arguments.
 */
package com.lormeza.ehelper.fragment.homework;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.lormeza.ehelper.view.fresco.zoomable.ZoomableDraweeView;

/**
 * One page of the full-screen gallery: the marked answer image ("markedFile", a URL or file:///
 * path) fitted to the screen, zoomable.
 */
public class FullScreenImageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ZoomableDraweeView image = new ZoomableDraweeView(getActivity());
		image.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// FIT_CENTER shows the whole image and keeps its aspect ratio.
		image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

		Bundle data = getArguments();
		// With no arguments, or a missing or empty "markedFile", the page stays blank rather than
		// parsing a null string.
		String markedFile = data == null ? null : data.getString("markedFile");
		if (!TextUtils.isEmpty(markedFile)) {
			image.setImageURI(Uri.parse(markedFile));
		}
		return image;
	}
}
