/*
 * Reads words.xls from the root of external storage with JExcelApi and turns each row of the first
 * sheet, after the header row, into a Words object. Columns 1 to 7 fill grade, version, title,
 * book, unit, English and Chinese, and column 0 is skipped. Any failure, such as a missing file or
 * an unreadable format, is printed and not thrown. The caller then gets an empty list or only the
 * rows read before the error.
 */
package com.evrino.robot.util;

import android.os.Environment;

import com.evrino.robot.spell.modul.Words;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

public class ExcelUtil {

    public static List<Words> Excel2List() {
        List<Words> list = new ArrayList<Words>();
        Workbook readwb = null;
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/words.xls";
            //构建Workbook对象, 只读Workbook对象
            // Excel获得文件
            InputStream instream = new FileInputStream(path);
            // The workbook is read whole here, so the file is closed straight after.
            try {
                // The whole workbook is loaded into memory here, which is why the stream can be
                // closed straight afterwards.
                readwb = Workbook.getWorkbook(instream);
            } finally {
                instream.close();
            }
            //Sheet的下标是从0开始
            //获取第一张Sheet表
            Sheet readsheet = readwb.getSheet(0);
            //获取Sheet表中所包含的总列数
            int rsColumns = readsheet.getColumns();
            //获取Sheet表中所包含的总行数
            int rsRows = readsheet.getRows();
            //获取指定单元格的对象引用
            //第一行是中文标题
            for (int i = 1; i < rsRows; i++) {
                Words words = new Words();
                // getCell takes the column first and the row second. Columns past 7 are visited
                // but ignored. A sheet with fewer columns leaves the later Words fields at
                // whatever defaults Words has.
                for (int j = 1; j < rsColumns; j++) {
                    Cell cell = readsheet.getCell(j, i);
                    if (j == 1) {
                        words.setGrade(cell.getContents());
                    }
                    if (j == 2) {
                        words.setVersion(cell.getContents());
                    }
                    if (j == 3) {
                        words.setTitle(cell.getContents());
                    }
                    if (j == 4) {
                        words.setBook(cell.getContents());
                    }
                    if (j == 5) {
                        words.setUnit(cell.getContents());
                    }
                    if (j == 6) {
                        words.setEnglish(cell.getContents());
                    }
                    if (j == 7) {
                        words.setChinese(cell.getContents());
                    }
                }
                list.add(words);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (readwb != null) {
                // The workbook is closed even when parsing rows fails, but only if opening it
                // succeeded.
                readwb.close();
            }
        }
        return list;
    }

}
