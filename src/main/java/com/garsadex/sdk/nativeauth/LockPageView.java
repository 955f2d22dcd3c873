/*
 * Builds a full-screen vertical lock page around a LockPatternView in one of two modes fixed at
 * construction. In the authentication mode it shows a keyhole image and a more-operations button
 * and hands each finished pattern to the submit listener. In the recording mode it shows a title
 * bar with a reset button and asks for the same pattern twice. Finished patterns are encoded to
 * letter strings by LockPatternUtils. Recording keeps its progress in mRecordState and mPassword:
 * a valid first drawing is stored, a delayed handler message moves to the second phase, and only a
 * matching second drawing is submitted.
 */
package com.garsadex.sdk.nativeauth;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsadex.sangforsdk.R;
import com.garsadex.sdk.nativeauth.LockPatternView.Cell;
import com.garsadex.sdk.nativeauth.LockPatternView.DisplayMode;
import com.garsadex.sdk.nativeauth.LockPatternView.OnPatternListener;
import com.garsadex.sdk.utils.BitmapCache;
import com.garsadex.sdk.utils.IoUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Callers pick the mode in the constructor, then register listeners with setOnSubmitListener and
 * setOnMoreOperateListener; without a submit listener, finished patterns are not reported.
 */
public class LockPageView extends LinearLayout
{
    public static final String TAG = "EasyApp.Lock.LockPageView";
    /**
     * Values for mType, chosen once in the constructor.
     */
    public static final int TYPE_AUTH = 0;
    public static final int TYPE_RECORD = 1;
    
    public static final int DISPLAY_WRONG = 0;
    public static final int DISPLAY_CORRECT = 1;
    
    /**
     * Values of mRecordState: the first phase records a pattern and the second asks for it again
     * to confirm.
     */
    public static final int RECORD_FIRST_PHASE = 0;
    public static final int RECORD_SECOND_PHASE = 1;
    
    public final int mType;

    /**
     * Set in the constructor and used to look up tip colors.
     */
    public Resources mRes = null;
    public TextView mTipsView = null;
    
    //注销时显示logouting提示和进度条
    public ProgressBar mProgressBar = null;
    public LockPatternView mLockView = null;
    /**
     * Built only on TYPE_RECORD pages and stays null otherwise. It is shown after a confirmation
     * mismatch and hides itself when clicked.
     */
    public Button mResetButton = null;
    public OnSubmitListener mSubmitListener = null;
    public OnMoreOperateListener mMoreOperateListener = null;
    
    /**
     * Encoded first-phase pattern. It is written only in the first phase and later compared
     * against the confirmation drawing.
     */
    public String mPassword = null;
    public int mRecordState = RECORD_FIRST_PHASE;
    
    /**
     * Holds either AUTH_PATTERN_LISTENER or RECORD_PATTERN_LISTENER, chosen by mType. Those
     * anonymous listeners are field initializers, which run before the constructor body, so they
     * already exist when this is assigned.
     */
    public final OnPatternListener mPatternListener;
    
