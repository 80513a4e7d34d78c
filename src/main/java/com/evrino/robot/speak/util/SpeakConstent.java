/*
 * Builds shell command lines for the moorebotedu program to select, delete, insert and update
 * custom question-answer pairs, and parses the select output back into CustomQUES objects. Text
 * fields pass through shellEscape so they can sit inside double quotes. The filter helpers strip
 * input down to an allowed character set.
 */
package com.evrino.robot.speak.util;

import com.evrino.robot.speak.modul.CustomQUES;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SpeakConstent {
    public static int CUSTOM_ADD=1,CUSTOM_UPDATA=2;
    public static String GET_CUSTOM="/pilot-app/pilot-bin/moorebotedu select";
    public static String DELETE_CUSTOM(String id){
        return "/pilot-app/pilot-bin/moorebotedu delete "+id;
    }
    public static String UPDATE_CUSTOM(CustomQUES cUQues){
        // Command form is update, then the id, then the quoted input and quoted output. Only input
        // and output are escaped.
        return "/pilot-app/pilot-bin/moorebotedu update "+cUQues.getId()+" \""+shellEscape(cUQues.getInput())+"\" \""+shellEscape(cUQues.getOutput())+"\"";
    }
    public static String ADD_CUSTOM(CustomQUES cUQues){
        return "/pilot-app/pilot-bin/moorebotedu insert \""+shellEscape(cUQues.getInput())+"\" \""+shellEscape(cUQues.getOutput())+"\"";
    }

    // 转义双引号参数中对 shell 有特殊含义的字符
    private static String shellEscape(String value) {
        // Null passes through, and string concatenation then puts the text null between the
        // quotes.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Backslash, double quote, dollar and backtick each get a backslash prefix, so say
            // "hi" becomes say \"hi\". All other characters are copied as is.
            if (c == '\\' || c == '"' || c == '$' || c == '`') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static List<CustomQUES> Extract_GET_CUSTOM(String reponse) {
        List<CustomQUES> list = new ArrayList<>();
        String[] QUES = reponse.split("\n");
        try {
            for (int i = 0; i < QUES.length; i++) {
                CustomQUES customQUES = new CustomQUES();
                String[] txt = QUES[i].split("#|@");
                customQUES.setId(txt[0]);
                customQUES.setInput(txt[1]);
                customQUES.setOutput(txt[2]);
                list.add(customQUES);
            }
            return list;
        } catch (Exception e) {
           e.printStackTrace();
        }
        return list;
    }

    public static String stringFilter(String str) throws PatternSyntaxException {
        // 只允许字母和数字和汉字
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Removes every character outside ASCII letters, digits and U+4E00 to U+9FA5, so Hi, 你好!
        // becomes Hi你好.
        return m.replaceAll("").trim();

    }
    public static String stringEnFilter(String str) throws PatternSyntaxException {
        // 只允许字母和数字
        String regEx = "[^a-zA-Z0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Same as stringFilter but with no CJK range, so Hi, 你好! becomes Hi.
        return m.replaceAll("").trim();

    }
}
