/*
 * Tests ExtraRecyclerViewAdapter<String> through its data-change methods. Each adapter notice is
 * recorded as "+start,count" for an insert or "-start,count" for a removal. Each test compares
 * both the adapter's data and the recorded notices with expected lists. The helper builds an
 * adapter whose view holder methods do nothing, because no RecyclerView lays it out. It registers
 * the recording observer before returning, so each change a test makes is captured.
 */
package nl.melbetra.support.recyclerview;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * L5: the adapter's changes keep its data and notify the matching ranges.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtraRecyclerViewAdapterTest {

    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in each
     * test. Entries keep the order in which the adapter sent its notices.
     */
    private final List<String> notified = new ArrayList<>();

    private ExtraRecyclerViewAdapter<String> adapter() {
        ExtraRecyclerViewAdapter<String> adapter = new ExtraRecyclerViewAdapter<String>(RuntimeEnvironment.getApplication()) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Returning null is harmless here because nothing attached to the adapter ever
                // asks it for a view.
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        };
        // Only insert and remove ranges are recorded. Change or move notices fall to the
        // observer's empty defaults and leave no entry, so the expected lists hold only these two
        // kinds.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notified.add("+" + positionStart + "," + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notified.add("-" + positionStart + "," + itemCount);
            }
        });
        return adapter;
    }

    @Test
    public void changesKeepDataAndNotifyTheirRanges() {
        ExtraRecyclerViewAdapter<String> adapter = adapter();
        adapter.add("a");
        adapter.addAll(Arrays.asList("b", "c"));
        adapter.addAll("d", "e");
        // Trace of sizes: "a" gives +0,1 and size 1, then b,c give +1,2 and size 3, then d,e give
        // +3,2 and size 5. Inserting z at 0 gives +0,1, then y,x at 1 give +1,2 and leave z y x a
        // b c d e. Removing index 0 gives -0,1 and seven items.
        adapter.add(0, "z");
        adapter.addAll(1, Arrays.asList("y", "x"));
        adapter.remove(0);
        assertEquals(Arrays.asList("y", "x", "a", "b", "c", "d", "e"), adapter.getData());
        assertEquals(7, adapter.getItemCount());
        // Clearing seven items is sent as a single removal of the whole range, -0,7.
        adapter.clear();
        assertEquals(0, adapter.getItemCount());
        assertEquals(Arrays.asList("+0,1", "+1,2", "+3,2", "+0,1", "+1,2", "-0,1", "-0,7"), notified);
    }

    @Test
    public void removeRangeRemovesThatManyFromItsStart() {
        ExtraRecyclerViewAdapter<String> adapter = adapter();
        adapter.addAll("a", "b", "c", "d", "e");
        // Dropped so that only the removal is checked; the addAll before it recorded +0,5.
        notified.clear();
        // The second argument is a count, not an end index: three items from index 1 (b, c, d) go,
        // leaving a and e.
        adapter.removeRange(1, 3);
        assertEquals(Arrays.asList("a", "e"), adapter.getData());
        assertEquals(Arrays.asList("-1,3"), notified);
    }
}
