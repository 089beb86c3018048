package com.minobex.landabex.emojicon;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.minobex.landabex.R;
import com.minobex.landabex.emojicon.emoji.Emojicon;

/**
 * The emoji picker: an EmojiconGridFragment above a backspace key. The backspace goes to the host
 * activity, or else the parent fragment, as an OnEmojiconBackspaceClickedListener; input and
 * backspace write the picked emoji into an EditText.
 */
public class EmojiconsFragment extends Fragment {
	private OnEmojiconBackspaceClickedListener mOnEmojiconBackspaceClickedListener;

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	/**
	 * The emoji are always drawn by the system font, so useSystemDefault only keeps the callers'
	 * form.
	 */
	public static EmojiconsFragment newInstance(boolean useSystemDefault) {
		EmojiconsFragment fragment = new EmojiconsFragment();
		Bundle args = new Bundle();
		args.putBoolean("useSystemDefaults", useSystemDefault);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is checked first, so a parent fragment listener is ignored when the
		// activity also implements it.
		if (activity instanceof OnEmojiconBackspaceClickedListener) {
			mOnEmojiconBackspaceClickedListener = (OnEmojiconBackspaceClickedListener) activity;
		} else if (getParentFragment() instanceof OnEmojiconBackspaceClickedListener) {
			mOnEmojiconBackspaceClickedListener = (OnEmojiconBackspaceClickedListener) getParentFragment();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emojicons, container, false);
		view.findViewById(R.id.emojis_backspace).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnEmojiconBackspaceClickedListener != null) {
					mOnEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
				}
			}
		});
		// After recreation the child fragment manager restores the grid itself; replacing it again
		// would build a second grid.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction().replace(R.id.emojis_grid_layout, new EmojiconGridFragment()).commit();
		}
		return view;
	}

	@Override
	public void onDetach() {
		mOnEmojiconBackspaceClickedListener = null;
		super.onDetach();
	}

	/**
	 * Replaces the selection, or inserts at the cursor, with the emoji.
	 */
	public static void input(EditText editText, Emojicon emojicon) {
		if (editText == null || emojicon == null) {
			return;
		}
		Editable text = editText.getText();
		// Selection ends may be reversed when text was selected backwards, so min and max put them
		// in order.
		int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
		int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
		// A negative selection means there is no cursor; the emoji is then appended at the end of
		// the text.
		if (start < 0) {
			start = end = text.length();
		}
		// With no selection start equals end, so replace just inserts at the cursor.
		text.replace(start, end, emojicon.getEmoji());
	}

	/**
	 * Deletes the selection, or else the one character (a whole emoji) before the cursor.
	 */
	public static void backspace(EditText editText) {
		if (editText == null) {
			return;
		}
		Editable text = editText.getText();
		int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
		int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
		if (start < 0) {
			start = end = text.length();
		}
		if (start != end) {
			text.delete(start, end);
		} else if (end > 0) {
			// Every emoji in DATA is above U+FFFF and is stored as two chars, so one code point is
			// removed, not one char. For "abc" plus 0x1f604 with the cursor at 5, chars 3 to 5 go.
			text.delete(end - Character.charCount(Character.codePointBefore(text, end)), end);
		}
	}
}
