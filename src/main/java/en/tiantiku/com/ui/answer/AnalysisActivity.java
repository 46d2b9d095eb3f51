/*
 * Shows the analysis of one answered or wrongly answered quiz question, and lets the user step to
 * the previous or next question, play the question's audio and, in wrong-question mode, delete it.
 * initTitle reads the launch extras and fixes the request type. getQuestionDetail posts for a
 * question id, and dealWithData sends the reply either to setView, which fills the screen from
 * mCurrentData, or to the membership dialog on code 202. prepareMediaPlayer creates or resets the
 * MediaPlayer for each question, with the prepared and needPlaying flags covering a tap made
 * before preparation ends. onStop releases the player and onRestart rebuilds it, while a
 * ValueAnimator moves the progress bar during playback.
 */
package en.tiantiku.com.ui.answer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.dialog.AlertDialog;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.tool.ToastTool;

import en.tiantiku.com.R;
import en.tiantiku.com.base.DefaultNavigationBar;
import en.tiantiku.com.call.HttpCallBack;
import en.tiantiku.com.entry.DeleteQuestionEntry;
import en.tiantiku.com.entry.QuestionDetail;
import en.tiantiku.com.event.RefreshWrongQuestionDataEvent;
import en.tiantiku.com.request.CommonRequest;
import en.tiantiku.com.tool.TextStyleTool;
import en.tiantiku.com.ui.mine.VipActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Also acts as the click listener for the two buttons of the membership dialog built in
 * setIsNotVip.
 */
