/*
 * Shows an exam's per-class average score trend as a line chart, with a drop-down that narrows the
 * chart to one class. The static add method puts the container id, exam and title into the
 * arguments, passes the class list in directly, and adds the generated fragment subclass to the
 * current activity. After the views are bound, the first load waits 300 ms and then requests the
 * trend for the exam and the selected class id. The response fills mScores, and buildChart turns
 * it into an achartengine view inside the chart layout. Picking a popup entry stores its class id
 * and repeats the request as a fresh load, sharing the mIsLoading guard with the first load.
 */
package com.landabex.CePing;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.ClassAverageScoreTrend;
import com.minobex.landabex.mode.Classes;
import com.minobex.landabex.mode.Exam;
import com.minobex.landabex.mode.response.ClassAverageScoreTrendResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

/**
 * mRootLayout is kept when the view is recreated: onCreateView reuses it and initView loads only
 * once, so the chart and the chosen class remain when the user returns to this fragment.
 */
@SuppressLint("InflateParams")
@EFragment(R.layout.classes_average_score)
public class ClassAverageScoreTrendFragment extends BaseFragment {

    final static String TAG="classes_average_score";

    @ViewById(R.id.classes_average_score_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.classes_average_score_progress)
    RelativeLayout mProgressLayout;
    /**
     * True only when onCreateView finds no root view bound yet; initView uses it so that the
     * delayed first load runs once.
     */
    boolean mIsFirstLoad = true;
    Handler mHandler;
    LayoutInflater mInflater;
    CONSTANT.LoadType mLoadType;
    @ViewById(R.id.classes_average_score_title)
    TextView mTitleTxt;
    @ViewById(R.id.classes_average_score_select)
    TextView mSelectClasses;
    @ViewById(R.id.classes_average_score_chart_layout)
    RelativeLayout mChartLayout;

    @ColorRes(R.color.theme_dark_blue)
    int mLinkColor;
    @StringRes(R.string.select_all_class)
    String mSelectAllStr;

    private PopupWindow mClassesPopup;
    /**
     * Class id sent with every request; it is -1 until a class is picked from the popup, then it
     * holds that entry's bjid.
     */
    public int mBjId = -1;

