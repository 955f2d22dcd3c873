/*
 * Keeps the SDK's popup dialogs in three weight-ranked queues and tracks one of them as the dialog
 * currently showing. Before showing a dialog, a caller asks checkShowEnable, which adds it to the
 * queue for its weight and answers whether it may show now, displacing a lighter dialog if needed.
 * When the showing dialog is reported through dismissDialog, showNext takes the head of the
 * heaviest non-empty queue and shows it if its activity is still on top. The queues and mShowing
 * are guarded by mLock, and init must run before either public entry point.
 */
package com.garsadex.sdk.utils.dialog;

import android.app.Activity;
import android.util.Pair;

import com.garsadex.lifecyclemonitor.Foreground;
import com.garsadex.sandbox.common.Preconditions;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class: DialogManager
 * Description: DialogManager用来统一管理弹出窗口的显示
 */
public class DialogManager
{

    public static final String TAG = "DialogManager";

    /**
     * sdk所有弹窗按照权重分为三类
     */
    public Queue<DialogEntry>                    mLowQueue;
    public Queue<DialogEntry>                    mMediaQueue;
    public Queue<DialogEntry>                    mHighQueue;

    /**
     * Filled by init; a weight with no queue here means a dialog of that weight is never queued.
     */
    public Map<DialogWeight, Queue<DialogEntry>> queueMap;

    /**
     * Set by init; checkShowEnable and dismissDialog reject calls while it is false.
     */
    public AtomicBoolean                         mIsInit;

    /**
     * DialogEntry用来统一管理widget和所处的activity之间的关系
     */
    public static class DialogEntry
    {
        /**
         * Weak references let a queued entry outlive its dialog or activity; a null get() marks
         * the entry as stale.
         */
        public WeakReference<IDialog>   dialogRef;
        public WeakReference<Activity>  activityRef;

