package com.landabex.CePing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.mode.Exam;

/**
 * 一次考试的测评报告. ScoreDiagnosisFragment lists the reports in the content layout; the report
 * screens it opens are stacked over the whole root, so back pops them one by one and then closes
 * the activity.
 */
public class CepingListDialActivity extends BaseActivity {

	static final String TAG = "score_diagnosis";
	/** eType sent with getChartList: 0 asks for the reports of every type. */
	static final int ETYPE_ALL = 0;

	RelativeLayout mRootLayout;
	Exam mExam;
	/**
	 * -1 is kept when the intent carries no nj_id.
	 */
	int mNjId = -1;
	String mTitle;

	public static void show(int fragmentId, Exam exam, int njId, String title) {
		Intent intent = new Intent(BaseApplication.mCurrentActivity, CepingListDialActivity.class);
		intent.putExtra("fragment_id", fragmentId);
		intent.putExtra("exam", exam);
		intent.putExtra("nj_id", njId);
		intent.putExtra("title", title);
		BaseApplication.mCurrentActivity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ceping_list_detail);
		mRootLayout = (RelativeLayout) findViewById(R.id.activity_root);
		// Report screens opened from the list are added over this whole root, while the list
		// itself sits in the content layout.
		mRootId = mRootLayout.getId();
		mRootFragmentId = R.id.ceping_list_content;
		((TextView) findViewById(R.id.ceping_list_title)).setText(mTitle);
		findViewById(R.id.cepingdetail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Without an exam only the title and the back button are set up, and no list is added.
		if (mExam == null) {
			return;
		}
		// A fragment restored by the fragment manager gets its exam again; otherwise one is added.
		Fragment fragment = getFragmentByTag(TAG);
		if (fragment instanceof ScoreDiagnosisFragment) {
			((ScoreDiagnosisFragment) fragment).set(mRootId, mExam, mNjId, ETYPE_ALL);
		} else {
			fragment = Fragment.instantiate(this, ScoreDiagnosisFragment_.class.getName());
			((ScoreDiagnosisFragment) fragment).set(mRootId, mExam, mNjId, ETYPE_ALL);
			addInTab(mRootFragmentId, fragment, TAG);
		}
	}

	@Override
	public void initArgs() {
		Intent intent = getIntent();
		if (intent != null) {
			mExam = (Exam) intent.getSerializableExtra("exam");
			mNjId = intent.getIntExtra("nj_id", -1);
			mTitle = intent.getStringExtra("title");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back removes the top stacked screen from the root, and only closes the activity when
			// nothing is stacked. Returning true keeps the system from handling back as well.
			if (mFragmentStack.size() > 0) {
				remove(mRootId, mFragmentStack.get(mFragmentStack.size() - 1));
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void clear() {
	}
}
