/*
 * Owns one shared camera instance, created by init and fetched by get. The instance opens and
 * releases the hardware camera, starts and stops its preview, and passes autofocus and picture
 * requests to its two callback objects. It also derives a chain of rectangles from screen size and
 * density. These are the on-screen framing rectangle, a focus area inside it, and a QR-code square
 * placed at fixed proportions within it. That square is also scaled to preview coordinates for
 * luminance cropping, and the frame is mapped to picture coordinates for cropping a taken photo.
 * setDensity and setOrigianlScreenResolution should be called, and the driver opened, before any
 * rectangle is first requested.
 */
package com.lormeza.Zxing.Demo.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 该对象管理相机操作 - 打开和关闭驱动
 * 
 */
public final class CameraManager {

	private static final String TAG = CameraManager.class.getSimpleName();	
	/**
	 * Parsed from Build.VERSION.SDK. If that string is not a number, 10000 is used, so the field
	 * is still set and compares above ordinary API levels.
	 */
	static final int SDK_INT;
	static {
		int sdkInt;
		try {
			sdkInt = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException nfe) {
			sdkInt = 10000;
		}
		SDK_INT = sdkInt;
	}

	/**
	 * Stays null until init is called, so get returns null before then.
	 */
	private static CameraManager cameraManager;

	/**
	 * 初始化管理器
	 * 
	 * @param context
	 *            应用上下文
	 */
	public static void init(Context context) {
		// Only the first call creates the manager. Later calls keep the existing instance and
		// ignore their context.
		if (cameraManager == null) {			
			cameraManager = new CameraManager(context);			
		}
	}

	/**
	 * 获取相机管理器
	 * 
	 * @return 相机管理器
	 */
	public static CameraManager get() {
		return cameraManager;
	}

	private final Context context;
	private final CameraConfigurationManager configManager;
	private Camera camera;
	/**
	 * These rectangles are computed lazily on first request, and nothing in this class clears
	 * them, so later changes to density or resolution do not reach them.
	 */
	private Rect framingRect;
	private Rect framingRectAutoFocus;
	private Rect framingRectInPreview;
	/**
	 * Set by the first openDriver call and never cleared, so camera parameters are initialised
	 * once per manager even if the driver is closed and reopened.
	 */
	private boolean initialized;
	/**
	 * startPreview and requestAutoFocus check this flag. requestTakingPicture clears it because
	 * taking a picture stops the preview.
	 */
	private boolean previewing;
	private Point screenResolution;
	private Point originalScreenResolution;
	private final AutoFocusCallback autoFocusCallback;
	private final PictureCallback pictureCallback;

	private Rect QRCoderFrame;
	private Rect QRCoderDetecteFrame;
	
	private Rect PictureQRCoderDetectFrame;
	private Rect PictureTestPaperDetectFrame;
	
	/**
	 * Pixels per density unit. It stays 0 until setDensity is called, which makes every margin and
	 * radius derived from it 0.
	 */
	private float density;
	/**
	 * Reused by every requestAutoFocus call and rewritten in place each time.
	 */
	private Rect focusAreaRect = new Rect();
	


	private CameraManager(Context context) {
		this.context = context;
		this.configManager = new CameraConfigurationManager(context);	
		
		this.autoFocusCallback = new AutoFocusCallback();
		this.pictureCallback = new PictureCallback();	
	}
	
	/**
	 * 打开相机驱动
	 * 
	 * @param holder
	 *            SurfaceHolder 控件支持界面
	 * @throws IOException
	 *             意外的驱动异常
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// Opening is skipped when a camera is already held, so repeated calls keep the current
		// camera and holder.
		if (camera == null) {						
			camera = Camera.open();
			// Camera.open returns null when the device has no back-facing camera, and that case is
			// reported as an IOException.
			if (camera == null) {
				throw new IOException();
			}
			camera.setPreviewDisplay(holder);

			if (!initialized) {
				initialized = true;
				// Parameters are initialised against the surface size of the first holder only.
				// The desired parameters below are reapplied on every open.
				Rect frameRect = holder.getSurfaceFrame();
				configManager.initCameraParameter(camera, frameRect.width(),
						frameRect.height());
			}
			configManager.setDesiredCameraParameters(camera);
		}
	}

	/**
	 * 设置屏幕的分辨率
	 * 
	 * @param w
	 *            屏幕宽度
	 * @param h
	 *            屏幕高度
	 */
	public void setScreenResolution(int w, int h) {
		this.configManager.setScreenResolution(w, h);
		// Kept both here and in the configuration manager. getQRCoderDetectFrame reads the
		// configuration manager's copy.
		this.screenResolution = new Point(w, h);		
	}
	public void setOrigianlScreenResolution(int w, int h) {
		this.originalScreenResolution = new Point(w, h);
	}
	public Point getOriginalScreenResolution() {
		return this.originalScreenResolution;
	}

