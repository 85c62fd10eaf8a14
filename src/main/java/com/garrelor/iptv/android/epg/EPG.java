/*
 * Draws a programme grid that scrolls both ways from an EPGData, and turns touches into scrolls,
 * flings and clicks. recalculateAndRedraw must run after setEPGData and after the view has a
 * width. It derives millisPerPixel, timeOffset and the scroll limits, which onDraw, the coordinate
 * helpers and the gesture listener all read. Drawing uses content coordinates, so the channel
 * column, time bar, now line and reset button are offset by the current scroll to stay pinned.
 * Channel logos load asynchronously over OkHttp into a cache shared with the network threads, and
 * each finished load triggers a redraw.
 */
package com.garrelor.iptv.android.epg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.garrelor.iptv.android.epg.domain.EPGChannel;
import com.garrelor.iptv.android.epg.domain.EPGEvent;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The programme guide: a time bar on top, one row per channel with its logo (or name) on the left,
 * each programme as a box placed by its start and end, a line at the current time and a reset
 * button that scrolls back to now. It scrolls both ways.
 */
public class EPG extends View {

  /**
   * The grid shows two hours at a time; recalculateAndRedraw divides this by the grid width to get
   * millisPerPixel.
   */
  private static final long HOURS_IN_VIEWPORT_MILLIS = 2 * 60 * 60 * 1000;
  /**
   * Time labels in the bar fall on multiples of thirty minutes since the epoch.
   */
  private static final long TIME_LABEL_SPACING_MILLIS = 30 * 60 * 1000;

  private static final int BACKGROUND_COLOR = 0xFF1D1D1D;
  private static final int CHANNEL_COLOR = 0xFF3A3A3A;
  private static final int EVENT_COLOR = 0xFF4F6D8F;
  private static final int CURRENT_EVENT_COLOR = 0xFFDC1617;
  private static final int TEXT_COLOR = 0xFFFFFFFF;
  private static final int NOW_LINE_COLOR = 0xFFEAAF1B;

  /**
   * The sizes below are dp values converted to pixels with the display density, so at a density of
   * 3 a row is 180 px tall.
   */
  private final float density = getResources().getDisplayMetrics().density;
  private final int channelLayoutWidth = (int) (70 * density);
  private final int channelLayoutHeight = (int) (60 * density);
  private final int margin = (int) (2 * density);
  private final int timeBarHeight = (int) (30 * density);
  private final int resetButtonSize = (int) (50 * density);
  private final int resetButtonMargin = (int) (10 * density);

  /**
   * One Paint and one Rect are reused for every shape; each step sets its own colour first,
   * because drawText leaves the paint at TEXT_COLOR.
   */
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Rect rect = new Rect();
  private final Scroller scroller = new Scroller(getContext());
  private final GestureDetector gestureDetector;
  private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

  private final OkHttpClient httpClient = new OkHttpClient();
  /**
   * The cache and the loading set are used from the UI thread and from OkHttp callback threads, so
   * every access locks channelImageCache.
   */
  private final Map<String, Bitmap> channelImageCache = new HashMap<>();
  /**
   * Holds the urls whose load has started, which keeps a second request for the same logo from
   * being sent.
   */
  private final Set<String> channelImagesLoading = new HashSet<>();

  private EPGClickListener clickListener;
  private EPGData epgData;

  /**
   * Milliseconds shown by one pixel; stays 1 until recalculateAndRedraw runs.
   */
  private long millisPerPixel = 1;
  /**
   * Time at the grid's left edge when scrollX is 0: the earliest event start, or now if that is
   * earlier.
   */
  private long timeOffset;
  /**
   * Scroll limits in pixels, enforced by onScroll, the fling bounds and the reset scroll.
   */
  private int maxHorizontalScroll;
  private int maxVerticalScroll;

  public EPG(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Lets onDraw run for this view.
    setWillNotDraw(false);
    paint.setTextSize(13 * density);
    // The listener is an inner class, so it reads this view's scroll limits and click listener
    // directly.
    gestureDetector = new GestureDetector(context, new OnGestureListener());
  }

  public void setEPGClickListener(EPGClickListener listener) {
    clickListener = listener;
  }

  public void setEPGData(EPGData data) {
    epgData = data;
  }

