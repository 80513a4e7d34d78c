/*
 * Reads every Java source under src/main/java as text and inflates in Robolectric each layout that
 * a source names through R.layout, collecting the resource names of the ids in each tree. Every
 * R.id passed to findViewById must appear in one of three places: a layout named by the same
 * source, a layout named by another source whose class name appears in it as a word, or NEVER_RUN.
 * Otherwise its Class:id goes into a set that must be empty.
 */
package com.evrino.robot;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Every layout the code names inflates, and holds each id that its classes look up with
 * findViewById; a class may also look up ids in the layouts of the project classes it names.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	/** Lookups in code that never runs: ListenMainNewActivity.initTitle has no caller. */
	private static final Set<String> NEVER_RUN = Set.of("ListenMainNewActivity:center_title");

	private final Context context = RuntimeEnvironment.getApplication();
	private final Map<String, Set<String>> inflated = new HashMap<String, Set<String>>();

	private Set<String> ids(String layout) throws Exception {
		// Caches each layout's ids, so a layout shared by many sources is inflated once.
		Set<String> ids = inflated.get(layout);
		if (ids == null) {
			ids = new TreeSet<String>();
			ViewGroup root = new FrameLayout(context);
			LayoutInflater.from(context).inflate(R.layout.class.getField(layout).getInt(null), root, true);
			collect(root, ids);
			inflated.put(layout, ids);
		}
		return ids;
	}

	private void collect(View view, Set<String> ids) {
		// Views without an id return View.NO_ID (-1) and are skipped.
		if (view.getId() > 0)
			ids.add(context.getResources().getResourceEntryName(view.getId()));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), ids);
	}

	private static Set<String> find(Pattern pattern, String text) {
		Set<String> found = new TreeSet<String>();
		Matcher m = pattern.matcher(text);
		while (m.find())
			found.add(m.group(1));
		return found;
	}

	@Test
	public void everyLayoutHoldsTheIdsItsClassesLookUp() throws Exception {
		Map<String, String> sources = new HashMap<String, String>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator)
				sources.put(file.getFileName().toString().replace(".java", ""), read(file));
		}
		// The lookbehind leaves out android.R.layout, the platform's own layouts.
		Pattern layouts = Pattern.compile("(?<!android\\.)\\bR\\.layout\\.(\\w+)");
		Set<String> missing = new TreeSet<String>();
		for (Map.Entry<String, String> source : sources.entrySet()) {
			// Inflates each named layout even where no lookup needs it, so a layout that fails to
			// inflate fails the test.
			for (String layout : find(layouts, source.getValue()))
				ids(layout);
			for (String id : find(Pattern.compile("findViewById\\(\\s*R\\.id\\.(\\w+)"), source.getValue())) {
				boolean found = NEVER_RUN.contains(source.getKey() + ":" + id);
				for (String layout : find(layouts, source.getValue()))
					found |= ids(layout).contains(id);
				// Whole-word matching: a source that mentions class Foo also searches the layouts
				// that Foo names, keyed by file name without .java.
				Set<String> words = find(Pattern.compile("(\\w+)"), source.getValue());
				for (String other : sources.keySet())
					if (!found && words.contains(other))
						for (String layout : find(layouts, sources.get(other)))
							found |= ids(layout).contains(id);
				if (!found)
					missing.add(source.getKey() + ":" + id);
			}
		}
		// Comparing with an empty set makes the failure message list each missing Class:id.
		assertEquals(Set.of(), missing);
	}

	private static String read(Path file) {
		try {
			return new String(Files.readAllBytes(file), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
