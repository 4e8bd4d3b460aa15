/*
 * Exercises RecyclerAdapter, the MoreManager load-more footer and the item click listeners on a
 * single RecyclerView built from the application context. The adapter helper makes a fixed number
 * of 100-pixel rows. layout() measures and places the list at 480 wide, and touch() sends a
 * down/up pair at a chosen height. Every test records what happens as strings in events and
 * compares them with the expected order.
 */
package com.github.elvitec.recycleradapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.elvitec.recycleritemclick.OnRecyclerItemClickListener;
import com.github.elvitec.recycleritemclick.OnRecyclerItemLongClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Lists as TabFragment_1 (header, tap and long press) and PartnerTrainingFragment (load-more footer) build them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclerListTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own RecyclerView
     * and an empty events list.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final RecyclerView rv = new RecyclerView(context);
    private final List<String> events = new ArrayList<>();

    /**
     * The fixed 100-pixel height makes positions predictable: a header occupies 0–100, the first
     * row 100–200 and the next row 200–300.
     */
    private TextView row() {
        TextView tv = new TextView(context);
        tv.setHeight(100);
        return tv;
    }

    /**
     * The Compat methods count and bind only the data rows. The adapter places any header or
     * footer around them, so adapter positions include the header.
     */
    private RecyclerAdapter<RecyclerView.ViewHolder> adapter(final int rows) {
        return new RecyclerAdapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolderCompat(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(row()) {
                };
            }

            @Override
            public void onBindViewHolderCompat(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCountCompat() {
                return rows;
            }
        };
    }

    /**
     * RecyclerView creates and places its children only during layout. Without this call there
     * would be no children for touches to hit and no footer to scroll into view.
     */
    private void layout(int height) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, height);
    }

    /**
     * The report has the form "what adapterPosition text", so each event records both the row's
     * adapter position and its bound position.
     */
    private String report(String what, RecyclerView.ViewHolder vh) {
        return what + " " + vh.getAdapterPosition() + " " + ((TextView) vh.itemView).getText();
    }

    /**
     * Of four clicks, only one reaches the listener. The click before setHasMore(true) is ignored,
     * the second click while loading is ignored, and after setHasMore(false) clicks only change
     * the text.
     */
    @Test
    public void moreIsAskedForOnlyWhileThereIsMore() {
        MoreManager more = new MoreManager(rv);
        more.setOnLoadMoreListener(() -> events.add("more"));
        View footer = more.getView();
        TextView text = (TextView) footer.findViewById(R.id.tv_more);
        footer.performClick();
        more.setHasMore(true);
        footer.performClick();
        footer.performClick();
        assertEquals("正在加载…", text.getText().toString());
        more.setHasMore(false);
        footer.performClick();
        assertEquals(List.of("more"), events);
        assertEquals("已全部加载", text.getText().toString());
    }

    @Test
    public void autoRefreshAsksWhenTheFooterScrollsIntoView() {
        MoreManager more = new MoreManager(rv);
        more.setOnLoadMoreListener(() -> events.add("more"));
        more.setAutoRefresh(true);
        // Ten rows of 100 pixels plus the footer overflow the 500-pixel viewport, so the footer is
        // off screen after the first layout.
        RecyclerAdapter<RecyclerView.ViewHolder> adapter = adapter(10);
        adapter.addFooter(more.getView());
        rv.setAdapter(adapter);
        more.setHasMore(true);
        layout(500);
        assertTrue(events.isEmpty());
        // Scrolling by 2000 stops at the end of the list and brings the footer into view, which
        // requests exactly one load.
        rv.scrollBy(0, 2000);
        assertEquals(List.of("more"), events);
    }

    @Test
    public void aTapOrLongPressReportsTheRowUnderIt() {
        RecyclerAdapter<RecyclerView.ViewHolder> adapter = adapter(3);
        // With the header at adapter position 0, a data row's adapter position is its bound
        // position plus one.
        adapter.addHeader(row());
        rv.setAdapter(adapter);
        rv.addOnItemTouchListener(new OnRecyclerItemClickListener(rv) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                events.add(report("tap", vh));
            }
        });
        rv.addOnItemTouchListener(new OnRecyclerItemLongClickListener(rv) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                events.add(report("long", vh));
            }
        });
        layout(800);
        touch(250, false);
        touch(150, true);
        // The tap at y=250 hits the third slot (adapter position 2, bound as row 1). The long
        // press at y=150 hits adapter position 1, bound as row 0.
        assertEquals(List.of("tap 2 row 1", "long 1 row 0"), events);
    }

    /**
     * Both events share one down time. When hold is set, the main looper idles for one second
     * between down and up, which is longer than the platform long-press timeout, so the long press
     * fires before the release.
     */
    private void touch(float y, boolean hold) {
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        if (hold) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
    }
}
