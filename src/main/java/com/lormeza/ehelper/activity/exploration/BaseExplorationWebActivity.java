/*
 * Hosts exploration web pages in a WebView and connects them to native features. Calls from the
 * page arrive on a JavaScript bridge, which posts messages to myHandler; handlerCallBack then
 * updates the title bar's right-hand text, opens a share panel, or calls back into the page
 * through executeCommand. A global layout listener watches the window's visible frame to detect
 * the soft keyboard and reports each change to the page after a delay, unless the page has said it
 * scrolls itself. A payment starts with the pay bridge call, goes through a server request for a
 * charge and then the Pingpp SDK, and comes back in onActivityResult, which shows a result dialog
 * and hands the result string to a page function. Subclasses supply the title, the URL and the
 * bridge instance they register.
 */
package com.lormeza.ehelper.activity.exploration;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseWebActivity;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.share.Share;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.CusLog;
import com.lormeza.ehelper.util.DialogUtil;
import com.pingplusplus.android.Pingpp;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.android.screenscale.DeviceSizeUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseExplorationWebActivity extends BaseWebActivity {

	private static final String TAG = BaseExplorationWebActivity.class.getName();

	/**
	 * Filled by the share bridge call and read by share() on the UI thread. It stays null until
	 * the page first asks to share, so share() does nothing before then.
	 */
	protected Map<String, String> shareInfo = null;
	/**
	 * Set by postRendering. The confirm button calls into the page only once this is true.
	 */
	protected boolean isLoadingFinish = false;
	/**
	 * Picks both the confirm text and the page function the confirm button calls. Only 1 and 2 are
	 * handled; any other value gives empty text and no call.
	 */
	protected int barItem = 0;
	/**
	 * Loading dialog for the payment request, created on first use and reused for later payments.
	 */
	private Dialog dialog = null;
    /**
     * Product type from the latest pay call. onActivityResult compares it with "summer_paper_set"
     * to choose which page callback receives the result.
     */
    protected String payType;
    /**
     * Last measured height difference. Layout passes that measure the same difference are ignored,
     * so each keyboard change is reported once.
     */
    private int lastValue = 0;

    /**
     * Set to true only by the page through the bridge, and nothing in this class clears it. Once
     * it is set, keyboard messages are no longer forwarded to the page.
     */
    private boolean isAutoKeyBoardScroll = false;
    /**
     * Bottom of the visible frame when the keyboard was last seen showing. It stays 0 until then,
     * and the show message is dropped while it is 0.
     */
    private int rootViewBottom=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        //增加键盘监听
        initKeyboardListener();
	}


    /**
     * The listener fires on every layout pass of the whole window, which is why the work inside is
     * gated on a change in heightDiff.
     */
    private void initKeyboardListener(){
        final View activityRootView = getWindow().getDecorView().getRootView();
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                CusLog.d("keyboard", "isAutoKeyBoardScroll :" + isAutoKeyBoardScroll);

                Rect r = new Rect();

                activityRootView.getWindowVisibleDisplayFrame(r);

                // r.bottom is the position above soft keypad or device button.

                // if keypad is shown, the r.bottom is smaller than that before.

                int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);

                CusLog.d("keyboard", "heightDiff" + heightDiff);

                if (heightDiff != lastValue) {

                    if (heightDiff > 100) {
                        CusLog.d("keyboard", "keyboard show");
                        rootViewBottom = r.bottom;
                        // The 400 ms delay lets the layout settle first. The handler reads
                        // rootViewBottom when the message is delivered, so it uses the latest
                        // value.
                        myHandler.sendEmptyMessageDelayed(MyHandler.MSG_JS_KEYBOARD_SHOW,400);
                    } else {
                        CusLog.d("keyboard", "keyboard hide");
                        myHandler.sendEmptyMessageDelayed(MyHandler.MSG_JS_KEYBOARD_HIDE,400);
                    }

                    lastValue = heightDiff;

                }

            }

        });

    }



	@Override
	protected void handlerCallBack(int what) {
		super.handlerCallBack(what);

		// 1006: update confirm button, 1007: share, 1008: keyboard shown, 1009: keyboard hidden
		switch(what) {
			case MyHandler.MSG_JS_SCREEN_SHOW:
				updateConfirm();
				break;
			case MyHandler.MSG_JS_SHARE_SHOW:
				share();
				break;
            case MyHandler.MSG_JS_KEYBOARD_SHOW:
                CusLog.d("keyboard", "handler callback show:"+isAutoKeyBoardScroll);
                // The page is not notified when it handles scrolling itself or when there is no
                // WebView.
                if(!isAutoKeyBoardScroll && wbProgress!=null){
                    int screenHeight = DeviceSizeUtil.getInstance().getDeviceHeight();
                    if(rootViewBottom>0) {
                        // Calls a page function with the device height and the visible-frame
                        // bottom as arguments, for example onKeyBoardShow(1920,1100);.
                        wbProgress.executeCommand("onKeyBoardShow("+screenHeight+","+rootViewBottom+");");
                    }
                }
                break;
            case MyHandler.MSG_JS_KEYBOARD_HIDE:
                CusLog.d("keyboard", "handler callback hide:"+isAutoKeyBoardScroll);
                if(!isAutoKeyBoardScroll && wbProgress!=null){
                    wbProgress.executeCommand("onKeyBoardHide();");
                }
                break;
			default:
				break;
		}
	}

	/**
	 * Title-bar text for the confirm button: 1 gives the screen title, 2 gives the confirm label,
	 * and anything else clears the text.
	 */
	protected void updateConfirm() {
		String confirm = "";

		if (barItem == 1) {
			confirm = getString(R.string.activity_screen_title);
		} else if (barItem == 2) {
			confirm = getString(R.string.activity_screen_confirm);
		}

		if (titleBar != null) {
			titleBar.setTextRight(confirm);
		}
	}

    @Override
    public void onClick(View view) {
		super.onClick(view);

		// The no-data image works as a retry: it hides both no-data views, clears the WebView
		// cache so the retry does not reuse cached content, and loads the URL again.
		switch(view.getId()) {
			case R.id.fresco_no_data:
				if (flNoData != null) {
					flNoData.setVisibility(View.INVISIBLE);
				}

				if (frescoNoData != null) {
					frescoNoData.setVisibility(View.INVISIBLE);
				}

				clearWebViewCache();

				loadUrl();
				break;
			case R.id.typeface_confirm:
				CusLog.d("htmlData", "isLoadingFinish = " + isLoadingFinish);
				CusLog.d("htmlData", "barItem = " + barItem);

				// Presses before postRendering are ignored, so the page is never called before it
				// has finished rendering.
				if (isLoadingFinish) {
					if (barItem == 1) {
						wbProgress.executeCommand("mobileScreen()");
					} else if (barItem == 2) {
						wbProgress.executeCommand("mobileSave()");
					}
				}
				break;
			default:
				break;
		}
	}

    /**
     * WebView runs bridge methods on a background thread, not the UI thread. That is why these
     * methods pass their work to myHandler or runOnUiThread instead of touching views themselves.
     */
    protected class BaseExplorationJavaScriptInterface extends BaseJavaScriptInterface {

        @JavascriptInterface
        public void click(String type_id, String title, String url, int bar_item, String category, String data) {
            CusLog.d("htmldata", type_id);
            CusLog.d("htmldata", title);
            CusLog.d("htmldata", url);
            CusLog.d("htmldata", "" + bar_item);
            CusLog.d("htmldata", category);
            CusLog.d("htmldata", data);
        }

        @JavascriptInterface
        public boolean share(String share_idx, String url, String title, String content,
                             String thumbUrl, String image) {
            // A new map replaces the old one on each call. TargetUrl is prefixed with
            // Constants.ExplorationUrl, so the page passes a path relative to it.
            shareInfo = new HashMap<String, String>();

            shareInfo.put("ShareIdx", share_idx);
            shareInfo.put("Title", title);
            shareInfo.put("Content", content);
            shareInfo.put("TargetUrl", Constants.ExplorationUrl + url);
            shareInfo.put("ThumbUrl", thumbUrl);
            shareInfo.put("Image", image);

            // The share panel is shown from handlerCallBack, not from this bridge thread.
            myHandler.sendEmptyMessage(MyHandler.MSG_JS_SHARE_SHOW);
            return true;
        }

        @JavascriptInterface
        public void pay(final String prdGID, final String prdType, final int prdNum, final String payChannel) {
            payType = prdType;
            // The request shows its loading dialog: on the UI thread, not the bridge's.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payment(prdGID, prdType, prdNum, payChannel);
                }
            });
        }

        @JavascriptInterface
        public void findMore() {
            // Result code 1 reaches whichever activity opened this one. In this class's
            // onActivityResult, result 1 for ActivityUtil.REQUEST_CODE makes the opener refresh
            // its page.
            setResult(1);
            goBack();
        }

        @JavascriptInterface
        public void screenCallBack(int barItem) {
            // The value is stored before the message is posted, so updateConfirm reads the new
            // value.
            BaseExplorationWebActivity.this.barItem = barItem;
            myHandler.sendEmptyMessage(MyHandler.MSG_JS_SCREEN_SHOW);
        }
        @JavascriptInterface
        public String setCourseList(){
            // Returns the "Data" extra this activity was started with, or "" if there are no
            // extras or no such key. The list activities put the clicked item's data under that
            // key.
            Bundle bundle = getIntent().getExtras();
            String courseList = "";

            if(bundle != null) {
                courseList = bundle.getString("Data", "");
            }

            return courseList;
        }

        @JavascriptInterface
        public void isAutoKeyBoardScroll(){
            // Once set, this switch stays on for the life of the activity.
            isAutoKeyBoardScroll = true;
            CusLog.d("keyboard", "js callback isscroll :"+isAutoKeyBoardScroll);
        }

        @JavascriptInterface
		public void dismiss() {
			// Closes the page without setting a result, unlike findMore.
			goBack();
		}
    }

	protected void share() {
		if (shareInfo != null) {
			SHARE_MEDIA shareMedia = SHARE_MEDIA.WEIXIN;

			// "0" to "3" map to WeChat, WeChat Moments, QQ and Qzone. Any other index keeps the
			// WeChat default.
			switch (shareInfo.get("ShareIdx")) {
				case "0": shareMedia = SHARE_MEDIA.WEIXIN; break;
				case "1": shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE; break;
				case "2": shareMedia = SHARE_MEDIA.QQ; break;
				case "3": shareMedia = SHARE_MEDIA.QZONE; break;
			}

			Share.getInstance().showShare(this, shareMedia, shareInfo);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For the Pingpp request, only RESULT_OK is handled. A result other than "success",
		// "cancel" or "fail" shows the dialog with empty text.
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg");
				String extraMsg = data.getExtras().getString("extra_msg");
				Log.e(TAG, "result: " + result + "  errorMsg: " + errorMsg + "  extraMsg: " + extraMsg);
				String resultContent = "";

				if (result.equals("success")) {
					resultContent = getString(R.string.pay_msg_success);
				} else if (result.equals("cancel")) {
					resultContent = getString(R.string.pay_msg_cancel);
				} else if (result.equals("fail")) {
					resultContent = getString(R.string.pay_msg_fail);
				}

				Dialog dialog = DialogUtil.showCustomAlertDialog(this, getString(R.string.pay_title), resultContent,
					getString(R.string.pay_confirm), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
                    // The result is passed as a quoted string argument, for example
                    // pay_item_back('success'). "summer_paper_set" products go to pay_group_back
                    // instead.
                    if (payType.equals("summer_paper_set")) {
                        Log.d("groudreturn", "return pay_group_back");
                        wbProgress.executeCommand("pay_group_back('" + result + "')");
                    } else {
                        wbProgress.executeCommand("pay_item_back('" + result + "')");
                    }

							dialog.dismiss();
						}
					}, Gravity.CENTER, Gravity.CENTER);

				dialog.show();
			}
		} else if (requestCode == ActivityUtil.REQUEST_CODE && resultCode == 1) {
			// A child page opened with ActivityUtil.REQUEST_CODE that returns 1 (as findMore does)
			// makes this page run mobileRefresh.
			wbProgress.executeCommand("mobileRefresh()");
		}

		// Every result, whatever its request code, is also forwarded to UMShareAPI, after the
		// payment handling above.
		UMShareAPI.get( this ).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 调用ping++ SDK 进行支付
	 * @param prdGID 商品组ID
	 * @param prdType 商品类型
	 * @param prdNum 购买数量
	 * @param payChannel 支付渠道
	 */
	private void payment(String prdGID, String prdType, int prdNum, String payChannel){
		// The request body carries the product, the quantity, the channel and the user's access
		// token. The "data" object of the response is the charge that Pingpp.createPayment
		// receives; the SDK then reports back through onActivityResult with REQUEST_CODE_PAYMENT.
		String token = UserCenter.getInstance().getToken();

		JSONObject obj = new JSONObject();
		try {
			obj.put("prd_id", prdGID);
			obj.put("prd_type", prdType);
			obj.put("prd_num", prdNum);
			obj.put("pay_channel", payChannel);
			obj.put("access_token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		NetworkService.payment(TAG, obj, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					String data = response.getJSONObject("data").toString();

					if (data == null){
						Log.e("请求出错", "请检查URL, URL无法获取charge");
					}else {
						Log.e("charge", data);
						Pingpp.createPayment(BaseExplorationWebActivity.this, data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
			}
		}, new Response.Listener<Integer>() {
			@Override
			public void onResponse(Integer response) {
				if(response==0){
					if(dialog==null){
						dialog = DialogUtil.createLoadingDialog(BaseExplorationWebActivity.this, EHelperApplication.getAppContext().getResources().getString(R.string.pay_loading_data));
					}
					dialog.show();
				}else if(response==1){
					if(dialog!=null)
						dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void postRendering() {
		// Marks the page as ready, which enables the confirm button's calls into it.
		isLoadingFinish = true;
		CusLog.d("", "postRendering");
	}
}
