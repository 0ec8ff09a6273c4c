/*
 * Loads a photographed test page from the file named in the launching intent, checks its sharpness
 * with a native Laplacian measure, and lets the user drag four corner points over it before
 * cutting the page out. Control runs onCreate, then initData, then the Laplacian task. A score
 * above 300 starts ImageProcess, which takes corners from native code, validates and clamps them,
 * and shows a downsampled image; a lower score shows a blur dialog that returns result 18. Confirm
 * runs ImagePespectiveProcess, which warps the chosen quad into imgDstBitmap following
 * imgsrcRotation, then ImageSaving, which writes the file and opens PreviewActivity. All tasks
 * share imgSrcBitmap, imgDstBitmap and the single progressDialog.
 */
package com.lormeza.ehelper.activity.homework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseActivity;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.model.TestTask;
import com.lormeza.ehelper.singleton.TestTaskCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.ImageUtil;
import com.lormeza.ehelper.util.LocalImageLoader;
import com.lormeza.ehelper.util.MatrixUtil;
import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.util.TypefacesUtil;
import com.lormeza.ehelper.view.detectorview.AvaliableAreaDetectorView;
import com.lormeza.ehelper.view.detectorview.IAvaliableAreaDetectorListener;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;

// @Brief 	页面调整
public class PageAdjustActivity extends BaseActivity implements IAvaliableAreaDetectorListener {

	private static final String TAG = PageAdjustActivity.class.getName();

	// 页面调整控件
	private AvaliableAreaDetectorView imgsrcView = null;
	// 输入图片文件名
	private String inputFileName;
	// 输入图片Bitmap
	private Bitmap imgSrcBitmap = null;
	/**
	 * Downsampled copy, at most 2048 on a side, made only for display in ImageProcess; corner
	 * points stay in full-bitmap pixels, and onDestroy recycles it.
	 */
	private Bitmap imgSrcDisplayBitmap = null;
	// 输出图片Bitmap
	private Bitmap imgDstBitmap = null;
	// 目标点
	private float dstPoints[];
	// 进度条
	private Dialog progressDialog;
	// 输入图片Mat
	private Mat imgSrcMat;
	// 输入图片宽度、高度
	private int imageWidth;
	/**
	 * Taken from the full decoded bitmap in initData; passed to the view as its required size and
	 * compared in rotateImage to pick a scale.
	 */
	private int imageHeight;
	// 图片顺时针旋转角度
	private int imgsrcRotation = 0;
	// 旋转角度View
	private View rotateView;
	// 试卷intent传递的参数
	private int mGalleyPosition;

	/**
	 * @Title changeSystemStatus
	 * @Description 将状态栏设置为主题色
	 * @return void
	 */
	@Override
	protected void changeSystemStatus() {
		StatusBarHelper.getInstance().setSystemBar(this, R.color.theme_color);
	}

	/**
	 * @Title onCreate
	 * @Description
	 *              <p>
	 *              载入页面布局文件(activity_page_adjust.xml)等其他界面元素
	 *              </p>
	 * @param Bundle
	 * @return void
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_adjust);
		initData();
		// Without a decoded bitmap no view setup or task runs; initData has then either scheduled
		// a go-back or found no extras at all.
		if (imgSrcBitmap != null) {
			initView();
			// progressDialog is created inside initView, so it can only be shown after initView
			// has run.
			progressDialog.show();
			new Laplacian(progressDialog).execute();
		}
	}

	/**
	 * @Title onBackPressed
	 * @Description 系统返回按钮
	 *              <p>
	 *              禁止系统返回按钮，返回点击事件由标题栏捕获
	 *              </p>
	 * @see #onKeyDown(int, KeyEvent)
	 * @return void
	 */
	@Override
	public void onBackPressed() {
		// 使系统返回按钮失效
	}

