/*
 * Hosts a four-tab pager of question lists above a header row of answer statistics. onCreateView
 * registers with EventBus, finds the views, then builds the child fragments and ties the ViewPager
 * to the tab strip. The pager adapter reads the title array and fragment list filled in
 * initPagers, so both must keep the same length and order. An AnswerNoteEvent fills the header
 * counts on the main thread, any posted String triggers CommonRequest.getAnswerNotes, and the
 * fragment stays subscribed until onDestroy.
 */
package en.tiantiku.com.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavel.library.util.ScreenUtils;
import com.eltavel.library.view.PagerSlidingTabStrip;

import en.tiantiku.com.R;
import en.tiantiku.com.event.AnswerNoteEvent;
import en.tiantiku.com.request.CommonRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentQuestions extends Fragment {

    private View view;
    private ViewPager pager;
    private String[] title;
    private List<Fragment> mFragmentList;
    private PagerSlidingTabStrip tabs;

    private TextView mTotalCount;
    private TextView mCorrectCount;
    private TextView mWrongCount;
    private TextView mScore;


    private String TAG = FragmentQuestions.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_questions, container, false);
        mFragmentList = new ArrayList<>();
        // Paired with unregister in onDestroy rather than onDestroyView, so the subscription lasts
        // as long as the fragment, not its view.
        EventBus.getDefault().register(this);
        initView();
        initPagers();
        return view;

    }

    private void initView() {
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.home_category_strip);
        LinearLayout topLinear = (LinearLayout) view.findViewById(R.id.home_top_linearlayout);
        // Pushes the top bar down by the status bar's height so its content sits below the status
        // bar.
        int height = ScreenUtils.getStatusHeight(getActivity());
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) topLinear.getLayoutParams();
        linearParams.topMargin = height;
        topLinear.setLayoutParams(linearParams);
        pager = (ViewPager) view.findViewById(R.id.home_view_pager);

        mTotalCount = (TextView) view.findViewById(R.id.total_answer_count);
        mCorrectCount = (TextView) view.findViewById(R.id.correct_answer_count);
        mWrongCount = (TextView) view.findViewById(R.id.wrong_answer_count);
        mScore = (TextView) view.findViewById(R.id.score_answer_count);
    }

    private void initPagers() {
        // Each title's index matches the fragment added at the same index below.
        title = new String[]{"未答题", "已答题", "错题集", "排行榜"};
        mFragmentList.add(new NotAnsweredFragment());
        mFragmentList.add(new AlreadyAnsweredFragment());
        mFragmentList.add(new WrongAnsweredFragment());
        mFragmentList.add(new RankFragment());
        // The child fragment manager is used because the pages are nested inside this fragment.
        pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        pager.setCurrentItem(0);
        // Starts the tab strip on index 0 to match the pager's current item.
        tabs.setViewPager(pager, 0);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTopView(AnswerNoteEvent event) {
        // A null event leaves the header unchanged.
        if (event != null) {
            Log.d(TAG, "setTopView: this is do");
            mTotalCount.setText(event.getTotal());
            mCorrectCount.setText(event.getRtotal());
            // The wrong count and score are turned into text with String.valueOf before being set.
            mWrongCount.setText(String.valueOf(event.getWtotal()));
            mScore.setText(String.valueOf(event.getScore()));

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hasAnswer(String event) {
        Log.d(TAG, "hasAnswer: this is do");
        CommonRequest.getAnswerNotes(getActivity());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles and pages share their index, so position 1 gives the second title and the
            // AlreadyAnsweredFragment.
            return title[position];
        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instances created in initPagers rather than building new ones.
            return mFragmentList.get(position);
        }
    }
}
