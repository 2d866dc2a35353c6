/*
 * Builds the password keyboard's view in code and routes each key tap to one KeyboardListener. The
 * single shared instance holds that listener and, after createLayout, the six slot views and the
 * confirm button as public fields. setKeyboardListener has to come before any tap, since every key
 * calls the listener directly.
 */
package cn.pp.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pp.pwdkeyboard.IPwdKeyboard;
import cn.pp.pwdkeyboard.KeyboardListener;

/**
 * The keyboard's view: six digit slots, keys 0-9, delete, cancel and confirm. Keys report to the
 * KeyboardListener.
 */
public class PwdKeyboardView {
	/**
	 * One view object for the whole process, so a second createLayout replaces the slot views and
	 * the confirm button of the first.
	 */
	private static PwdKeyboardView instance = null;
	private KeyboardListener listener;
	public ImageView[] digitViews;
	public Button confirmButton;

	public static synchronized PwdKeyboardView getInstance() {
		if (instance == null) {
			instance = new PwdKeyboardView();
		}
		return instance;
	}

	public void setKeyboardListener(KeyboardListener keyboardListener) {
		listener = keyboardListener;
	}

	/** A filled digit slot: a black dot. */
	public Drawable getDigitDrawable() {
		// 24 by 24 pixels of intrinsic size, which ScaleType.CENTER keeps unscaled inside a slot.
		ShapeDrawable dot = new ShapeDrawable(new OvalShape());
		dot.getPaint().setColor(Color.BLACK);
		dot.setIntrinsicWidth(24);
		dot.setIntrinsicHeight(24);
		return dot;
	}

	public LinearLayout createLayout(Activity activity, boolean landscape) {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.LTGRAY);

		// Converts dp to pixels: on density 2.0 a 48 dp slot is 96 px high.
		float dp = activity.getResources().getDisplayMetrics().density;
		LinearLayout slots = new LinearLayout(activity);
		slots.setGravity(Gravity.CENTER);
		digitViews = new ImageView[6];
		for (int i = 0; i < 6; i++) {
			digitViews[i] = new ImageView(activity);
			digitViews[i].setBackgroundColor(Color.WHITE);
			digitViews[i].setScaleType(ImageView.ScaleType.CENTER);
			// Width 0 with weight 1 gives the six slots equal shares of the row.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, (int) (48 * dp), 1);
			p.setMargins(4, 8, 4, 8);
			slots.addView(digitViews[i], p);
		}
		root.addView(slots);

		// landscape: two rows of keys, portrait: four
		int perRow = landscape ? 7 : 3;
		// Key order sets the grid: cancel sits under 7 and delete under 9 in portrait.
		String[] keys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "取消", "0", "删除" };
		LinearLayout row = null;
		for (int i = 0; i < keys.length; i++) {
			// A new row starts every perRow keys: portrait 3 gives rows starting at keys 0, 3, 6
			// and 9; landscape 7 gives rows of 7 and 5.
			if (i % perRow == 0) {
				row = new LinearLayout(activity);
				root.addView(row);
			}
			row.addView(key(activity, keys[i]), new LinearLayout.LayoutParams(0, (int) (60 * dp), 1));
		}
		// Added with the vertical layout's default parameters, so confirm spans the full width
		// below the key rows.
		confirmButton = key(activity, "确认");
		root.addView(confirmButton);
		return root;
	}

	/**
	 * The label alone decides what a tap reports, so renaming a label here also needs the matching
	 * string in onClick.
	 */
	private Button key(Activity activity, final String label) {
		Button b = new Button(activity);
		b.setText(label);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (label.equals("取消")) {
					listener.onCancel(IPwdKeyboard.REASON_CANCEL);
				} else if (label.equals("删除")) {
					listener.onDelete();
				} else if (label.equals("确认")) {
					listener.onCancel(IPwdKeyboard.REASON_CONFIRM);
				} else {
					// A digit key reports its own label, "0" to "9".
					listener.onDigitInput(label);
				}
			}
		});
		return b;
	}
}
