// Stand-in for the swipe-back library's activity base (the library is not served): an
// AppCompatActivity whose content sits in a SwipeBackLayout.
package com.swipebacklayout;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Unlike the library, the window is not made translucent here.
        getSwipeBackLayout().attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) {
            swipeBackLayout = new SwipeBackLayout(this);
        }
        return swipeBackLayout;
    }
}
