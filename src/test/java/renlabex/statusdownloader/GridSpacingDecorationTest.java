/*
 * Checks the spacing that a two-column GridSpacingDecoration with spacing 10 gives the first and
 * last of four laid-out items, with and without outer edges.
 */
package renlabex.statusdownloader;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import renlabex.statusdownloader.helper.GridSpacingDecoration;

public class GridSpacingDecorationTest extends AppTest {

    /**
     * Lays out a 200 by 200 list of four blank items so each is an attached child, then asks a new
     * decoration for the offsets of the child at that index. With two columns, index 0 is the top
     * left cell and index 3 is the bottom right.
     */
    private static Rect offsets(boolean includeEdge, int position) {
        RecyclerView list = new RecyclerView(app());
        list.setLayoutManager(new GridLayoutManager(app(), 2));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 200);
        Rect rect = new Rect();
        new GridSpacingDecoration(2, 10, includeEdge).getItemOffsets(rect, list.getChildAt(position), list, new RecyclerView.State());
        return rect;
    }

    /**
     * The helper is static, so it reads the application here instead of the inherited instance
     * field.
     */
    private static android.content.Context app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void edgesGetSpacingOnlyWhenIncluded() {
        // With edges, each column totals 15 across (10+5 and 5+10) and every row gets 10 below.
        // Without edges, outer sides get 0, inner sides get 5, and only the second row gets 10 on
        // top.
        assertEquals(new Rect(10, 10, 5, 10), offsets(true, 0));
        assertEquals(new Rect(5, 0, 10, 10), offsets(true, 3));
        assertEquals(new Rect(0, 0, 5, 0), offsets(false, 0));
        assertEquals(new Rect(5, 10, 0, 0), offsets(false, 3));
    }
}
