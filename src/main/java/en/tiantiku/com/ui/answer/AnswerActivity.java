/*
 * Shows one quiz question from a server and takes the user's answer to it. The first question is
 * loaded by the id passed in the intent, or, when the "from" extra is 0, by an id that the random
 * endpoint returns first. getQuestionDetail passes each response to dealWithData, which either
 * prepares the clip player and fills the screen through setView or, for code 202, shows a VIP
 * prompt. The user picks an option or types text, and commitAnswer posts it. setAnalysis then
 * shows the result, and the previous and next buttons load neighbouring questions through the same
 * path. The fields mCurrentData, mQuestionType, mChoiceAnswer and isAnswered carry the state of
 * the question on screen between these steps.
 */
package en.tiantiku.com.ui.answer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.dialog.AlertDialog;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.tool.DoubleClick;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.view.ClearEditText;

import en.tiantiku.com.R;
import en.tiantiku.com.base.DefaultNavigationBar;
import en.tiantiku.com.call.HttpCallBack;
import en.tiantiku.com.entry.QuestionDetail;
import en.tiantiku.com.entry.RandomEntry;
import en.tiantiku.com.tool.TextStyleTool;
import en.tiantiku.com.tool.VoiceControl;
import en.tiantiku.com.ui.mine.VipActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the completion listener for the listening player mMediaPlayer, which init registers,
 * and the click listener that the two buttons of the VIP dialog built in setIsNotVip use.
 */
public class AnswerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener {

    private String TAG = AnswerActivity.class.getSimpleName();
    @ViewById(R.id.not_question_number)
    private TextView mNotQuestionNumber;//题号


    @ViewById(R.id.tv_tag_en)
    private TextView tv_tag;


    @ViewById(R.id.not_answered_people_count)
    private TextView mNotAnsweredPeopleCount;//未答题人数
    @ViewById(R.id.correct_error_people_count)
    private TextView mCorrectErrorPeopleCount;//答对答错人数
    @ViewById(R.id.question_for_answer)
    private TextView mQuestionForAnswer;//题目
    @ViewById(R.id.answer_choice)
    private TextView mAnswerChoice;//选择的选项
    @ViewById(R.id.answer_a)
    private RadioButton mAnswerA;//选项A
    @ViewById(R.id.answer_b)
    private RadioButton mAnswerB;//选项B
    @ViewById(R.id.answer_c)
    private RadioButton mAnswerC;//选项C
    @ViewById(R.id.answer_d)
    private RadioButton mAnswerD;//选项D
    @ViewById(R.id.group_radio)
    private RadioGroup mGroupRadio;
    @ViewById(R.id.input_question_edit)
    private ClearEditText mInputQuestionEdit;
    @ViewById(R.id.item_analysis_root)
    private LinearLayout mItemAnalysisRoot;//答案对比与解析
    @ViewById(R.id.answer_commit_layout)
    private LinearLayout mAnswerCommitLayout;//提交答案的入口
    @ViewById(R.id.correct_answer)
    private TextView mCorrectAnswer;//正确答案
    @ViewById(R.id.my_answer)
    private TextView mMyAnswer;//我的答案
    @ViewById(R.id.analysis_error_or_correct)
    private ImageView mAnalysisErrorOrCorrect;//答案解析中的正或误图片
    @ViewById(R.id.text_correct_answer)
    private TextView text_correct_answer;//正确答案或参考答案标题
    @ViewById(R.id.analysis_content)
    private TextView mAnalysisContent;//答案解析
    @ViewById(R.id.preview_answer_question)
    private TextView mPreviewAnswerQuestion;//上一题
    @ViewById(R.id.next_answer_question)
    private TextView mNextAnswerQuestion;//下一题
    @ViewById(R.id.next_preview_layout)
    private LinearLayout mNextPreviewLayout;//上一题下一题布局
    @ViewById(R.id.listener_layout)
    private LinearLayout mListenerLayout;//听力入口
    @ViewById(R.id.voice_play)
    private ImageView mVoicePlay;//播放暂停
    @ViewById(R.id.play_seekbar)
    private SeekBar mPlaySeekbar;//播放进度条
    @ViewById(R.id.is_not_vip_layout)
    private LinearLayout mIsNotVipLayout;//非VIP提示布局
    @ViewById(R.id.error_root)
    private LinearLayout mErrorLayout;//NetError根布局
    @ViewById(R.id.parent_scroll_view)
    private ScrollView mParentScrollView;//整体根布局
    @ViewById(R.id.ll_container)
    private LinearLayout audioLayout;
    @ViewById(R.id.view_line)
    private View view_line;
    @ViewById(R.id.ib_play)
    private ImageButton ib_play;
    @ViewById(R.id.pb_horizontal)
    private ProgressBar progressBar;

