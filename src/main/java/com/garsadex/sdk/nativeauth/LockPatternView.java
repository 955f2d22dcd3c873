package com.garsadex.sdk.nativeauth;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.garsadex.sangforsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码视图：绘制圆点与连线，处理触摸并通过 OnPatternListener 回调
 */
public class LockPatternView extends View
{
    public static final float HIT_FACTOR = 0.6f;

    public static final class Cell
    {
        public final int row;
        public final int column;

        public static final Cell[][] sCells = new Cell[3][3];

        static
        {
            for (int i = 0; i < 3; i++)
            {
                for (int j = 0; j < 3; j++)
                {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        private Cell(int row, int column)
        {
            this.row = row;
            this.column = column;
        }

        public int getRow()
        {
            return row;
        }

        public int getColumn()
        {
            return column;
        }

        public static Cell of(int row, int column)
        {
            if (row < 0 || row > 2 || column < 0 || column > 2)
            {
                throw new IllegalArgumentException("row and column must be in range 0-2");
            }
            return sCells[row][column];
        }
    }

    public static class CellState
    {
        public float size;
        public float lineEndX = Float.MIN_VALUE;
        public float lineEndY = Float.MIN_VALUE;
        public ValueAnimator lineAnimator;
    }

    public enum DisplayMode
    {
        Correct,
        Wrong
    }

    public interface OnPatternListener
    {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    public final CellState[][] mCellStates = new CellState[3][3];
    public final int mDotSize;
    public final int mDotSizeActivated;
    public final int mPathWidth;
    public final Paint mPaint = new Paint();
    public final Paint mPathPaint = new Paint();
    public final Path mCurrentPath = new Path();
    public final ArrayList<Cell> mPattern = new ArrayList<>(9);
    public final boolean[][] mPatternDrawLookup = new boolean[3][3];
    public final Interpolator mFastOutSlowInInterpolator = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
    public final Interpolator mLinearOutSlowInInterpolator = new LinearOutSlowInInterpolator();
    public final int mRegularColor;
    public final int mErrorColor;
    public final int mSuccessColor;

    public OnPatternListener mOnPatternListener;
    public DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    public boolean mInputEnabled = true;
    public boolean mPatternInProgress = false;
    public float mInProgressX = -1;
    public float mInProgressY = -1;
    public float mSquareWidth;
    public float mSquareHeight;

    public LockPatternView(Context context)
    {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        Resources res = context.getResources();
        mRegularColor = res.getColor(R.color.pattern_lock_regular);
        mErrorColor = res.getColor(R.color.pattern_lock_error);
        mSuccessColor = res.getColor(R.color.pattern_lock_success);
        mDotSize = res.getDimensionPixelSize(R.dimen.pattern_lock_dot_size);
        mDotSizeActivated = res.getDimensionPixelSize(R.dimen.pattern_lock_dot_size_activated);
        mPathWidth = res.getDimensionPixelSize(R.dimen.pattern_lock_line_width);

        mPathPaint.setAntiAlias(true);
        mPathPaint.setDither(true);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeWidth(mPathWidth);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                mCellStates[i][j] = new CellState();
                mCellStates[i][j].size = mDotSize;
            }
        }
    }

    public void setOnPatternListener(OnPatternListener onPatternListener)
    {
        mOnPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode)
    {
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    public void clearPattern()
    {
        resetPattern();
    }

    public void disableInput()
    {
        mInputEnabled = false;
    }

    public void enableInput()
    {
        mInputEnabled = true;
    }

    private void resetPattern()
    {
        mPattern.clear();
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                mPatternDrawLookup[i][j] = false;
            }
        }
        mPatternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    private void notifyPatternCleared()
    {
        if (mOnPatternListener != null)
        {
            mOnPatternListener.onPatternCleared();
        }
    }

    private void notifyPatternStarted()
    {
        if (mOnPatternListener != null)
        {
            mOnPatternListener.onPatternStart();
        }
    }

    private Cell detectAndAddHit(float x, float y)
    {
        final Cell cell = checkForNewHit(x, y);
        if (cell == null)
        {
            return null;
        }

        // 跨过中间点时自动补上中间点
        if (!mPattern.isEmpty())
        {
            final Cell lastCell = mPattern.get(mPattern.size() - 1);
            int dRow = cell.row - lastCell.row;
            int dColumn = cell.column - lastCell.column;
            int fillInRow = lastCell.row;
            int fillInColumn = lastCell.column;
            if (Math.abs(dRow) == 2 && Math.abs(dColumn) != 1)
            {
                fillInRow = lastCell.row + ((dRow > 0) ? 1 : -1);
            }
            if (Math.abs(dColumn) == 2 && Math.abs(dRow) != 1)
            {
                fillInColumn = lastCell.column + ((dColumn > 0) ? 1 : -1);
            }
            if (!mPatternDrawLookup[fillInRow][fillInColumn])
            {
                addCellToPattern(Cell.of(fillInRow, fillInColumn));
            }
        }
        addCellToPattern(cell);
        return cell;
    }

    private void addCellToPattern(Cell newCell)
    {
        mPatternDrawLookup[newCell.row][newCell.column] = true;
        mPattern.add(newCell);
        startCellActivatedAnimation(newCell);
        if (mOnPatternListener != null)
        {
            mOnPatternListener.onPatternCellAdded(mPattern);
        }
    }

    private void startCellActivatedAnimation(Cell cell)
    {
        final CellState cellState = mCellStates[cell.row][cell.column];
        startSizeAnimation(mDotSize, mDotSizeActivated, 96, mLinearOutSlowInInterpolator, cellState,
                new DotShrinkRunnable(this, cellState));
        startLineEndAnimation(cellState, mInProgressX, mInProgressY,
                getCenterXForColumn(cell.column), getCenterYForRow(cell.row));
    }

    private void startLineEndAnimation(CellState state, float startX, float startY, float targetX, float targetY)
    {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new LineEndUpdateListener(this, state, startX, targetX, startY, targetY));
        valueAnimator.addListener(new LineAnimationEndListener(this, state));
        valueAnimator.setInterpolator(mFastOutSlowInInterpolator);
        valueAnimator.setDuration(100);
        valueAnimator.start();
        state.lineAnimator = valueAnimator;
    }

