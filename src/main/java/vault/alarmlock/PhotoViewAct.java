package vault.alarmlock;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import uk.co.senab.photoview.PhotoView;

/**
 * One hidden photo full screen, zoomable; it takes the shared element name of the album's
 * thumbnail ("img" + position).
 */
public class PhotoViewAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_photo_view);
        ImageViewSetAct.applyTo(this);
        PhotoView photoView = (PhotoView) findViewById(R.id.ivPhoto);
        if (Build.VERSION.SDK_INT >= 21)
            photoView.setTransitionName(getIntent().getStringExtra("transitionName"));
        ImageLoader.with(this).load(getIntent().getStringExtra("path")).into(photoView);
    }
}
