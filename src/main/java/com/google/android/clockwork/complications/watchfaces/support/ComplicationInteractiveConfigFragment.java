/*
 * Draws an interactive preview of a watch face's complication slots into an offscreen bitmap shown
 * by an ImageView, and lets the user pick a provider for a slot by tapping it. The host activity's
 * UI callback pushes the complication items and an optional element renderer in through
 * ComplicationConfigUi. New items reset the per-slot lists and ask ProviderInfoRetriever for the
 * current providers, which arrive one by one in ProviderInfoReceivedCallback. Layout changes build
 * the bitmap, canvas and slot bounds, and then draw() repaints the background and every slot. A
 * tap starts the provider chooser, and its result updates that slot and redraws; all per-slot
 * lists share the index order of the complication items.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ProviderInfoRetriever;
import android.support.wearable.view.SwipeDismissFrameLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A full screen complication configuration screen that draws a preview of the watch face element
 * together with its complication slots.
 *
 * <p>Tapping a slot opens the provider chooser; once it returns a result, the preview redraws with
 * the new complications.
 */
public class ComplicationInteractiveConfigFragment extends Fragment {
  private ImageView mImageView;
  private Bitmap mCanvasBitmap;
  private Canvas mCanvas;
  private Paint mSlotNormalBorderPaint;
  private Paint mSlotDashBorderPaint;
  private Paint mSlotContentPaint;
  private ProviderInfoRetriever mProviderInfoRetriever;
  /**
   * Watch face complication id for each slot index, in the same order as mComplicationItems, so a
   * tapped index can be turned into an id.
   */
  private int[] mComplicationIds;
  private float mIconSize;

  private ComponentName mWatchFace;
  /**
   * Id of the slot most recently tapped; onActivityResult uses it to know which slot the chooser
   * result belongs to.
   */
  private int mLastConfigComplicationId;

  /**
   * Circle, pill and icon bounds per slot index; all three are rebuilt on every layout change and
   * for new items once laid out.
   */
  private List<Rect> mCircleComplicationBounds;
  private List<RectF> mRectComplicationBounds;
  private List<Rect> mIconBounds;
  /**
   * Per-slot provider info: null means nothing has been received yet and the slot is not drawn,
   * while mEmptyProviderInfo marks a slot that has no provider.
   */
  private List<ComplicationProviderInfo> mProviderInfos;
  private ComplicationProviderInfo mEmptyProviderInfo;
  private List<Drawable> mProviderIcons;
  private WatchFaceElementRenderer mWfElementRenderer;
  private Rect mWfElementBounds;
  private Calendar mCalendar;
  private DrawProperties mDrawProperties;
  private Rect mBounds;
  private List<WatchFaceConfigController.ComplicationItem> mComplicationItems;
  private WatchFaceConfigController.UiCallback mUiCallback;
  private int mBackgroundColor;
  private int mSemiTransparentBackgroundColor;

  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework attaches the returned view itself.
    View layout = inflater.inflate(R$layout.complication_interactive_config_layout, container, false);

    // Sets up UI components.
    SwipeDismissFrameLayout swipeLayout = layout.findViewById(R$id.swipeLayout);
    // Swiping the screen away pops this fragment off the back stack.
    swipeLayout.addCallback(
        new SwipeDismissFrameLayout.Callback() {
          @Override
          public void onDismissed(SwipeDismissFrameLayout layout) {
            getActivity().getFragmentManager().popBackStack();
          }
        });
    return layout;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    float dashBorderOnInterval = getResources().getDimensionPixelSize(R$dimen.complication_config_dash_border_on_interval);
    float dashBorderOffInterval = getResources().getDimensionPixelSize(R$dimen.complication_config_dash_border_off_interval);
    // The dash pattern alternates the on length and the off length in pixels, starting at phase 0.
    DashPathEffect dashPath = new DashPathEffect(new float[] {dashBorderOnInterval, dashBorderOffInterval}, 0);