public class AnalysisActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.question_for_answer)
    private TextView mQuestionForAnswer;
    @ViewById(R.id.answer_a)
    private RadioButton mAnswerA;
    @ViewById(R.id.answer_b)
    private RadioButton mAnswerB;
    @ViewById(R.id.answer_c)
    private RadioButton mAnswerC;
    @ViewById(R.id.answer_d)
    private RadioButton mAnswerD;
    @ViewById(R.id.radio_group_analysis)
    private RadioGroup mRadioGroupAnalysis;
    @ViewById(R.id.correct_answer)
    private TextView mCorrectAnswer;
    @ViewById(R.id.my_answer)
    private TextView mMyAnswer;
    @ViewById(R.id.analysis_error_or_correct)
    private ImageView mAnalysisErrorOrCorrect;
    @ViewById(R.id.analysis_content)
    private TextView mAnalysisContent;
    @ViewById(R.id.next_question)
    private TextView mNextQuestion;
    @ViewById(R.id.preview_question)
    private TextView mPreviewQuestion;
    private SVProgressHUD mSVP;
    /**
     * Launch extra "from": "0" means the answered-questions view, and any other value means the
     * wrong-question set. It picks the title, the delete button's visibility and the request type.
     */
    private String mFrom;
    /**
     * Starts as the launch id, and setView overwrites it with the id of each loaded question, so a
     * delete always targets the question on screen.
     */
    private String mQuestionId;
    @ViewById(R.id.not_question_number)
    private TextView mNotQuestionNumber;
    @ViewById(R.id.correct_error_people_count)
    private TextView mCorrectErrorPeopleCount;
    @ViewById(R.id.not_answered_people_count)
    private TextView mNotAnsweredPeopleCount;
    /**
     * The question last answered with code 200. The previous and next clicks and onRestart read
     * it, so it stays null until the first successful load.
     */
    private QuestionDetail.QuestionBean mCurrentData;
    @ViewById(R.id.error_root)
    private LinearLayout mErrorLayout;
    @ViewById(R.id.item_analysis_root)
    private LinearLayout mItemAnalysisRoot;
    @ViewById(R.id.ib_play)
    private ImageButton ib_play;
    @ViewById(R.id.pb_horizontal)
    private ProgressBar progressBar;
    @ViewById(R.id.ll_container)
    private LinearLayout audioLayout;
    private MediaPlayer mediaPlayer;
    /**
     * Set to true only in onPrepared and cleared on every prepareMediaPlayer call, so a tap never
     * starts a player that is still preparing.
     */
    private boolean prepared = false;
    /**
     * Records a tap made during preparation, so onPrepared can start playback as soon as the
     * source is ready.
     */
    private boolean needPlaying = false;
    ValueAnimator valueAnimator;
    /**
     * Shared body for every detail request. It holds only "type" ("answered" or "wrong"), set once
     * in initTitle.
     */
    private Map<String, Object> params;
    private AlertDialog dialog;
    private AlertDialog vipDialog;
    @ViewById(R.id.sv_one)
    private ScrollView mScroll;
    @ViewById(R.id.tv_tag_en)
    private TextView tv_tag;
    @ViewById(R.id.text_correct_answer)
    private TextView text_correct_answer;

    @Override
    protected void initTitle() {

        DefaultNavigationBar mNavigationBar = new DefaultNavigationBar.Builder(this)
                .setTitle("已答题解析")
                .setRightDeleteListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDiaLog();
                    }
                })
                .builder();

        mSVP = new SVProgressHUD(this);
        mSVP.showWithProgress("加载中......", SVProgressHUD.SVProgressHUDMaskType.Black);

        TextView centerText = (TextView) mNavigationBar.findViewById(R.id.title_center);  //中间标题
        // The delete icon only appears for the wrong-question set, since answered questions have
        // nothing to delete.
        TextView right_text_delete = (TextView) mNavigationBar.findViewById(R.id.right_text_delete);  //右侧图标

        mFrom = getIntent().getStringExtra("from");
        mQuestionId = getIntent().getStringExtra("id");

        centerText.setText(TextUtils.equals(mFrom, "0") ? "已答题解析" : "错题集解析");
        right_text_delete.setVisibility(TextUtils.equals(mFrom, "0") ? View.GONE : View.VISIBLE);

        params = new HashMap<>();
        //错题集
        switch (mFrom) {
            case "0":
                params.put("type", "answered");
                break;
            default:
                params.put("type", "wrong");
                break;
        }
    }

    @Override
    protected void initData() {
        getQuestionDetail(mQuestionId);

    }

    /**
     * Before loading another question, disables the play button and stops audio for the old one.
     * Ending the animator fires its onAnimationEnd, which resets the progress bar to 0.
     */
    private void getQuestionDetail(String id) {
        ib_play.setEnabled(false);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        ib_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);

        if (valueAnimator != null) {
            valueAnimator.end();
        }
        String url = "http://api.quizapp.example/en/" + id;
        mSVP.show();

        HttpUtils
                .with(this)
                .addParams(params)
                .post()
                .url(url)
                .execute(new HttpCallBack<QuestionDetail>() {
                    @Override
                    public void onError(Exception e, String result) {
                        // The error body is parsed as a normal response, so codes such as 202
                        // still reach dealWithData. No body, or one that is not JSON, shows the
                        // error view.
                        QuestionDetail r = null;
                        try {
                            r = JSON.parseObject(result, QuestionDetail.class);
                        } catch (JSONException ignored) {
                        }
                        if (r == null) {
                            mSVP.dismiss();
                            mScroll.setVisibility(View.GONE);
                            findViewById(R.id.ly_bottom).setVisibility(View.GONE);
                            mErrorLayout.setVisibility(View.VISIBLE);
                        } else {
                            dealWithData(r);
                        }
                    }

                    @Override
                    public void onSuccess(QuestionDetail result) {
                        dealWithData(result);
                    }
                });
    }

    /**
     * Only codes 200 and 202 are handled. For any other code the HUD is dismissed and the screen
     * is left as it was.
     */
    private void dealWithData(QuestionDetail result) {
        mSVP.dismiss();
        if (result.getCode() == 200) {

            mCurrentData = result.getData();
            // A question without a taudio URL hides the audio row and leaves the previous player's
            // state untouched.
            if (mCurrentData.getTaudio() != null && !mCurrentData.getTaudio().isEmpty()) {
                audioLayout.setVisibility(View.VISIBLE);
                prepareMediaPlayer(mCurrentData.getTaudio());
            } else {
                audioLayout.setVisibility(View.GONE);
            }

            updateCurrentPager(false, "");
            setView();
        }
        if (result.getCode() == 202) {
            // Code 202 carries a message instead of data. It opens the membership dialog and hides
            // the content.
            updateCurrentPager(true, result.getMessage());
        }
    }

    /**
     * Prepares url asynchronously on a single reused player. The listeners are attached only when
     * the player is created, because reset keeps them. An IOException from setDataSource shows a
     * toast and leaves prepared false, so the play button stays disabled.
     */
    private void prepareMediaPlayer(String url) {

        if (mediaPlayer == null) {

            mediaPlayer = new MediaPlayer();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The play button was disabled in getQuestionDetail and is enabled again only
                    // once a source is ready.
                    ib_play.setEnabled(true);
                    prepared = true;
                    if (needPlaying) {
                        onPlay();
                    }
                }

            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Clears a pending request, so the finished clip does not replay by itself.
                    needPlaying = false;
                    ib_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                }

            });


        } else {
            // reset returns an existing player to the idle state, which setDataSource requires
            // before it can take a new URL.
            mediaPlayer.reset();
        }
        prepared = false;

        try {

            mediaPlayer.setDataSource(url);

            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            Toast.makeText(this, "音频文件损坏", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    // 非vip 弹出框 取消按钮
    @Override
    public void onClick(View v) {
        // Both dialog buttons finish this screen. Paying also opens VipActivity first, so
        // returning from it skips the locked analysis.
        switch (v.getId()) {
            case R.id.all_vip_cancel:
                finish();
                vipDialog.cancel();
                break;

            case R.id.all_vip_to_pay:
                Intent intent = new Intent(this, VipActivity.class);
                startActivity(intent);
                vipDialog.cancel();
                finish();
                break;
        }

    }

    /**
     * Builds a new centred dialog each time, showing the server's message. This activity handles
     * its buttons in onClick.
     */
    private void setIsNotVip(String message) {
        vipDialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.popwindow_to_vip)
                .showInCenter(true)
                .show();
        TextView all_pop_message = (TextView) vipDialog.findViewById(R.id.all_pop_message);
        all_pop_message.setText(message);

        vipDialog.getView(R.id.all_vip_cancel).setOnClickListener(this);
        vipDialog.getView(R.id.all_vip_to_pay).setOnClickListener(this);
    }

    /**
     * Asks for confirmation before deleting. Only the confirm button calls deleteWrongQuestion,
     * and both buttons close the dialog.
     */
    private void showDeleteDiaLog() {
        dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.popwindow_to_delete_question)
                .showInCenter(true)
                .show();
        dialog.getView(R.id.all_delete_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.getView(R.id.all_delete_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteWrongQuestion();
                dialog.cancel();
            }
        });
    }

    /**
     * Sends the current question id as an integer question_id. Nothing is sent when the id is
     * empty, and Integer.parseInt fails on a non-numeric id.
     */
    private void deleteWrongQuestion() {
        String url = "http://api.quizapp.example/en/del";
        if (!TextUtils.isEmpty(mQuestionId)) {
            int id = Integer.parseInt(mQuestionId);
            Log.d("AnalysisActivity", "题目的ID:" + id);
            Map<String, Object> params = new HashMap<>();
            params.put("question_id", id);
            HttpUtils
                    .with(this)
                    .addParams(params)
                    .post()
                    .url(url)
                    .execute(new HttpCallBack<DeleteQuestionEntry>() {
                        @Override
                        public void onError(Exception e, String result) {
                            ToastTool.toastByTag(getApplicationContext(), "删除失败");
                        }

                        @Override
                        public void onSuccess(DeleteQuestionEntry result) {
                            // On success, refreshes the answer notes, tells wrong-question list
                            // subscribers over EventBus to reload, and closes this screen. Code
                            // 202 only shows the server message.
                            if (result.getCode() == 200) {
                                ToastTool.toastByTag(getApplicationContext(), result.getMessage() + ",请重新刷新");
                                CommonRequest.getAnswerNotes(AnalysisActivity.this);
                                EventBus.getDefault().post(new RefreshWrongQuestionDataEvent("删除错题成功后重新刷新错题集列表")); //删除错题成功后重新刷新错题集列表
                                finish();
                                Log.d("AnalysisActivity", "删除错题返回的数据: " + result);
                            } else if (result.getCode() == 202) {
                                ToastTool.toastByTag(getApplicationContext(), result.getMessage());
                            }
                        }
                    });
        }

    }

    /**
     * isUpdate true means access was refused. It shows the membership dialog and hides both the
     * scroll content and the bottom bar. false shows both again.
     */
    private void updateCurrentPager(boolean isUpdate, String message) {
        if (isUpdate) {
            setIsNotVip(message);
            LinearLayout ly_bottom = (LinearLayout) findViewById(R.id.ly_bottom);
            mScroll.setVisibility(View.GONE);
            ly_bottom.setVisibility(View.GONE);
        } else {
            LinearLayout ly_bottom = (LinearLayout) findViewById(R.id.ly_bottom);
            mScroll.setVisibility(View.VISIBLE);
            ly_bottom.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void initView() {

        ib_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // the player is released in onStop
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {

                    if (prepared) {
                        onPlay();
                    } else {
                        Toast.makeText(AnalysisActivity.this, "正在准备音源", Toast.LENGTH_SHORT).show();
                        needPlaying = true;
                    }
                }

            }
        });
    }

    /**
     * Starts playback and a progress animation running 0 to 100 over the clip's duration. For a
     * 30000 ms clip, the bar reads 50 at 15 seconds. The animator is not tied to the player's
     * position, so the bar keeps its own time.
     */
    private void onPlay() {
        ib_play.setImageResource(R.drawable.ic_pause_black_24dp);
        mediaPlayer.start();

        valueAnimator = ValueAnimator.ofInt(0, 100).setDuration(mediaPlayer.getDuration());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressBar.setProgress((Integer) animation.getAnimatedValue());
            }
        });


        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setProgress(0);
            }
        });
        // Each play creates a new animator, and the field keeps only the latest one for
        // getQuestionDetail and onDestroy.
        valueAnimator.start();
    }


    private void setView() {

        mScroll.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
        mItemAnalysisRoot.setVisibility(View.VISIBLE);
        // Keeps the id used by deleteWrongQuestion in step with the question shown after previous
        // or next navigation.
        mQuestionId = mCurrentData.getId();
        //题目编号
        mNotQuestionNumber.setText("#" + mCurrentData.getId());

        // Wraps the remark in 【】 brackets as a tag beside the question number.
        tv_tag.setText(" 【" + mCurrentData.getRemark() + "】");

        //题目做错或做对情况
        mNotAnsweredPeopleCount.setText(TextStyleTool.getTopStyle(this,
                mCurrentData.getTotal(), mCurrentData.getRatio()));
        mCorrectErrorPeopleCount.setText(TextStyleTool.getBottomStyle(this,
                mCurrentData.getRtotal(), String.valueOf(mCurrentData.getWtotal())));

        //题目
        mQuestionForAnswer.setText(mCurrentData.getTitle());
        mAnswerA.setText("A、 " + mCurrentData.getChoice_a());
        mAnswerB.setText("B、 " + mCurrentData.getChoice_b());
        mAnswerC.setText("C、 " + mCurrentData.getChoice_c());
        mAnswerD.setText("D、 " + mCurrentData.getChoice_d());

        // Questions with only two options leave choice_c or choice_d empty. Their buttons are
        // hidden instead of showing a bare "C、 " label.
        if (TextUtils.isEmpty(mCurrentData.getChoice_c())) {
            mAnswerC.setVisibility(View.GONE);
        } else {
            mAnswerC.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(mCurrentData.getChoice_d())) {
            mAnswerD.setVisibility(View.GONE);
        } else {
            mAnswerD.setVisibility(View.VISIBLE);
        }
        //“1”:单选，“2”:填空,“3”:完形填空，“4”:口译,“5”:笔译
        String type = mCurrentData.getType();
        int result = mCurrentData.getResult();
        // The option list only makes sense for types 1 and 3, so every other type hides the radio
        // group.
        switch (type) {
            case "1":
            case "3":
                mRadioGroupAnalysis.setVisibility(View.VISIBLE);
                break;
            default:
                mRadioGroupAnalysis.setVisibility(View.GONE);
                break;
        }

        //        显示正确答案

        mCorrectAnswer.setText(mCurrentData.getAnswer());
        mMyAnswer.setText(mCurrentData.getAnswered());

        // Interpretation and translation (types 4 and 5) have no single right answer. They hide
        // the right/wrong icon and label the answer as a reference answer.
        if ("4".equals(type) || "5".equals(type)) {
            mAnalysisErrorOrCorrect.setVisibility(View.GONE);
            text_correct_answer.setText("参考答案");
        } else {
            mAnalysisErrorOrCorrect.setVisibility(View.VISIBLE);
            text_correct_answer.setText("正确答案");
        }


        //        显示答题正误
        mAnalysisErrorOrCorrect.setImageResource(result == 1 ? R.mipmap.icon_correct : R.mipmap.icon_error);
        //        显示全文解析
        mAnalysisContent.setText(mCurrentData.getNote());
        //        有无下一题上一题
        mNextQuestion.setVisibility(TextUtils.isEmpty(mCurrentData.getNid()) ? View.INVISIBLE : View.VISIBLE);
        // An empty pid or nid means there is no neighbouring question. INVISIBLE keeps the
        // layout's spacing, unlike GONE.
        mPreviewQuestion.setVisibility(TextUtils.isEmpty(mCurrentData.getPid()) ? View.INVISIBLE : View.VISIBLE);
    }


    @OnClick(R.id.preview_question)
    private void previewQuestionClick(TextView tv) {
        // Loads the neighbour using the ids from the last successful load.
        getQuestionDetail(mCurrentData.getPid());
    }

    @OnClick(R.id.next_question)
    private void nextQuestionClick(TextView tv) {
        getQuestionDetail(mCurrentData.getNid());
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_analysis);
    }

    @Override
    protected void onRestart() {
        // Rebuilds the player that onStop released, but only when the question shown has audio.
        super.onRestart();
        // The player released in onStop is built and prepared again for the question shown.
        if (mCurrentData != null && !TextUtils.isEmpty(mCurrentData.getTaudio())) {
            prepareMediaPlayer(mCurrentData.getTaudio());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released on every stop. prepareMediaPlayer then builds a new one when the
        // next question with audio loads, or for this one in onRestart.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the update listeners stops a still-running animator from calling setProgress on
        // the progress bar after destruction.
        if (valueAnimator != null) {
            valueAnimator.removeAllUpdateListeners();
            valueAnimator = null;
        }
    }
}