  /**
   * Recomputes the time span and sizes from the data, then scrolls to now.
   */
  public void recalculateAndRedraw(boolean withAnimation) {
    // Without data nothing is recomputed, but the view is still invalidated so its background is
    // redrawn.
    if (epgData != null && epgData.hasData()) {
      long now = System.currentTimeMillis();
      // Both bounds start at now, so the scrollable span always contains the current time, even
      // when every event is in the past or the future.
      long timeLowerBoundary = now;
      long timeUpperBoundary = now;
      for (int i = 0; i < epgData.getChannelCount(); i++) {
        for (EPGEvent event : epgData.getEvents(i)) {
          timeLowerBoundary = Math.min(timeLowerBoundary, event.getStart());
          timeUpperBoundary = Math.max(timeUpperBoundary, event.getEnd());
        }
      }
      // Width of the programme area to the right of the channel column. Before layout getWidth()
      // is 0, so this goes negative and the inner max turns it into 1, which gives 7,200,000 ms
      // per pixel.
      int gridWidth = getWidth() - channelLayoutWidth - margin;
      // Example: a width of 1080 at density 3 gives 1080 - 210 - 6 = 864 px, and 7,200,000 / 864 =
      // 8333 ms per pixel after integer division.
      millisPerPixel = Math.max(1, HOURS_IN_VIEWPORT_MILLIS / Math.max(1, gridWidth));
      timeOffset = timeLowerBoundary;
      // The whole span in pixels minus one screen of grid. With a 24 h span and the numbers above,
      // 86,400,000 / 8333 = 10368, so the limit is 10368 - 864 = 9504.
      maxHorizontalScroll = Math.max(0, (int) ((timeUpperBoundary - timeLowerBoundary) / millisPerPixel) - gridWidth);
      // The time bar plus one row and margin per channel, minus the view height; this is zero when
      // all rows fit.
      maxVerticalScroll = Math.max(0, timeBarHeight + epgData.getChannelCount() * (channelLayoutHeight + margin) - getHeight());

      // The scroll x that puts now minus one hour at the grid's left edge, so now sits in the
      // middle of the two-hour window. It is clamped to the limits and taken relative to the
      // current scroll.
      int dx = clamp((int) ((now - HOURS_IN_VIEWPORT_MILLIS / 2 - timeOffset) / millisPerPixel), maxHorizontalScroll) - getScrollX();
      // The vertical reset always returns to the first channel row.
      int dy = -getScrollY();
      // Stops a running fling so it does not fight the new scroll.
      scroller.forceFinished(true);
      if (withAnimation) {
        // computeScroll advances this animation over 600 ms.
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, 600);
      } else {
        scrollBy(dx, dy);
      }
    }
    invalidate();
  }

  /**
   * Drops the channel logos loaded so far, and the loads still running.
   */
  public void clearEPGImageCache() {
    // Cancels every call of this client, then clears both collections under the lock. A response
    // that still arrives finds its url gone from channelImagesLoading and is not cached.
    httpClient.dispatcher().cancelAll();
    synchronized (channelImageCache) {
      channelImageCache.clear();
      channelImagesLoading.clear();
    }
  }

  /** The position of the channel row at a y of this view, or -1. */
  private int channelPositionAt(int y) {
    // Turns a view y into a content y, removes the time bar and divides by the row pitch. At
    // density 1 the pitch is 62, so y 100 with no scroll gives (100 - 30) / 62 = 1.
    int position = (y + getScrollY() - timeBarHeight) / (channelLayoutHeight + margin);
    // Taps on the pinned time bar or below the last row yield -1.
    return y > timeBarHeight && position < epgData.getChannelCount() ? position : -1;
  }

  private long timeAt(int x) {
    // Inverse of xOf for a view x: adds the scroll, removes the channel column and margin, and
    // scales back to epoch milliseconds.
    return (x + getScrollX() - channelLayoutWidth - margin) * millisPerPixel + timeOffset;
  }

  private int xOf(long time) {
    // Returns a content x, not a view x, because onDraw's canvas is already shifted by the scroll.
    return (int) ((time - timeOffset) / millisPerPixel) + channelLayoutWidth + margin;
  }

  private int clamp(int value, int max) {
    // Keeps a scroll position between 0 and max.
    return Math.max(0, Math.min(value, max));
  }

  private boolean onResetButton(int x, int y) {
    // A square in view coordinates at the bottom-right corner with inclusive bounds, matching the
    // circle drawn in onDraw.
    int left = getWidth() - resetButtonSize - resetButtonMargin;
    int top = getHeight() - resetButtonSize - resetButtonMargin;
    return x >= left && x <= left + resetButtonSize && y >= top && y <= top + resetButtonSize;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawColor(BACKGROUND_COLOR);
    if (epgData == null || !epgData.hasData()) {
      return;
    }
    // onDraw's canvas is translated by the scroll, so the pinned parts add scrollX and scrollY to
    // their positions.
    int scrollX = getScrollX();
    int scrollY = getScrollY();
    long now = System.currentTimeMillis();
    // Times at the grid's left and right view edges; events, labels and the now line outside this
    // range are skipped.
    long firstTime = timeAt(channelLayoutWidth + margin);
    long lastTime = timeAt(getWidth());

    // programmes, row by row
    for (int position = 0; position < epgData.getChannelCount(); position++) {
      int top = timeBarHeight + position * (channelLayoutHeight + margin);
      // Skips rows that lie wholly above or below the visible area.
      if (top + channelLayoutHeight < scrollY || top > scrollY + getHeight()) {
        continue;
      }
      for (EPGEvent event : epgData.getEvents(position)) {
        // Skips events that end before or start after the visible time range.
        if (event.getEnd() < firstTime || event.getStart() > lastTime) {
          continue;
        }
        // The left edge is clamped to the right of the pinned column so a running programme's name
        // stays readable. Subtracting margin from the right edge leaves a gap between neighbouring
        // boxes.
        rect.set(Math.max(xOf(event.getStart()), scrollX + channelLayoutWidth + margin), top,
            xOf(event.getEnd()) - margin, top + channelLayoutHeight);
        // The range is half-open, so a programme that ends exactly now is no longer current.
        boolean current = event.getStart() <= now && now < event.getEnd();
        paint.setColor(current ? CURRENT_EVENT_COLOR : EVENT_COLOR);
        canvas.drawRect(rect, paint);
        drawText(canvas, event.getName(), rect);
      }

      // the channel column stays at the left
      rect.set(scrollX, top, scrollX + channelLayoutWidth, top + channelLayoutHeight);
      // Drawn after its row's events, so the pinned column covers any box that scrolls under it.
      paint.setColor(CHANNEL_COLOR);
      canvas.drawRect(rect, paint);
      EPGChannel channel = epgData.getChannel(position);
      // Null while the logo loads, after a failed load, or when there is no url; the name is drawn
      // instead.
      Bitmap logo = channelImage(channel.getImageURL());
      if (logo != null) {
        canvas.drawBitmap(logo, null, rect, paint);
      } else {
        drawText(canvas, channel.getName(), rect);
      }
    }

    // the time bar stays at the top
    rect.set(scrollX, scrollY, scrollX + getWidth(), scrollY + timeBarHeight);
    // The bar is filled again over the rows, so programmes scrolled up under it are hidden.
    paint.setColor(BACKGROUND_COLOR);
    canvas.drawRect(rect, paint);
    paint.setColor(TEXT_COLOR);
    // Starts at the last half-hour mark at or before firstTime. For a left edge at 10:47 the loop
    // starts at 10:30, skips it, then labels 11:00, 11:30 and so on. Labels are formatted in the
    // default time zone, while the marks are UTC half-hours.
    for (long time = firstTime - firstTime % TIME_LABEL_SPACING_MILLIS; time <= lastTime; time += TIME_LABEL_SPACING_MILLIS) {
      if (time >= firstTime) {
        // Each label starts at its time's x and sits on a baseline half a text height above the
        // bar's bottom.
        canvas.drawText(timeFormat.format(time), xOf(time), scrollY + timeBarHeight - paint.getTextSize() / 2, paint);
      }
    }

    // the line at the current time
    if (now >= firstTime && now <= lastTime) {
      paint.setColor(NOW_LINE_COLOR);
      // A line margin pixels wide, spanning the visible height.
      canvas.drawRect(xOf(now), scrollY, xOf(now) + margin, scrollY + getHeight(), paint);
    }

    // the reset button
    int centerX = scrollX + getWidth() - resetButtonMargin - resetButtonSize / 2;
    int centerY = scrollY + getHeight() - resetButtonMargin - resetButtonSize / 2;
    paint.setColor(NOW_LINE_COLOR);
    canvas.drawCircle(centerX, centerY, resetButtonSize / 2, paint);
    paint.setColor(BACKGROUND_COLOR);
    // Centres the label horizontally by its measured width; placing the baseline a third of the
    // text size below the centre roughly centres it vertically.
    canvas.drawText("Now", centerX - paint.measureText("Now") / 2, centerY + paint.getTextSize() / 3, paint);
  }

  private void drawText(Canvas canvas, String text, Rect box) {
    paint.setColor(TEXT_COLOR);
    canvas.save();
    // Clipping to the box cuts long names at its edges; save and restore drop the clip before the
    // next drawing.
    canvas.clipRect(box);
    canvas.drawText(text == null ? "" : text, box.left + 2 * margin, box.centerY() + paint.getTextSize() / 3, paint);
    canvas.restore();
  }

  /** The cached logo, or null while it is loaded (then the view redraws). */
  private Bitmap channelImage(final String url) {
    // A channel without a logo url gets its name drawn.
    if (url == null) {
      return null;
    }
    synchronized (channelImageCache) {
      // Returns the cache entry when the url is cached or already loading. Only the first request
      // for a url gets past this check, having added the url to the loading set.
      if (channelImageCache.containsKey(url) || !channelImagesLoading.add(url)) {
        return channelImageCache.get(url);
      }
    }
    // The request runs on OkHttp's threads; this method returns null at once.
    httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
      // A failed call leaves the url in channelImagesLoading, so later draws return null without
      // sending another request until clearEPGImageCache.
      @Override
      public void onFailure(Call call, IOException e) {
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // The body stream is closed on every path.
        try (InputStream in = response.body().byteStream()) {
          // An unsuccessful status or bytes that cannot be decoded give null, which is not cached.
          Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(in) : null;
          synchronized (channelImageCache) {
            // The loading check drops results that arrive after clearEPGImageCache.
            if (bitmap != null && channelImagesLoading.contains(url)) {
              channelImageCache.put(url, bitmap);
            }
          }
          // This runs on a network thread, so the redraw is posted to the UI thread, where onDraw
          // finds the logo in the cache.
          postInvalidate();
        }
      }
    });
    return null;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // All touch handling goes through the gesture detector.
    return gestureDetector.onTouchEvent(event);
  }

  @Override
  public void computeScroll() {
    // Called during drawing. While the scroller is animating it moves the view and schedules
    // another frame, so the animation continues until it is done.
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
      postInvalidateOnAnimation();
    }
  }

  private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
      // A new touch stops any fling. Returning true makes the detector go on with the later
      // scroll, fling and tap events.
      scroller.forceFinished(true);
      return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // distanceX and distanceY are the previous position minus the current one, so adding them
      // moves the content with the finger; both axes are clamped.
      scrollTo(clamp(getScrollX() + (int) distanceX, maxHorizontalScroll), clamp(getScrollY() + (int) distanceY, maxVerticalScroll));
      invalidate();
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // The velocity is negated because scrolling runs opposite to the finger's motion. The
      // scroller's bounds keep the fling within the limits, and computeScroll applies it.
      scroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY, 0, maxHorizontalScroll, 0, maxVerticalScroll);
      invalidate();
      return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      int x = (int) e.getX();
      int y = (int) e.getY();
      // Without a listener or data the tap is not consumed.
      if (clickListener == null || epgData == null || !epgData.hasData()) {
        return false;
      }
      // The reset button is tested first because it lies over the grid.
      if (onResetButton(x, y)) {
        clickListener.onResetButtonClicked();
        return true;
      }
      int channelPosition = channelPositionAt(y);
      if (channelPosition < 0) {
        return false;
      }
      // This compares a view x because the column is pinned; a tap on a channel's logo or name
      // reports the channel.
      if (x < channelLayoutWidth) {
        clickListener.onChannelClicked(channelPosition, epgData.getChannel(channelPosition));
        return true;
      }
      // Uses the same half-open range as onDraw. The first matching event in list order wins, and
      // a tap on a gap returns false.
      long time = timeAt(x);
      List<EPGEvent> events = epgData.getEvents(channelPosition);
      for (int i = 0; i < events.size(); i++) {
        if (events.get(i).getStart() <= time && time < events.get(i).getEnd()) {
          clickListener.onEventClicked(channelPosition, i, events.get(i));
          return true;
        }
      }
      return false;
    }
  }
}