	/**
	 * @Title onClick
	 * @Description
	 *              <p>
	 *              处理页面点击事件
	 *              </p>
	 * @param View
	 *            当前单击的View
	 * @return void
	 * @see com.lormeza.ehelper.activity.BaseActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Only confirm and rotate are handled here; every click, these two included, is still
		// passed to the base class afterwards.
		switch (view.getId()) {
		case R.id.typeface_confirm:
			toPreViewActivity();
			break;
		case R.id.container_rotate:
			rotateImage(90);
			break;
		default:
			break;
		}
		super.onClick(view);
	}

	/**
	 * @Title onKeyDown
	 * @Description
	 *              <p>
	 *              处理手机硬件返回按钮事件
	 *              </p>
	 * @param keyCode
	 * @return boolean
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is handled here because onBackPressed is empty; the event is still
			// handed to the base class after goBack.
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @Title onActivityResult
	 * @Description
	 *              <p>
	 *              接收立刻识别时的结果，传递给上一个Activity
	 *              </p>
	 * @param int requestCode
	 * @param int resultCode
	 * @param Intent
	 *            data
	 * @return void
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 17 from the preview started with REQUEST_CODE is passed up, and this
		// page then closes. Other results leave it open.
		if (requestCode == ActivityUtil.REQUEST_CODE
				&& resultCode == 17) {
			setResult(17, data);
			finish();
		}
	}

	/**
	 * @Title initData
	 * @Description
	 *              <p>
	 *              初始化从上一个Activity传入的数据源
	 *              </p>
	 * @return void
	 */
	private void initData() {
		Bundle bundle = this.getIntent().getExtras();
		// With no extras nothing is decoded and imgSrcBitmap stays null, so onCreate skips the
		// view and tasks without scheduling a go-back.
		if (bundle != null) {
			inputFileName = bundle.getString(Constants.TestPaperFilename);
			mGalleyPosition = bundle.getInt("position");
			// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
			// which selects the error branch below.
			imgSrcBitmap = BitmapFactory.decodeFile(inputFileName);
			if (imgSrcBitmap != null) {
				imageWidth = imgSrcBitmap.getWidth();
				imageHeight = imgSrcBitmap.getHeight();
				imgSrcMat = new Mat();
				// This Mat copy is what measureLaplacian reads through its native address;
				// onDestroy releases it.
				Utils.bitmapToMat(imgSrcBitmap, imgSrcMat);
			} else {
				ToastUtil
						.showCenterShortToast(getString(R.string.activity_page_adjust_init_error));
				// Leaves the page through the handler 800 ms later rather than finishing at once.
				myHandler.sendEmptyMessageDelayed(MyHandler.MSG_GO_BACK, 800L);
			}
		}
	}

