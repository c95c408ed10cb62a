/*
 * Points the app's data at a JSON file, optionally a copy of the sample with some nodes changed,
 * and drives the app through AppStart. Its methods start the app, tap rows, read row texts and
 * reach the post list's pages. Each tap or start waits, through follow, for the screen it opens.
 */
package tellaria.freecallviberchatadvice;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gives the database stand-in its data and walks the app the way a user does.
 */
final class TestApp {
    /**
     * A path relative to the working directory, so the tests must run from the project root.
     */
    static final String SAMPLE = "stubs/sample-data.json";

    static void useData(String file) {
        // Only sets a system property. App starts after this call read the new file; SplashTest's
        // retry relies on this.
        System.setProperty(FirebaseDatabase.FILE_SETTING, file);
    }

    /**
     * Uses a copy of the sample data with each given path set to the value after it; a null
     * value removes the node.
     */
    @SuppressWarnings("unchecked")
    static void useSampleWith(Object... pathsAndValues) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // Jackson reads the JSON into nested maps, lists and plain values.
        Map<String, Object> root = mapper.readValue(new File(SAMPLE), Map.class);
        // Arguments come in path/value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // when the last value is read.
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            String[] path = ((String) pathsAndValues[i]).split("/");
            Map<String, Object> node = root;
            // Walks every part but the last: apps_all/app1/ads_gg_banner/status goes through
            // apps_all, app1 and ads_gg_banner, then sets status there. A missing or non-map part
            // throws.
            for (int j = 0; j < path.length - 1; j++) {
                node = (Map<String, Object>) node.get(path[j]);
            }
            if (pathsAndValues[i + 1] == null) {
                node.remove(path[path.length - 1]);
            } else {
                // Adds the key or replaces it. A map value, as in SplashTest, is written out as a
                // JSON object.
                node.put(path[path.length - 1], pathsAndValues[i + 1]);
            }
        }
        // Writing to a temporary file leaves the sample itself unchanged; the file is deleted when
        // the JVM exits.
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        mapper.writeValue(file, root);
        useData(file.getPath());
    }

    /**
     * Starts the splash and returns the screen it opens.
     */
    static Activity startApp() {
        Robolectric.setupActivity(FreecallviberchatadviceSplashActivity.class);
        return AppStart.follow();
    }

    static Activity tap(RecyclerView list, int position) {
        // Throws NullPointerException if the row at that position is not laid out, because
        // findViewHolderForAdapterPosition returns null then.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return AppStart.follow();
    }

    static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Covers only the children laid out now, in child order. A row without tvItem is reported
        // as <ad>.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tvItem);
            texts.add(text != null ? text.getText().toString() : "<ad>");
        }
        return texts;
    }

    static ViewPager pager(Activity postList) {
        return ((MaterialViewPager) postList.findViewById(R.id.materialViewPager)).getViewPager();
    }

    static Fragment page(Activity postList, int position) {
        ViewPager pager = pager(postList);
        // instantiateItem gives back the pager's fragment for that position; the cast assumes a
        // fragment-based adapter.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    static RecyclerView postRows(Activity postList, int position) {
        // The page's fragment must already have its view, or getView returns null.
        return page(postList, position).getView().findViewById(R.id.rvList);
    }
}
