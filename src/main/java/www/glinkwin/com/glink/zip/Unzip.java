/*
 * Copies the files of a zip packed in the app's assets onto the file system, handling the entries
 * in the order the stream holds them.
 */
package www.glinkwin.com.glink.zip;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzip {

	/**
	 * Extracts the asset zip assetName into outputDirectory, creating the folders it needs. An
	 * existing file is replaced only when isReWrite is true.
	 */
	public static void unZip(Context context, String assetName, String outputDirectory, boolean isReWrite) throws IOException {
		File dir = new File(outputDirectory);
		dir.mkdirs();
		InputStream inputStream = context.getAssets().open(assetName);
		ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		byte[] buffer = new byte[8192];
		try {
			ZipEntry zipEntry;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				File file = new File(dir, zipEntry.getName());
				if (zipEntry.isDirectory()) {
					file.mkdirs();
				} else if (isReWrite || !file.exists()) {
					// The parent folder is made as well, for entries listed before their directory
					// entry or without one.
					file.getParentFile().mkdirs();
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					int count;
					// read returns -1 at the end of the current entry, so this loop copies just
					// one entry.
					while ((count = zipInputStream.read(buffer)) > 0) {
						fileOutputStream.write(buffer, 0, count);
					}
					fileOutputStream.close();
				}
			}
		} finally {
			// Closing the zip stream also closes the asset stream it wraps.
			zipInputStream.close();
		}
	}
}