    void startSizeAnimation(float start, float end, long duration, Interpolator interpolator,
            CellState state, Runnable endRunnable)
    {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.addUpdateListener(new DotSizeUpdateListener(this, state));
        if (endRunnable != null)
        {
            valueAnimator.addListener(new AnimationEndRunner(this, endRunnable));
        }
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    private Cell checkForNewHit(float x, float y)
    {
        final int rowHit = getHit(y, getPaddingTop(), mSquareHeight);
        if (rowHit < 0)
        {
            return null;
        }
        final int columnHit = getHit(x, getPaddingLeft(), mSquareWidth);
        if (columnHit < 0)
        {
            return null;
        }
        if (mPatternDrawLookup[rowHit][columnHit])
        {
            return null;
        }
        return Cell.of(rowHit, columnHit);
    }

    // 坐标落在第几行/列的命中区内，未命中返回 -1
    private static int getHit(float pos, int padding, float square)
    {
        float hitSize = square * HIT_FACTOR;
        float offset = padding + (square - hitSize) / 2f;
        for (int i = 0; i < 3; i++)
        {
            final float hitStart = offset + square * i;
            if (pos >= hitStart && pos <= hitStart + hitSize)
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!mInputEnabled || !isEnabled())
        {
            return false;
        }

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                return true;
            case MotionEvent.ACTION_UP:
                handleActionUp();
                return true;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(event);
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mPatternInProgress)
                {
                    mPatternInProgress = false;
                    resetPattern();
                    notifyPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    private void handleActionMove(MotionEvent event)
    {
        final int historySize = event.getHistorySize();
        for (int i = 0; i < historySize + 1; i++)
        {
            final float x = i < historySize ? event.getHistoricalX(i) : event.getX();
            final float y = i < historySize ? event.getHistoricalY(i) : event.getY();
            Cell hitCell = detectAndAddHit(x, y);
            if (hitCell != null && mPattern.size() == 1)
            {
                mPatternInProgress = true;
                notifyPatternStarted();
            }
        }
        mInProgressX = event.getX();
        mInProgressY = event.getY();
        invalidate();
    }

    private void handleActionUp()
    {
        if (!mPattern.isEmpty())
        {
            mPatternInProgress = false;
            cancelLineAnimations();
            if (mOnPatternListener != null)
            {
                mOnPatternListener.onPatternDetected(mPattern);
            }
            invalidate();
        }
    }

    private void cancelLineAnimations()
    {
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                CellState state = mCellStates[i][j];
                if (state.lineAnimator != null)
                {
                    state.lineAnimator.cancel();
                    state.lineEndX = Float.MIN_VALUE;
                    state.lineEndY = Float.MIN_VALUE;
                }
            }
        }
    }