	/**
	 * 关闭驱动
	 */
	public void closeDriver() {
		// Releases the camera and drops the reference so a later openDriver opens it again. Does
		// nothing when no camera is held.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 启动预览
	 */
	public void startPreview() {
		if (camera != null && !previewing) {
			// Any running preview is stopped before starting. The flag makes a second call while
			// previewing a no-op.
			camera.stopPreview();
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * 暂停预览
	 */
	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();		
			// With the handlers detached, a picture result arriving after this finds no handler,
			// and onPictureTaken then sends nothing.
			autoFocusCallback.setHandler(null, 0);
			pictureCallback.setHandler(null,0);			
	
			previewing = false;
		}
	}
	
	/**
	 * 计算获取屏幕上的条形码框
	 * 
	 * @return 取屏幕上矩形
	 */
	public Rect getFramingRect() {
		final int margin_horizontal = (int) (18*density);
		final int margin_top = (int) (40*density);
		final int margin_bottom = (int) (50*density);		
		
		// The local name hides the field: the frame is sized from the original resolution, so
		// without setOrigianlScreenResolution this returns null.
		Point screenResolution = originalScreenResolution ;

		//如果已有显示的条形码框，返回，否则计算新条形码框参数
		if (framingRect == null) {
			if (camera == null || screenResolution == null) {
				return null;
			}
			// Example at density 2 on a 1080x1920 screen: the margins are 36, 80 and 100. Width is
			// 1080-72=1008 and height is 1920-80-100-72=1668, giving the rect (36, 116, 1044,
			// 1784); the side margin is added again below the top margin.
			int width = screenResolution.x - margin_horizontal * 2;
			int height = screenResolution.y - margin_top - margin_bottom - margin_horizontal *2;		
			int leftOffset = margin_horizontal;
			int topOffset = margin_top + margin_horizontal;
			framingRect = new Rect(leftOffset, topOffset, leftOffset + width,topOffset + height);			
		}		
		return framingRect;
	}

	//获得聚焦区域
	public Rect getAutoFocusDetectorRect( ){
		if(framingRectAutoFocus == null){
			Rect frame = getFramingRect();
			if (frame == null) {
				return null;
			}
			framingRectAutoFocus = new Rect();
			// Inset vertically by the radius from the framing rectangle, but horizontally from 10%
			// and 90% of the screen width. At density 2 with the frame above, this gives top 176,
			// bottom 1724, left 168 and right 912.
			int radius = (int)(30*density);

			framingRectAutoFocus.top = frame.top + radius;
			framingRectAutoFocus.bottom = frame.bottom - radius;
			
			framingRectAutoFocus.left = (int)(originalScreenResolution.x*0.1f + radius);
			framingRectAutoFocus.right = (int)(originalScreenResolution.x*0.9f - radius);			
		}
		return framingRectAutoFocus;
	}
	
    public int getAutoFocusDetectorRadius( ){    	
		// The same 30-density-unit value used as the inset in getAutoFocusDetectorRect.
		return (int)(30*density);		
	}


	/**
	 * 计算获取屏幕上的矩形转换为相应的预览大小
	 * 
	 * @return 相应的预览大小框
	 */
	public Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			// The camera resolution is landscape, so x and y are swapped to describe the portrait
			// preview: 1920x1080 gives (0, 0, 1080, 1920).
			Point cameraResolution = configManager.getCameraResolution();
			framingRectInPreview = new Rect();
			framingRectInPreview.left = 0;
			framingRectInPreview.top = 0;
			framingRectInPreview.right = cameraResolution.y;
			framingRectInPreview.bottom = cameraResolution.x;
		}
		return framingRectInPreview;
	}	
	
	/**
	 * 计算获取图片上的条形码框
	 * 
	 * @return 取屏幕上矩形
	 */
	//根据条码框相对位置，定位条形码框
	public Rect getQRCoderFrame(){
		if(QRCoderFrame == null){
			// Relies on getFramingRect returning a rectangle.
			Rect barcodeFrame = getFramingRect();
			int barcodeWidth = barcodeFrame.width();
			int barcodeHeight = barcodeFrame.height();
			float qrsize = 25.5f; //二维码边长的mm数
			float qrleft = 25.69f; //距离左边的mm数
			float qrtop = 10.56f; //距离上边的mm数
			float width=210.0f;
			float height=297.0f;
			// Horizontal offsets are scaled by barcodeWidth/210 and the vertical offset by
			// barcodeHeight/297. The side uses the width ratio only, so the result is a square.
			// With the 1008x1668 frame above: x=123, y=59 and side=122, giving (159, 175, 281,
			// 297).
			int x = (int)(barcodeWidth*qrleft/width);
			int y = (int)(barcodeHeight* qrtop/height);	
			
			int length = (int)(barcodeWidth* qrsize/width);
			
			QRCoderFrame = new Rect();						
			QRCoderFrame.left = barcodeFrame.left + x;
			QRCoderFrame.top = barcodeFrame.top + y;
			QRCoderFrame.right = QRCoderFrame.left + length;
			QRCoderFrame.bottom = QRCoderFrame.top + length;									
		}
		return QRCoderFrame;
	}
	
	/**
	 * 计算获取屏幕上的条形码帧转换为相应的预览框
	 * 
	 * @return 由于条形码扫描进行转换到相应的预览尺寸框
	 */
	public Rect getQRCoderDetectFrame() {
		if (QRCoderDetecteFrame == null) {
			// 竖屏，需要转变x轴和y轴
			double x_ratio = (configManager.getCameraResolution().x*1.0/configManager.getScreenResolution().y);
			int x_gap = 10;	//加的修正值
						
			QRCoderDetecteFrame = new Rect();						
			// getQRCoderFrame is called in the first assignment so that the QRCoderFrame field
			// read by the following lines is already filled.
			QRCoderDetecteFrame.left = (int) ((getQRCoderFrame().left-x_gap) * x_ratio);
			QRCoderDetecteFrame.top = (int) (((QRCoderFrame.top-x_gap) * x_ratio));
			QRCoderDetecteFrame.right = (int) (((QRCoderFrame.right+x_gap) * x_ratio));
			QRCoderDetecteFrame.bottom = (int) (((QRCoderFrame.bottom+x_gap) * x_ratio));						
		}
		return QRCoderDetecteFrame;
	}	
	
	/**
	 * 计算获取位图上的试卷识别框
	 * 
	 * @return 位图上的试卷识别框
	 */	  	          
	public Rect getPictureTestPaperDetectFrame() {
		if (PictureTestPaperDetectFrame == null) {
						
			// Needs the camera open, since picture, preview and supported sizes are read from its
			// parameters. The original screen resolution must also be set.
			Rect frame = getFramingRect();
			if (frame == null) {
				return null;
			}
			PictureTestPaperDetectFrame = new Rect();				
			
			/**
			 * 通过分辨率，定位答题卡的实际大小
			 */
			
			//预览尺寸与图片尺寸的宽高比可能不同，预览画面只可能是图像画面的一部分，
			//所以我们需要在预览画面中的矩形框在映射到图像尺寸时使用Matrix进行缩放处理	
						
			Camera.Size imgSize = getPictureSize();//实际拍出的图片尺寸，用于计算实际裁剪的图像大小和限定区域
			Camera.Size preSize = getPreviewSize();//实际预览尺寸，可能与屏幕尺寸不同
			
			List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();

			//取支持列表中的第一个图片尺寸作为参照
			Camera.Size psize = sizes.get(0);
			// Camera sizes are landscape, so width and height are swapped throughout to work in
			// portrait orientation.
			int size_tpw = psize.height;
			int size_tph = psize.width;
			
			int size_pw = preSize.height;
			int size_ph = preSize.width;
			int size_iw = imgSize.height;
			int size_ih = imgSize.width;

			RectF preRect = new RectF(0, 0, size_pw, size_ph);
			RectF size_pR = new RectF(0, 0, size_tpw, size_tph); //用于校准比例		
			RectF size_iR = new RectF(0, 0, size_iw, size_ih);
			
			// The framing rectangle is first scaled from screen pixels to preview pixels,
			// separately per axis. A 1080x1920 portrait preview on a 1080x1920 screen gives ratios
			// of 1.0.
			double x_pr_ratio = (preSize.height*1.0/originalScreenResolution.x);		
			double y_pr_ratio = (preSize.width*1.0/originalScreenResolution.y);
			
			RectF rect1 = new RectF();					
            rect1.left = (float) Math.floor(frame.left * x_pr_ratio);
            rect1.top = (float) Math.floor(frame.top * y_pr_ratio);
            rect1.right = (float) Math.floor(frame.right * x_pr_ratio);
            rect1.bottom = (float) Math.floor(frame.bottom * y_pr_ratio);            
            
            //先把预览中的矩形映射到参照尺寸，再通过逆矩阵映射到实际图片尺寸
            Matrix pre2szM = new Matrix();
            // Both mappings use CENTER fit. When preview, reference and picture share an aspect
            // ratio, they are pure scales and the net result is a scale by picture over preview:
            // with a 1080x1920 preview and a 2448x4352 picture, left 36 becomes 81.
            pre2szM.setRectToRect(preRect, size_pR, Matrix.ScaleToFit.CENTER);
            pre2szM.mapRect(rect1);
            
            pre2szM.setRectToRect(size_iR, size_pR, Matrix.ScaleToFit.CENTER);
            // Inverting the picture-to-reference mapping in place turns it into
            // reference-to-picture, which the next mapRect applies.
            pre2szM.invert(pre2szM);
            pre2szM.mapRect(rect1);           
            PictureTestPaperDetectFrame.left = (int)Math.floor(rect1.left);
            PictureTestPaperDetectFrame.top = (int)Math.floor(rect1.top);
            PictureTestPaperDetectFrame.right = (int)Math.floor(rect1.right);
            PictureTestPaperDetectFrame.bottom = (int)Math.floor(rect1.bottom);
		}
		return PictureTestPaperDetectFrame;
	}
	
	public Camera.Size getPreviewSize() {
		return camera.getParameters().getPreviewSize();
	}
	
	public Point getPreviewResolution() {
		return configManager.getCameraResolution();
	}

	public Camera.Size getPictureSize() {
		return camera.getParameters().getPictureSize();	
	}

	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width,
			int height) {

		// Every accepted format is cropped to the same QR detection rectangle, passing its left,
		// top, width and height.
		Rect rect = getQRCoderDetectFrame();		
		int format = configManager.getPreviewFormat();
		String formatString = configManager.getPreviewFormatString();

		// NV21 and NV16 are accepted by format code. Any other code is accepted only when the
		// format string reads yuv420p, and everything else throws IllegalArgumentException.
		switch (format) {
		  case ImageFormat.NV21:
		  case ImageFormat.NV16:
		      return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
	                    rect.width(), rect.height());		      
		  default:
		      // The Samsung Moment incorrectly uses this variant instead of the
		      // 'sp'
		      // version.
		      // Fortunately, it too has all the Y data up front, so we can read it.
		      if ("yuv420p".equals(formatString)) {
              return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(),
                      rect.height());
		      }
		}
		throw new IllegalArgumentException("Unsupported picture format: " +
		        format + '/' + formatString);	     
	}

	public void requestTakingPicture(Handler handler, int message, Bundle resultBundle) {		
		
		//此时认为不是在预览的
		previewing = false;
		pictureCallback.setHandler(handler, message);
		// Any pending autofocus is cancelled first. Only the JPEG callback is passed, so
		// onPictureTaken receives JPEG data.
		camera.cancelAutoFocus(); 
		camera.takePicture(null, null, null,pictureCallback);
	}
		
	public void setDensity(float density){
		this.density = density;
	}

	public void requestAutoFocus(Handler handler, int message, int x, int y) {
		// Ignored unless a camera is open and previewing.
		if (camera != null && previewing) {		
			Camera.Parameters parameters;
			parameters = camera.getParameters();
			// Focus and metering areas are set only when the camera supports focus areas.
			// Otherwise the parameters are written back unchanged and plain autofocus runs.
			if(parameters.getMaxNumFocusAreas()>0){
				List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
				Point p = this.configManager.getCameraResolution();
				
				//因为我们实际是反过来显示的图像，相当于把原来的坐标旋转了90度，原来的0,0现在是右下的位置
				//聚焦区域坐标范围为-1000到1000
				int x1 = (p.y - x)*2000/p.y - 1000;
				// Touch x maps, flipped, onto the area's vertical axis, and touch y onto its
				// horizontal axis. With a 1920x1080 camera resolution, a touch at (540, 960) gives
				// x1=0, y1=0 and the area (-50, -50, 50, 50). A touch at (0, 0) gives x1=1000,
				// y1=-1000, which after clamping is (-1000, 950, -950, 1000).
				int y1 = y*2000/p.x - 1000;
			
				focusAreaRect.left = y1 - 50;
				focusAreaRect.right = y1 + 50;			
				focusAreaRect.top = x1 - 50;
				focusAreaRect.bottom = x1 + 50;
				// Clamping keeps the 100-unit square inside the -1000 to 1000 range, which shrinks
				// it at the edges.
				if(focusAreaRect.left < -1000) focusAreaRect.left = -1000;
				if(focusAreaRect.top < -1000) focusAreaRect.top = -1000;
				if(focusAreaRect.right > 1000) focusAreaRect.right = 1000;
				if(focusAreaRect.bottom > 1000) focusAreaRect.bottom = 1000;
				
				// 1000 is the highest weight Camera.Area accepts.
				Camera.Area area = new Camera.Area( focusAreaRect,1000);			
				focusAreas.add(area);
				parameters.setFocusAreas(focusAreas);			
				parameters.setMeteringAreas(focusAreas);
			}
			camera.setParameters(parameters);
			autoFocusCallback.setHandler(handler, message);			
			camera.cancelAutoFocus(); // 必须先cancel, 才能重新
										// autofocus，步骤不能弄反
			camera.autoFocus(autoFocusCallback);
		}
	}
}
