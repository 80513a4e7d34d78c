/*
 * Lazily creates one process-wide holder; its single FTPClient is made on the first getftp call
 * and returned to every later caller.
 */
package www.glinkwin.com.glink.Utils;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Holds the one FTPClient the file lists share.
 */
public class FTPUtils {
	private static FTPUtils singleton;
	private FTPClient ftp;

	public static synchronized FTPUtils getInstance() {
		if (singleton == null) {
			singleton = new FTPUtils();
		}
		return singleton;
	}

	public FTPClient getftp() {
		if (ftp == null) {
			ftp = new FTPClient();
		}
		return ftp;
	}
}
