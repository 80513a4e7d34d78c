package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.HumanRecommendAlbum;
import com.ximalaya.ting.android.opensdk.model.album.HumanRecommendAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Ximalaya open SDK's CommonRequest. Instead of Ximalaya's server it answers
 * from a catalogue file, the one the system property {@code ximalaya.catalogue} names (default
 * {@code stubs/ximalaya/catalogue.json}, relative to the working directory), read anew for each
 * request. Answers are filtered by the request's parameters and cut into pages of 20 by "page"
 * (from 1). Each answer, or an error for a request it cannot serve (400: a parameter is missing
 * or not a number, 404: no such album, 500: the catalogue cannot be read), reaches the callback
 * on the main thread.
 */
public class CommonRequest {
	private static final int PAGE_SIZE = 20;
	private static CommonRequest instance;
	private Context context;
	private String appSecret;
	private Config config;

	public static synchronized CommonRequest getInstanse() {
		if (instance == null) {
			instance = new CommonRequest();
		}
		return instance;
	}

	public void init(Context context, String appSecret) {
		this.context = context;
		this.appSecret = appSecret;
	}

	public void setHttpConfig(Config config) {
		this.config = config;
	}

	/** All categories. */
	public static void getCategories(Map<String, String> params, IDataCallBack<CategoryList> callBack) {
		answer(callBack, catalogue -> {
			List<Category> categories = new ArrayList<>();
			for (JSONObject category : list(catalogue, "categories")) {
				categories.add(new Category(category));
			}
			return new CategoryList(categories);
		});
	}

	/** The tag names of "category_id" of kind "type" (0 albums, the default, 1 tracks). */
	public static void getTags(Map<String, String> params, IDataCallBack<TagList> callBack) {
		answer(callBack, catalogue -> {
			long categoryId = number(params, "category_id");
			String type = params.containsKey("type") ? params.get("type") : "0";
			List<Tag> tags = new ArrayList<>();
			for (JSONObject group : list(catalogue, "tags")) {
				if (group.getLong("category_id") == categoryId && String.valueOf(group.getInt("type")).equals(type)) {
					JSONArray names = group.getJSONArray("tag_names");
					for (int i = 0; i < names.length(); i++) {
						tags.add(new Tag(names.getString(i)));
					}
				}
			}
			return new TagList(tags);
		});
	}

	/** One page of the albums of "category_id", only those carrying "tag_name" when it is given. */
	public static void getAlbums(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
		answer(callBack, catalogue -> {
			long categoryId = number(params, "category_id");
			String tagName = params.get("tag_name");
			List<Album> albums = new ArrayList<>();
			for (JSONObject album : list(catalogue, "albums")) {
				if (album.getLong("category_id") == categoryId && (tagName == null
						|| Arrays.asList(album.optString("album_tags").split(",")).contains(tagName))) {
					albums.add(new Album(album));
				}
			}
			return new AlbumList(page(albums, params));
		});
	}

	/** One page of the albums whose title or tags hold "q", within "category_id" when it is given. */
	public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callBack) {
		answer(callBack, catalogue -> {
			String q = params.get("q");
			if (q == null || q.trim().isEmpty()) {
				throw new IllegalArgumentException("missing parameter q");
			}
			q = q.trim().toLowerCase();
			List<Album> albums = new ArrayList<>();
			for (JSONObject album : list(catalogue, "albums")) {
				if ((!params.containsKey("category_id") || album.getLong("category_id") == number(params, "category_id"))
						&& (album.optString("album_title").toLowerCase().contains(q)
								|| album.optString("album_tags").toLowerCase().contains(q))) {
					albums.add(new Album(album));
				}
			}
			return new SearchAlbumList(page(albums, params));
		});
	}

	/** One page of the tracks of "album_id", in album order, or the other way round for "sort"=desc. */
	public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
		answer(callBack, catalogue -> {
			long albumId = number(params, "album_id");
			for (JSONObject album : list(catalogue, "albums")) {
				if (album.getLong("id") == albumId) {
					List<Track> tracks = new ArrayList<>();
					for (JSONObject track : list(album, "tracks")) {
						tracks.add(new Track(track, album));
					}
					if ("desc".equals(params.get("sort"))) {
						Collections.reverse(tracks);
					}
					return new TrackList(page(tracks, params));
				}
			}
			throw new NoSuchElementException("no album " + albumId);
		});
	}

	/** One group per category that has albums, its albums by play count, most played first. */
	public static void getRecommendAlbum(Map<String, String> params, IDataCallBack<HumanRecommendAlbumList> callBack) {
		answer(callBack, catalogue -> {
			List<HumanRecommendAlbum> groups = new ArrayList<>();
			for (JSONObject category : list(catalogue, "categories")) {
				List<Album> albums = new ArrayList<>();
				for (JSONObject album : list(catalogue, "albums")) {
					if (album.getLong("category_id") == category.getLong("id")) {
						albums.add(new Album(album));
					}
				}
				albums.sort((a, b) -> Long.compare(b.getPlayCount(), a.getPlayCount()));
				if (!albums.isEmpty()) {
					groups.add(new HumanRecommendAlbum(category.optString("category_name"), albums));
				}
			}
			return new HumanRecommendAlbumList(groups);
		});
	}

	private interface Query<T> {
		T run(JSONObject catalogue) throws JSONException, IOException;
	}

	private static <T> void answer(final IDataCallBack<T> callBack, Query<T> query) {
		Runnable reply;
		try {
			final T result = query.run(new JSONObject(new String(Files.readAllBytes(Paths.get(
					System.getProperty("ximalaya.catalogue", "stubs/ximalaya/catalogue.json"))), StandardCharsets.UTF_8)));
			reply = () -> callBack.onSuccess(result);
		} catch (NoSuchElementException e) {
			reply = () -> callBack.onError(404, e.getMessage());
		} catch (IllegalArgumentException e) {
			reply = () -> callBack.onError(400, e.getMessage());
		} catch (JSONException | IOException e) {
			reply = () -> callBack.onError(500, "catalogue unreadable: " + e.getMessage());
		}
		new Handler(Looper.getMainLooper()).post(reply);
	}

	private static List<JSONObject> list(JSONObject parent, String key) throws JSONException {
		JSONArray array = parent.getJSONArray(key);
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	/** The parameter as a number; IllegalArgumentException (NumberFormatException) when absent or not one. */
	private static long number(Map<String, String> params, String key) {
		String value = params.get(key);
		if (value == null) {
			throw new IllegalArgumentException("missing parameter " + key);
		}
		return Long.parseLong(value.trim());
	}

	private static <T> List<T> page(List<T> all, Map<String, String> params) {
		long page = params.containsKey("page") ? number(params, "page") : 1;
		if (page < 1) {
			throw new IllegalArgumentException("page " + page);
		}
		int from = (int) Math.min(all.size(), (page - 1) * PAGE_SIZE);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}
}
