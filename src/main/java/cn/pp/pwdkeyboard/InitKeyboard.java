package cn.pp.pwdkeyboard;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * Loads the encryption library shipped as the asset libpp_encrypt.so and calls it.
 */
public class InitKeyboard {

	/** Copies the library asset to file and loads it; 0 on success. */
	public int loadLibrary(String file, Activity activity) {
		File target = new File(file);
		File tmp = new File(file + ".tmp");
		try {
			activity.getFilesDir();
			target.getParentFile().mkdirs();
			InputStream in = activity.getAssets().open("libpp_encrypt.so");
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			// a new file, so that a library already loaded from this path is never overwritten in place
			if (!tmp.renameTo(target)) {
				return -1;
			}
			System.load(target.getAbsolutePath());
			return 0;
		} catch (Throwable e) {
			tmp.delete();
			return -1;
		}
	}

	/** Keys the library for this keyboard with a new random key. */
	public static void initLibrary(Activity activity, String file) {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		setKey(key);
	}

	private static native void setKey(byte[] key);

	public native byte[] encryptDigit(byte[] buffer, int count);

	public native String encryptPassword(byte[] encryptedDigits);

	public native String encryptInfo(byte[] info);
}
