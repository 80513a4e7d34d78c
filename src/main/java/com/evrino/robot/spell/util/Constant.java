/*
 * Holds textbook label strings and builds the command text that sends planned words.
 */
package com.evrino.robot.spell.util;

import com.evrino.robot.spell.modul.SpellWord;

import java.util.List;

public class Constant {
    public static String GRADE = "三年级";
    public static String VERSION = "人教版";
    public static String TITLE = VERSION + "（" + GRADE + "起点）";
    public static String BOOK = "上册";

    public static String GET_PLAN_WORDS = "abcd";

    /**
     * Words cat and dog give the prefix followed by "cat dog "; an empty list returns only the
     * prefix.
     */
    public static String SEND_PLAN_WORDS(List<SpellWord> sendList) {
        String spell_txt = "/mnt/UDISK/spell_word ";
        for(int i = 0 ; i < sendList.size(); i++) {
            spell_txt += sendList.get(i).getEnglish() + " ";
        }

        return spell_txt;
    }
}
