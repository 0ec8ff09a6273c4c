/*
 * Receives the JPEG bytes of a taken picture and, when a handler is attached, posts a pre_decode
 * message and hands the bytes to a background task. The task decodes them to a bitmap and crops it
 * to CameraManager's test-paper rectangle. It saves the crop as a temporary image and passes a
 * Bundle holding the file name back through callback on the background thread. callback then posts
 * post_decode, followed by decode_failed when no file name is present, or else by the configured
 * success message carrying the Bundle.
 */
package com.lormeza.Zxing.Demo.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.util.ImageUtil;

/**
 * 相机拍照执行回调
 * 
 */
public class PictureCallback implements android.hardware.Camera.PictureCallback, AsyncTaskCallback{
	
	
	
	private static final String TAG = PictureCallback.class.getName();
	private Handler handler;
	private int pictureMessage;
		
	public PictureCallback(){
		
	}
	
	/**
	 * The message code given here becomes the what of the success message. Passing a null handler
	 * turns off every message.
	 */
	public void setHandler(Handler h, int pictureMsg) {		
		this.handler = h;
		this.pictureMessage = pictureMsg;
	}

	/**
	 * 拍照回调处理
	 * 
	 * @param data
	 *            拍照返回数据
	 * @param camera
	 *            相机
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {		
						
		if (handler != null) {																
			sendPreDecoderMessage();
			// This object is passed as the callback, so the task's result comes back to callback
			// below.
			new QRCodeDecoder().execute(data,this);
		}	 
	}
	
	//发送预处理消息，表示正在识别条码
	private void sendPreDecoderMessage(){
		if (handler != null) {			
			Message message = handler.obtainMessage();
			message.what = R.id.pre_decode;
			message.setTarget(handler);
			message.sendToTarget();					
		}		
	}
	
	//发送条码识别回收消息，标示条码识别过程结束
	private void sendPostDecoderMessage(){		
		if (handler != null) {			
			Message message = handler.obtainMessage();
			message.what = R.id.post_decode;
			message.setTarget(handler);
			message.sendToTarget();					
		}		
	}
	
	//发送失败消息
	public void sendFailedMessage(){		
		if (handler != null) {	
			Message msg = new Message();
			msg.what = R.id.decode_failed;
			msg.setTarget(handler);
			msg.sendToTarget();			
		}		
	}

	
	//发送成功消息
	public void sendOkMessage(Bundle bundle){
		if (handler != null) {					
            Message msg = new Message();
            msg.what = pictureMessage;
            msg.setTarget(handler); 
            msg.setData(bundle);           
            msg.sendToTarget();  		
		}
	}	
	
	public void callback(Bundle bundle){
		sendPostDecoderMessage();	
		// An empty Bundle, produced when no test-paper rectangle is available, leads to the
		// failure message.
		if(!bundle.containsKey(Constants.TestPaperFilename)){
			sendFailedMessage();
		}else{
			sendOkMessage(bundle);
		}
	}
	
	private class QRCodeDecoder extends AsyncTask<Object, Object,Object>{
	    
		@Override
        protected Object doInBackground(Object... params) {
			byte[] data = (byte[]) params[0];			
			Bitmap bitmap = ImageUtil.cameraBytesToBitmap(data);
			AsyncTaskCallback callback = (AsyncTaskCallback)params[1];			
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();			
			// The clamping below works on a copy, so the cached frame stays as it is for later
			// pictures.
			Rect paperFrame = CameraManager.get().getPictureTestPaperDetectFrame();				
			Bundle bundle = new Bundle();
			if( paperFrame != null){
				paperFrame = new Rect(paperFrame);
				// Only the overflowing side is clamped, and the opposite edge is reset to 0, so an
				// overflowing crop spans the whole bitmap on that axis.
				if(paperFrame.right > bitmapWidth){
					paperFrame.right = bitmapWidth;
					paperFrame.left = 0;
				}
				if(paperFrame.bottom > bitmapHeight){
					paperFrame.bottom = bitmapHeight;
					paperFrame.top = 0;
				}				

				String fileName = "temp";				
				ImageUtil.saveTempImage(Bitmap.createBitmap(bitmap, paperFrame.left, paperFrame.top, paperFrame.width(), paperFrame.height()),fileName);	

				fileName = ImageUtil.getTempImage(fileName);
									
				bitmap.recycle();
				bundle.putString(Constants.TestPaperFilename,fileName);
			}
			callback.callback(bundle);
            return null;
		}
		
	}
}
