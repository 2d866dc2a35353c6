/*
 * Robolectric tests drive PPKeyboard by clicking its keys by label and record every listener
 * callback as a string in seen. They check the digit counts, when the confirm key is enabled, and
 * the form and repeatability of the encrypted output. They also check the dismissal reasons, key
 * layout in both orientations, and the error when the library file cannot be installed. The
 * @Before method leaves a keyboard showing for each test. enter() shows it again before typing a
 * whole password.
 */
package cn.pp.pwdkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.view.PwdKeyboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Flow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PPKeyboardTest {
	private Activity activity;
	private PPKeyboard keyboard;
	private final List<String> seen = new ArrayList<String>();

	@Before
	public void show() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		keyboard = new PPKeyboard(activity);
		// Each digit change is stored as "before>after" counts and each dismissal as
		// "encrypted/length/reason", so tests compare plain strings.
		keyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {
			public void onPwdChange(int before, int after) {
				seen.add(before + ">" + after);
			}

			public void onDismiss(String encrypted, int length, int reason) {
				seen.add(encrypted + "/" + length + "/" + reason);
			}
		});
		keyboard.pwdKeyboardShow();
	}

	private void tap(String... labels) {
		for (String label : labels) {
			Flow.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
		}
		// Idling the main looper runs the posted work, so callbacks and view changes have happened
		// before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String last() {
		return seen.get(seen.size() - 1);
	}

	private String enter(String digits) throws Exception {
		keyboard.pwdKeyboardShow();
		for (char c : digits.toCharArray()) {
			tap(String.valueOf(c));
		}
		tap("确认");
		// The first field of the dismissal record is the encrypted password, which can be empty.
		return last().split("/")[0];
	}

	@Test
	public void sixDigitsAreConfirmedEncrypted() throws Exception {
		tap("1", "2", "3", "4", "5");
		assertFalse(PwdKeyboardView.getInstance().confirmButton.isEnabled());
		// Confirm stays disabled through five digits, and only the sixth enables it.
		tap("6");
		assertTrue(PwdKeyboardView.getInstance().confirmButton.isEnabled());
		tap("确认");
		// The six change events count up one at a time, from 0>1 to 5>6.
		assertEquals("0>1 1>2 2>3 3>4 4>5 5>6", String.join(" ", seen.subList(0, 6)));
		String[] dismissed = last().split("/");
		assertTrue(dismissed[0], dismissed[0].matches("[a-p]{12}"));
		// The dismissal carries length 6 and reason 1, which is the reason a confirmed entry
		// reports.
		assertEquals("6/1", dismissed[1] + "/" + dismissed[2]);
		assertFalse(keyboard.isPwdKeyboardShowing());
	}

	/** Each key of the shown keyboard has a height and lies whole on the screen. */
	private void everyKeyFits() {
		shadowOf(Looper.getMainLooper()).idle();
		for (String label : "1 2 3 4 5 6 7 8 9 0 取消 删除 确认".split(" ")) {
			Button key = Flow.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
			Rect shown = new Rect();
			// When the visible rectangle's height equals the key's height, no part of the key is
			// cut off by the screen.
			assertTrue(label, key.getHeight() > 0 && key.getGlobalVisibleRect(shown) && shown.height() == key.getHeight());
		}
	}

	@Test
	public void theKeyboardFitsASmallScreenInBothOrientationsAndKeptDigitsAreConfirmed() throws Exception {
		everyKeyFits();
		tap("1", "2", "3", "4", "5", "6");
		// Adding the "+land" qualifier makes the next show lay the keyboard out in landscape.
		RuntimeEnvironment.setQualifiers("+land");
		keyboard.pwdKeyboardShow();
		everyKeyFits();
		// The six digits typed before the rotation are still there, since the keyboard was shown
		// again without being dismissed.
		assertTrue(PwdKeyboardView.getInstance().confirmButton.isEnabled());
		tap("确认");
		assertEquals("6/1", last().substring(last().indexOf('/') + 1));
	}

	@Test
	public void theSameDigitsGiveTheSamePasswordAndOthersAnother() throws Exception {
		String first = enter("123456");
		// Equal digits must give equal output, while one changed digit or the same digits reversed
		// must give another output.
		assertEquals(first, enter("123456"));
		assertNotEquals(first, enter("123457"));
		assertNotEquals(first, enter("654321"));
	}

	@Test
	public void deleteEmptiesTheLastSlotOnly() throws Exception {
		tap("删除");
		// Delete with no digits sends no change event.
		assertTrue(seen.isEmpty());
		tap("7", "删除");
		assertEquals("1>0", last());
		// Typing 7 and deleting it gives 0>1 then 1>0 and clears slot 0's image.
		assertNull(PwdKeyboardView.getInstance().digitViews[0].getDrawable());
		tap("1", "2", "3", "4", "5", "6");
		assertTrue(PwdKeyboardView.getInstance().confirmButton.isEnabled());
		tap("删除");
		assertEquals("6>5", last());
		// Deleting the sixth digit (6>5) disables confirm again, clears slot 5 and keeps slot 4.
		assertFalse(PwdKeyboardView.getInstance().confirmButton.isEnabled());
		assertNull(PwdKeyboardView.getInstance().digitViews[5].getDrawable());
		assertTrue(PwdKeyboardView.getInstance().digitViews[4].getDrawable() != null);
		tap("6", "确认");
		String withDelete = last().split("/")[0];
		// The retyped 6 replaces the deleted one, and the deleted 7 leaves no trace, so the output
		// equals a plain 123456.
		assertEquals(withDelete, enter("123456"));
	}

	@Test
	public void cancelBackKeyAndDismissCloseWithoutAPassword() throws Exception {
		tap("1", "2", "取消");
		// Cancel reports an empty password together with the 2 digits typed.
		assertEquals("/2/" + IPwdKeyboard.REASON_CANCEL, last());
		// A show after cancel starts from zero digits, so after one more "3" the back key reports
		// length 1.
		keyboard.pwdKeyboardShow();
		tap("3");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("/1/" + IPwdKeyboard.REASON_BACK, last());
		shadowOf(Looper.getMainLooper()).idle();
		keyboard.pwdKeyboardShow();
		assertTrue(keyboard.isPwdKeyboardShowing());
		keyboard.pwdKeyboardDismiss();
		// Dismissing right after a show reports length 0.
		assertEquals("/0/" + IPwdKeyboard.REASON_DISMISS, last());
		assertFalse(keyboard.isPwdKeyboardShowing());
	}

	@Test
	public void creditInfoIsEncrypted() {
		String info = keyboard.getCreditInfoEncrypt("6222020200112233");
		assertTrue(info, info.matches("[a-p]{32}"));
		// Credit info output is 32 characters from a to p, is the same for the same input, and
		// changes when the last digit changes.
		assertEquals(info, keyboard.getCreditInfoEncrypt("6222020200112233"));
		assertNotEquals(info, keyboard.getCreditInfoEncrypt("6222020200112234"));
	}

	@Test
	public void aLibraryThatCannotBeInstalledIsReported() throws Exception {
		File blocker = new File("/data/data/" + activity.getPackageName() + "/files/libpp_encrypt.so.tmp");
		// A directory made at the .tmp path means no file of that name can be written there, so
		// setting up the library has to fail.
		blocker.mkdirs();
		try {
			PPKeyboard broken = new PPKeyboard(activity);
			assertEquals("密码键盘初始化错误，请重试！", ShadowToast.getTextOfLatestToast());
			// After the toast, showing the keyboard must throw, so reaching fail() means it showed
			// without its library.
			broken.pwdKeyboardShow();
			fail("shown without its library");
		} catch (PwdKeyboardException expected) {
			assertEquals("PPKeyboard is not initialized", expected.getMessage());
		} finally {
			// Only the .tmp directory is removed; the parent directories made by mkdirs stay.
			blocker.delete();
		}
	}
}
