package com.garsadex.sandbox.business.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.sandbox.log.Logger;

import java.util.ArrayList;
import java.util.List;

import static java.lang.Math.cos;
import static java.lang.Math.sin;

public final class WatermarkDrawUtils {

  /**
   * 绘制水印
   *
   * @param view         view
   * @param canvas       canvas
   * @param drawConfig   drawConfig
   */
  public static void drawWatermark(View view, Canvas canvas, WatermarkDrawConfig drawConfig) {
    view.setTag(drawConfig.getDisplayText());
    if (drawConfig.getWatermarkConfig().textColor == 0 && drawConfig.getWatermarkConfig().borderColor == 0) {
      Logger.info("DrawUtils", "current is transparent, not draw...");
      return;
    }
    Bitmap bitmap;
    if (drawConfig != null) {
      bitmap = drawConfig.getBitmap();
    } else {
      bitmap = null;
    }
    if (bitmap == null) {
      Logger.info("DrawUtils", "bitmap is null, not draw...");
      return;
    }
    final int width = canvas.getWidth();
    final int height = canvas.getHeight();
    final int dimension = (int) Math.ceil(Math.sqrt(width * width + height * height));
    canvas.save();
    canvas.rotate(drawConfig.rotation, width / 2, height / 2);
    int bmpWidth = bitmap.getWidth();
    int bmpHeight = bitmap.getHeight();
    int[] dstAxisXy = new int[]{0, 0};
    computeRotatedOffset(width, height, -drawConfig.rotation, bmpHeight, dstAxisXy);
    final int startY = (height - dimension) / 2 - (bmpHeight - ((dstAxisXy[1] - (height - dimension) / 2) % bmpHeight));
    final int endY = height + (dimension - height) / 2;
    final int startX = (width - dimension) / 2 - bmpWidth + ((dstAxisXy[0] - (width - dimension) / 2) % bmpWidth);
    final int endX = width + (dimension - width) / 2;
    for (int i = startY; i < endY; i += bmpHeight) {
      for (int j = startX; j < endX; j += bmpWidth) {
        canvas.drawBitmap(bitmap, j, i, null);
      }
    }
    canvas.restore();
  }

  /**
   * 计算旋转后的结果
   *
   * @param width      width
   * @param height     height
   *                   degree
   * @param dstAxisXY  [0]x-axis  [1]y-axis
   */
  public static void computeRotatedOffset(final int width, final int
          height, int degree, final int textHeight, int[] dstAxisXY) {
    degree = (degree % 360 + 360) % 360;
    if (degree == 0 || degree == 180) {
      dstAxisXY[0] = 0;
      dstAxisXY[1] = height / 2;
      return;
    } else if (degree == 270 || degree == 90) {
      dstAxisXY[0] = (width - height) / 2;
      dstAxisXY[1] = height / 2;
      return;
    }
    final double radian = (float) Math.toRadians(degree);
    final float tan = (float) Math.tan(radian);
    final float _y, _x;
    if (Math.abs(tan) < (float) height / width) {
      _x = width / 2 * (degree > 90 && degree < 270 ? 1 : -1);
      _y = _x * tan;
    } else {
      _y = height / 2 * (degree >= 180 ? 1 : -1);
      _x = _y / tan;
    }
    float rorationX = (float) (_x * cos(radian) + _y * sin(radian));
    float rorationY = (float) (-_x * sin(radian) + _y * cos(radian));
    rorationX += cos((float) Math.toRadians(degree % 90))
            * textHeight * sin((float) Math.toRadians(degree % 90));
    rorationY += cos((float) Math.toRadians(degree % 90))
            * textHeight * cos((float) Math.toRadians(degree % 90));
    dstAxisXY[0] = (int) (rorationX + width / 2);
    dstAxisXY[1] = (int) (height / 2 - rorationY);
  }

  /**
   * 创建文字Bitmap
   *
   * @param text        要绘制的文字
   * @param textPaint   textpaint
   * @param strokePaint strokepaint
   * @return return the point bitmap
   */
  public static Bitmap createTextBitmap(String text, Paint textPaint,
                                        Paint strokePaint, int horizontalMargin, int verticalMargin) {
    if (TextUtils.isEmpty(text) || textPaint == null) {
      return null;
    }
    final int length = text.length();
    Rect bounds = new Rect();
    textPaint.getTextBounds("H", 0, 1, bounds);
    final int referenceHeight = bounds.height();
    final int tangetLine = 20;
    final int strokeWidth = strokePaint != null ? (int) strokePaint.getStrokeWidth() : 0;
    final List<TextLine> lineEntries = new ArrayList<>();
    // 适配多行
    int totalHeight = 0;
    int totalWidth = 0;
    int lineHeight;
    int startIndex = -1;
    int nextIndex;
    int endIndex;
    int lineWidth;
    do {
      nextIndex = startIndex + 1;
      endIndex = text.indexOf('\n', nextIndex);
      endIndex = endIndex < 0 ? length : endIndex;
      bounds.set(0, 0, 0, 0);
      textPaint.getTextBounds(text, nextIndex, endIndex, bounds);
      lineWidth = bounds.width() + strokeWidth;
      if (lineWidth > totalWidth) {
        totalWidth = lineWidth;
      }
      lineHeight = (bounds.height() > 0 ? bounds.height() : referenceHeight) + strokeWidth;
      totalHeight += lineHeight + tangetLine;
      lineEntries.add(new TextLine(endIndex, lineHeight));
      startIndex = endIndex;
    } while (endIndex < length);
    totalWidth += horizontalMargin;
    totalHeight += (verticalMargin - tangetLine);

    if (totalWidth <= 0 || totalHeight <= 0) {
      return null;
    }
    Bitmap bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    startIndex = 0;

    lineHeight = 0;
    int nextHeight;
    for (TextLine lineEntry : lineEntries) {
      nextHeight = lineHeight + lineEntry.height;
      canvas.drawText(text, startIndex, lineEntry.endIndex, 0, nextHeight,
              textPaint);
      if (strokePaint != null) {
        canvas.drawText(text, startIndex, lineEntry.endIndex, 0, nextHeight,
                strokePaint);
      }
      startIndex = lineEntry.endIndex + 1;
      lineHeight = nextHeight + tangetLine;
    }

    return bitmap;
  }

  public static final class TextLine {
    public final int endIndex;
    public final int height;

    public TextLine(int endIndex, int height) {
      this.endIndex = endIndex;
      this.height = height;
    }
  }
}
