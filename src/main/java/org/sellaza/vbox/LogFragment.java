package org.sellaza.vbox;

import android.app.Activity;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;

import org.sellaza.vbox.core.Utils;

/**
 * Page showing one cached log in a WebView. It watches the file and reports task begin and finish
 * to its activity, which must implement OnTaskExecuteListener.
 */
public class LogFragment extends Fragment
        implements OnErrorListener, OnTaskExecuteListener {
    static String TAG = "LogFragment";

    FragmentActivity mActivity;

    WebView mWebView;
    private TextView mError;

    // this handler is used to actuate UI overhauls
    // UI-changes called through this handler will need
    // to change for example the error message or set the
    // value of the URL
    Handler mHandler;
    File mFile;

    // these will watch for the transient changes of
    // the files
    private FileObserver mFileObserver;
    boolean mPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the location after recreation; the adapter also sets it again in
        // instantiateItem.
        if (savedInstanceState != null)
            setLocation(savedInstanceState.getString("location"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // display information in the log
        Log.i(TAG, "\t onCreateView() [" + mFile + "]");

        View view = inflater.inflate(R.layout.fragment_log, null);

        mWebView = (WebView) view.findViewById(R.id.log_view);
        mWebView.setHorizontalScrollBarEnabled(false);

        // lay the web-view out in a single column so the lines show
        // in the best way possible
        mWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // retrieve the error-text
        mError = (TextView) view.findViewById(R.id.error_text);
        mError.setOnClickListener(new LogFragmentErrorClickListener(this));

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // set the activity
        mActivity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "\t onStart() [" + mFile + "]");

        // create the handler
        mHandler = new Handler();

        // start watching for changes
        mFileObserver.startWatching();

        // signal a 'begin' of the task so others will know when
        // this is pending!
        onBegin();

        // load the file for the first time
        loadFile();

        // show the ads if available
        Ads.showAds(getActivity(), (ViewGroup) getView().findViewById(R.id.ads_container));
    }

    @Override
    public void onStop() {
        Log.i(TAG, "\t onStop() [" + mFile + "]");

        // stop watching for changes
        mFileObserver.stopWatching();

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores only the file name; setLocation rebuilds the path under the cache directory.
        outState.putString("location", mFile.getName());
    }

    // this will display the error text somewhere in this activity
    @Override
    public void onError(CharSequence err) {
        // if it is null or empty, we will need to hide it
        // otherwise we can just set the text and show it
        if (err != null && err.length() > 0) {
            // set the text
            mError.setText(err);
            // make it visible
            mError.setVisibility(View.VISIBLE);

            // Loading the animation needs a context, so before attach the text changes without
            // animating.
            if (getActivity() != null) {
                Animation an = AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in);

                // start the animation!
                mError.startAnimation(an);
            }
        } else {
            // start the fade-out animation
            if (getActivity() != null) {
                Animation an = AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out);

                // start the animation!
                mError.startAnimation(an);
            }

            // hide the text
            mError.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates to the activity so all pages share one counter. Returns false while detached.
     */
    @Override
    public boolean isPending() {
        boolean ret = false;

        if (mActivity != null) {
            ret = ((OnTaskExecuteListener) mActivity).isPending();
        }

        return ret;
    }

    @Override
    public void onBegin() {
        // execute a special runnable on the handle thread
        if (mHandler != null) {
            // Posting lets callers on background threads report safely; the UI work runs on the
            // main thread.
            mHandler.post(new LogBeginRunnable(this));
        }
    }

    @Override
    public void onFinished() {
        // execute a special runnable on the handle thread
        // so it can be called correctly
        if (mHandler != null) {
            mHandler.post(new LogFinishRunnable(this));
        }
    }

    public void setLocation(String loc) {
        // assign the location
        if (loc != null) {
            // set the location of the file
            mFile = new File(Utils.getCacheDir(), loc);

            // let's create the file-observer
            mFileObserver = new LogFileObserver(this, mFile.getAbsolutePath());
        } else {
            // no file...
            mFile = null;
        }
    }

    public String getLocation() {
        return mFile != null ? mFile.getName() : null;
    }

    /**
     * Every call starts a new LogConvertTask.
     */
    public void loadFile() {
        // load the file asynchronously
        LogConvertTask task = new LogConvertTask(this);
        task.execute();
    }
}