    private void handleActionDown(MotionEvent event)
    {
        resetPattern();
        final float x = event.getX();
        final float y = event.getY();
        final Cell hitCell = detectAndAddHit(x, y);
        if (hitCell != null)
        {
            mPatternInProgress = true;
            notifyPatternStarted();
        }
        else if (mPatternInProgress)
        {
            mPatternInProgress = false;
            notifyPatternCleared();
        }
        mInProgressX = x;
        mInProgressY = y;
    }

    private float getCenterXForColumn(int column)
    {
        return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
    }

    private float getCenterYForRow(int row)
    {
        return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    private static int resolveMeasured(int measureSpec, int desired)
    {
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec))
        {
            case MeasureSpec.UNSPECIFIED:
                return desired;
            case MeasureSpec.AT_MOST:
                return Math.max(specSize, desired);
            default:
                return specSize;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int viewWidth = resolveMeasured(widthMeasureSpec, getSuggestedMinimumWidth());
        int viewHeight = resolveMeasured(heightMeasureSpec, getSuggestedMinimumHeight());
        int size = Math.min(viewWidth, viewHeight);
        setMeasuredDimension(size, size);
    }

    private int getCurrentColor(boolean partOfPattern)
    {
        if (!partOfPattern || mPatternInProgress)
        {
            return mRegularColor;
        }
        return mPatternDisplayMode == DisplayMode.Wrong ? mErrorColor : mSuccessColor;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                mPaint.setColor(getCurrentColor(mPatternDrawLookup[i][j]));
                canvas.drawCircle(getCenterXForColumn(j), getCenterYForRow(i), mCellStates[i][j].size / 2, mPaint);
            }
        }

        // 连线：已完成的段，以及正在拖动的最后一段
        mPathPaint.setColor(getCurrentColor(true));
        boolean anyCircles = false;
        float lastX = 0f;
        float lastY = 0f;
        for (int i = 0; i < mPattern.size(); i++)
        {
            Cell cell = mPattern.get(i);
            float centerX = getCenterXForColumn(cell.column);
            float centerY = getCenterYForRow(cell.row);
            if (i != 0)
            {
                CellState state = mCellStates[cell.row][cell.column];
                mCurrentPath.rewind();
                mCurrentPath.moveTo(lastX, lastY);
                if (state.lineEndX != Float.MIN_VALUE && state.lineEndY != Float.MIN_VALUE)
                {
                    mCurrentPath.lineTo(state.lineEndX, state.lineEndY);
                }
                else
                {
                    mCurrentPath.lineTo(centerX, centerY);
                }
                canvas.drawPath(mCurrentPath, mPathPaint);
            }
            anyCircles = true;
            lastX = centerX;
            lastY = centerY;
        }

        if (mPatternInProgress && anyCircles)
        {
            mCurrentPath.rewind();
            mCurrentPath.moveTo(lastX, lastY);
            mCurrentPath.lineTo(mInProgressX, mInProgressY);
            float dist = (float) Math.hypot(mInProgressX - lastX, mInProgressY - lastY);
            float alpha = Math.min(1f, Math.max(0f, (dist / mSquareWidth - 0.3f) * 4f));
            mPathPaint.setAlpha((int) (alpha * 255f));
            canvas.drawPath(mCurrentPath, mPathPaint);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        return new SavedState(super.onSaveInstanceState(), LockPatternUtils.patternToString(mPattern),
                mPatternDisplayMode.ordinal(), mInputEnabled);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        resetPattern();
        for (Cell cell : LockPatternUtils.stringToPattern(ss.serializedPattern))
        {
            mPattern.add(cell);
            mPatternDrawLookup[cell.row][cell.column] = true;
        }
        mPatternDisplayMode = DisplayMode.values()[ss.displayMode];
        mInputEnabled = ss.inputEnabled;
        invalidate();
    }

    public static class SavedState extends BaseSavedState
    {
        public final String serializedPattern;
        public final int displayMode;
        public final boolean inputEnabled;

        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

        SavedState(Parcelable superState, String serializedPattern, int displayMode, boolean inputEnabled)
        {
            super(superState);
            this.serializedPattern = serializedPattern;
            this.displayMode = displayMode;
            this.inputEnabled = inputEnabled;
        }

        SavedState(Parcel in)
        {
            super(in);
            serializedPattern = in.readString();
            displayMode = in.readInt();
            inputEnabled = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            dest.writeString(serializedPattern);
            dest.writeInt(displayMode);
            dest.writeInt(inputEnabled ? 1 : 0);
        }
    }
}
