/*
 * Base fragment for screens hosted by a BaseActivity: it logs each lifecycle step, reports page
 * start and end to MobclickAgent by fragment tag, and carries the root and own fragment ids across
 * state restore. onCreate caches the host activity, passes the arguments to initArgs, then creates
 * the shared Gson and Handler. Subclasses get dialog and progress helpers, back navigation over
 * the activity's fragment stack, and inner HTTP handler bases. These handlers react to a failed
 * user check by logging out through bindPush or by opening the login screen. onDestroy runs the
 * subclass's clear before hiding the progress dialog.
 */
package com.minobex.landabex.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.minobex.landabex.R;
import com.minobex.landabex.login.LoginActivity;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.profile.UserInfoFragment;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

import org.apache.http.Header;

public abstract class BaseFragment extends Fragment {
	
  public Gson mGson;
  /**
   * Reset to false in onCreateView each time the view is rebuilt.
   */
  public boolean mIsLoading;
  public BaseActivity mBaseActivity;
  private ProgressDialog mProgressDialog;
  public int mFragmentId;
  /**
   * Created in onCreate; hideProgressBar posts through it, so it must not run before onCreate.
   */
  public Handler mHandler;
  public int pageSize = 20;
  public long mMallId;
  /**
   * Copied from pageSize once at construction (20); a later change to pageSize does not update
   * limit.
   */
  public int limit = pageSize;
  public int start;
  public int totalCount = 0;
  private Dialog dialog;
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
  	LogUtil.d("--onActivityCreated::"+this);
    super.onActivityCreated(savedInstanceState);
  }
  
  @Override
  public void onAttach(Activity activity) {
    LogUtil.d("--onAttach::"+this+",Activity=="+getActivity());
    super.onAttach(activity);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
  	super.onCreate(savedInstanceState);
  	LogUtil.d("--onCreate::"+this);
  	// The host must be a BaseActivity, otherwise this cast throws ClassCastException.
  	mBaseActivity = (BaseActivity)getActivity();
  	// Runs before mGson and mHandler are assigned, so initArgs implementations see both as null.
  	initArgs(getArguments());
  	mGson = new Gson();
  	mHandler = new Handler();
  }
  
	public void showIndexTab(boolean show) {
	}
	
  public abstract void initArgs(Bundle bundle);
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  	// Reads back the two keys written in onSaveInstanceState, so the key names must match there.
  	if (savedInstanceState != null) {
  		// android will automatically restore the cached fragment and fragment's argument.
  		// so I must restore parent id & fragment id manually.
  		((BaseActivity)getActivity()).mRootFragmentId = savedInstanceState.getInt("tab_fragment_id");
  		mFragmentId = savedInstanceState.getInt("fragment_id");
  	}
  	LogUtil.d("--onCreateView::"+this);
  	mIsLoading = false;
  	return super.onCreateView(inflater, container, savedInstanceState);
  }
  
  @Override
  public void onStart() {
  	LogUtil.d("--onStart::"+this);
  	super.onStart();
  }
  
  @Override
  public void onResume() {
  	LogUtil.d("--onResume::"+getTag());
  	super.onResume();
  	// Paired with onPageEnd in onPause under the same tag, so each resumed page is closed when it
  	// pauses.
  	MobclickAgent.onPageStart(getTag());
  }
  
  @Override
  public void onPause() {
  	LogUtil.d("--onPause::"+getTag());
  	super.onPause();
  	MobclickAgent.onPageEnd(getTag());
  }
   
  @Override
  public void onSaveInstanceState(Bundle outState) {
  	super.onSaveInstanceState(outState);
  	LogUtil.d("-----------execute BaseFragment onSaveInstanceState");
  	// android will automatically cached this fragment, but we must cache ourself data.
  	outState.putInt("tab_fragment_id", ((BaseActivity)getActivity()).mRootFragmentId);
  	outState.putInt("fragment_id", mFragmentId);
  	LogUtil.d("--onSaveInstanceState::"+this);
  }
  
  @Override
  public void onStop() {
  	LogUtil.d("--onStop::"+this);
  	super.onStop();
  }
  
  @Override
  public void onDetach() {
    LogUtil.d("--onDetach::"+this+"Activity=="+getActivity());
    super.onDetach();
  }
  
	public void backAction(int fragmentId) {
		// The activity's remove does the work; this fragment is passed as the one to drop.
		this.mBaseActivity.remove(fragmentId, this);
	}
	
	public void backAction(int fragmentId,Fragment fragment) {
		this.mBaseActivity.remove(fragmentId, fragment);
	}
	
	public void gotoIndex(int fragmentId) {
		// Pops the top fragment until the stack is empty; the loop ends only because each remove
		// shrinks mFragmentStack.
		while (this.mBaseActivity.mFragmentStack.size() > 0) {
			backAction(fragmentId, mBaseActivity.getTopFragment());
		}
	}
	
	/**
	 *
	 * 显示或隐藏输入法键盘
	 */
	public void showSoftKeyBoard(EditText editText,boolean netHide) {
		InputMethodManager inputManager = (InputMethodManager) BaseApplication.mContext
            .getSystemService(Context.INPUT_METHOD_SERVICE);
		// True asks for the keyboard to show, false hides it from the edit text's window; a null
		// edit text does nothing either way.
		if (netHide) {
			if (editText != null) {
			  inputManager.showSoftInputFromInputMethod(editText.getWindowToken(), 0);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} else {
			if (editText != null) {
				inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}

	}

  public void showNotifyDialog(int type,String content,String positiveButton,String negtiveButton,final UserInfoFragment.UserInfoCallBack callBack){
  	// A fresh view is inflated on every call. The dialog is built only while no dialog is showing, so a
  	// dialog that is still open keeps its old view, and the texts and listeners set below go to a
  	// view that is never shown.
  	View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.common_alert_dialog, null);
  	// Builds a new dialog only when none is showing and the fragment is still attached.
  	if ((dialog == null || !dialog.isShowing()) && getActivity() != null) {
    	dialog = buildAlertDialog(dialogView,CommonUtil.dip2px(80));
    }
  	TextView contentText = (TextView) dialogView.findViewById(R.id.common_alert_dialog_content);
	  TextView positiveText = (TextView) dialogView.findViewById(R.id.common_alert_dialog_confirm);
	  TextView negtiveText = (TextView) dialogView.findViewById(R.id.common_alert_dialog_cancel);
	  contentText.setText(content);
    // Type 2 shows both buttons and runs the callback after closing; any other type hides the
    // positive button and keeps only the negative one.
    if (type == 2) {
      positiveText.setVisibility(View.VISIBLE);
      positiveText.setText(positiveButton);
			negtiveText.setText(negtiveButton);
      positiveText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hideNotifyDialog();
					callBack.userOP();
				}
			});
    } else {
    	positiveText.setVisibility(View.GONE);
    	negtiveText.setText(negtiveButton);
    }
    negtiveText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        hideNotifyDialog();
      }
    });

    // Overrides the true set in buildAlertDialog, so only the buttons can close this dialog.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }
  
  public void hideNotifyDialog() {
  	// Setting dialog to null makes the next showNotifyDialog build a fresh dialog.
  	if (dialog != null && dialog.isShowing()) {
  		dialog.dismiss();
  		dialog.cancel();
  		dialog = null;
  	}
  }
  
	public ProgressDialog showProgressDialog(String title, String content,int theme) {
	  // The progress dialog is built once and reused; a theme above zero is passed on, zero or
	  // less uses the default.
	  if (mProgressDialog == null && getActivity() != null) {
		  if (theme > 0) {
        mProgressDialog = new ProgressDialog(getActivity(),theme);
      } else {
      	mProgressDialog = new ProgressDialog(getActivity());
      }
      mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // 设置ProgressDialog 点击外部是否取消
      mProgressDialog.setCanceledOnTouchOutside(false);
      mProgressDialog.setIndeterminate(true);
    }
	
      // Title and message change only with a non-empty title, so logout, which passes an empty
      // title, leaves both unchanged.
      if (mProgressDialog != null && !TextUtils.isEmpty(title)) {
        mProgressDialog.setTitle(title);// 设置ProgressDialog标题
        mProgressDialog.setMessage(content);// 设置ProgressDialog 提示信息
      }
      mProgressDialog.show();
      return mProgressDialog;
	  }
  
  /**
   * Only dismisses; the instance is kept for reuse until onDestroy sets it to null.
   */
  public void hideLoadingProgressDialog() {
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }
  }
  
  public void showProgressBar(RelativeLayout progress) {
    if (progress != null && progress.getVisibility() == View.GONE) {
      progress.setVisibility(View.VISIBLE);
    }
  }
  
  public void hideProgressBar(final RelativeLayout progress) {
    if (progress != null && progress.getVisibility() == View.VISIBLE) {
      // Hiding waits 10 ms on mHandler, while showProgressBar is immediate.
      mHandler.postDelayed(new Runnable() {
		@Override
		public void run() {
			 progress.setVisibility(View.GONE);
		}
      }, 10);
    }
  }
  
  public abstract void clear();

  public void logout() {
    // The handler shows the progress dialog on start; super.onSuccess hides it and runs the user
    // check before the result is handled here.
    BaseJsonHandler<BaseResponse> response = new BaseJsonHandler<BaseResponse>() {
      @Override
      public void onStart() {
        showProgressDialog("","注销...",0);
        super.onStart();
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,BaseResponse response) {
        super.onSuccess(statusCode, headers, rawJsonResponse, response);
        // A good response with the fragment still attached hands logout to the activity; any other
        // case shows the server's error message.
        if (CommonUtil.responseSuccess(response) && getActivity() != null) {
          ((BaseActivity)getActivity()).logout();
        } else {
           BaseApplication.showToast(response.getErrMsg());
        }
      }

      @Override
      protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        // Used for success and failure bodies alike, parsing both as BaseResponse.
        return mGson.fromJson(rawJsonData, BaseResponse.class);
      }
    };
    HttpManager.getInstance().bindPush(false,response);
  }

  @Override
	public void onDestroy() {
		super.onDestroy();
		// clear runs first, then the progress dialog is dismissed and dropped so a new one is
		// built next time.
		clear();
		hideLoadingProgressDialog();
		mProgressDialog = null;
	}

  /**
   * Inner class, so it calls this fragment's dialog and logout methods; T must be a BaseResponse
   * or the cast in onSuccess throws.
   */
  abstract public class BaseJsonHandler<T> extends BaseJsonHttpResponseHandler<T> {
    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,T response) {
        hideLoadingProgressDialog();
        // When the check flags the user, a logged-in session is logged out and otherwise the login
        // screen opens.
        if (CommonUtil.checkUser((BaseResponse) response)) {
            if (BaseApplication.checkLogin()) {
                logout();
            } else {
                LoginActivity.show();
            }
        }
    }
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable,String rawJsonData, T errorResponse) {
    	// Every failure hides the loading dialog and shows the same toast, whatever the status
    	// code.
    	hideLoadingProgressDialog();
        BaseApplication.showToast("数据请求异常");
    }
    @Override
    public void onStart() {
    	super.onStart();
    	LogUtil.d("onStart showloading::"+this);
    }
  }

  /**
   * Same user check and failure toast as BaseJsonHandler, but it never touches the progress
   * dialog.
   */
  abstract public class BaseListJsonHandler<T> extends BaseJsonHttpResponseHandler<T> implements Serializable{
    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
      if (CommonUtil.checkUser((BaseResponse) response)) {
        if (BaseApplication.checkLogin()) {
          logout();
        } else {
        	LoginActivity.show();
        }
      }
    }

	  @Override
	  public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
	    BaseApplication.showToast("数据请求异常");
	  }

    @Override
    public void onStart() {
      super.onStart();
      LogUtil.d("onStart showloading::"+this);
    }
  }
  
  /**
   * Width is screen width minus margin; with 80 dp converted by dip2px, a dialog keeps 40
   * dp-equivalent on each side.
   */
  public Dialog buildAlertDialog(View view,int margin){
    Dialog dialog = new Dialog(getActivity(), R.style.fullscreendialog);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setContentView(view);
    Window window = dialog.getWindow();
    // A transparent window background lets the layout's own rounded corners show.
    window.setBackgroundDrawable(new ColorDrawable(0x00000000)); // for off CornerRadius
    window.setLayout(BaseApplication.mScreenWidth - margin, WindowManager.LayoutParams.WRAP_CONTENT);
    window.setGravity(Gravity.CENTER);
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    return dialog;
  }
}