	/**
	 * @Title initView
	 * @Description
	 *              <p>
	 *              初始化元素控件
	 *              </p>
	 * @return void
	 */
	private void initView() {
		if (titleBar != null) {
			titleBar.setText(getString(R.string.typeface_back),
					getString(R.string.activity_page_adjust_title_adjust),
					getString(R.string.activity_page_adjust_confirm_preview));
			titleBar.setOnClickListener(this);
		}
		imgsrcView = (AvaliableAreaDetectorView) this
				.findViewById(R.id.image_src_view);
		// The view is given full-resolution dimensions; corner points set on it and read from it
		// are in full-bitmap pixels and are used to crop imgSrcBitmap directly.
		imgsrcView.setReqWidth(imageWidth);
		imgsrcView.setReqHeight(imageHeight);
		imgsrcView.setAvaliableAreaDetectorListener(this);
		// 进度条
		progressDialog = DialogUtil.createLoadingDialog(this, getResources()
				.getString(R.string.processing));

		rotateView = findViewById(R.id.container_rotate);
		TextView typeface_rotate = (TextView) rotateView
				.findViewById(R.id.btn_rotate);
		typeface_rotate.setTypeface(TypefacesUtil.get(this));
		TextView tvRotateText = (TextView) rotateView
				.findViewById(R.id.tv_rotate_text);
		rotateView.setOnClickListener(this);
		rotateView.setVisibility(View.VISIBLE);

		// Padding and text sizes come from the screen-scaling helper, so the rotate control's
		// dimensions follow the device size.
		DeviceSizeUtil.getInstance().setPadding(Scale.PageAdjustRotatePLR,
				Scale.PageAdjustRotatePTB, Scale.PageAdjustRotatePLR, Scale.PageAdjustRotatePTB,
				rotateView);
		DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize44,
				tvRotateText);
		DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize66,
				typeface_rotate);
		DeviceSizeUtil.getInstance().setPadding(Scale.PageAdjustRotateTextPL, 0, 0, 0,
				tvRotateText);

	}

	/**
	 * @Title showImageBlurMessage
	 * @Description
	 *              <p>
	 *              图片太模糊时提示用户重新拍摄
	 *              </p>
	 * @return void
	 */
	private void showImageBlurMessage() {
		Resources res = getResources();
		// Confirming the dialog returns result 18 carrying the gallery position and closes this
		// page.
		Dialog dialog = DialogUtil
				.showCustomAlertDialog(
						PageAdjustActivity.this,
						res.getString(R.string.activity_view_picture_not_clear),
						res.getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Bundle bundle = new Bundle();
								bundle.putInt("position", mGalleyPosition);
								Intent intent = new Intent();
								intent.putExtras(bundle);
								setResult(18, intent);
								finish();
							}
						});
		dialog.show();
	}

	/**
	 * @Title resetPoints
	 * @Description
	 *              <p>
	 *              重设调节区域，底截图片外边缘区域
	 *              </p>
	 * @param float[] points
	 * @param int sWidth
	 * @param int sHeight
	 * @return float[]
	 */
	private float[] resetPoints(float[] points, int sWidth, int sHeight) {
		// Fallback rectangle inset by the view's padding, as x,y pairs in top-left, top-right,
		// bottom-right, bottom-left order; e.g. 1000x800 with padding 20 gives (20,20), (980,20),
		// (980,780), (20,780).
		int outSidePadding = imgsrcView.getOutSidePadding(sWidth, sHeight);
		points[0] = outSidePadding;
		points[1] = outSidePadding;
		points[2] = sWidth - outSidePadding;
		points[3] = outSidePadding;
		points[4] = sWidth - outSidePadding;
		points[5] = sHeight - outSidePadding;
		points[6] = outSidePadding;
		points[7] = sHeight - outSidePadding;
		return points;
	}

	/**
	 * @Title ImageProcess
	 * @Description
	 *              <p>
	 *              启动线程后台耗时计算图片四个顶点位置
	 *              </p>
	 *              <p>
	 *              计算结果通过Native C代码返回
	 *              </p>
	 * @extends AsyncTask<Object,Object,Object>
	 * @see String calculatePoints(String fileName);
	 */
	private class ImageProcess extends AsyncTask<Object, Object, Object> {
		private Dialog progressDialog;

		public ImageProcess(Dialog dialog) {
			this.progressDialog = dialog;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Native code returns the corners as one comma-separated string, parsed in
			// onPostExecute.
			return calculatePoints(inputFileName);
		}

		@Override
		protected void onPostExecute(Object value) {
			// A result arriving after the activity began finishing is dropped, so no dialog or
			// view is touched.
			if (isFinishing()) {
				return;
			}
			progressDialog.dismiss();
			String[] points = null;
			float[] calculatorPoints;
			// Expects at least eight numeric fields; any fields after the eighth are ignored.
			points = value.toString().split(",");
			calculatorPoints = new float[8];
			for (int i = 0; i < 8; i++) {
				calculatorPoints[i] = Float.parseFloat(points[i]);
			}

			int sWidth = imgSrcBitmap.getWidth();
			int sHeight = imgSrcBitmap.getHeight();
			// Requires TL.x < TR.x, TR.y < BR.y, TL.y < BL.y and BL.x < BR.x, each gap at least 1
			// px; e.g. TL.x=10 with TR.x=10.5 passes the order test but fails the 1 px test, so
			// the rectangle is reset.
			boolean isPointError = !(calculatorPoints[0] < calculatorPoints[2]
					&& calculatorPoints[3] < calculatorPoints[5]
					&& calculatorPoints[1] < calculatorPoints[7]
					&& calculatorPoints[6] < calculatorPoints[4]
					&& Math.abs(calculatorPoints[2] - calculatorPoints[0]) >= 1f
					&& Math.abs(calculatorPoints[5] - calculatorPoints[3]) >= 1f
					&& Math.abs(calculatorPoints[7] - calculatorPoints[1]) >= 1f && Math
						.abs(calculatorPoints[6] - calculatorPoints[4]) >= 1f);
			if (isPointError) {
				calculatorPoints = resetPoints(calculatorPoints, sWidth,
						sHeight);
			}

			// 边缘检查
			for (int i = 0; i < 4; i++) {
				if (calculatorPoints[2 * i] < 0) {
					calculatorPoints[2 * i] = 0;
				} else if (calculatorPoints[2 * i] > sWidth) {
					calculatorPoints[2 * i] = sWidth;
				}
				if (calculatorPoints[2 * i + 1] < 0) {
					calculatorPoints[2 * i + 1] = 0;
				} else if (calculatorPoints[2 * i + 1] > sHeight) {
					calculatorPoints[2 * i + 1] = sHeight;
				}
			}

			imgSrcDisplayBitmap = LocalImageLoader.getInstance()
					.decodeSampleBitmap(imgSrcBitmap, 2048, 2048);
			// The sample size goes to the view separately, so it can draw the smaller bitmap while
			// the points keep full-image coordinates.
			imgsrcView.setSampleHeight(imgSrcDisplayBitmap.getHeight());
			imgsrcView.setSampleWidth(imgSrcDisplayBitmap.getWidth());
			imgsrcView.setImageBitmap(imgSrcDisplayBitmap);
			imgsrcView.setPoints(calculatorPoints);
		}

	}

	private class Laplacian extends AsyncTask<Object, Object, Object> {
		private Dialog progressDialog;

		public Laplacian(Dialog dialog) {
			this.progressDialog = dialog;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The score comes back as a string and is parsed to a double in onPostExecute.
			return measureLaplacian(imgSrcMat.nativeObj);
		}

		@Override
		protected void onPostExecute(Object value) {
			if (isFinishing()) {
				return;
			}
			double result = Double.parseDouble(value.toString());
			// Only a score strictly above 300 counts as sharp. That path reuses the still-showing
			// dialog, which ImageProcess dismisses. The blurry path shows the full bitmap without
			// corner points.
			if (result > 300) {
				new ImageProcess(progressDialog).execute();
			} else {
				progressDialog.dismiss();
				imgsrcView.setImageBitmap(imgSrcBitmap);
				showImageBlurMessage();
			}
		}

	}

	private class ImagePespectiveProcess extends
			AsyncTask<Object, Object, Object> {
		private Dialog progressDialog;

		private float[] srcPoints;

		public ImagePespectiveProcess(Dialog dialog, float[] points) {
			this.progressDialog = dialog;
			this.srcPoints = points;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Bounding box of the four chosen corners, used to crop the source before warping.
			float minx = Float.MAX_VALUE;
			float maxx = Float.MIN_VALUE;
			float miny = Float.MAX_VALUE;
			float maxy = Float.MIN_VALUE;
			for (int i = 0; i < 4; i++) {
				if (srcPoints[i * 2] > maxx) {
					maxx = srcPoints[i * 2];
				}
				if (srcPoints[i * 2] < minx) {
					minx = srcPoints[i * 2];
				}
				if (srcPoints[i * 2 + 1] > maxy) {
					maxy = srcPoints[i * 2 + 1];
				}
				if (srcPoints[i * 2 + 1] < miny) {
					miny = srcPoints[i * 2 + 1];
				}
			}
			// Shifts the corners into the crop's coordinates, since the matrix is applied to the
			// cropped bitmap that starts at (minx, miny); srcPoints is modified in place.
			for (int i = 0; i < 4; i++) {
				srcPoints[i * 2] -= minx;
				srcPoints[i * 2 + 1] -= miny;
			}

			// w is the longer of the top edge (TR.x-TL.x) and bottom edge (BR.x-BL.x); h is the
			// longer of the left and right edges; e.g. top 800 and bottom 760 give w=800.
			double w = (srcPoints[2] - srcPoints[0]) > (srcPoints[4] - srcPoints[6]) ? (srcPoints[2] - srcPoints[0])
					: (srcPoints[4] - srcPoints[6]);
			double h = (srcPoints[7] - srcPoints[1]) > (srcPoints[5] - srcPoints[3]) ? (srcPoints[7] - srcPoints[1])
					: (srcPoints[5] - srcPoints[3]);

			Point dsize = calculateSize(w, h);

			// If either size truncates to zero, no warp is done and the output is a copy of the
			// whole source bitmap.
			if ((int) dsize.x > 0 && (int) dsize.y > 0) {

				dstPoints = getdstPoints(dsize);

				// Clamped to at least 1 px because Bitmap.createBitmap rejects zero or negative
				// sizes.
				int tempWidth = ((int) (maxx - minx)) <= 0 ? 1 : (int) (maxx - minx);
				int tempHeight = ((int) (maxy - miny)) <= 0 ? 1 : (int) (maxy - miny);
				Bitmap temp = Bitmap.createBitmap(imgSrcBitmap, (int) minx,
						(int) miny, tempWidth, tempHeight);

				// Maps the crop-local quad onto the output rectangle's corners in dstPoints, whose
				// order follows the current rotation.
				Matrix matrix = MatrixUtil.getPerspectiveMatrix(srcPoints,
						dstPoints);
				// Any earlier output is recycled before being replaced, so repeated confirms do
				// not keep old pixel buffers.
				if (imgDstBitmap != null && !imgDstBitmap.isRecycled()) {
					imgDstBitmap.recycle();
				}

				imgDstBitmap = Bitmap.createBitmap((int) dsize.x, (int) dsize.y,
						Bitmap.Config.ARGB_8888);
				new Canvas(imgDstBitmap).drawBitmap(temp, matrix, null);
				temp.recycle();
			} else {
				imgDstBitmap = Bitmap.createBitmap(imgSrcBitmap);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object value) {
			// Paper id and size come from the shared task singleton; index -1 and null QR points
			// are passed to ImageSaving.
			TestTaskCenter instance = TestTaskCenter.getInstance();
			TestTask testTask = instance.getTestTask();
			new ImageSaving(progressDialog, testTask.getTestPaperGID(),
					testTask.getTestPaperSize(), -1, null).execute();
		}

	}

	/**
	 * @class ImageSaving
	 * @Description
	 *              <p>
	 *              调节后图片回调处理
	 *              </p>
	 */
	private class ImageSaving extends AsyncTask<Object, Object, Object> {

		private Dialog progressDialog;
		private String filename;
		private String mTestPaperGID;
		private int mTestPaperTotalCount;
		private int mTestPaperIndex;
		private float[] resultPoints;

		public ImageSaving(Dialog dialog, String testPaperGID,
				int testPaperTotalCount, int testPaperIndex,
				float[] QRCodePoints) {
			progressDialog = dialog;
			mTestPaperTotalCount = testPaperTotalCount;
			mTestPaperIndex = testPaperIndex;
			mTestPaperGID = testPaperGID;
			// A new UUID file name is made for each save and handed on to PreviewActivity.
			filename = StringUtil.getUUID();
			resultPoints = QRCodePoints;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Writes the warped bitmap into the directory for this paper id on the background
			// thread.
			ImageUtil.saveImageInDirectory(imgDstBitmap, mTestPaperGID,
					filename);
			return null;
		}

		@Override
		protected void onPostExecute(Object value) {
			if (isFinishing()) {
				return;
			}

			if (titleBar != null) {
				// Re-enables the confirm button that toPreViewActivity disabled.
				titleBar.confirmClickable(true);
			}
			// The output bitmap is freed once written; PreviewActivity gets only the file name and
			// paper data.
			if (imgDstBitmap != null && !imgDstBitmap.isRecycled()) {
				imgDstBitmap.recycle();
			}
			imgDstBitmap = null;
			progressDialog.dismiss();

			Bundle bundle = new Bundle();
			bundle.putInt("position", mGalleyPosition);
			bundle.putString("testpapergid", mTestPaperGID);
			bundle.putInt("TestPaperTotalCount",
					mTestPaperTotalCount);
			bundle.putInt("TestPaperIndex", mTestPaperIndex);
			bundle.putString("filename", filename);
			bundle.putFloatArray("TestPaperQRCodePoints",
					resultPoints);

			// The preview's result comes back to onActivityResult, where result 17 is forwarded.
			ActivityUtil.startActivityResultWithoutDismiss(
					PageAdjustActivity.this, PreviewActivity.class, bundle);
		}
	}

	/**
	 * @Title toPreViewActivity
	 * @Description
	 *              <p>
	 *              从调整页面切换到立刻识别页面
	 *              </p>
	 * @return void
	 */
	private void toPreViewActivity() {
		if (titleBar != null) {
			// Confirm stays disabled until ImageSaving finishes or the null-points branch below
			// enables it again.
			titleBar.confirmClickable(false);
		}
		progressDialog.show();
		float[] selectedpoints = imgsrcView.getPoints();
		// With no points from the view, a toast is shown and the button and dialog are restored
		// without any processing.
		if (selectedpoints != null) {
			new ImagePespectiveProcess(progressDialog, selectedpoints)
					.execute();
		} else {
			ToastUtil.showCenterShortToast(EHelperApplication.getAppContext()
					.getString(R.string.activity_page_adjust_preview_error));
			progressDialog.dismiss();
			if (titleBar != null) {
				titleBar.confirmClickable(true);
			}
		}
	}

	// 按原图宽度换算输出尺寸，横置时宽高互换
	private Point calculateSize(double wDW, double hDH) {
		// Scales the quad so its horizontal side after rotation equals the source width; e.g.
		// upright, width 3000, w=1500, h=2000 gives ratio 2 and 3000x4000, then the 2048 cap gives
		// 1536x2048.
		int pW = imgSrcBitmap.getWidth();
		Point dsize = new Point();
		double ratio;
		double tempW;
		double tempH;
		// Sideways, ratio uses h, and the output's x and y come from h and w swapped, matching the
		// rotated dstPoints.
		if (!isVertical()) {
			ratio = (pW) * 1.0 / (hDH);
			tempW = ratio * (hDH);
			tempH = ratio * (wDW);
		} else {
			ratio = (pW) * 1.0 / (wDW);
			tempW = ratio * (wDW);
			tempH = ratio * (hDH);
		}

		double tempTW = (tempH > tempW) ? tempH : tempW;
		// 限制切图的尺寸
		if (tempTW > 2048.0) {
			ratio = 2048.0 / tempTW;
			tempW = tempW * ratio;
			tempH = tempH * ratio;
		}
		dsize.x = tempW;
		dsize.y = tempH;

		return dsize;
	}

	private float[] getdstPoints(Point dsize) {
		// rotateImage only adds 90 modulo 360, so r is 0, 90, 180 or 270; any other value would
		// leave dstPoints null.
		int r = (imgsrcRotation + 360) % 360;
		float[] dstPoints = null;
		switch (r) {
		case 0:
			// Upright: corners map in order to (0,0), (x,0), (x,y), (0,y).
			dstPoints = new float[] { 0, 0, (float) dsize.x, 0,
					(float) dsize.x, (float) dsize.y, 0, (float) dsize.y };
			break;
		case 90:
			// A 90-degree turn sends the top-left corner to the output's top-right, rotating the
			// page clockwise; the other cases continue the same cycle.
			dstPoints = new float[] { (float) dsize.x, 0, (float) dsize.x,
					(float) dsize.y, 0, (float) dsize.y, 0, 0 };
			break;
		case 180:
			dstPoints = new float[] { (float) dsize.x, (float) dsize.y, 0,
					(float) dsize.y, 0, 0, (float) dsize.x, 0 };
			break;
		case 270:
			dstPoints = new float[] { 0, (float) dsize.y, 0, 0,
					(float) dsize.x, 0, (float) dsize.x, (float) dsize.y };
			break;
		}
		return dstPoints;
	}

	/**
	 * @Title onDestroy
	 * @Description
	 *              <p>
	 *              整个Activity销毁回调函数
	 *              </p>
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the source, display and output bitmaps and the native Mat memory; fields are
		// nulled so later checks see them as gone.
		if (imgSrcBitmap != null && !imgSrcBitmap.isRecycled()) {
			imgSrcBitmap.recycle();
		}
		imgSrcBitmap = null;
		if (imgSrcDisplayBitmap != null && !imgSrcDisplayBitmap.isRecycled()) {
			imgSrcDisplayBitmap.recycle();
		}
		imgSrcDisplayBitmap = null;
		if (imgSrcMat != null) {
			imgSrcMat.release();
		}
		imgSrcMat = null;

		if (imgDstBitmap != null && !imgDstBitmap.isRecycled()) {
			imgDstBitmap.recycle();
		}
		imgDstBitmap = null;
		System.gc();
	}

	private void rotateImage(int rotation) {
		// Rotation steps by 90 and wraps; e.g. 270 plus 90 gives 0.
		imgsrcRotation += rotation;
		imgsrcRotation %= 360;
		imgsrcView.setRotation(imgsrcRotation);
		// Sideways, a portrait image is shrunk by width/height to fit; e.g. 3000x4000 gives 0.75.
		// Turning upright resets the scale to 1.
		if (!isVertical()) {
			if (imageHeight > imageWidth) {
				double scale = imageWidth * 1.0 / imageHeight;
				imgsrcView.setScaleY((float) scale);
				imgsrcView.setScaleX((float) scale);
			}
		} else {
			imgsrcView.setScaleY(1.0f);
			imgsrcView.setScaleX(1.0f);
		}
	}

	private boolean isVertical() {
		// 0 and 180 count as upright; 90 and 270 as sideways.
		return imgsrcRotation % 180 == 0;
	}

	@Override
	public void touchstart() {
		// Hides the rotate control while the user drags corners; touchend shows it again.
		rotateView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void touchend() {
		rotateView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the eight corner coordinates as a comma-separated string, as parsed in ImageProcess.
	 */
	private native String calculatePoints(String fileName);

	private native String measureLaplacian(long inputMat);
	static {
		// The static block runs when the class loads, so both libraries are in place before any
		// native method is called.
		System.loadLibrary("opencv_java");
		System.loadLibrary("zxjyw-jni");
	}
}
