/*
 * Builds two one-line summaries with each number colored. Both go through append, which colors
 * only the text it adds.
 */
package en.tiantiku.com.tool;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 题目作答人数的文字，数字着色
 */
public class TextStyleTool {

    /**
     * Example: total 120 and ratio "85%" give 共 120 人作答，正确率 85%, with 120 and 85% colored.
     */
    public static CharSequence getTopStyle(Context context, int total, String ratio) {
        SpannableStringBuilder builder = new SpannableStringBuilder("共 ");
        append(builder, String.valueOf(total), Color.parseColor("#3F88F5"));
        builder.append(" 人作答，正确率 ");
        append(builder, ratio, Color.parseColor("#3F88F5"));
        return builder;
    }

    public static CharSequence getBottomStyle(Context context, int rtotal, String wtotal) {
        SpannableStringBuilder builder = new SpannableStringBuilder("答对 ");
        append(builder, String.valueOf(rtotal), Color.parseColor("#2DB45A"));
        builder.append(" 人，答错 ");
        append(builder, wtotal, Color.parseColor("#F04B4B"));
        builder.append(" 人");
        return builder;
    }

    private static void append(SpannableStringBuilder builder, String text, int color) {
        // start is read before appending so the span covers exactly the new text. For example,
        // after "共 " (length 2), appending 120 gives a span from 2 to 5.
        int start = builder.length();
        builder.append(text);
        // EXCLUSIVE_EXCLUSIVE keeps text appended later from taking on the color.
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