    /**
     * Listening player for type "3" questions. init creates it, voicePlayClick and the seek bar
     * drive it, and exit releases it and sets it to null.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Clip player for the question's taudio URL, driven by ib_play. prepareMediaPlayer reuses it
     * across questions through reset, and onStop releases it.
     */
    private MediaPlayer mediaPlayer;
    private AlertDialog dialog;

    /**
     * Moves progressBar from 0 to 100 over the clip's duration. It estimates progress from elapsed
     * time and never reads the player's position.
     */
    ValueAnimator valueAnimator;


    private VoiceControl voiceControl;
    /*
    当前题目的详细信息实体类
     */
    private QuestionDetail.QuestionBean mCurrentData;
    private String mQuestionType;//题目的类型
    private String mQuestionId;//题目的id
    /**
     * Read from the "from" extra in initView; 0 means the question is loaded at random.
     */
    private int mFrom;//题目来源  随机或者是其他入口
    /**
     * Letter of the clicked option, null until one is clicked; the previous and next handlers set
     * it back to null.
     */
    private String mChoiceAnswer = null;
    private boolean isAnswered = false;//判断该题是否回答过
    /**
     * Together with isPause this gives three states for the listening player: playing, paused
     * (isPause true), or idle (both false, data source not yet set).
     */
    private boolean isPlaying = false;
    private boolean isPause = false;

    /**
     * Loop condition of the progress-polling thread started in init. exit and onCompletion set it
     * false, so the thread ends after its current 100 ms sleep.
     */
    private boolean mWorking = true;
    /**
     * Built in setView for type "3" questions, but loaded only when voicePlayClick finds the
     * player idle.
     */
    private String listenerPath = "";