    /**
     * Forwards clicks on the auth page's more-operations button; a click with no listener
     * registered does nothing.
     */
    public final OnClickListener MORE_OPERATE_LISTENER = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (null != mMoreOperateListener)
            {
                mMoreOperateListener.onMoreOperate();
            }
        }
        
    };
    
    /**
     * Click handler for the reset button: returns recording to its first phase so the user can
     * draw a new pattern.
     */
    public final OnClickListener RESET_PATTERN_LISTENER = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // mPassword is left as it is; the next valid first-phase drawing overwrites it.
            mRecordState = RECORD_FIRST_PHASE;
            
            mLockView.clearPattern();
            mTipsView.setText(R.string.pattern_lock_record_draw);
            mTipsView.setTextColor(mRes.getColor(R.color.pattern_lock_tips_normal));
            
            // The button hides itself again until the next mismatch.
            v.setVisibility(View.INVISIBLE);
        }
        
    };
    
    /**
     * Auth mode ignores start, clear and cell-added events and reacts only to a finished pattern,
     * with no minimum length. Checking whether the password is right is left to the submit
     * listener.
     */
    public final OnPatternListener AUTH_PATTERN_LISTENER = new OnPatternListener()
    {
        @Override
        public void onPatternStart()
        {
            
        }
        
        @Override
        public void onPatternCleared()
        {
        
        }
        
        @Override
        public void onPatternCellAdded(List<Cell> pattern)
        {
        
        }
        
        @Override
        public void onPatternDetected(List<Cell> pattern)
        {
            if (null != mSubmitListener)
            {
                // For example, a pattern through the top-left, centre and bottom-right cells is
                // submitted as "AEI".
                String password = LockPatternUtils.patternToString(pattern);
                mSubmitListener.onSubmit(password);
            }
        }
    };
    
    public final OnPatternListener RECORD_PATTERN_LISTENER = new OnPatternListener()
    {
        @Override
        public void onPatternStart()
        {
            
        }
        
        // Puts the tip color back to normal after an error.
        @Override
        public void onPatternCleared()
        {
            //恢复提示文字颜色
            mTipsView.setTextColor(mRes.getColor(R.color.pattern_lock_tips_normal));
        }
        
        @Override
        public void onPatternCellAdded(List<Cell> pattern)
        {
        
        }
        
        @Override
        public void onPatternDetected(List<Cell> pattern)
        {
            // Patterns with fewer than four cells are rejected in either phase. The tip switches
            // to the error text and color, while mRecordState and mPassword stay unchanged, so the
            // user draws again in the same phase.
            if (pattern.size() < 4)
            {
                mTipsView.setText(R.string.pattern_lock_record_draw_error);
                mTipsView.setTextColor(mRes.getColor(R.color.pattern_lock_tips_error));
                mLockView.setDisplayMode(DisplayMode.Wrong);
                return;
            }
            
            if (RECORD_FIRST_PHASE == mRecordState)
            {
                mPassword = LockPatternUtils.patternToString(pattern);
                mLockView.setDisplayMode(DisplayMode.Correct);
                // Input is disabled so nothing can be drawn during the delay; the handler
                // re-enables it when it switches phases.
                mLockView.setEnabled(false);
                gotoNextPhaseDelay();
            }
            else
            {
                String tmp = LockPatternUtils.patternToString(pattern);
                // mPassword is non-null here, because the second phase is reached only through the
                // handler, after a first-phase drawing has stored it.
                if (!mPassword.equals(tmp))
                {
                    mTipsView.setText(R.string.pattern_lock_record_draw_mismatch);
                    mTipsView.setTextColor(mRes.getColor(R.color.pattern_lock_tips_error));
                    mLockView.setDisplayMode(DisplayMode.Wrong);
                    // The page stays in the second phase, so the user can try the confirmation
                    // again or use the now-visible reset button to start over.
                    mResetButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    mTipsView.setText(R.string.pattern_lock_record_draw_done);
                    mTipsView.setTextColor(mRes.getColor(R.color.pattern_lock_tips_normal));
                    mLockView.setDisplayMode(DisplayMode.Correct);
                    // The stored first-phase string is submitted; with no submit listener the page
                    // only shows the done state.
                    if (null != mSubmitListener)
                    {
                        mSubmitListener.onSubmit(mPassword);
                    }
                }
            }
        }
    };
    
    /**
     * Each call posts to a new NextPhaseHandler, which switches phases after 500 milliseconds.
     */
    final void gotoNextPhaseDelay()
    {
        new NextPhaseHandler(this).sendEmptyMessageDelayed(NextPhaseHandler.MSG_GOTO_NEXT_PHASE, 500);
    }
    
    /**
     * Switches from the first to the second recording phase on the thread whose Looper it was
     * created on. It holds the page only weakly, so a pending message does not keep a discarded
     * page in memory. If the page has already been collected, the message is dropped.
     */
    public static class NextPhaseHandler extends Handler
    {
        public static final int MSG_GOTO_NEXT_PHASE = 291;
        public WeakReference<LockPageView> mTarget = null;
        
        public NextPhaseHandler(LockPageView view)
        {
            mTarget = new WeakReference<LockPageView>(view);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            LockPageView view = mTarget.get();
            if (null != view)
            {
                // Only MSG_GOTO_NEXT_PHASE is acted on; messages with any other code are ignored.
                if (MSG_GOTO_NEXT_PHASE == msg.what)
                {
                    // Clears the accepted first drawing, shows the confirm tip and re-enables
                    // input, and only then marks the second phase.
                    view.mLockView.clearPattern();
                    view.mTipsView.setText(R.string.pattern_lock_record_draw_next);
                    view.mTipsView.setTextColor(view.mRes.getColor(R.color.pattern_lock_tips_normal));
                    view.mLockView.setEnabled(true);
                    view.mRecordState = RECORD_SECOND_PHASE;
                }
            }
        }
    }
    
    /**
     * needVerifyOldPattern only changes the auth page's tip text, and hideLockPageOperate only
     * hides the auth page's more-operations button; neither affects a recording page. Child views
     * are added top to bottom in the order they appear below.
     */
    public LockPageView(Context context, int type, boolean needVerifyOldPattern,
            boolean hideLockPageOperate)
    {
        super(context);
        mRes = context.getResources();
        mType = type;
        
        if (mType == TYPE_AUTH)
        {
            mPatternListener = AUTH_PATTERN_LISTENER;
        }
        else
        {
            mPatternListener = RECORD_PATTERN_LISTENER;
        }
        
        setOrientation(VERTICAL);
        
        //整体布局
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        
        //标题栏：仅record画面有
        if (TYPE_RECORD == mType)
        {
            //titlebar的高度与ActionBar一致
            LinearLayout titleBar = new LinearLayout(context);
            addView(titleBar);
            titleBar.setBackgroundResource(R.color.transparent);
            titleBar.setOrientation(LinearLayout.HORIZONTAL);
            titleBar.setGravity(Gravity.CENTER_VERTICAL);
            TypedValue tv = new TypedValue();
            int actionBarHeight = LayoutParams.WRAP_CONTENT;
            // The title bar takes the theme's action bar height; if the theme does not resolve
            // actionBarSize, the bar falls back to wrapping its content.
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources()
                        .getDisplayMetrics());
            }
            titleBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    actionBarHeight));

            //标题栏-左侧：透明ImageView，占据图标位置辅助标题看起来居中
            ImageView backBtnHolder = new ImageView(context);
            backBtnHolder.setImageResource(R.drawable.back);
            backBtnHolder.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            backBtnHolder.setVisibility(View.INVISIBLE);
            titleBar.addView(backBtnHolder);

            //标题栏-中间：标题
            TextView title = (TextView) LayoutInflater.from(context).inflate(
                    R.layout.pattern_lock_textview, this, false);
            titleBar.addView(title);
            title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            title.setTextColor(Color.WHITE);
            title.setText(R.string.pattern_lock_record_title);

            //标题栏-右侧：重设按钮
            View space = new View(context);
            titleBar.addView(space);
            // A zero-width spacer with weight 1 takes up the free width and pushes the reset
            // button to the right edge.
            space.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            space.setVisibility(View.INVISIBLE);

            mResetButton = (Button) LayoutInflater.from(context).inflate(
                    R.layout.pattern_lock_button, titleBar, false);
            titleBar.addView(mResetButton);
            mResetButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));

            //按钮状态
            int[][] states = new int[][] { Button.PRESSED_ENABLED_STATE_SET, Button.EMPTY_STATE_SET };
            int[] colors = new int[] { mRes.getColor(R.color.pattern_lock_text_pressed),
                    mRes.getColor(R.color.pattern_lock_text_normal) };
            // A ColorStateList uses the first entry whose states match, so the pressed-enabled
            // color must come first. EMPTY_STATE_SET matches every state and supplies the normal
            // color.
            ColorStateList stateList = new ColorStateList(states, colors);
            mResetButton.setTextColor(stateList);

            //透明背景
            mResetButton.setBackgroundColor(Color.TRANSPARENT);
            // Hidden until a confirmation mismatch; INVISIBLE keeps its space in the title bar.
            mResetButton.setVisibility(View.INVISIBLE);
            mResetButton.setOnClickListener(RESET_PATTERN_LISTENER);
            mResetButton.setText(R.string.pattern_lock_record_action_reset);
        }

        //标题栏下方占位View
        View v = new View(context);
        addView(v);
        // The spacer's height comes from the keyhole-top dimension and is added on both page
        // types.
        int verticalSpace = mRes.getDimensionPixelOffset(R.dimen.pattern_lock_keyhole_top);
        v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, verticalSpace));
        v.setVisibility(View.INVISIBLE);

        //中央keyhole View：仅auth画面有
        if (TYPE_AUTH == mType)
        {
            // The keyhole image is read from assets through the shared bitmap cache, so later
            // pages reuse the decoded bitmap.
            Bitmap tmp = loadBitmapFromAssets(context, "pattern_lock_keyhole.png");
            BitmapDrawable d = new BitmapDrawable(mRes, tmp);
            View centerView = new View(context);
            addView(centerView);
            centerView.setLayoutParams(new LinearLayout.LayoutParams(mRes.getDimensionPixelSize(R.dimen.pattern_lock_keyhole_size),
                    mRes.getDimensionPixelSize(R.dimen.pattern_lock_keyhole_size)));
            centerView.setBackgroundDrawable(d);
        }
        
        //提示文本:
        LinearLayout tipsLayout = new LinearLayout(context);
        // Zero height with weight 1 here, against weight 7 on the lower part, splits the leftover
        // height 1:7. For example, 800 leftover pixels give the tips row 100 and the lower part
        // 700.
        tipsLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        tipsLayout.setGravity(Gravity.CENTER);
        tipsLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTipsView = new TextView(context);
        tipsLayout.addView(mTipsView);
        mTipsView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        mTipsView.setGravity(Gravity.CENTER);
        mTipsView.setTextColor(Color.WHITE);
        mTipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mRes.getDimension(R.dimen.pattern_lock_tips_text_size));
        if (TYPE_AUTH == mType)
        {
            if (needVerifyOldPattern)
            {
                mTipsView.setText(R.string.pattern_lock_verify_old_pattern);
            }
            else
            {
                mTipsView.setText(R.string.pattern_lock_verify_pattern);
            }
        }
        else
        {
            mTipsView.setText(R.string.pattern_lock_record_draw);
        }
        
        // GONE means it takes no room beside the tip until updateLogoutView shows it.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        mProgressBar.setVisibility(View.GONE);
        tipsLayout.addView(mProgressBar);
        
        addView(tipsLayout);
        
        // 下方按钮区
        LinearLayout lowerPartLayout = new LinearLayout(context);
        addView(lowerPartLayout);
        lowerPartLayout.setOrientation(LinearLayout.VERTICAL);
        lowerPartLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0,
                7f));
        lowerPartLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        
        // PatternLockView
        mLockView = new LockPatternView(context);
        lowerPartLayout.addView(mLockView);
        // Inside the lower part the lock view has weight 6. On an auth page the more-operations
        // container has weight 1, so the lower part's free height is split 6:1; on a recording
        // page the lock view is the only weighted child and takes all of it.
        mLockView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 6f));
        mLockView.setOnPatternListener(mPatternListener);
        
        // auth画面:下方有更多操作按钮
        if (TYPE_AUTH == mType)
        {
            LinearLayout moreOperateContainer = new LinearLayout(context);
            lowerPartLayout.addView(moreOperateContainer);
            moreOperateContainer.setOrientation(LinearLayout.VERTICAL);
            LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1f);
            p.gravity = Gravity.CENTER;
            moreOperateContainer.setGravity(Gravity.CENTER);
            moreOperateContainer.setLayoutParams(p);

            int lockTop = mRes.getDimensionPixelOffset(R.dimen.lock_operate_text_mini_height);

            int minHeight = mRes.getDimensionPixelOffset(R.dimen.lock_operate_text_mini_height);
            int minWidth = mRes.getDimensionPixelOffset(R.dimen.lock_operate_text_mini_width);
            int padding = mRes.getDimensionPixelOffset(R.dimen.lock_operate_text_padding);

            Button btn = new Button(context);
            btn.setBackground(context.getDrawable(R.drawable.selector_transparent_button));
            LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            btnLp.setMargins(0, lockTop, 0, 0);
            btn.setLayoutParams(btnLp);
            btn.setMinHeight(minHeight);
            btn.setMinWidth(minWidth);
            btn.setMinimumHeight(minHeight);
            btn.setMinimumWidth(minWidth);
            btn.setPadding(padding, padding, padding, padding);
            btn.setPaddingRelative(20, 20, 20, 20);

            // INVISIBLE rather than GONE keeps the button's space, so the layout is the same
            // whether or not it is hidden.
            btn.setVisibility(hideLockPageOperate ? View.INVISIBLE : View.VISIBLE);
            btn.setOnClickListener(MORE_OPERATE_LISTENER);
            btn.setText(R.string.more_operate);
            moreOperateContainer.addView(btn);
        }
    }
    
    /**
     * Switches the tip to the logging-out text and shows the spinner; nothing in this class hides
     * the spinner again.
     */
    public void updateLogoutView()
    {
        if (null != mTipsView)
        {
            mTipsView.setText(R.string.logouting);
        }

        if (null != mProgressBar)
        {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Returns the cached bitmap for fileName if there is one. Otherwise it opens the asset,
     * decodes it, caches the result under the same name and returns it. If opening or decoding
     * throws, the stack trace is printed, nothing is cached and null is returned; the stream is
     * closed in every case.
     */
    public static Bitmap loadBitmapFromAssets(Context context, String fileName)
    {
        BitmapCache cache = NativeAuthManager.getInstance().getBitmapCache();
        Bitmap bitmap = cache.getBitmap(fileName);
        if (null != bitmap)
        {
            return bitmap;
        }
        
        InputStream is = null;
        try
        {
            is = context.getAssets().open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
            cache.putBitmap(fileName, bitmap);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            IoUtils.closeQuietly(is);
        }

        return bitmap;
    }
    
    /**
     * Clears only the drawn pattern; the tip text, colors and recording phase are left as they
     * are.
     */
    public void reset()
    {
        mLockView.clearPattern();
    }
    
    /**
     * Shows tips as given, then sets its color and the lock view's mode. Any displayMode other
     * than DISPLAY_WRONG gives the correct appearance.
     */
    public void setDisplayMode(int displayMode, String tips)
    {
        mTipsView.setText(tips);
        
        if (DISPLAY_WRONG == displayMode)
        {
            mLockView.setDisplayMode(DisplayMode.Wrong);
            mTipsView.setTextColor(mRes.getColor(R.color.pattern_lock_tips_error));
        }
        else
        {
            mLockView.setDisplayMode(DisplayMode.Correct);
            mTipsView.setTextColor(mRes.getColor(R.color.pattern_lock_tips_normal));
        }
    }
    
    public void setLockInputEnabled(boolean enabled)
    {
        if (enabled)
        {
            mLockView.enableInput();
        }
        else
        {
            mLockView.disableInput();
        }
    }
    
    public void setOnMoreOperateListener(OnMoreOperateListener listener)
    {
        mMoreOperateListener = listener;
    }
    
    /**
     * Replaces any earlier listener; passing null stops finished patterns from being reported.
     */
    public void setOnSubmitListener(OnSubmitListener listener)
    {
        mSubmitListener = listener;
    }
    
    public static interface OnMoreOperateListener
    {
        void onMoreOperate();
    }
    
    public static interface OnSubmitListener
    {
        void onSubmit(String password);
    }
}
