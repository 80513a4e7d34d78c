/*
 * Manages app storage folders on external storage and reports screen size. getInstance creates one
 * shared instance on first call, and its constructor makes the GLink and temp folders. The other
 * methods build paths under filePath, list its files, and create or test files. The screen methods
 * query the default display of the window service.
 */
package www.glinkwin.com.glink.Utils;

import android.content.Context;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileController {
    /**
     * Absolute path of the GLink folder, ending in a slash so that names can be appended directly.
     */
    public String filePath;
    private static FileController singleton;
	public FileController(){
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/GLink/";
        File destDir = new File(filePath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
		
		// The temp folder is created here, but its path is not kept.
		String temp = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/temp/";
        destDir = new File(temp);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

	}

	
	/**
	 * For dir "logs" this returns filePath + "logs/", after creating that folder and any missing
	 * parents.
	 */
	public String getSubDir(String dir) {
		String subdir = filePath + dir + "/";
        File destDir = new File(subdir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
		return subdir;
	}
	
	
	public static FileController getInstance(){
		if(singleton == null){
			singleton = new FileController();
		}
		return singleton;
	}
	
	
	/**
	 * @description: get the file list of filePath
	 * @return: the list of files in the filePath dir, null if none
	 */
	public List<String> getFileList() {
	    List<String> data = new ArrayList<String>();
	    File file = new File(filePath);
	    // Null, not an empty list, is returned when the folder is missing or has no entries.
	    // Subfolders are skipped, so a folder holding only subfolders yields an empty list.
	    if (!file.exists())
	        data = null;
	    else {
	        File[] files = file.listFiles();    // get the file object under the dir
	        if (files == null || files.length == 0)
	            data = null;
	        else {
	            for(int i = 0; i < files.length; i++){
	                if(files[i].isFile()){
	                    String fileName = files[i].getName();
	                    data.add( filePath + fileName );
	                }
	            }
	        }
	    }
	    return data;
	}
	
	
	public boolean isFileExists(String file) {
	    File destFile = new File(file);
	    if (destFile.exists())
	        return true;
	    else
	        return false;
	}
	
	
	/**
	 * Any existing file is deleted first, so its contents are discarded. An IOException is printed
	 * and then swallowed.
	 */
	public void createIfFileNotExist(String file) {
	    File dest = new File(file);
	    if (dest.exists()) {
	        dest.delete();
	    }
	    try {
	        dest.createNewFile();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}

	public Display getScreenDisplay(Context context) {
		WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}
	
	public int ScreenHeight(Context context) {
		return getScreenDisplay(context).getHeight();
	}
	
	public int ScreenWidth(Context context) {
		return getScreenDisplay(context).getWidth();
	}
	
}
