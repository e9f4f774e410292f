/*
 * onBegin and onFinished bracket each task, and isPending reports unfinished ones.
 */
package org.sellaza.vbox;

public interface OnTaskExecuteListener {
    public boolean isPending();

    public void onBegin();

    public void onFinished();
}
