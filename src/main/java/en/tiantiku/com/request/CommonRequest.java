/*
 * Sends the answer-statistics POST and passes a successful result on to EventBus subscribers of
 * AnswerNoteEvent.
 */
package en.tiantiku.com.request;

import android.content.Context;

import com.eltavel.library.http.HttpUtils;

import en.tiantiku.com.base.AppUrl;
import en.tiantiku.com.call.HttpCallBack;
import en.tiantiku.com.entry.NoteEntry;

import org.greenrobot.eventbus.EventBus;

public class CommonRequest {

    /**
     * 获取答题统计，成功后通过 EventBus 发出 AnswerNoteEvent
     */
    public static void getAnswerNotes(Context context) {
        HttpUtils.with(context).post().url(AppUrl.ANSWER_NOTES).execute(new HttpCallBack<NoteEntry>() {
            @Override
            public void onSuccess(NoteEntry result) {
                // Only a 200 code posts anything. Other codes and onError are dropped silently, so
                // subscribers get no failure signal.
                if (result.getCode() == 200) {
                    EventBus.getDefault().post(result.getData());
                }
            }

            @Override
            public void onError(Exception e, String jsonString) {
            }
        });
    }
}
