/*
 * Fragment subclass that wires resources, views and click handling around ActiveDetailFragment.
 * During onCreate, init_ registers this object with its own change notifier and loads strings and
 * colors into inherited fields. onCreateView keeps the content view, and onViewCreated fires the
 * notifier so onViewChanged can look up every child view through it. onViewChanged then hooks the
 * back and share buttons to actionClick and calls initView last. Instances are made through
 * builder(), which attaches an argument bundle.
 */
package com.minobex.landabex.active;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.custom.BorderTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActiveDetailFragment_
  extends ActiveDetailFragment
  implements HasViews, OnViewChangedListener
{

  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registration inside init_ goes to whichever notifier is current, so this fragment's notifier
    // is swapped in first and the previous one is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    // init_ runs before the superclass onCreate, so the resource fields are already filled when it
    // executes.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    // Before onCreateView has stored a view this returns null, so lookups made too early yield
    // null rather than failing.
    return (contentView_ == null)?null:contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view from the superclass takes priority; the active_detail layout is inflated only when it
    // returns null, with attachToRoot false so the fragment machinery adds it to the container.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.active_detail, container, false);
    }
    return contentView_;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // getActivity() must be non-null here; in onCreate the fragment is already attached.
    Resources resources_ = this.getActivity().getResources();
    mSelectAllStr = resources_.getString(R.string.select_all);
    orangeColor = resources_.getColor(R.color.orange_corner_line);
    greenColor = resources_.getColor(R.color.green_corner_line);
    blueDarkColor = resources_.getColor(R.color.blue_dark_corner_line);
    mLinkColor = resources_.getColor(R.color.theme_dark_blue);
    blueColor = resources_.getColor(R.color.blue_corner_line);
    redColor = resources_.getColor(R.color.red_corner_line);
    purpleColor = resources_.getColor(R.color.purple_corner_line);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Firing the notifier only after the view exists lets onViewChanged resolve ids through
    // findViewById on contentView_.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each cast assumes the layout declares that widget type; an id absent from the layout leaves
    // the field null.
    mLoveAction = ((ImageView) hasViews.findViewById(R.id.active_detail_love_action));
    mRootLayout = ((RelativeLayout) hasViews.findViewById(R.id.active_detail_root));
    mActiveCategoryLayout = ((RelativeLayout) hasViews.findViewById(R.id.active_detail_category_layout));
    mViewCount = ((TextView) hasViews.findViewById(R.id.active_detail_view_count));
    mViewPager = ((ViewPager) hasViews.findViewById(R.id.active_detail_viewpage));
    mApplyTimeSp = hasViews.findViewById(R.id.active_detail_active_apply_time_sp);
    mActiveCreator = ((TextView) hasViews.findViewById(R.id.active_detail_active_creator));
    mWebView = ((WebView) hasViews.findViewById(R.id.active_detail_info));
    mActiveType = ((TextView) hasViews.findViewById(R.id.active_detail_active_apply_type));
    mLoveIcon = ((ImageView) hasViews.findViewById(R.id.active_detail_love_icon));
    mActiveApply = ((TextView) hasViews.findViewById(R.id.active_detail_apply));
    mProgressLayout = ((RelativeLayout) hasViews.findViewById(R.id.active_detail_progress));
    mActiveTypeSp = hasViews.findViewById(R.id.active_detail_active_apply_type_sp);
    mActiveContactSp = ((BorderTextView) hasViews.findViewById(R.id.active_detail_active_contact_sp));
    mActiveAddress = ((TextView) hasViews.findViewById(R.id.active_detail_active_address));
    mApplyTime = ((TextView) hasViews.findViewById(R.id.active_detail_active_apply_time));
    mActiveTime = ((TextView) hasViews.findViewById(R.id.active_detail_active_time));
    mLoveCount = ((TextView) hasViews.findViewById(R.id.active_detail_love_count));
    mActiveContact = ((TextView) hasViews.findViewById(R.id.active_detail_active_contact));
    // Both the back and share buttons call the same actionClick, which receives the clicked view
    // to tell them apart; a missing button is simply skipped.
    View view = hasViews.findViewById(R.id.active_detail_back);
    if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                ActiveDetailFragment_.this.actionClick(view);
            }

        }
        );
    }
    view = hasViews.findViewById(R.id.active_detail_share);
    if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                ActiveDetailFragment_.this.actionClick(view);
            }

        }
        );
    }
    // initView runs only after every field above has been bound.
    initView();
  }

  public static class FragmentBuilder_ {

    private Bundle args_;

    private FragmentBuilder_() {
      args_ = new Bundle();
    }

    /**
     * The fragment gets the builder's bundle as its arguments; this builder never adds any
     * entries.
     */
    public ActiveDetailFragment build() {
      ActiveDetailFragment_ fragment_ = new ActiveDetailFragment_();
      fragment_.setArguments(args_);
      return fragment_;
    }

  }

}