    // Initializes Paint object for drawing the complication slots with dash border.
    mSlotDashBorderPaint = new Paint();
    mSlotDashBorderPaint.setStrokeWidth(
        getResources()
            .getDimensionPixelSize(R$dimen.complication_config_slot_dash_border_width));
    mSlotDashBorderPaint.setColor(getResources().getColor(R$color.complication_config_slot_color));
    mSlotDashBorderPaint.setStyle(Paint.Style.STROKE);
    mSlotDashBorderPaint.setAntiAlias(true);
    mSlotDashBorderPaint.setPathEffect(dashPath);

    // Initializes Paint object for drawing the complication slots with normal border.
    mSlotNormalBorderPaint = new Paint();
    mSlotNormalBorderPaint.setStrokeWidth(
            getResources()
                    .getDimensionPixelSize(R$dimen.complication_config_slot_normal_border_width));
    mSlotNormalBorderPaint.setColor(getResources().getColor(R$color.complication_config_slot_color));
    mSlotNormalBorderPaint.setStyle(Paint.Style.STROKE);
    mSlotNormalBorderPaint.setAntiAlias(true);

    // Initializes Paint object for drawing the complication slots.
    mSlotContentPaint = new Paint();
    mSlotContentPaint.setColor(getResources().getColor(R$color.complication_config_slot_color));
    mSlotContentPaint.setAntiAlias(true);
    mSlotContentPaint.setStrokeWidth(
            getResources().getDimensionPixelSize(R$dimen.complication_config_plus_sign_width));

    // Default background; setWatchFaceElementRenderer can replace it with the watch face's own
    // color.
    mBackgroundColor = getResources().getColor(R$color.complication_config_background_color, null);
    mSemiTransparentBackgroundColor = getResources().getColor(R$color.black_50, null);
    mIconSize = getResources().getDimensionPixelSize(R$dimen.complication_config_icon_size);
    // Sentinel compared with Objects.equals in draw() to choose the empty-slot look; it is stored
    // whenever a provider comes back null.
    mEmptyProviderInfo =
        new ComplicationProviderInfo(null, null, null, ComplicationData.TYPE_EMPTY);

    // The retriever is initialised here before any retrieveProviderInfo call and released in
    // onDestroy.
    Executor executor = Executors.newCachedThreadPool();
    mProviderInfoRetriever = new ProviderInfoRetriever(getActivity(), executor);
    mProviderInfoRetriever.init();

    mCalendar = Calendar.getInstance();
    mDrawProperties = new DrawProperties();

    // The host activity must be a BaseWatchFaceConfigActivity. Items pushed before the first
    // layout are still stored, but draw() returns early because mCanvas is still null.
    mUiCallback = ((BaseWatchFaceConfigActivity) getActivity()).getUiCallback();
    mUiCallback.onAttachComplicationConfigUi(new ComplicationConfigUi());

