/*
 * Reports whether a file exists at a path and whether the byte count its input stream reports as
 * available equals an expected size.
 */
package com.evrino.robot.look.util;

import java.io.File;
import java.io.FileInputStream;

public class PotoUtils {

	public static boolean isFileExists(String filePath,Long fileSize){
	    long s=0;
	    File f = new File(filePath);           
	    if ( f.exists() ) {
	         FileInputStream fis = null;           
	         try {
	             fis = new FileInputStream(new File(filePath));           
	             s = fis.available();            
	             fis.close();
	         } catch (Exception e) {
	             e.printStackTrace();
	         }
	         if (s == fileSize)
	             return true;
	         else {
	             return false;
	         }
        }
	    return false;
    }
}