    Exam mExam;
    String mTitle;
    /**
     * Series drawn by buildChart, one entry per class; a fresh load replaces them and load_more
     * appends to them.
     */
    List<ClassAverageScoreTrend> mScores = new ArrayList<ClassAverageScoreTrend>();
    int redTextColor = BaseApplication.getResColor(R.color.theme_red);
    int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);

    List<Classes> mClasses;

    public static void add(int containerId, String title, Exam exam, List<Classes> classes) {
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_id", containerId);
        bundle.putSerializable("exam", exam);
        bundle.putString("title", title);
        // setClasses is called right after instantiation and before the fragment is added.
        // mClasses is not saved in the bundle, so a recreated instance has it null and the popup
        // offers only the all-classes entry.
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, ClassAverageScoreTrendFragment_.class.getName(), bundle);
        ((ClassAverageScoreTrendFragment) fragment).setClasses(classes);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerId, fragment, TAG);
    }

    public void setClasses(List<Classes> classes) {
        mClasses = classes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that initView can post the delayed first load on it.
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // A non-null root means an earlier pass already bound the views, so this is a return to
        // the fragment and no reload happens.
        mIsFirstLoad = mRootLayout == null;
        // A view can have only one parent, so the kept root must be detached before the framework
        // attaches it to the new container.
        if (mRootLayout != null) {
            // 每次都要重新删除Parent
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @Override
    public void clear() {

    }

    @Override
    public void initArgs(Bundle args) {
        if (args != null) {
            mFragmentId = args.getInt("fragment_id");
            mExam = (Exam) args.getSerializable("exam");
            mTitle=args.getString("title");
        }
    }

    @AfterViews
    public void initView() {
        if (mIsFirstLoad) {
            // Setting a click listener makes the root clickable, so touches stop here instead of
            // reaching views beneath this fragment.
            mRootLayout.setOnClickListener(null);
            mTitleTxt.setText(mTitle);
            // The request starts 300 ms after the views are bound, not immediately.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getClassAverageScore();
                }
            }, 300);
        }
    }


    private void getClassAverageScore() {
        // Calls made while a request is in flight are ignored; afterLoading clears the flag on
        // both success and failure.
        if(!mIsLoading){
            // Any load type other than load_more, including the unset value before a class is
            // picked, restarts at offset 0 with a limit of one page.
            if (mLoadType == CONSTANT.LoadType.load_more) {
                start += pageSize;
            } else {
                start = 0;
                limit = pageSize;
            }
            mIsLoading = true;
            BaseFragment.BaseListJsonHandler<ClassAverageScoreTrendResponse> response = new  BaseFragment.BaseListJsonHandler<ClassAverageScoreTrendResponse>() {
                private static final long serialVersionUID = 1L;

                @Override
                public void onStart() {
                    if(mLoadType== CONSTANT.LoadType.load_first){
                        showProgressBar(mProgressLayout);
                    }
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ClassAverageScoreTrendResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    if (CommonUtil.responseSuccess(response)) {
                        if (mLoadType == CONSTANT.LoadType.load_more) {
                            // 加载更多时保留已有数据
                        } else {
                            // A fresh load drops the previous series and the old chart view before
                            // the new data arrives.
                            mScores.clear();
                            mChartLayout.removeAllViews();
                        }
                        List<ClassAverageScoreTrend> scores = response.data;
                        if (scores != null) {
                            mScores.addAll(scores);
                            // The chart is rebuilt only when there is data. Otherwise the chart
                            // area stays empty after a first load or a class change.
                            if(mScores != null&&mScores.size()>0) {
                                mChartLayout.removeAllViews();
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.MATCH_PARENT);
                                // buildChart reads mScores, so it must run after the new data has
                                // been added.
                                mChartLayout.addView(buildChart(), params);
                            }
                        }
                    } else {
                        // A response that parses but reports failure only shows its error message
                        // as a toast.
                        if (response != null)
                            BaseApplication.showToast(response.getErrMsg());
                    }
                    afterLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ClassAverageScoreTrendResponse errorResponse) {
                    // Clears the loading flag so that a later class selection can request again.
                    afterLoading();
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                @Override
                protected ClassAverageScoreTrendResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    // Parses the raw body straight into the response type with the shared Gson
                    // instance, whether or not the request failed.
                    return mGson.fromJson(rawJsonData, ClassAverageScoreTrendResponse.class);
                }
            };
            // No request is sent unless an exam came in through the arguments.
            if(mExam!=null)
                HttpManager.getInstance().getClassAverageScoreTrend(mExam,mBjId,response);
        }
    }

    @SuppressLint("InflateParams")
    @Click({R.id.classes_average_score_back, R.id.classes_average_score_select})
    public void actionClick(View v) {
        switch (v.getId()) {
            case R.id.classes_average_score_back:
                backAction(mFragmentId);
                break;
            case R.id.classes_average_score_select: {
                showClassesPop(v);
            }
            break;
            default:
                break;
        }
    }

    public void showClassesPop(View v) {

        if (mClassesPopup != null && mClassesPopup.isShowing()) {
            mClassesPopup.dismiss();
        } else {
            // A new popup is built each time it opens, so it always lists the current mClasses.
            mClassesPopup = initPopupWindowView("province");
            mClassesPopup.showAsDropDown(v, mPopMargin, CommonUtil.dip2px(1));
        }
    }

    int mPopMargin = CommonUtil.dip2px(5);

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    public PopupWindow initPopupWindowView(String type) {
        View popupLayout = mInflater.inflate(R.layout.dictionary_popup, null, false);
        ListView list = (ListView) popupLayout.findViewById(R.id.dictionary_popup_list);
        // 设置PopupList显示adapter
        ClassesAdapter adapter = new ClassesAdapter();
        list.setAdapter(adapter);

        // The first entry is an all-classes item that has only its display name set; picking it
        // sends its bjid like any other entry.
        Classes classAll = new Classes();
        classAll.bjmc = mSelectAllStr;
        List<Classes> allClasses = new ArrayList<Classes>();
        allClasses.add(classAll);
        if (mClasses != null)
            allClasses.addAll(mClasses);

        adapter.setData(allClasses);
        adapter.setActionCallBack(new ClassesAdapter.ActionCallBack() {

            @Override
            public void onItemClick(Classes data, int position) {
                // A selection counts as a fresh load, so paging resets, the chart is replaced and
                // the progress bar is shown.
                mLoadType = CONSTANT.LoadType.load_first;
                mBjId = data.bjid;
                mSelectClasses.setText(data.bjmc);
                mClassesPopup.dismiss();
                getClassAverageScore();
            }
        });

        // 弹窗高度为所有条目高度之和，最多为屏幕高度的一半
        int popHeight = Math.min(BaseApplication.mScreenHeight / 2, (BaseApplication.getResDimen(R.dimen.dictionary_item_height) + 1) * (allClasses.size()));
        // Width leaves mPopMargin on each side. For the height, 5 entries of 48 px give 49 × 5 =
        // 245 px, well under half of a 1920 px screen.
        PopupWindow popup = new PopupWindow(popupLayout, BaseApplication.mScreenWidth - mPopMargin * 2, popHeight);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setFocusable(true);
        // A non-null background together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        return popup;
    }

    public View buildChart() {

        ChartUtils chartUtils = new ChartUtils();
        // Callers must ensure mScores is non-empty, because the X labels below are read from the
        // first series.
        int size = mScores.size();

        String[] titles = new String[size];
        List<double[]> xValues = new ArrayList<double[]>();
        List<double[]> yValues = new ArrayList<double[]>();
        List<String[]> stringValues = new ArrayList<String[]>();
        String[] mColorArray = BaseApplication.mContext.getResources().getStringArray(R.array.theme_color);
        int colorLength = mColorArray.length;
        int[] colors = new int[size];
        PointStyle[] pointStyles = new PointStyle[size];
        double max = 0d;
        // Each class becomes one line series, titled with its class name.
        for (int i = 0; i < size; i++) {
            List<Exam> mx = mScores.get(i).mx;
            int length = mx.size();
            titles[i] = mScores.get(i).bjmc;
            // Classes beyond the length of the theme color array are drawn in black.
            if(i<colorLength)
                colors[i] = Color.parseColor(mColorArray[i]);
            else
                colors[i] = Color.BLACK;
            pointStyles[i]= PointStyle.CIRCLE;
            double[] xArray = new double[length];
            double[] yArray = new double[length];
            String[] strArray = new String[length];
            for (int k = 0; k < length; k++) {
                // Points are placed at 1, 2, 3… by exam order, not by date, so the series line up
                // by position.
                xArray[k] = k + 1;
                yArray[k] = mx.get(k).pjf;
                // Tracks the highest average across all classes to size the Y axis.
                max=Math.max(yArray[k],max);
                strArray[k]= mx.get(k).ksmc;
            }
            xValues.add(xArray);
            yValues.add(yArray);
            stringValues.add(strArray);
        }
        XYMultipleSeriesRenderer renderer = chartUtils.buildLineRenderer(colors, pointStyles);
        // The X range is 0 to 6, and the Y axis runs from 0 to 1.5 × max; for example, a top
        // average of 80 gives a ceiling of 120.
        chartUtils.setChartSettings(renderer, mTitle, "", "平均分", 0,  6d,  0,(max/2)+max,
                Color.GRAY, Color.LTGRAY);
        int xStep =  mScores.size();
        renderer.setXLabels( xStep);
        renderer.setYLabels(15);
        renderer.setShowGrid(true);
        // A count of 0 hides the numeric X labels, so only the exam-name text labels added below
        // appear.
        renderer.setXLabels(0);
        renderer.setXLabelsAlign(Paint.Align.LEFT);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setPanEnabled(true, false);
        renderer.setLegendHeight(CommonUtil.dip2px(40));
        renderer.setXLabelsAngle(30f);
        renderer.setXRoundedLabels(true);
        // The exam names come from the first class only and are placed at the same 1-based
        // positions as the points.
        String[] strValue = stringValues.get(0);
        for (int index = 0; index < strValue.length; index++) {
            renderer.addXTextLabel(index+1,strValue[index]);
        }

        // Horizontal panning is bounded from 0 to the class count plus 10; with 3 classes that is
        // 0 to 13. Vertical panning is turned off above.
        renderer.setPanLimits(new double[] { 0, mScores.size() + 10, 0, 0 });
        XYMultipleSeriesDataset dataset = chartUtils.buildDataset(titles, xValues, yValues);
        return ChartFactory.getLineChartView(BaseApplication.mContext, dataset, renderer);
    }

    public void afterLoading() {
        // Called on both success and failure, so the guard and the progress bar are always reset.
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
    }
}
