/*
 * Reads whole files into memory.
 */
package dolphin.tools.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	private FileUtil() {
	}

	/**
	 * The whole content of the file, or null (logged) if it cannot be read.
	 */
	public static byte[] file2Bytes(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The file length serves only as the starting capacity; the loop reads until -1, so it
			// does not depend on that length being exact.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			LogUtil.e("file2Bytes " + file + ": " + e);
			// Any read error, including a missing file, gives null rather than part of the data,
			// and the stream is closed in finally either way.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtil.w("file2Bytes close: " + e);
				}
			}
		}
	}
}
