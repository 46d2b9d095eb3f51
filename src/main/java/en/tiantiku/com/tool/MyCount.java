/*
 * Countdown that keeps a TextView disabled and shows the seconds left.
 */
package en.tiantiku.com.tool;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时
 */
public class MyCount extends CountDownTimer {
    private TextView button;

    public MyCount(long millisInFuture, long countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division rounds down, so 59,800 ms left shows 59.
        button.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        // The view is enabled again only here, after the full time has run out.
        button.setEnabled(true);
        button.setText("重新获取");
    }
}
