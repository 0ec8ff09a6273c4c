/*
 * Drives a countdown on a ButtonCaptcha. start() disables the button and runs an Android
 * CountDownTimer, and each tick shows the remaining seconds. On finish the button is re-enabled
 * and recoloured, and the optional listener is told. The button's in-time-count flag is true
 * during ticks and cleared at the end, which other code can check.
 */
package com.lormeza.ehelper.helper.countdown;

import android.os.CountDownTimer;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.view.button.ButtonCaptcha;

public class CountDownButtonHelper {
	private OnFinishListener listener;
	private CountDownTimer countDownTimer;
	private ButtonCaptcha button;

	public CountDownButtonHelper(ButtonCaptcha btn, int max, int interval) {
		button = btn;
		// Total time is max seconds in ms, and ticks come half a second sooner than interval. For
		// example, max 60 and interval 1 give 60000 ms with a tick every 500 ms.
		countDownTimer = new CountDownTimer(max*1000, interval*1000 - 500) {
			@Override
			public void onTick(long time) {
				button.setInTimeCount(true);
				// Rounds the remaining time up to whole seconds, so 59500 ms becomes 59 + 1 = 60
				// and the label never shows 0 while running.
				long t = time / 1000 + 1;
				button.setText(
						R.string.activity_forgot_password_captcha_time_left, t
								+ "");
			}

			@Override
			public void onFinish() {
				button.setText(R.string.activity_forgot_password_re_captcha,
						"");
				button.setTextColor(R.color.theme_color);
				button.btnClickAble();
				button.setInTimeCount(false);
				// The listener stays null unless setOnFinishListener was called.
				if (listener!=null){
					listener.finish();
				}
			}
		};
	}

	public void start() {
		button.btnUnClickAble();
		button.setTextColor(R.color.black);
		countDownTimer.start();
	}

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
		void finish();
	}
}
