/*
 * Exercises ControlTools on view trees built in a Robolectric Activity. It covers formatStr's
 * cleaning of text, how getAllControlViews groups clickable views with the texts beneath them, and
 * triggering a control by command key or by position. Each test builds a LinearLayout and passes
 * it to show, which sets it as content, idles the looper and collects the ControlViews. The tests
 * then check the counters in clicks or the position a ListView reports.
 */
package com.ralsadex.tclvoicecontrol.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlToolsTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final ControlTools tools = new ControlTools();
    /**
     * Slot i counts clicks on the view added with click index i.
     */
    private final int[] clicks = new int[3];

    /**
     * A negative click leaves the view without a listener, and text is set only on TextView and
     * its subclasses such as Button.
     */
    private <T extends View> T add(LinearLayout parent, T view, String text, final int click) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        if (click >= 0) {
            view.setOnClickListener(v -> clicks[click]++);
        }
        parent.addView(view);
        return view;
    }

    /** A ListView whose item clicks are kept in item[0]; one item holds a space and a mark. */
    private void addList(LinearLayout root, final int[] item) {
        ListView listView = add(root, new ListView(activity), null, -1);
        // The third item has a space and a trailing mark, so matching it needs the cleaned form,
        // as key3 with 综艺节目 shows below.
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[] {"电影", "电视剧", "综艺 节目!"}));
        listView.setOnItemClickListener((parent, view, position, id) -> item[0] = position);
    }

    private List<ControlView> show(LinearLayout root) {
        activity.setContentView(root);
        // Idling runs the pending layout so views, including the ListView's rows, exist before the
        // tree is walked.
        shadowOf(Looper.getMainLooper()).idle();
        return tools.getAllControlViews(activity);
    }

    @Test
    public void formatStrDropsMarksAndSpacesAndKeepsTwentyChars() {
        // Punctuation and spaces are removed and letters are kept.
        assertEquals("HelloWorld", ControlTools.formatStr("Hello, World!"));
        assertEquals("新闻今日头条", ControlTools.formatStr("《新闻》：今日 头条！"));
        // The 25 chars become 23 digits once the spaces go, and only the first 20 are kept.
        assertEquals("12345678901234567890", ControlTools.formatStr("1234567890 1234567890 123"));
        try {
            // A null argument is expected to throw NullPointerException.
            ControlTools.formatStr(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void textsJoinTheInnermostClickableGroup() {
        LinearLayout root = new LinearLayout(activity);
        // Text outside any clickable view belongs to no entry, so 无主 appears in none of the four.
        add(root, new TextView(activity), "无主", -1);
        LinearLayout outer = add(root, new LinearLayout(activity), null, 0);
        add(outer, new TextView(activity), "一", -1);
        LinearLayout inner = add(outer, new LinearLayout(activity), null, 1);
        add(inner, new TextView(activity), "二", -1);
        add(outer, new TextView(activity), "三", -1);
        // A clickable TextView forms its own entry holding its own text.
        TextView link = add(root, new TextView(activity), "四", 2);
        // The WebView is listed although it has no listener, and it has no parent entry.
        WebView web = add(root, new WebView(activity), null, -1);

        List<ControlView> list = show(root);
        // The entries are outer, inner, link and web, in tree order.
        assertEquals(4, list.size());
        // 二 sits inside the nested clickable inner, so it joins inner's list and not outer's.
        assertEquals("[一, 三]", list.get(0).getStrList().toString());
        assertEquals("[二]", list.get(1).getStrList().toString());
        assertSame(list.get(0), list.get(1).getParent());
        assertSame(link, list.get(2).getCurView());
        assertEquals("[四]", list.get(2).getStrList().toString());
        assertSame(web, list.get(3).getCurView());
        assertNull(list.get(3).getParent());
    }

    @Test
    public void controlViewByCmdCountsKeysFromOneAndMatchesPartText() {
        LinearLayout root = new LinearLayout(activity);
        add(root, new Button(activity), "取消", 0);
        add(root, new Button(activity), "确定播放", 1);
        final int[] item = {-1};
        addList(root, item);
        List<ControlView> list = show(root);
        // Keys count from one, so key0 names no entry, and 取消 is not clicked even though its text
        // matches.
        tools.controlViewByCmd(list, "key0", "取消");
        // key2 is the second entry, 确定播放; the spoken 播放 is only part of its text and still
        // matches.
        tools.controlViewByCmd(list, "key2", "播放");
        // The looper is idled before the counts are read, so any click posted to the main thread
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[] {0, 1, 0}, clicks);
        // key3 is the ListView entry; the cleaned spoken text picks position 2, the item 综艺 节目!.
        tools.controlViewByCmd(list, "key3", "综艺节目");
        // The item click is seen without idling the looper.
        assertEquals(2, item[0]);
    }

    @Test
    public void controlViewByIndexCountsAcrossEntriesIntoAnAdapterView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        add(root, new Button(activity), "首页", 0);
        final int[] item = {-1};
        addList(root, item);
        List<ControlView> list = show(root);

        // Indexes count across the whole list: 0 is the 首页 button and 1, 2 and 3 are ListView rows
        // 0, 1 and 2, so index 2 picks row 1.
        tools.controlViewByIndex(list, 2);
        assertEquals(1, item[0]);
        tools.controlViewByIndex(list, 3);
        assertEquals(2, item[0]);
        tools.controlViewByIndex(list, 0);
        // The button's click shows only after the looper runs, unlike the item clicks above.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
    }
}
