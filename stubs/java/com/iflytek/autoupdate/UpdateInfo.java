package com.iflytek.autoupdate;

/** Stand-in for iFlytek's update check result: the latest version and what comes with it. */
public class UpdateInfo {
	private final UpdateType updateType;
	private final String updateVersion;
	private final String updateDetail;
	private final String downloadUrl;
	private final String fileMd5;

	public UpdateInfo(UpdateType updateType, String updateVersion, String updateDetail, String downloadUrl, String fileMd5) {
		this.updateType = updateType;
		this.updateVersion = updateVersion;
		this.updateDetail = updateDetail;
		this.downloadUrl = downloadUrl;
		this.fileMd5 = fileMd5;
	}

	public UpdateType getUpdateType() {
		return updateType;
	}

	public String getUpdateVersion() {
		return updateVersion;
	}

	public String getUpdateDetail() {
		return updateDetail;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFileMd5() {
		return fileMd5;
	}
}
