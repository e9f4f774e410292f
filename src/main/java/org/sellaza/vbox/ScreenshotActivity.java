package org.sellaza.vbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;

import org.sellaza.vbox.core.Host;
import org.sellaza.vbox.core.Utils;

/**
 * Shows the image file passed as "path" for a guest on a host. This activity deletes that file
 * when it finishes.
 */
public class ScreenshotActivity extends ActionBarActivity {
    private File mFile;
    private ImageView mImage;
    private Host mHost;
    private String mGuestName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // request the indeterminate progress indicator
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_screenshot);
        setSupportProgressBarIndeterminateVisibility(false);

        Utils.init(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();

        // get the extra data
        Intent intent = getIntent();

        // The "path" extra is required: new File(null) throws NullPointerException.
        mFile = new File(intent.getStringExtra("path"));
        mHost = Host.load(intent.getBundleExtra("host"));
        mGuestName = intent.getStringExtra("guest_name");

        // setup the layout to show the image
        mImage = (ImageView) findViewById(R.id.guest_screen);
        mImage.setImageURI(Uri.fromFile(mFile));

        setTitle(getTitle() + "  -  " + mGuestName + " @ " + mHost.hostname);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        // delete the cached file if it still exists, unless the activity is only being recreated
        if (isFinishing() && mFile.exists())
            mFile.delete();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

}
