/*
 * Builds and creates a per-user folder layout under an app folder on external storage.
 * initGlobalPath must run first, because it sets the static pathname and the derived paths that
 * every getter, initUsrPath and deleteUsrFolder build on; until then pathname is null. Each user
 * id gets a folder under pathname with the six subfolders in usrFoderName, and the getters pick
 * these by index.
 */
package www.glinkwin.com.glink.common;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FilePathManager {
	public static String pathname;
	public static String rtmsgListName;
	public static String rtmsgCfgName;

	public static String usrPath;
	public static String soundPath;
	public static String backPath;
	private static FilePathManager singleton = null;
	/**
	 * Order matters here: the getters address these folders by index, from 0 for rtmsg through 5
	 * for document.
	 */
	private static final ArrayList<String> usrFoderName = new ArrayList<String>(
			Arrays.asList("rtmsg", "camvideo", "camphoto", "video", "photo",
					"document"));

	private static String folderName;

	/**
	 * The face photo is kept in the rtmsg folder, which is index 0.
	 */
	public String getFacePhotoName( String cid){
		return pathname + '/'+ cid+'/'+usrFoderName.get(0)+ "/" + "face.jpg";
	}

	public String getUsrSetingPath(String cid) {
		return pathname + '/' + cid + '/' + usrFoderName.get(0);
	}

	public String getUsrPath(String cid) {
		return pathname + '/' + cid;
	}

	public static String getRtmsgPath(String cid) {
		return pathname + '/' + cid + '/' + usrFoderName.get(0);
	}

	/**
	 * After initGlobalPath("GLink"), cid "42" gives <external storage>/GLink/42/camvideo.
	 */
	public static String getCamVideoPath(String cid) {
		return pathname + '/' + cid + '/' + usrFoderName.get(1);
	}

	public static String getCamPhotoPath(String cid) {
		return pathname + '/' + cid + '/' + usrFoderName.get(2);
	}

	public String getVideoPath(String cid) {
		return pathname + '/' + cid + '/' + usrFoderName.get(3);
	}

	public String getPhotoPath(String cid) {
		return pathname + '/' + cid + '/' + usrFoderName.get(4);
	}

	public String getDocumentPath(String cid) {
		return pathname + '/' + cid + '/' + usrFoderName.get(5);
	}

	/**
	 * 创建初始化用户数据路径
	 */
	public static void initUsrPath(String cid) {
		File dir;
		int i;
		// mkdir creates only one level, so pathname must already exist, as initGlobalPath ensures.
		dir = new File(pathname + '/' + cid + '/');
		if (!dir.exists()) {
			dir.mkdir();
		}

		for (i = 0; i < usrFoderName.size(); i++) {
			dir = new File(pathname + '/' + cid + '/'
					+ usrFoderName.get(i) + "/");
			if (!dir.exists()) {
				dir.mkdir();
			}
		}
	}

	/**
	 * 删除用户数据的路径
	 */
	public static void deleteUsrFolder(String cid) {
		// usrPath equals pathname, so this removes the same tree that initUsrPath built.
		File file = new File(usrPath + '/' + cid + '/');
		DeleteFile(file);
	}

	/**
	 * Deletes children before their folder, because File.delete removes a directory only when it
	 * is empty.
	 */
	public static void DeleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				if (childFile == null || childFile.length == 0) {
					file.delete();
					return;
				}
				for (File f : childFile) {
					DeleteFile(f);
				}
				file.delete();
			}
		}
	}

	/**
	 * 创建应用的初始化路径
	 */
	public static void initGlobalPath(String name) {
		File dir;
		folderName = name;
		// pathname has no trailing slash, so callers add '/' before each segment.
		pathname = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + folderName;
		rtmsgListName = pathname + "/database/rtmsg.lst";
		rtmsgCfgName = pathname + "/database/rtmsg.cfg";
		usrPath = pathname;
		soundPath = pathname + "/database/sound";
		backPath = pathname + "/database/background";
		// 创建必要的文件夹
		dir = new File(pathname + "/");
		if (!dir.exists()) {
			dir.mkdir();
		}
		dir = new File(pathname + "/database/");
		if (!dir.exists()) {
			dir.mkdir();
		}

		dir = new File(soundPath);
		if (!dir.exists()) {
			dir.mkdir();
		}

		dir = new File(usrPath +'/');
		if (!dir.exists()) {
			dir.mkdir();
		}
	}

	/**
	 * @return 返回单例对象
	 */
	public static FilePathManager getInstance() {
		if (singleton == null) {
			singleton = new FilePathManager();
		}
		return singleton;
	}
}
