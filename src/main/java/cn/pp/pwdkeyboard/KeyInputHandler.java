/*
 * Turns keypad events into changes to the owning PPKeyboard: its list of encrypted digits, its
 * 6-byte encryptBuffer, the digit placeholder images and the confirm button. Each change is
 * reported to the owner's listener as an old and a new digit count. Input stops at six entries,
 * and the confirm button is enabled only when six are present.
 */
package cn.pp.pwdkeyboard;

class KeyInputHandler implements KeyboardListener {
	final PPKeyboard owner;

	KeyInputHandler(PPKeyboard keyboard) {
		super();
		owner = keyboard;
	}

	@Override
	public void onDelete() {
		// Any delete leaves fewer than six digits, so confirm is disabled even when there was
		// nothing to delete.
		owner.keyboardView.confirmButton.setEnabled(false);
		int count = this.owner.encryptedDigits.size();
		if (count > 0) {
			// Clears the image of the last filled slot: with 3 digits, slot index 2.
			this.owner.keyboardView.digitViews[(count - 1)].setImageDrawable(null);
			if (this.owner.encryptedDigits.size() > 1) {
				this.owner.encryptedDigits
						.remove(this.owner.encryptedDigits.size() - 1);
				// The buffer is zeroed and then refilled from the remaining entries, so no bytes
				// of the removed digit stay behind.
				System.arraycopy(new byte[6], 0, this.owner.encryptBuffer, 0, 6);
				System.arraycopy(this.owner.collectPassword(), 0,
						this.owner.encryptBuffer, 0,
						this.owner.collectPassword().length);
			} else if (this.owner.encryptedDigits.size() == 1) {
				// Removing the only digit just empties the list; the buffer is left as is until
				// the next first digit zeroes it.
				this.owner.encryptedDigits.clear();
			}

			// Reports old and new sizes, for example (3, 2); nothing is reported when the list was
			// already empty.
			this.owner.listener.onPwdChange(count,
					this.owner.encryptedDigits.size());
			return;
		}
	}

	@Override
	public void onCancel(int reason) {
		this.owner.hideKeyboard(reason);
	}

	@Override
	public void onDigitInput(String input) {
		int count = this.owner.encryptedDigits.size();
		if (count < 6) {
			this.owner.keyboardView.confirmButton.setEnabled(false);

			// A first digit starts from a zeroed buffer, so bytes left from an earlier entry do
			// not reach encryptDigit.
			if (count == 0) {
				System
						.arraycopy(new byte[6], 0, this.owner.encryptBuffer,
								count, 6);
			}

			// The plain digit is written at position count, the whole buffer goes to encryptDigit,
			// and the result overwrites the buffer from count onward.
			System.arraycopy(input.getBytes(), 0, this.owner.encryptBuffer,
					count, input.getBytes().length);
			byte[] encryptedByte = this.owner.initializer.encryptDigit(
					this.owner.encryptBuffer, 1);
			System.arraycopy(encryptedByte, 0, this.owner.encryptBuffer, count,
					encryptedByte.length);
			// The list grows to count + 1 entries, so the callback below reports, for example, (0,
			// 1) for the first digit.
			this.owner.encryptedDigits.add(encryptedByte);
			this.owner.keyboardView.digitViews[count]
					.setImageDrawable(this.owner.keyboardView.getDigitDrawable());
			this.owner.listener.onPwdChange(
					this.owner.encryptedDigits.size() - 1,
					this.owner.encryptedDigits.size());
			if (this.owner.encryptedDigits.size() == 6) {
				this.owner.keyboardView.confirmButton.setEnabled(true);
			}
		} else {
			// Once six digits are held, further input is ignored apart from re-enabling confirm.
			this.owner.keyboardView.confirmButton.setEnabled(true);
		}
	}
}
