/*
 * Gives every RecyclerView item half the spacing on its left and right and the full spacing above
 * and below.
 */
package ellanex.surfer.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Integer halving drops an odd remainder: spacing 5 gives 2 px on each side.
        outRect.left = spacing / 2;
        outRect.right = spacing / 2;
        outRect.bottom = spacing;
        outRect.top = spacing;
    }
}
