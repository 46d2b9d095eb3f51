/*
 * Dialog with a theme and layout chosen by the caller; the content is set in the constructor so
 * child views can be found right after creation.
 */
package en.tiantiku.com.base;

import android.app.Dialog;
import android.content.Context;

/**
 * 版本更新等自定义布局的对话框
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int style, int layout) {
        super(context, style);
        setContentView(layout);
    }
}