        public DialogEntry(IDialog widget, Activity activity)
        {
            this.dialogRef = new WeakReference<>(widget);
            this.activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * The entry treated as showing, paired with the queue it was added to so it can later be
     * removed from that queue; null when nothing is showing.
     */
    public Pair<DialogEntry, Queue<DialogEntry>> mShowing;

    /**
     * Guards all three queues and mShowing; showNext relies on its callers holding it.
     */
    public final Object mLock = new Object();

    public static final class InstanceHolder
    {
        /**
         * Created when InstanceHolder is first loaded, which happens on the first getInstance
         * call.
         */
        public static final DialogManager INSTANCE = new DialogManager();

        public static DialogManager get()
        {
            return INSTANCE;
        }
    }

    public static final DialogManager getInstance()
    {
        return InstanceHolder.get();
    }
    public DialogManager()
    {
        mIsInit = new AtomicBoolean(false);
        queueMap = new HashMap<>();
        mLowQueue = new ConcurrentLinkedQueue<>();
        mMediaQueue = new ConcurrentLinkedQueue<>();
        mHighQueue = new ConcurrentLinkedQueue<>();
        mShowing = null;
    }

    /**
     * Repeated calls return early, so the queues are registered in queueMap once.
     */
    public void init()
    {
        if (mIsInit.get())
        {
            return;
        }
        mIsInit.set(true);
        queueMap.put(DialogWeight.LOW, mLowQueue);
        queueMap.put(DialogWeight.MEDIA, mMediaQueue);
        queueMap.put(DialogWeight.HIGH, mHighQueue);
    }

    /**
     * 清空所有的队列
     */
    private void clearAll()
    {
        synchronized (mLock)
        {
            mLowQueue.clear();
            mMediaQueue.clear();
            mHighQueue.clear();
            mShowing = null;
        }
    }

    private void clearQueue(Queue<DialogEntry> queue)
    {
        synchronized (mLock)
        {
            // If the showing dialog belongs to this queue, it is dismissed before its entry is
            // cleared.
            if (queue.contains(mShowing.first))
            {
                mShowing.first.dialogRef.get().dismiss();
            }

            queue.clear();
        }

    }

    /**
     *
     * @param activity
     *  用来管理弹窗所处的activity
     * @param widget
     *  继承自dialog的控件窗口，用来title类型，及按照什么样的姿势来显示
     * @return
     *  返回true代表需要弹出窗口，false弹出失败
     */
    public boolean checkShowEnable(Activity activity, IDialog widget)
    {
        Preconditions.checkArgument(mIsInit.get());
        Preconditions.requireNonNull(widget, "DialogManager checkShowEnable error!iDialog object is null!");
        SFLogN.info(TAG,"checkShowEnable IDialog:" + widget.toString());

        synchronized (mLock)
        {
            boolean ret = true;

            if(mShowing != null)
            {

                // The showing dialog counts as live only when both references are alive and its
                // activity is the current foreground top activity.
                if (mShowing.first.dialogRef.get() != null
                    && mShowing.first.activityRef.get() != null
                    && mShowing.first.activityRef.get() == Foreground.get().getTopActivity())
                {
                    //正在显示的权重不低于新弹窗，返回false
                    if(mShowing.first.dialogRef.get().getWeight().weight() >= widget.getWeight().weight())
                    {
                        SFLogN.info(TAG, "now weight higher dialog is showing...");
                        ret = false;
                    }
                    else //中止正在显示的，返回true
                    {
                        // Example: showing weight 1, new weight 2, so the current entry leaves its
                        // queue and is dismissed; with a new weight of 1 or less the branch above
                        // returns false instead.
                        mShowing.second.remove(mShowing.first);
                        mShowing.first.dialogRef.get().dismiss();
                        ret = true;
                    }

                }
                else//中止正在显示的，返回true
                {
                    // A stale showing entry is dropped without a dismiss call, since its dialog or
                    // activity is gone or no longer on top.
                    mShowing.second.remove(mShowing.first);
                    mShowing = null;
                    ret = true;
                }
            }

            // The new entry is queued even when ret is false, so a rejected dialog waits for
            // showNext to show it later.
            DialogEntry entry = new DialogEntry(widget, activity);
            Queue<DialogEntry> queue = queueMap.get(widget.getWeight());

            if (queue != null)
            {
                queue.add(entry);
            }

            if (ret)
            {
                SFLogN.info(TAG, "showDialog IDialog: " + widget.toString());
                mShowing = new Pair<>(entry, queue);
            }
            return ret;
        }
    }

    public void dismissDialog(IDialog iDialog) {
        SFLogN.info(TAG, "dismissDialog called:" + SFLogN.getCallerInfo());
        Preconditions.checkArgument(mIsInit.get());
        Preconditions.requireNonNull(iDialog, "DialogManager dismissDialog error!iDialog object is null!");
        SFLogN.info(TAG,"dismissDialog IDialog:" + iDialog.toString());

        synchronized (mLock)
        {
            if (mShowing == null) {
                SFLogN.warn2(TAG, "dismissDialog failed!", " Showing Dialog is null");
                return;
            }

            // Only a dismiss of the currently showing dialog advances the queues; any other dialog
            // is ignored and keeps its queue entry.
            if (mShowing.first.dialogRef.get() == iDialog)
            {
                SFLogN.info(TAG, "dismissDialog found!");
                mShowing.second.remove(mShowing.first);
                mShowing = null;
                // Runs while mLock is still held, so choosing and showing the next dialog is
                // atomic with the removal.
                showNext();
            }
        }

    }

    private void showNext()
    {
        Queue<DialogEntry> queue = null;

        // Queues are tried from HIGH to MEDIA to LOW.
        if (!mHighQueue.isEmpty())
        {
            queue = mHighQueue;
        }
        else if (!mMediaQueue.isEmpty())
        {
            queue = mMediaQueue;
        }
        else if (!mLowQueue.isEmpty())
        {
            queue = mLowQueue;
        }

        if (queue == null)
        {
            return;
        }

        // poll removes the head, so a stale entry is discarded and nothing is shown until the next
        // dismissDialog.
        DialogEntry showEntry = queue.poll();

        //该dialog或其所在的activity已被回收，或activity不在前台时，不显示
        if( showEntry.activityRef.get() == null ||
            showEntry.dialogRef.get() == null ||
            showEntry.activityRef.get() != Foreground.get().getTopActivity())
        {
            return;
        }

        mShowing = new Pair<>(showEntry, queue);
        showEntry.dialogRef.get().showIDialog();
    }
}
