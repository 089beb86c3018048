/*
 * Shows each entry of Emojicon.DATA in a GridView and turns a tapped cell into the Emojicon at
 * that position. The listener is looked up when the fragment attaches and dropped when it
 * detaches, so taps only reach a host while attached. EmojiAdapter reads the same DATA array, so
 * grid positions and array indexes stay the same.
 */
package com.minobex.landabex.emojicon;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.emojicon.emoji.Emojicon;

/**
 * Grid of the emoji characters in Emojicon.DATA; a tap goes to the host activity, or else the
 * parent fragment, as an OnEmojiconClickedListener.
 */
public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {
	private OnEmojiconClickedListener mOnEmojiconClickedListener;

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity wins when both it and the parent fragment implement the interface; if
		// neither does, the field stays null and taps do nothing.
		if (activity instanceof OnEmojiconClickedListener) {
			mOnEmojiconClickedListener = (OnEmojiconClickedListener) activity;
		} else if (getParentFragment() instanceof OnEmojiconClickedListener) {
			mOnEmojiconClickedListener = (OnEmojiconClickedListener) getParentFragment();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emojicon_grid, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);
		gridView.setAdapter(new EmojiAdapter(inflater));
		gridView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onDetach() {
		// Cleared so a tap that comes in late is not sent to a host that has gone.
		mOnEmojiconClickedListener = null;
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnEmojiconClickedListener != null) {
			// The position indexes DATA directly, which works because getCount and getItem use the
			// same array in the same order.
			mOnEmojiconClickedListener.onEmojiconClicked(Emojicon.DATA[position]);
		}
	}

	static class EmojiAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		EmojiAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public int getCount() {
			return Emojicon.DATA.length;
		}

		@Override
		public Object getItem(int position) {
			return Emojicon.DATA[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused when one is given and a new one is inflated only
			// otherwise; the text is set every time because a reused cell still shows its old
			// emoji.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.emojicon_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.emojicon_icon)).setText(Emojicon.DATA[position].getEmoji());
			return convertView;
		}
	}
}