    @Override
    protected void initTitle() {
        //初始化头部
        new DefaultNavigationBar.Builder(this)
                .setTitle("答题中")
                .hideLeftIcon()
                .setRightIcon(R.mipmap.close)
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //关闭当前页面
                        finish();
                    }
                })
                .builder();
    }


    /**
     * Must only run once mediaPlayer is prepared, which the prepared flag tracks. Each call builds
     * a new animator whose duration is the clip length in ms, so the bar moves linearly; for a
     * 20000 ms clip it reads 50 after 10 s.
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
                // getQuestionDetail also calls end() on the animator, which fires this listener,
                // so switching question resets the bar to 0 as well.
                progressBar.setProgress(0);
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void initView() {

        ib_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks while the clip plays do nothing, since no pause is offered. Before
                // preparation ends, needPlaying is set instead, and the onPrepared callback in
                // prepareMediaPlayer starts playback as soon as the source is ready.
                if (!mediaPlayer.isPlaying()) {
                    if (prepared) {
                        onPlay();
                    } else {
                        Toast.makeText(AnswerActivity.this, "正在准备音源", Toast.LENGTH_SHORT).show();
                        needPlaying = true;
                    }
                }


            }
        });


        // The default 0 applies when the extra is absent, so a launch without "from" also loads a
        // random question.
        mFrom = getIntent().getIntExtra("from", 0);
        Log.d("AnswerActivity", "mFrom: " + mFrom);

        if (mFrom == 0) {
            getRandom();//0代表的是随机进入的
            Log.d("AnswerActivity", "1111111111111");

        } else {
            mQuestionId = getIntent().getStringExtra("id");
            getQuestionDetail(mQuestionId);
            Log.d("AnswerActivity", "222222222222222");

        }
        mPlaySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Maps the bar position to milliseconds in proportion: with a duration of 60000, a max
            // of 100 and a bar at 25, the player seeks to 60000 * 25 / 100 = 15000.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //拖动进度条时   getProgress()方法返回的是当前进度的位置
                int dest = seekBar.getProgress();
                /*
                得到当前播放的总时间
                 */
                int time = mMediaPlayer.getDuration();
                int max = seekBar.getMax();
                //根据拖动的进度改变音乐播放进度
                mMediaPlayer.seekTo(time * dest / max);
            }
        });

    }

    /**
     * Runs each time setView shows a type "3" question. It clears the play flags and builds a
     * fresh listening player, so the idle check in voicePlayClick sets a new data source.
     */
    private void init() {
        isPlaying = false;
        isPause = false;
        mMediaPlayer = new MediaPlayer(); //创建mediaplayer对象
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置流媒体类型
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // 发生错误时停止并重置
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                // Returning false makes MediaPlayer also call the completion listener, so
                // onCompletion resets the flags and the icon after an error.
                return false;
            }
        });

        // voicePlayClick prepares the source only when the user asks to play, so playback starts
        // here right away. Each preparation also starts a new thread that asks the handler to
        // refresh the seek bar every 100 ms while mWorking is true.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //播放
                mp.start();
                // 定时通知更新进度条
                new Thread() {
                    @Override
                    public void run() {
                        while (mWorking) {
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The thread touches no views. The handler runs on the main thread and
                            // reads the player's position there.
                            mHandler.sendEmptyMessage(0);

                        }
                    }
                }.start();

            }
        });
    }

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that builds the
     * activity, the main thread. Message 0 converts the playback position to bar units: at
     * position 30000 of 120000 with max 100 the bar is set to 25. The null check covers messages
     * still queued after exit has released the player, and the zero check skips the division while
     * the duration is still unknown.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mMediaPlayer != null) {
                        int position = mMediaPlayer.getCurrentPosition();
                        int time = mMediaPlayer.getDuration();
                        int max = mPlaySeekbar.getMax();

                        Log.d(TAG, "handleMessage: ");
                        if (time != 0) {
                            mPlaySeekbar.setProgress(position * max / time);
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * True only between the clip player's onPrepared and the next prepareMediaPlayer, which clears
     * it.
     */
    private boolean prepared = false;
    /**
     * Set when the clip button is clicked before preparation finishes, and cleared when the clip
     * completes.
     */
    private boolean needPlaying = false;

    /*
    获取随机的题目
     */
    private void getRandom() {
        // Loading is two-step: this endpoint returns only a question id in its data field, which
        // is then passed to getQuestionDetail. A network error shows the error layout; a code
        // other than 200 only shows a toast and leaves the screen as it was.
        HttpUtils.with(this)
                .post()
                .url("http://api.quizbank.example/en/rand")
                .execute(new HttpCallBack<RandomEntry>() {
                    @Override
                    public void onError(Exception e, String result) {
                        mParentScrollView.setVisibility(View.GONE);
                        mErrorLayout.setVisibility(View.VISIBLE);
                        mNextPreviewLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(RandomEntry result) {
                        if (result.getCode() == 200) {
                            mQuestionId = result.getData();
                            getQuestionDetail(mQuestionId);
                        } else {
                            ToastTool.toastByTag(AnswerActivity.this, "获取题目失败");
                        }
                    }
                });
    }

    @Override
    protected void initData() {

    }

    /*
    通过题目的id来获取题目 的详细信息,并放入通用的实体类中
     */
    private void getQuestionDetail(String id) {
        // Disables the clip button and stops the previous clip and its animator before the
        // request, so old audio does not run under the new question. Only the clip player's
        // onPrepared enables the button again, so it stays disabled for a question without taudio,
        // whose audio layout is hidden.
        ib_play.setEnabled(false);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        ib_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        if (valueAnimator != null) {
            valueAnimator.end();
        }

        // The id becomes the last path segment; the previous and next handlers pass pid or nid
        // through String.valueOf.
        String url = "http://api.quizbank.example/en/" + id;
        HttpUtils.with(this)
                .post()
                .addParam("type", "noAnswer")
                .url(url)
                .execute(new HttpCallBack<QuestionDetail>() {
                    @Override
                    public void onError(Exception e, String result) {
                        // A failed request is still parsed as a QuestionDetail and handled like a
                        // success, so a body carrying a code such as 202 still reaches
                        // dealWithData. No body, or one that is not JSON, shows the error view.
                        QuestionDetail r = null;
                        try {
                            r = JSON.parseObject(result, QuestionDetail.class);
                        } catch (JSONException ignored) {
                        }
                        if (r == null) {
                            mParentScrollView.setVisibility(View.GONE);
                            mErrorLayout.setVisibility(View.VISIBLE);
                            mNextPreviewLayout.setVisibility(View.GONE);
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
     * Code 200 renders the question, and code 202 shows the VIP prompt with the server's message.
     * Any other code changes nothing.
     */
    private void dealWithData(QuestionDetail result) {
        if (result.getCode() == 200) {
            mCurrentData = result.getData();
            // A null or empty taudio hides the clip row and skips preparation. Otherwise
            // preparation runs asynchronously, so setView fills the screen before the clip is
            // ready.
            if (mCurrentData.getTaudio() != null && !mCurrentData.getTaudio().isEmpty()) {
                audioLayout.setVisibility(View.VISIBLE);
                prepareMediaPlayer(mCurrentData.getTaudio());
            } else {
                audioLayout.setVisibility(View.GONE);
            }
            setView();
        } else if (result.getCode() == 202) {
            setIsNotVip(result.getMessage());
        }
    }

    /**
     * The first call builds the player and its listeners; later calls reset it to the idle state
     * so that setDataSource is allowed again. prepared is cleared before the new source is set, so
     * a click during loading sets needPlaying instead of calling start on an unprepared player.
     */
    private void prepareMediaPlayer(String url) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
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
                    // Clears a pending request from an early click, so the icon goes back to play
                    // and the next click starts playback explicitly.
                    needPlaying = false;
                    ib_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                }
            });
        } else {
            mediaPlayer.reset();
        }
        prepared = false;
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            // On this failure prepared stays false and ib_play stays disabled, so the clip cannot
            // be played for this question.
            Toast.makeText(this, "音频文件损坏", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /*
    非VIP时显示开通VIP的提示
     */
    private void setIsNotVip(String message) {
        // Hides the question, the error view and the navigation, and shows the non-VIP layout with
        // a centered dialog. The dialog's cancel and pay buttons are handled in this activity's
        // onClick.
        mErrorLayout.setVisibility(View.GONE);
        mParentScrollView.setVisibility(View.GONE);
        mNextPreviewLayout.setVisibility(View.GONE);
        mIsNotVipLayout.setVisibility(View.VISIBLE);
        dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.popwindow_to_vip)
                .showInCenter(true)
                .show();
        TextView all_pop_message = (TextView) dialog.findViewById(R.id.all_pop_message);
        all_pop_message.setText(message);
        dialog.getView(R.id.all_vip_cancel).setOnClickListener(this);
        dialog.getView(R.id.all_vip_to_pay).setOnClickListener(this);
    }

    /**
     * Fills the header from mCurrentData, chooses the input widget by type, fills the options, and
     * then shows either the analysis or the commit entry depending on getResult, where -1 means
     * unanswered.
     */
    private void setView() {
        mErrorLayout.setVisibility(View.GONE);
        mParentScrollView.setVisibility(View.VISIBLE);
        mNextPreviewLayout.setVisibility(View.VISIBLE);
        mIsNotVipLayout.setVisibility(View.GONE);
        mNotQuestionNumber.setText("#" + mCurrentData.getId());
        tv_tag.setText(" 【" + mCurrentData.getRemark() + "】");
        mNotAnsweredPeopleCount.setText(TextStyleTool.getTopStyle(this, mCurrentData.getTotal(), mCurrentData.getRatio()));
        mCorrectErrorPeopleCount.setText(TextStyleTool.getBottomStyle(this, mCurrentData.getRtotal(), String.valueOf(mCurrentData.getWtotal())));
        mQuestionForAnswer.setText(mCurrentData.getTitle());
        mQuestionType = mCurrentData.getType();
        /*
        1：单选
        3：听力
        其他：填空
         */
        switch (mQuestionType) {
            case "1":
                mListenerLayout.setVisibility(View.GONE);
                mGroupRadio.setVisibility(View.VISIBLE);
                mInputQuestionEdit.setVisibility(View.GONE);

                break;
            case "3":

                mGroupRadio.setVisibility(View.VISIBLE);
                mInputQuestionEdit.setVisibility(View.GONE);
                mListenerLayout.setVisibility(View.VISIBLE);
                listenerPath = "http://api.quizbank.example/" + mCurrentData.getAudio();
                // Builds a fresh listening player for this question; exit, called from the
                // navigation handlers, has released the previous one.
                init();
                break;
            default:
                mListenerLayout.setVisibility(View.GONE);
                mGroupRadio.setVisibility(View.GONE);
                mInputQuestionEdit.setVisibility(View.VISIBLE);

                // An already answered text question hides both the input field and its divider
                // line.
                if (mCurrentData.getResult() != -1) {
                    mInputQuestionEdit.setVisibility(View.GONE);
                    view_line.setVisibility(View.GONE);
                } else {
                    mInputQuestionEdit.setVisibility(View.VISIBLE);
                    view_line.setVisibility(View.VISIBLE);

                }
                break;
        }
        mAnswerA.setText("A、 " + mCurrentData.getChoice_a());
        mAnswerB.setText("B、 " + mCurrentData.getChoice_b());
        mAnswerC.setText("C、 " + mCurrentData.getChoice_c());
        mAnswerD.setText("D、 " + mCurrentData.getChoice_d());
        // Empty options C and D are hidden, so a two-option question shows only A and B; their
        // labels are still set, prefixed with the letter.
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
        // Replaces the requested id with the id from the response, so commitAnswer sends the id of
        // the question on screen, including after a previous or next load.
        mQuestionId = mCurrentData.getId();
        // Any result other than -1 counts as answered: the analysis shows, the commit entry hides,
        // and isAnswered blocks a second submit. Result 1 picks the correct icon, and any other
        // value picks the error icon.
        if (mCurrentData.getResult() != -1) {
            mItemAnalysisRoot.setVisibility(View.VISIBLE);
            mAnswerCommitLayout.setVisibility(View.GONE);
            mAnswerChoice.setText(mCurrentData.getAnswered());
            mCorrectAnswer.setText(mCurrentData.getAnswer());
            mMyAnswer.setText(mCurrentData.getAnswered());
            // Types "4" and "5" are titled as a reference answer and hide the correct/error icon;
            // the other types show the icon under the correct-answer title.
            if ("4".equals(mQuestionType) || "5".equals(mQuestionType)) {
                mAnalysisErrorOrCorrect.setVisibility(View.GONE);
                text_correct_answer.setText("参考答案");
            } else {
                mAnalysisErrorOrCorrect.setVisibility(View.VISIBLE);
                text_correct_answer.setText("正确答案");

            }
            mAnalysisErrorOrCorrect.setImageResource(mCurrentData.getResult() == 1 ? R.mipmap.icon_correct : R.mipmap.icon_error);
            mAnalysisContent.setText(mCurrentData.getNote());
            isAnswered = true;
        } else {
            mItemAnalysisRoot.setVisibility(View.GONE);
            mAnswerCommitLayout.setVisibility(View.VISIBLE);
            isAnswered = false;
        }
        // An empty pid or nid means there is no neighbouring question. INVISIBLE rather than GONE
        // keeps the remaining button in its place.
        mPreviewAnswerQuestion.setVisibility(TextUtils.isEmpty(mCurrentData.getPid()) ? View.INVISIBLE : View.VISIBLE);
        mNextAnswerQuestion.setVisibility(TextUtils.isEmpty(mCurrentData.getNid()) ? View.INVISIBLE : View.VISIBLE);
    }

    private void initPlayer() {

    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_answer);
    }

    /*
    点击选项A
     */
    @OnClick(value = R.id.answer_a)
    private void answerAClick(RadioButton answerA) {
        // Only stores the letter for answerCommitClick and echoes it on screen; the B, C and D
        // handlers below do the same with their own letters.
        mChoiceAnswer = "A";
        mAnswerChoice.setText("A");

    }

    /*
    点击选项B
     */
    @OnClick(value = R.id.answer_b)
    private void answerBClick(RadioButton answerB) {
        mChoiceAnswer = "B";
        mAnswerChoice.setText("B");

    }

    /*
    点击选项C
     */
    @OnClick(value = R.id.answer_c)
    private void answerCClick(RadioButton answerC) {
        mChoiceAnswer = "C";
        mAnswerChoice.setText("C");

    }

    /*
    点击选项D
             */
    @OnClick(value = R.id.answer_d)
    private void answerDClick(RadioButton answerD) {
        mChoiceAnswer = "D";
        mAnswerChoice.setText("D");

    }


    /*
    答题提交按钮
     */
    @OnClick(value = R.id.answer_commit)
    private void answerCommitClick(TextView answerCommit) {
        // Fast repeat taps are ignored, and an answered question only shows a toast. Radio types
        // submit mChoiceAnswer, which stays null until an option is clicked; other types submit
        // the trimmed text, so input of only spaces becomes empty before the check. commitAnswer
        // runs only when checkStrEmpty returns false.
        if (!DoubleClick.isFastDoubleClick()) {
            if (isAnswered) {
                ToastTool.toastByTag(AnswerActivity.this, "您已回答该题");
            } else {
                switch (mQuestionType) {
                    case "1":
                    case "3":
                        if (!ToastTool.checkStrEmpty(AnswerActivity.this, mChoiceAnswer, "请选择答案")) {
                            commitAnswer(mChoiceAnswer);
                        }
                        break;
                    default:
                        String answerContent = mInputQuestionEdit.getEditableText().toString().trim();
                        if (!ToastTool.checkStrEmpty(AnswerActivity.this, answerContent, "请选择答案")) {
                            //提交答案给服务器
                            commitAnswer(answerContent);

                        }
                        break;
                }

            }
        }


    }

    /**
     * Posts question_id, answer and source "A". On an error only the dialog closes and isAnswered
     * stays false, so the user can submit again. On code 200 the question is marked answered, the
     * analysis is drawn from the response data, and the string event "hasAnswer" is posted on the
     * default EventBus.
     */
    private void commitAnswer(String answer) {
        showDiaLog();
        Map<String, Object> params = new HashMap<>();
        params.put("question_id", mQuestionId);
        params.put("answer", answer);
        params.put("source", "A");
        HttpUtils.with(this)
                .post()
                .addParams(params)
                .url("http://api.quizbank.example/en/answer")
                .execute(new HttpCallBack<QuestionDetail>() {
                    @Override
                    public void onError(Exception e, String result) {
                        cancelDialog();
                    }

                    @Override
                    public void onSuccess(QuestionDetail result) {
                        cancelDialog();
                        if (result.getCode() == 200) {
                            isAnswered = true;
                            setAnalysis(result.getData());
                            EventBus.getDefault().post("hasAnswer");
                        } else {
                            ToastTool.toastByTag(AnswerActivity.this, result.getMessage());
                        }

                    }
                });

    }

    /*
    提交完答案后设置答案解析
     */
    private void setAnalysis(QuestionDetail.QuestionBean data) {
        // Unlike setView, this also refreshes the answer counts from the response. It locks the
        // text field for types "4" and "5" by removing focus and the clear icon, while other types
        // get them back; here the icon becomes INVISIBLE for "4" and "5", where setView uses GONE.
        mItemAnalysisRoot.setVisibility(View.VISIBLE);
        mAnswerCommitLayout.setVisibility(View.GONE);
        mAnswerChoice.setText(data.getAnswered());
        mCorrectAnswer.setText(data.getAnswer());
        mMyAnswer.setText(data.getAnswered());
        if (mQuestionType.equals("4") || mQuestionType.equals("5")) {
            mAnalysisErrorOrCorrect.setVisibility(View.INVISIBLE);
            mInputQuestionEdit.setFocusable(false);
            mInputQuestionEdit.setFocusableInTouchMode(false);
            mInputQuestionEdit.setClearIconVisible(false);
            text_correct_answer.setText("参考答案");
        } else {
            mInputQuestionEdit.setFocusable(true);
            mAnalysisErrorOrCorrect.setVisibility(View.VISIBLE);
            mInputQuestionEdit.setClearIconVisible(true);
            text_correct_answer.setText("正确答案");
        }
        // Type "2" is locked too, although it keeps the correct-answer title and the correct/error
        // icon from the branch above.
        if (mQuestionType.equals("2")) {
            mInputQuestionEdit.setFocusable(false);
            mInputQuestionEdit.setFocusableInTouchMode(false);
            mInputQuestionEdit.setClearIconVisible(false);
        }

        mAnalysisErrorOrCorrect.setImageResource(data.getResult() == 1 ? R.mipmap.icon_correct : R.mipmap.icon_error);
        mAnalysisContent.setText(data.getNote());
        mNotAnsweredPeopleCount.setText(TextStyleTool.getTopStyle(this, data.getTotal(), data.getRatio()));
        mCorrectErrorPeopleCount.setText(TextStyleTool.getBottomStyle(this, data.getRtotal(), String.valueOf(data.getWtotal())));


    }


    /*
    点击上一题
     */
    @OnClick(value = {R.id.preview_answer_question})
    private void previewAnswerQuestionClick(TextView previewAnswerQuestion) {
        // exit releases the listening player and stops the polling thread before another question
        // loads. The choice and the radio group are then cleared, and text types "2", "4" and "5"
        // are editable again with empty text. setFocusableInTouchMode(true) also makes the view
        // focusable, undoing the lock from setAnalysis.
        exit();
        mAnswerChoice.setText("");
        mGroupRadio.clearCheck();
        mChoiceAnswer = null;
        if (mQuestionType.equals("4") || mQuestionType.equals("2") || mQuestionType.equals("5")) {
            mInputQuestionEdit.setFocusableInTouchMode(true);
            mInputQuestionEdit.setClearIconVisible(true);
            mInputQuestionEdit.setText("");
        }

        // Loads the question named by pid; setView shows this button only when pid is non-empty.
        getQuestionDetail(String.valueOf(mCurrentData.getPid()));
    }


    /*
    点击下一题
     */
    @OnClick(value = {R.id.next_answer_question})
    private void nextAnswerQuestionClick(TextView nextAnswerQuestion) {
        // Same clean-up as the previous-question handler, then loads the question named by nid.
        exit();
        mAnswerChoice.setText("");
        mGroupRadio.clearCheck();
        mChoiceAnswer = null;
        if (mQuestionType.equals("4") || mQuestionType.equals("2") || mQuestionType.equals("5")) {
            mInputQuestionEdit.setFocusableInTouchMode(true);
            mInputQuestionEdit.setClearIconVisible(true);
            mInputQuestionEdit.setText("");
        }
        getQuestionDetail(String.valueOf(mCurrentData.getNid()));
    }


    @OnClick(value = {R.id.voice_play})
    private void voicePlayClick(ImageView voicePlay) {
        // Moves between three states. Playing pauses and sets isPause; paused resumes; idle sets
        // listenerPath and prepares it, and the onPrepared callback from init starts playback and
        // the polling thread, which is why mWorking is set true here. If setting the source fails
        // the method returns early, so isPlaying stays false.
        if (isPlaying) {
            mMediaPlayer.pause();//暂停播放
            isPlaying = false;
            isPause = true;
            mVoicePlay.setImageResource(R.mipmap.stop);
        } else {
            if (isPause) {
                mMediaPlayer.start();//继续播放
            } else {
                try {
                    mMediaPlayer.setDataSource(listenerPath);
                    mMediaPlayer.prepareAsync();
                    mWorking = true;
                } catch (Exception e) {
                    Log.d(TAG, "---------: 音频文件损坏");
                    Toast.makeText(this, "音频文件损坏", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return;
                }

            }
            isPlaying = true;
            mVoicePlay.setImageResource(R.mipmap.play);
        }

    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion: 播放完毕");
        try {
            // reset returns the player to idle, so the next click in voicePlayClick, with isPause
            // false, can set the data source again. Clearing mWorking ends the polling thread.
            mp.reset();//停止播放
            isPlaying = false;
            isPause = false;
            mVoicePlay.setImageResource(R.mipmap.stop);

            mWorking = false;

        } catch (Exception e) {
            Toast.makeText(this, "音频文件损坏", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onDestroy() {
        // Removing the update listeners and dropping the animator stops further progress updates;
        // exit then releases the listening player.
        if (valueAnimator != null) {
            valueAnimator.removeAllUpdateListeners();
            valueAnimator = null;
        }
        exit();
        super.onDestroy();
    }

    /**
     * Stops only a playing player, then releases it and sets the field to null, which the
     * handler's null check relies on.
     */
    private void exit() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mWorking = false;
    }

    /**
     * Handles only the two buttons of the VIP dialog. Both close this screen; the pay button first
     * opens VipActivity, so returning from it does not come back to this question.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_vip_cancel:
                finish();
                dialog.cancel();
                break;
            case R.id.all_vip_to_pay:
                startActivity(new Intent(this, VipActivity.class));
                dialog.cancel();
                finish();
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The clip player released in onStop is built and prepared again for the question shown.
        if (mCurrentData != null && !TextUtils.isEmpty(mCurrentData.getTaudio())) {
            prepareMediaPlayer(mCurrentData.getTaudio());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the clip player on every stop. Nulling it makes prepareMediaPlayer create a new
        // one for the next question, or for this one in onRestart.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
