/*
 * Drives the Ximalaya pages of ListenMainNewActivity under Robolectric with a connected test robot
 * and the Chinese build selected. Each test reaches a page through the static helpers: online
 * opens the tag list, tracks goes on through an album list to an album's tracks, search fills the
 * search bar, and more, moreAfterAFailure and recreated scroll, fail and rebuild the screen. The
 * tests then check the page's rows, the robot's playback status, the favourites database and the
 * search history. The catalogue is read from the file named by the ximalaya.catalogue system
 * property, which one test repoints and then clears.
 */
package com.evrino.robot.listen;

import static com.evrino.robot.listen.ListenTest.player;
import static com.evrino.robot.listen.ListenTest.settle;
import static com.evrino.robot.listen.ListenTest.shown;
import static com.evrino.robot.listen.ListenTest.status;
import static com.evrino.robot.listen.ListenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.Build;
import com.evrino.robot.Global;
import com.evrino.robot.R;
import com.evrino.robot.database.ListenHelper;
import com.evrino.robot.listen.adapter.FaveriteTrackAdapter;
import com.evrino.robot.listen.adapter.XimalayaBatchTrackAdapter;
import com.evrino.robot.listen.fragment.ListenMainFragment;
import com.evrino.robot.listen.fragment.XimalayaAlbumsFragment;
import com.evrino.robot.listen.fragment.XimalayaSearchFragment;
import com.evrino.robot.listen.fragment.XimalayaSearchResultFragment;
import com.evrino.robot.listen.fragment.XimalayaTracksFragment;
import com.evrino.robot.listen.modul.FaveriteTrack;
import com.evrino.robot.listen.util.ListenConstent;
import com.evrino.robot.listen.view.DropRefreshListView;
import com.evrino.robot.listen.view.FlowTagLayout;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;
import www.glinkwin.com.glink.ssudp.TestRobot;