    getView()
        .addOnLayoutChangeListener(
            new View.OnLayoutChangeListener() {
              @Override
              public void onLayoutChange(
                  View v,
                  int left,
                  int top,
                  int right,
                  int bottom,
                  int oldLeft,
                  int oldTop,
                  int oldRight,
                  int oldBottom) {

                // Rebuilds only when the bounds really moved, since each rebuild allocates a new
                // full-size bitmap.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                  createCanvasAndSlotBounds(v, left, top, right, bottom);
                  draw();
                }
              }
            });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 matches the one passed in triggerProviderChooserActivity. A cancelled chooser
    // leaves the slot as it was.
    if (requestCode == 1
        && resultCode == Activity.RESULT_OK) {

      // Retrieves information for selected Complication provider.
      ComplicationProviderInfo info =
          data.getParcelableExtra("android.support.wearable.complications.EXTRA_PROVIDER_INFO");
      // The remembered id is mapped back to the slot's current index before the lists are updated.
      updateAndRedrawSlots(getComplicationIndexFromId(mLastConfigComplicationId), info);
    }
  }

  @Override
  public void onDestroy() {
    mProviderInfoRetriever.release();
    super.onDestroy();
  }

  /**
   * Gives the element renderer the whole preview area by copying fullBounds into outBounds.
   */
  public void getElementRendererBounds(Rect fullBounds, Rect outBounds) {
    outBounds.set(fullBounds.left, fullBounds.top, fullBounds.right, fullBounds.bottom);
  }

  private void createCanvasAndSlotBounds(View layout, int left, int top, int right, int bottom) {
    mBounds = new Rect(left, top, right, bottom);
    mWfElementBounds = new Rect();
    // Only the view's width and height size the bitmap; its left and top are kept in mBounds,
    // which is later passed to the element renderer.
    mCanvasBitmap = Bitmap.createBitmap(mBounds.width(), mBounds.height(), Bitmap.Config.ARGB_8888);
    mCanvas = new Canvas(mCanvasBitmap);

    // Reads mComplicationItems and mComplicationIds, so setComplicationItems must have run before
    // the first layout change.
    createBoundsForSlots();

    mImageView = layout.findViewById(R$id.canvas);
    mImageView.setImageBitmap(mCanvasBitmap);
    // Returns true for every event so the gesture stays with this view and its ACTION_UP arrives
    // here.
    mImageView.setOnTouchListener(
        new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {

              int pressedSlotIndex = getTappedSlotIndex((int) event.getX(), (int) event.getY());
              if (pressedSlotIndex != -1) {
                // The id is saved before the chooser starts, because the result comes back later
                // in onActivityResult.
                mLastConfigComplicationId = mComplicationIds[pressedSlotIndex];
                triggerProviderChooserActivity(pressedSlotIndex);
              }
            }
            return true;
          }
        });
  }

  /** Retrieves attributes of various complications. */
  private void retrieveProviderInfo() {
    // Results come back per complication id to ProviderInfoReceivedCallback, one call for each id
    // in mComplicationIds.
    mProviderInfoRetriever.retrieveProviderInfo(
        new ProviderInfoReceivedCallback(), mWatchFace, mComplicationIds);
  }

  /** Updates the slot and redraws it. */
  private void updateAndRedrawSlots(
      int slotIndex, @Nullable ComplicationProviderInfo providerInfo) {
    // An id that is no longer among the items has no slot to update.
    if (slotIndex == -1) {
      return;
    }
    // A null provider becomes the sentinel, so the slot is drawn as empty with a plus sign instead
    // of being skipped.
    if (providerInfo != null) {
      mProviderInfos.set(slotIndex, providerInfo);
    } else {
      mProviderInfos.set(slotIndex, mEmptyProviderInfo);
    }

    Drawable icon;
    if (providerInfo != null && providerInfo.providerIcon != null) {
      // The provider icon is loaded synchronously here, on the thread that delivered the info.
      icon = providerInfo.providerIcon.loadDrawable(getActivity());
    } else {
      icon = null;
    }
    mProviderIcons.set(slotIndex, icon);

    draw();
  }

  /** Draws an empty slot with a dashed border and a plus sign. */
  private void drawEmptySlot(int slotIndex) {
    if (mCanvas == null) {
      return;
    }

    drawComplicationBorder(slotIndex, mSlotDashBorderPaint);

    Rect bounds = mCircleComplicationBounds.get(slotIndex);

    // Example: a circle bound 92 px wide gives about 30.4 px, so each arm reaches about 15.2 px
    // from the centre.
    float plusSignRadius = 0.33f * bounds.width();
    float centerX = bounds.exactCenterX();
    float centerY = bounds.exactCenterY();

    // Draws the plus sign as long as the complication is empty.
    mCanvas.drawLine(
        centerX - plusSignRadius / 2,
        centerY,
        plusSignRadius / 2 + centerX,
        centerY,
        mSlotContentPaint);
    mCanvas.drawLine(
        centerX,
        centerY - plusSignRadius / 2,
        centerX,
        centerY + plusSignRadius / 2,
        mSlotContentPaint);

    // The canvas draws into the bitmap, so the ImageView has to be invalidated before the change
    // shows on screen.
    invalidate();
  }

  /** Draws a configured slot with a normal border and the provider icon, if there is one. */
  private void drawSlotWithInfo(int slotIndex) {
    if (mCanvas == null) {
      return;
    }

    drawComplicationBorder(slotIndex, mSlotNormalBorderPaint);

    Rect iconBounds = mIconBounds.get(slotIndex);
    Drawable providerIcon = mProviderIcons.get(slotIndex);

    if (providerIcon != null) {
      providerIcon.setBounds(iconBounds);
      // Tints the icon white so it stands out against the dimmed background.
      providerIcon.setTint(Color.WHITE);
      providerIcon.draw(mCanvas);
    }

    invalidate();
  }

  /**
   * Draws the slot border: a rounded rectangle for long text complications, otherwise a circle.
   */
  private void drawComplicationBorder(int slotIndex, Paint paint) {
    ComplicationProviderInfo provider = mProviderInfos.get(slotIndex);

    // The border shape follows the provider's complication type, and a null info falls back to the
    // circle.
    if (provider != null && provider.complicationType == ComplicationData.TYPE_LONG_TEXT) {
      RectF bounds = mRectComplicationBounds.get(slotIndex);
      // A corner radius of half the height makes the ends semicircles; a bound 80 px tall gives
      // radius 40.
      mCanvas.drawRoundRect(bounds, bounds.height() / 2, bounds.height() / 2, paint);
    } else {
      Rect bounds = mCircleComplicationBounds.get(slotIndex);
      mCanvas.drawCircle(
              bounds.exactCenterX(),
              bounds.exactCenterY(),
              bounds.width() / 2,
              paint);
    }
  }

  private void draw() {
    if (mCanvas == null) {
      return;
    }

    // Clears the whole bitmap first so that borders from the last pass, or from a changed slot
    // type, do not remain.
    mCanvas.drawColor(mBackgroundColor);

    // Draws background.
    if (mWfElementRenderer != null) {
      getElementRendererBounds(mBounds, mWfElementBounds);
      // The element renderer draws with all three flags false, and the half-transparent overlay
      // then dims it so the slot outlines stand out.
      mWfElementRenderer.onDraw(
          mCanvas, mWfElementBounds, mCalendar, false, false, false, mDrawProperties);
      mCanvas.drawColor(mSemiTransparentBackgroundColor);
    }

    // Draws complications.
    for (int i = 0; i < mProviderInfos.size(); i++) {
      ComplicationProviderInfo complicationInfo = mProviderInfos.get(i);

      // Slots with no info yet (null) are skipped until the retriever or the chooser fills them
      // in.
      if (complicationInfo != null) {
        if (Objects.equals(complicationInfo, mEmptyProviderInfo)) {
          drawEmptySlot(i);
        } else {
          drawSlotWithInfo(i);
        }
      }
    }
  }

  private void createBoundsForSlots() {
    mCircleComplicationBounds = new ArrayList<>(mComplicationItems.size());
    mRectComplicationBounds = new ArrayList<>(mComplicationItems.size());
    mIconBounds = new ArrayList<>(mComplicationItems.size());

    // Every size comes from the width: at 400 px the circle radius is 46, the pill is 260 × 80
    // (halves 130 and 40), and the icon is min(about 65.05, mIconSize).
    float circleComplicationRadius = 0.115f * mBounds.width();
    float halfRectComplicationHeight = 0.200f * mBounds.width() / 2;
    float halfRectComplicationWidth = 0.650f * mBounds.width() / 2;

    // 1:sqrt(2) is the ratio of a square and its inscribed circle.
    float iconSize = Math.min((float) (2 * circleComplicationRadius / Math.sqrt(2)), mIconSize);

    /** Create bounds for all slots.  */
    for (int i = 0; i < mComplicationIds.length; i++) {
      float centerX = mComplicationItems.get(i).xFraction * mBounds.width();
      // The y position is also scaled by the width, so the fractions treat the preview as square.
      float centerY = mComplicationItems.get(i).yFraction * mBounds.width();

      // The int casts truncate, so circle and icon bounds can be off by up to a pixel, while the
      // pill bounds stay in floats.
      mCircleComplicationBounds.add(
              new Rect(
                      (int) (centerX - circleComplicationRadius),
                      (int) (centerY - circleComplicationRadius),
                      (int) (centerX + circleComplicationRadius),
                      (int) (centerY + circleComplicationRadius)));

      mRectComplicationBounds.add(new RectF(
              centerX - halfRectComplicationWidth, centerY - halfRectComplicationHeight,
              centerX + halfRectComplicationWidth, centerY + halfRectComplicationHeight));

      mIconBounds.add(
              new Rect(
                      (int) (centerX - (iconSize / 2)),
                      (int) (centerY - (iconSize / 2)),
                      (int) (centerX + (iconSize / 2)),
                      (int) (centerY + (iconSize / 2))));
    }
  }

  private void triggerProviderChooserActivity(int slotIndex) {
    // Request code 1 is the value onActivityResult checks for.
    startActivityForResult(
            ComplicationHelperActivity.createProviderChooserHelperIntent(
                    getActivity(),
                    mWatchFace,
                    mComplicationItems.get(slotIndex).wfComplicationId,
                    mComplicationItems.get(slotIndex).supportedTypes),
            1);
  }

  /**
   * The hit test picks the same shape that drawComplicationBorder draws for each slot. The first
   * slot whose shape contains the point wins where shapes overlap, and -1 means no slot was hit.
   */
  private int getTappedSlotIndex(int x, int y) {
    for (int i = 0; i < mProviderInfos.size(); i++) {
      ComplicationProviderInfo provider = mProviderInfos.get(i);

        if (provider != null && provider.complicationType == ComplicationData.TYPE_LONG_TEXT) {
          RectF bounds = mRectComplicationBounds.get(i);
          if (bounds.contains(x, y)) {
            return i;
          }
        } else {
          Rect bounds = mCircleComplicationBounds.get(i);
          if (bounds.contains(x, y)) {
            return i;
          }
        }
    }

    return -1;
  }

  /**
   * Linear search over the current items; returns -1 if the id is not among them.
   */
  private int getComplicationIndexFromId(int id) {
    for (int i = 0; i < mComplicationItems.size(); i++) {
      if (mComplicationItems.get(i).wfComplicationId == id) {
        return i;
      }
    }
    return -1;
  }

  /** Calls invalidate() on ImageView to update screen */
  private void invalidate() {
    mImageView.invalidate();
  }

  private class ComplicationConfigUi implements WatchFaceConfigController.ComplicationConfigUi {
    @Override
    public void setComplicationItems(
        ComponentName watchFace, List<WatchFaceConfigController.ComplicationItem> complicationItems) {
      // Only setup if ComplicationItems have changed
      if (!Objects.equals(mComplicationItems, complicationItems)) {
        mWatchFace = watchFace;
        mComplicationIds = new int[complicationItems.size()];
        mProviderInfos = new ArrayList<>(complicationItems.size());
        mProviderIcons = new ArrayList<>(complicationItems.size());

        // Saves complicationItems here
        mComplicationItems = complicationItems;

        /** mComplicationIds[], mProviderInfos[], mProviderIcons[] need to be set first. */
        for (int i = 0; i < complicationItems.size(); i++) {
          mComplicationIds[i] = complicationItems.get(i).wfComplicationId;
          // The null placeholders give each list its full size, so the later set(index) calls from
          // the retriever and the chooser have a slot to replace.
          mProviderInfos.add(null);
          mProviderIcons.add(null);
        }
        // Retrieval is asynchronous, so the draw() below shows only the background until the
        // callbacks arrive.
        retrieveProviderInfo();
        if (mBounds != null) {
          createBoundsForSlots();
        }
      }

      // Redraw with updated ComplicationItems - these can be updated again while we're inside the activity
      draw();
    }

    @Override
    public void setWatchFaceElementRenderer(WatchFaceElementRenderer wfElementRenderer, int backgroundColor) {
      // Nothing is redrawn here; the new color and renderer take effect on the next draw().
      mBackgroundColor = backgroundColor;
      mWfElementRenderer = wfElementRenderer;
    }
  }

  private class ProviderInfoReceivedCallback extends ProviderInfoRetriever.OnProviderInfoReceivedCallback {
    @Override
    public void onProviderInfoReceived(
            int watchFaceComplicationId, @Nullable ComplicationProviderInfo complicationProviderInfo) {

        updateAndRedrawSlots(getComplicationIndexFromId(watchFaceComplicationId), complicationProviderInfo);

    }
  }
}
