/*
 * Robolectric tests of MainActivity, which is given its catalogue as JSON text in the "source"
 * intent extra. They check the tab strip and each tab's two-column grid, the first-launch
 * registration requests that StubServer records, the search and mine buttons, the two-press back
 * exit, and the error toast for a null or empty catalogue. Each test calls initHttp before the
 * activity is created, so the requests made from onCreate are the ones StubServer.requests()
 * lists. The names helpers sort a grid's labels, so the assertions do not depend on where a
 * template sits in the grid.
 */
package com.tm.face;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.MainActivity;
import com.tm.face.ui.activity.MineActivity;
import com.tm.face.ui.activity.SearchActivity;
import com.tm.face.ui.fragment.MainTabs;
import com.tm.face.utils.Save;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainTest extends AppTest {

    /**
     * Calls initHttp before launching because onCreate starts the registration requests at once. A
     * null source puts a null extra into the intent, which is the bad-input case.
     */
    private static MainActivity main(String source) {
        initHttp();
        return launch(MainActivity.class, new Intent().putExtra("source", source));
    }

    @Test
    public void tabsGridRegistrationAndButtons() {
        MainActivity main = main(StubServer.data().get("catalogue").toString());

        SlidingTabLayout tabs = main.findViewById(R.id.tab_layout);
        // Three tabs: the first gathers every template, and the other two are categories built
        // from the catalogue.
        assertEquals(3, tabs.getTabCount());
        assertEquals("推荐", tabs.getTitleView(0).getText().toString());
        assertEquals("搞笑", tabs.getTitleView(1).getText().toString());
        assertEquals("古风", tabs.getTitleView(2).getText().toString());
        // "推荐" shows every template once; a category tab only its own.
        assertEquals(Arrays.asList("小明", "白衣", "阿花", "青衣"), names(main, 0));
        // Tab 1 shows two of the four names; the sort in names(View) lets them be compared as a
        // fixed list.
        assertEquals(Arrays.asList("小明", "阿花"), names(main, 1));

        // Registration: on_activate's uid is saved and sent as the header of the user/info request.
        assertTrue(waitFor(() -> AppConfig.userInfo != null && AppConfig.config != null));
        String uid = Save.instance.getString("uid", "");
        assertFalse(uid.isEmpty());
        List<StubServer.Request> requests = StubServer.requests();
        StubServer.Request activate = requests.stream().filter(r -> r.path.equals("/launch/on_activate")).findFirst().get();
        StubServer.Request info = requests.stream().filter(r -> r.path.equals("/user/info")).findFirst().get();
        // on_activate goes out before any uid is saved, so its uid header is empty. user/info then
        // carries the uid that on_activate returned, which means the two requests must run in that
        // order.
        assertEquals("", activate.uid);
        assertEquals(uid, info.uid);
        assertEquals("yk_kefu01", AppConfig.config.getService());

        // Each click is followed by a check of the next started intent, so the two starts are
        // checked in click order.
        main.findViewById(R.id.search_tv).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.mine_btn).performClick();
        assertEquals(MineActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void recreatedTabsKeepTheirTemplates() {
        initHttp();
        // Built through an ActivityController rather than launch, so that the same activity can be
        // recreated below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("source", StubServer.data().get("catalogue").toString())).setup();
        // As after the process ended: the system builds the saved tabs anew from their arguments.
        controller.recreate();
        // Gives the rebuilt tab fragments time to create their views before they are read.
        run(300);
        List<List<String>> shown = new ArrayList<>();
        // After recreation the tabs are found through the fragment manager, not the adapter;
        // contains() is used because the order in which the fragments are restored is not
        // asserted.
        for (Fragment tab : controller.get().getSupportFragmentManager().getFragments())
            if (tab instanceof MainTabs)
                shown.add(names(tab.getView()));
        assertTrue(shown.contains(Arrays.asList("小明", "白衣", "阿花", "青衣")));
        assertTrue(shown.contains(Arrays.asList("小明", "阿花")));
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = main(StubServer.data().get("catalogue").toString());
        // No time passes between the two presses, so the second one falls inside the first one's
        // exit window.
        back(main);
        assertEquals("再按一次退出APP", latestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void badOrEmptyCatalogueShowsToast() {
        // A null catalogue shows the error toast without crashing.
        main(null);
        assertEquals("数据错误, 重新启动试试", latestToast());

        // A well-formed reply with status "1" but an empty list counts as an error too, and it
        // leaves the tab strip with no tabs.
        JsonObject empty = new JsonObject();
        empty.addProperty("status", "1");
        empty.add("list", new JsonArray());
        MainActivity main = main(empty.toString());
        assertEquals("数据错误, 重新启动试试", latestToast());
        assertEquals(0, ((SlidingTabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
    }

    /** The names on the grid of tab index, sorted. */
    private static List<String> names(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.viewPage);
        // Reads the view of the fragment the pager adapter returns for index; names(View) needs
        // that view to have been laid out already.
        return names(((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView());
    }

    /** The names on a tab page's grid, sorted. */
    private static List<String> names(View page) {
        RecyclerView grid = page.findViewById(R.id.source_list);
        // Every tab grid is checked to have two columns on each call.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        List<String> names = new ArrayList<>();
        // Only the row views the RecyclerView has attached are read, so the assertions hold only
        // while all of a tab's templates fit on screen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        Collections.sort(names);
        return names;
    }

    private static void back(MainActivity main) {
        // Sends both the down and the up event, as a real key press does.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