/** The Ximalaya pages, which the app offers outside its English build, from the catalogue stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XimalayaTest {

	/**
	 * Runs before every test: the shared client group is installed and the test robot connected
	 * before any page can send it commands, and the language is set to ZH so that the Online entry
	 * is offered.
	 */
	@Before
	public void chineseBuild() throws Exception {
		// The global must hold the same SSUDPClientGroup instance the test robot is connected
		// through, or play commands would go to a group with no robot.
		Global.getInstance().setSsudpClientGroup(SSUDPClientGroup.getInstance());
		TestRobot.connected();
		Build.lan = "ZH";
	}

	/**
	 * Puts the language back to EN so that tests in other classes, which share the static
	 * Build.lan, see the English build.
	 */
	@After
	public void englishBuild() {
		Build.lan = "EN";
	}

	/**
	 * Every Ximalaya page shows its rows in a view with the same id, so one lookup on the shown
	 * fragment serves the tag, album, track and search-result pages alike.
	 */
	static ListView list(ListenMainNewActivity main) {
		return shown(main).getView().findViewById(R.id.ximalaya_list);
	}

	/**
	 * Positions include any header rows the list adds, so on album and track lists the first data
	 * item is at position 1, not 0.
	 */
	static Object item(ListView list, int position) {
		return list.getItemAtPosition(position);
	}

	/** The player with the story tags shown, as the Online entry opens them. */
	static ListenMainNewActivity online(int type) {
		ListenMainNewActivity main = player(new Intent().putExtra("Listen_Type", type));
		// The entry must be visible before it is clicked; a click on a gone view would still fire
		// and hide a build-language fault.
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_online).getVisibility());
		main.findViewById(R.id.layout_online).performClick();
		// settle lets the posted fragment transaction and the catalogue load finish before the
		// caller reads the list.
		settle();
		return main;
	}

	/** Online, tag 爱听故事, album 邋遢大王奇遇记 (25 tracks): its tracks page. */
	static ListenMainNewActivity tracks() {
		ListenMainNewActivity main = online(ListenConstent.LISTEN_STORY);
		// Position 1 is the second tag of the story list, the one whose title is checked on the
		// next page.
		shadowOf(list(main)).performItemClick(1);
		settle();
		assertTrue(shown(main) instanceof XimalayaAlbumsFragment);
		assertEquals("爱听故事", text(shown(main).getView(), R.id.center_title));
		ListView albums = list(main);
		// Album and track lists carry one extra row before the data and one after it, so
		// getCount() minus 2 gives the data rows, here the 2 albums of this tag.
		assertEquals(2, albums.getAdapter().getCount() - 2);
		assertEquals("一千零一夜", ((Album) item(albums, 2)).getAlbumTitle());
		// Position 1 is the first album, the 25-track one the callers expect.
		shadowOf(albums).performItemClick(1);
		settle();
		assertTrue(shown(main) instanceof XimalayaTracksFragment);
		return main;
	}

	@Test
	public void onlineIsHiddenInTheEnglishBuildAndElsewhereListsTheTypesTags() throws Exception {
		// Language is read when the activity is built, so the switch to EN must come before
		// player() and the switch back to ZH before online().
		Build.lan = "EN";
		ListenMainNewActivity english = player(new Intent().putExtra("Listen_Type", ListenConstent.LISTEN_STORY));
		assertEquals(View.GONE, english.findViewById(R.id.layout_online).getVisibility());
		Build.lan = "ZH";

		ListView tags = list(online(ListenConstent.LISTEN_STORY));
		// A tag list has no extra rows: its count equals the length of the type's tag array and
		// item i matches name i.
		assertEquals(ListenConstent.XIMALAYA_STORY.length, tags.getCount());
		for (int i = 0; i < tags.getCount(); i++)
			assertEquals(ListenConstent.XIMALAYA_STORY[i], ((Tag) item(tags, i)).getTagName());
		// Music uses its own tag set, here a single tag, and its own title, so the check shows the
		// tag list follows the Listen_Type extra.
		ListenMainNewActivity music = online(ListenConstent.LISTEN_MUSIC);
		assertEquals("Music online", text(shown(music).getView(), R.id.center_title));
		assertEquals(1, list(music).getCount());
		assertEquals("儿歌大全", ((Tag) item(list(music), 0)).getTagName());
	}

	@Test
	public void anAlbumsTracksArePagedSortedAndPlayedOnTheRobot() throws Exception {
		ListenMainNewActivity main = tracks();
		View page = shown(main).getView();
		assertEquals("邋遢大王奇遇记", text(page, R.id.ximalaya_album_title));
		// The header shows the album's totals even though only the first page of tracks is loaded.
		assertEquals("共25集", text(page, R.id.ximalaya_album_counts));
		assertEquals("123.46万", text(page, R.id.ximalaya_album_PlayCount));
		DropRefreshListView tracks = (DropRefreshListView) list(main);
		// The first page holds 20 of the 25 tracks, newest first: position 1 is episode 25.
		assertEquals(20, tracks.getCount() - 2);
		assertEquals("邋遢大王 第25集", ((Track) item(tracks, 1)).getTrackTitle());

		// A tap plays that track and those after it on the robot.
		shadowOf(tracks).performItemClick(3);
		// The now-playing name lives in the activity's window rather than the fragment, and it
		// updates only after the robot reports back, hence the wait.
		await(() -> text(main.getWindow().getDecorView(), R.id.musicname_tv2).equals("邋遢大王 第23集"));
		assertEquals("邋遢大王 第23集", status().getString("name"));
		// The status JSON is what the robot received, so name and url show the tapped track was
		// sent, not just shown.
		assertEquals("http://audio.example/101/23.mp3", status().getString("url"));
		// With order mode set, next moves to the following row in the list, so from episode 23 it
		// goes to 22.
		TestRobot.command(ListenConstent.PLAY_MODE_ORDER);
		TestRobot.command(ListenConstent.PLAY_MODE_NEXT);
		assertEquals("邋遢大王 第22集", status().getString("name"));

		// Scrolled to the end, the next page is added.
		tracks.setSelection(tracks.getCount() - 1);
		settle();
		// Selecting the last row alone does not load; the idle scroll state is what triggers the
		// next page, as the more helper also does.
		tracks.onScrollStateChanged(tracks, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		// The second page adds the remaining 5, giving 25 rows with episode 1 at position 25.
		assertEquals(25, tracks.getCount() - 2);
		assertEquals("邋遢大王 第1集", ((Track) item(tracks, 25)).getTrackTitle());

		// Episodes picks a page of 20; Sort turns the order round.
		page.findViewById(R.id.ximalaya_selections_layout).performClick();
		FlowTagLayout pages = page.findViewById(R.id.selections_flow_layout);
		assertEquals(View.VISIBLE, page.findViewById(R.id.ximalaya_selections_flow_layout).getVisibility());
		// The episode chooser cuts the 25 tracks into pages of 20, so the second chip reads 21-25.
		assertEquals("21-25", ((TextView) pages.getChildAt(1)).getText().toString());
		pages.getChildAt(1).performClick();
		settle();
		// Choosing 21-25 replaces the rows with those 5 tracks, still newest first, so position 1
		// is episode 5.
		assertEquals(5, tracks.getCount() - 2);
		assertEquals("邋遢大王 第5集", ((Track) item(tracks, 1)).getTrackTitle());
		page.findViewById(R.id.ximalaya_feed_top_layout).performClick();
		settle();
		// Sort reloads the first page in the opposite order: 20 rows starting at episode 1.
		assertEquals(20, tracks.getCount() - 2);
		assertEquals("邋遢大王 第1集", ((Track) item(tracks, 1)).getTrackTitle());

		page.findViewById(R.id.layout_left).performClick();
		settle();
		assertTrue(shown(main) instanceof XimalayaAlbumsFragment);
		// Back on the album page the list is as it was, 2 albums.
		assertEquals(2, list(main).getCount() - 2);
	}

	@Test
	public void favouritesAreMarkedOnTracksAndPlayedOrDeletedFromTheMainPage() throws Exception {
		ListenMainNewActivity main = tracks();
		ListView tracks = list(main);
		// Rows 1 to 3 are episodes 25, 24 and 23; each is marked once.
		for (int row = 1; row <= 3; row++)
			tracks.getChildAt(row).findViewById(R.id.faverite).performClick();
		// A second tap on row 3 unmarks episode 23, leaving two favourites.
		tracks.getChildAt(3).findViewById(R.id.faverite).performClick();
		settle();
		// The icon is checked through the drawable's resource id, so green means marked and grey
		// unmarked.
		assertEquals(R.drawable.ic_img_faverite_green,
				shadowOf(((ImageView) tracks.getChildAt(1).findViewById(R.id.faverite)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_img_faverite_grey,
				shadowOf(((ImageView) tracks.getChildAt(3).findViewById(R.id.faverite)).getDrawable()).getCreatedFromResId());

		// Three pops leave the tracks, album and tag pages and return to the main page, where
		// favourites are listed.
		main.getSupportFragmentManager().popBackStack();
		main.getSupportFragmentManager().popBackStack();
		main.getSupportFragmentManager().popBackStack();
		settle();
		View page = shown(main).getView();
		ListView favourites = page.findViewById(R.id.lv_myFaverite);
		// Two favourites remain, episodes 25 and 24, the 23 having been unmarked.
		assertEquals("2", text(page, R.id.tv_faveriteCounts));
		assertEquals("邋遢大王 第24集", text(favourites.getChildAt(1), R.id.tv_track_name));
		// Given back the list it shows, the adapter keeps it.
		FaveriteTrackAdapter shownFavourites = (FaveriteTrackAdapter) favourites.getAdapter();
		// Passing the adapter its own list must not empty it, whether it clears before copying or
		// not; the count stays 2.
		shownFavourites.setDataAndUpdateUI(shownFavourites.getTrackList());
		assertEquals(2, favourites.getCount());

		// A tap plays the favourites on the robot from that one.
		shadowOf(favourites).performItemClick(1);
		await(() -> text(main.getWindow().getDecorView(), R.id.musicname_tv2).equals("邋遢大王 第24集"));
		assertEquals("邋遢大王 第24集", status().getString("name"));
		assertEquals("http://audio.example/101/24.mp3", status().getString("url"));

		// The delete icon on a row removes that favourite at once, with no confirmation, and the
		// counter follows.
		favourites.getChildAt(0).findViewById(R.id.img_delete).performClick();
		settle();
		assertEquals("1", text(page, R.id.tv_faveriteCounts));
		assertEquals(1, favourites.getCount());
		// Truncate asks first; only the positive button of the dialog clears the rest.
		page.findViewById(R.id.img_truncateFaverite).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("0", text(page, R.id.tv_faveriteCounts));
		assertEquals(0, favourites.getCount());
		ListenHelper helper = new ListenHelper(RuntimeEnvironment.getApplication());
		// The database is read directly to show the truncation removed the stored rows, not just
		// the shown ones.
		assertEquals(0, helper.getFaveriteTrack(ListenConstent.LISTEN_STORY).size());
		helper.Close();
	}

	/** Types the words into the search bar and taps its button. */
	static void search(ListenMainNewActivity main, String words) {
		// The search layout's first child is the text box and its second the button, so a change
		// in that order breaks this helper.
		ViewGroup search = shown(main).getView().findViewById(R.id.main_search_layout);
		((EditText) search.getChildAt(0)).setText(words);
		search.getChildAt(1).performClick();
		settle();
	}

	@Test
	public void searchesAreKeptAsHistoryAndOpenTheAlbumsFound() throws Exception {
		ListenMainNewActivity main = online(ListenConstent.LISTEN_STORY);
		// The right icon on the tag page opens the search page.
		shown(main).getView().findViewById(R.id.right_img).performClick();
		settle();
		assertTrue(shown(main) instanceof XimalayaSearchFragment);
		search(main, "一千");
		assertTrue(shown(main) instanceof XimalayaSearchResultFragment);
		assertEquals("一千", text(shown(main).getView(), R.id.tv_search_input));
		assertEquals(1, list(main).getCount() - 2);
		shadowOf(list(main)).performItemClick(1);
		settle();
		// The result leads to that album's tracks page, here an album of 3 tracks.
		assertEquals("共3集", text(shown(main).getView(), R.id.ximalaya_album_counts));
		assertEquals(3, list(main).getCount() - 2);

		// Two pops leave the tracks page and the result page and return to the search page with
		// its history and tags.
		main.getSupportFragmentManager().popBackStack();
		main.getSupportFragmentManager().popBackStack();
		settle();
		assertTrue(shown(main) instanceof XimalayaSearchFragment);
		View page = shown(main).getView();
		// A suggested tag searches too; each search is kept once, newest first.
		((FlowTagLayout) page.findViewById(R.id.selections_flow_layout)).getChildAt(0).performClick();
		settle();
		assertEquals("邋遢大王", text(shown(main).getView(), R.id.tv_search_input));
		assertEquals("邋遢大王奇遇记", ((Album) item(list(main), 1)).getAlbumTitle());
		shown(main).getView().findViewById(R.id.tv_search_back).performClick();
		settle();
		ListView history = shown(main).getView().findViewById(R.id.list_searchHistory);
		// Two searches were made, the typed one and the tag, so the history has 2 entries with the
		// tag's search at position 0.
		assertEquals(2, history.getCount());
		assertEquals("邋遢大王", text(history.getChildAt(0), R.id.tv_item_list_searchHistory));
		// Position 1 is the older search; tapping it runs it again.
		shadowOf(history).performItemClick(1);
		settle();
		assertEquals("一千", text(shown(main).getView(), R.id.tv_search_input));
		main.getSupportFragmentManager().popBackStack();
		settle();
		// A search with no match shows an empty result list and a toast.
		search(main, "zzz");
		assertEquals(0, list(main).getCount() - 2);
		assertEquals("无搜索结果!", ShadowToast.getTextOfLatestToast());
		main.getSupportFragmentManager().popBackStack();
		settle();

		page = shown(main).getView();
		// Clearing the history empties the list and hides its own delete button until there is
		// history again.
		page.findViewById(R.id.tv_history_delete).performClick();
		assertEquals(0, ((ListView) page.findViewById(R.id.list_searchHistory)).getCount());
		assertEquals(View.GONE, page.findViewById(R.id.tv_history_delete).getVisibility());
	}

	@Test
	public void selectedTracksArePlayedOnTheRobotOrMadeFavouritesInBulk() throws Exception {
		ListenMainNewActivity main = tracks();
		shown(main).getView().findViewById(R.id.ximalaya_alldownload_layout).performClick();
		// The page starts the bulk screen with an intent; building it from getNextStartedActivity
		// hands it the same extras.
		XimalayaBulkOperationActivity bulk = Robolectric.buildActivity(XimalayaBulkOperationActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		settle();
		View page = bulk.getWindow().getDecorView();
		ListView tracks = bulk.findViewById(R.id.lv_tracks);
		CheckBox all = bulk.findViewById(R.id.cb_check);
		assertEquals("共25集", text(page, R.id.tv_spell_plan_counts));
		assertEquals("选集(1-20)", text(page, R.id.tv_selections));
		assertEquals(20, tracks.getCount());
		// Every row starts ticked, so the all box starts checked.
		assertTrue(all.isChecked());

		// Unticking one row also clears the all box.
		shadowOf(tracks).performItemClick(0);
		settle();
		assertTrue(!all.isChecked());
		assertTrue(!((CheckBox) tracks.getChildAt(0).findViewById(R.id.cbCheckBox)).isChecked());
		bulk.findViewById(R.id.layout_play).performClick();
		// The robot status may not hold a name yet, so a failed read counts as not yet.
		await(() -> {
			try {
				return status().getString("name").equals("邋遢大王 第24集");
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals("邋遢大王 第24集", status().getString("name"));

		bulk.findViewById(R.id.layout_faverite).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		ListenHelper helper = new ListenHelper(bulk);
		List<FaveriteTrack> favourites = helper.getFaveriteTrack(ListenConstent.LISTEN_STORY);
		helper.Close();
		// 19 favourites are saved: the 20 rows of the page less the one unticked.
		assertEquals(19, favourites.size());
		assertEquals("10124", favourites.get(0).getTrackid());

		bulk.findViewById(R.id.tv_selections).performClick();
		((FlowTagLayout) bulk.findViewById(R.id.selections_flow_layout)).getChildAt(1).performClick();
		settle();
		// Changing the page of 20 reloads the rows and ticks them all again.
		assertEquals("选集(21-25)", text(page, R.id.tv_selections));
		assertEquals(5, tracks.getCount());
		assertEquals("邋遢大王 第5集", ((Track) tracks.getItemAtPosition(0)).getTrackTitle());
		assertTrue(all.isChecked());

		// Rows added to the list come ticked too.
		XimalayaBatchTrackAdapter adapter = (XimalayaBatchTrackAdapter) tracks.getAdapter();
		// Adding a copy of the 5 rows doubles them to 10; new rows come in ticked.
		adapter.addDataAndUpdateUI(new ArrayList<>(adapter.getTracks()));
		assertEquals(10, tracks.getCount());
		// getView is called with no recycled view, so row 9 is built fresh and its tick comes from
		// the adapter's state.
		assertTrue(((CheckBox) adapter.getView(9, null, tracks).findViewById(R.id.cbCheckBox)).isChecked());
	}

	/** Scrolled to its end, the list loads the next page. */
	static void more(DropRefreshListView list) {
		// The last row is selected before the idle scroll state, since the list loads more only
		// when its end is in view.
		list.setSelection(list.getCount() - 1);
		settle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	/** A load-more that fails, the catalogue being unreadable, then one from the catalogue. */
	static void moreAfterAFailure(DropRefreshListView list, String catalogue) {
		// A path with no file makes the load fail, which the page reports with a toast.
		System.setProperty("ximalaya.catalogue", "target/no-catalogue.json");
		more(list);
		assertEquals("网络请求失败！", ShadowToast.getTextOfLatestToast());
		// The catalogue is restored before the second try, so it loads; if the failed try left the
		// list thinking it was still loading or had no more, nothing would be added.
		System.setProperty("ximalaya.catalogue", catalogue);
		more(list);
	}

	@Test
	public void aLoadMoreThatFailedIsMadeAgain() throws Exception {
		try {
			DropRefreshListView tracks = (DropRefreshListView) list(tracks());
			// The track page's retry brings the list from 20 to 25 rows.
			moreAfterAFailure(tracks, "stubs/ximalaya/catalogue.json");
			assertEquals(25, tracks.getCount() - 2);
			assertEquals("邋遢大王 第1集", ((Track) item(tracks, 25)).getTrackTitle());

			// 20 more albums like 一千零一夜, so its tag and a search for it run to a second page.
			JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/ximalaya/catalogue.json")),
					StandardCharsets.UTF_8));
			JSONArray albums = catalogue.getJSONArray("albums");
			for (int i = 1; i <= 20; i++)
				albums.put(new JSONObject(albums.getJSONObject(1).toString()).put("id", 900 + i));
			String more = "target/catalogue-more.json";
			Files.write(Paths.get(more), catalogue.toString().getBytes(StandardCharsets.UTF_8));
			System.setProperty("ximalaya.catalogue", more);
			// The property is read at each load, so the new file takes effect for the next page
			// opened.
			ListenMainNewActivity main = online(ListenConstent.LISTEN_STORY);
			shadowOf(list(main)).performItemClick(1);
			settle();
			moreAfterAFailure((DropRefreshListView) list(main), more);
			// After the failed and then good load-more, all 22 albums are shown, past the first
			// page of 20.
			assertEquals(22, list(main).getCount() - 2);
			shown(main).getView().findViewById(R.id.right_img).performClick();
			settle();
			search(main, "一千");
			moreAfterAFailure((DropRefreshListView) list(main), more);
			// The search matches the original album and its 20 copies, 21 in all.
			assertEquals(21, list(main).getCount() - 2);
		} finally {
			// The property is cleared even when an assertion fails, so other tests read the
			// default catalogue.
			System.clearProperty("ximalaya.catalogue");
		}
	}

	/** The screen as the system brings it back after its process ended, from the state it saved. */
	static ListenMainNewActivity recreated(ListenMainNewActivity main) {
		Bundle state = new Bundle();
		// Saving goes through the instrumentation, as the system would, so the fragments' states
		// are included.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
		Parcel parcel = Parcel.obtain();
		// The bundle is written to a parcel and read back, so the restored state holds only what
		// survives parcelling, as after the process ends.
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		state = parcel.readBundle(XimalayaTest.class.getClassLoader());
		parcel.recycle();
		// The same intent and the saved state rebuild the screen, with its fragment back stack.
		ListenMainNewActivity again = Robolectric.buildActivity(ListenMainNewActivity.class, main.getIntent()).setup(state).get();
		settle();
		return again;
	}

	@Test
	public void theScreenComesBackWithItsPagesWhenTheSystemRecreatesIt() throws Exception {
		// The tracks page comes back first page loaded: title and 20 rows.
		ListenMainNewActivity main = recreated(tracks());
		assertEquals("邋遢大王奇遇记", text(shown(main).getView(), R.id.ximalaya_album_title));
		assertEquals(20, list(main).getCount() - 2);
		main.getSupportFragmentManager().popBackStack();
		settle();
		assertEquals("爱听故事", text(shown(main).getView(), R.id.center_title));
		assertEquals(2, list(main).getCount() - 2);
		shown(main).getView().findViewById(R.id.right_img).performClick();
		settle();
		search(main, "一千");

		main = recreated(main);
		assertEquals("一千", text(shown(main).getView(), R.id.tv_search_input));
		assertEquals(1, list(main).getCount() - 2);
		// Three pops leave the result, search and album pages, landing on the tag list.
		for (int i = 0; i < 3; i++)
			main.getSupportFragmentManager().popBackStack();
		settle();
		// The tag list still has one row per story tag after recreation.
		assertEquals(ListenConstent.XIMALAYA_STORY.length, list(main).getCount());
		main.getSupportFragmentManager().popBackStack();
		settle();
		assertTrue(shown(main) instanceof ListenMainFragment);
		// Only the main page remains, so restoring did not add a second copy of any fragment.
		assertEquals(1, main.getSupportFragmentManager().getFragments().size());
	}
}
