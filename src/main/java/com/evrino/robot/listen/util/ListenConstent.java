/*
 * Builds command strings for an external player control program and parses its replies. Commands
 * that take a path wrap it in double quotes after escapeQuoted has marked the characters that stay
 * special inside them. The track-list commands instead put a JSON payload behind a fixed prefix.
 * Extract_Local_Data and Extract_Player_Status turn reply text into a list of LocalData and a
 * PlayerMD.
 */
package com.evrino.robot.listen.util;

import com.evrino.robot.listen.modul.FaveriteTrack;
import com.evrino.robot.listen.modul.LocalData;
import com.evrino.robot.listen.modul.PlayerMD;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenConstent
{
    public static final int LOADINGGLASSEFFECT=0x1235;
    public static final int REFRASHVIEW=0x1234;

    public static String XIMALAYASecret="YOUR_XIMALAYA_APP_SECRET";
    /**
     * Category ids 1 to 4. The three arrays below hold fixed titles for the story, education and
     * music categories, and there is no array for LISTEN_LOCAL.
     */
    public static int LISTEN_STORY=1;
    public static int LISTEN_EDUCATION=2;
    public static int LISTEN_MUSIC=3;
    public static int LISTEN_LOCAL=4;
    public static String [] XIMALAYA_STORY={"新妈听听看","爱听故事","英文磨耳朵","独家文学精品","科普涨知识","国学启蒙","亲子学堂","口袋故事集","宝贝SHOW","卡通动画片","中小学必备",};
    public static String [] XIMALAYA_EDUCATION={"儿童英语","儿童科普","儿童学习","儿童教育","中小学教材",};
    public static String [] XIMALAYA_MUSIC={"儿歌大全",};

    /**
     * Resolved lexically, the ".." segments bring each REMOTE_ path to the same directory as the
     * matching DELETE_ path below.
     */
    public static String REMOTE_DIR_STORY="/mnt/UDISK/sdmmc/usr/../../../sdcard/story";
    public static String REMOTE_DIR_MUSIC="/mnt/UDISK/sdmmc/usr/../../../sdcard/music";
    public static String DELETE_DIR_STORY="/mnt/sdcard/story";
    public static String DELETE_DIR_MUSIC="/mnt/sdcard/music";

    public static String GET_PLAYER_STATUS="/pilot-app/pilot-bin/player_ctrl play_get_status";

    /**
     * Replay, pause and next take no argument. The three play_loop commands choose all, random or
     * single-track looping, and all_loop is also the loop default used in Extract_Player_Status.
     */
    public static String PLAY_MODE_PLAY="/pilot-app/pilot-bin/player_ctrl play_replay";
    public static String PLAY_MODE_PAUSE="/pilot-app/pilot-bin/player_ctrl play_pause";

    public static String PLAY_MODE_NEXT="/pilot-app/pilot-bin/player_ctrl play_next";
    public static String PLAY_MODE_ORDER="/pilot-app/pilot-bin/player_ctrl play_loop all_loop";
    public static String PLAY_MODE_RANDOM="/pilot-app/pilot-bin/player_ctrl play_loop random_loop";
    public static String PLAY_MODE_ONE="/pilot-app/pilot-bin/player_ctrl play_loop current_loop";

    /**
     * Puts a backslash before each backslash, double quote, dollar sign and backtick and copies
     * other characters unchanged, so the value can sit inside the double quotes that playURL,
     * playSTORY and playSONG add. For example, a"b becomes a\"b.
     */
    private static String escapeQuoted(String value)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c == '\\' || c == '"' || c == '$' || c == '`')
            {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static String playURL(String path)
    {
        return "/pilot-app/pilot-bin/player_module url " + "\"" + escapeQuoted(path) + "\"";
    }
    /**
     * Returns "playmusic_url_list_" followed by a JSON object holding cmd "url", a play entry for
     * track, and a list entry for every element of tracks, in order. Each entry holds id, name and
     * the getPlayUrl64 value. track does not have to be in tracks. A null tracks throws at size().
     */
    public static String playURL(Track track,List<Track> tracks)
    {
        System.out.println(tracks.size());
        JSONObject playobject=new JSONObject();
        JSONObject playcontent=new JSONObject();
        try
        {
            playcontent.put("id",track.getDataId());
            playcontent.put("name",track.getTrackTitle());
            playcontent.put("url",track.getPlayUrl64());
            playobject.put("cmd","url");
            playobject.put("play",playcontent);
            JSONArray jsonArray=new JSONArray();
            for(int i=0;i<tracks.size();i++)
            {
                JSONObject content=new JSONObject();
                content.put("id",tracks.get(i).getDataId());
                content.put("name",tracks.get(i).getTrackTitle());
                content.put("url",tracks.get(i).getPlayUrl64());
                jsonArray.put(content);
            }
            playobject.put("list",jsonArray);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        System.out.println(playobject.toString());
        System.out.println(playobject.toString().length());
        return "playmusic_url_list_"+playobject.toString();
    }

    /**
     * Builds the same payload shape as playURL(Track, List), taking id, name and url from the
     * FaveriteTrack getters.
     */
    public static String playFaverite(FaveriteTrack track,List<FaveriteTrack> tracks)
    {
        JSONObject playobject=new JSONObject();
        JSONObject playcontent=new JSONObject();
        try
        {
            playcontent.put("id",track.getId());
            playcontent.put("name",track.getName());
            playcontent.put("url",track.getUrl());
            playobject.put("cmd","url");
            playobject.put("play",playcontent);
            JSONArray jsonArray=new JSONArray();
            for(int i=0;i<tracks.size();i++)
            {
                JSONObject content=new JSONObject();
                content.put("id",tracks.get(i).getId());
                content.put("name",tracks.get(i).getName());
                content.put("url",tracks.get(i).getUrl());
                jsonArray.put(content);
            }
            playobject.put("list",jsonArray);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        System.out.println(playobject.toString());
        return "playmusic_url_list_"+playobject.toString();
    }

    public static String playSTORY(String path)
    {
        return "/pilot-app/pilot-bin/player_ctrl play_story " + "\"" + escapeQuoted(path) + "\"";
    }

    public static String playSONG(String path)
    {
        return "/pilot-app/pilot-bin/player_ctrl play_music " + "\"" + escapeQuoted(path) + "\"";
    }

    /**
     * The volume is appended as its decimal text, with no range check applied here.
     */
    public static String playVolume(int cur)
    {
        return "/pilot-app/pilot-bin/player_ctrl play_volume " + cur;
    }

    /**
     * Makes one LocalData per reply line, with only its name set.
     */
    public static List<LocalData> Extract_Local_Data(String response)
    {
        List<LocalData> localDatas=new ArrayList<>();

        // String.split drops trailing empty strings, so a reply ending in a newline adds no empty
        // last entry. Blank lines in the middle still become entries.
        String []replaceresponse= response.split("\n");
        for(int i=0;i<replaceresponse.length;i++)
        {
            LocalData localdata=new LocalData();
            localdata.setName(replaceresponse[i]);
            localDatas.add(localdata);
        }
        return localDatas;
    }

    public static PlayerMD Extract_Player_Status(String response)
    {
        // Defaults are set first, so the caller always gets a filled object: paused (1), all_loop,
        // all_song, volume 30, and zero id and times.
        PlayerMD playerMD = new PlayerMD();
        playerMD.setId(0L);
        playerMD.setLoop("all_loop");
        playerMD.setMode("all_song");
        playerMD.setName("");
        playerMD.setPause(1);
        playerMD.setTime_len(0);
        playerMD.setTime_pos(0);
        playerMD.setUrl("");
        playerMD.setVolume(30);
        try
        {
            // Invalid JSON, or a reply with no "return" object, throws here and leaves every
            // default in place.
            JSONObject jsonObject = new JSONObject(response);
           JSONObject status = jsonObject.getJSONObject("return");

            // Fields are read in order, and the first missing or unconvertible key throws. Fields
            // read before it keep the reply's values, and the rest keep their defaults. For
            // example, with no "pause" key, id, loop, mode and name come from the reply, but pause
            // stays 1 and volume stays 30.
            playerMD.setId(status.getLong("id"));
            playerMD.setLoop(status.getString("loop"));
            playerMD.setMode(status.getString("mode"));
            playerMD.setName(status.getString("name"));
            playerMD.setPause(status.getInt("pause"));
            playerMD.setTime_len(status.getInt("time_len"));
            playerMD.setTime_pos(status.getInt("time_pos"));
            playerMD.setUrl(status.getString("url"));
            playerMD.setVolume(status.getInt("volume"));
        } catch (JSONException e)
        {
            // The error is only printed, so the caller cannot tell default values from reported
            // ones.
            e.printStackTrace();
        }

        return playerMD;
    }

}
