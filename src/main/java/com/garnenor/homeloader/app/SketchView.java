/*
 * Draws and records the signature on a transparent surface laid over the form page, with line
 * width that follows pen pressure. Touch events append points to a local list and to the
 * activity's model, with pressure and velocity alongside, and each release adds a (-1, -1)
 * stroke-break marker to the model. A SurfaceDrawThread owns the surface holder, and touch
 * handling and replayStroke lock on that holder while they change the point lists. surfaceChanged
 * points the local lists at the model's, so the whole signature is drawn. replayStroke removes the
 * latest stroke from the model and narrows the lists to the strokes found within its bounds.
 */
package com.garnenor.homeloader.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.garnenor.homeloader.R;
import com.garnenor.homeloader.utils.DebugLogger;
import com.garnenor.signature2.SignatureSession;
import com.garnenor.signature2.StrokeEntry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SketchView extends SurfaceView implements SurfaceHolder.Callback {
   SurfaceDrawThread sketchThread;
   volatile Paint strokePaint;
   volatile Paint eraserPaint;
   private int maxFlingVelocity;
   private VelocityTracker velocityTracker;
   Canvas bufferCanvas;
   /**
    * Holds the points that drawStrokes renders. A press starts a new list, surfaceChanged uses the
    * model's list, and replayStroke uses the collected segments. (-1, -1) entries are stroke
    * breaks and are never drawn as lines.
    */
   LinkedList points;
   /**
    * Runs parallel to points: drawStrokes reads the pressure at the same index as each segment's
    * end point.
    */
   LinkedList pressures;
   Bitmap bitmap;
   private Paint pointPaint;
   /**
    * Starts at (width, height), while maxPoint starts at (0, 0), so the first real point given to
    * expandBounds sets both corners.
    */
   public PointF minPoint;
   public PointF maxPoint;
   RectF selectionRect;
   ArrayList segments;
   /**
    * Set by drawStrokes when, with the activity's strokeLimitReached, it draws a point equal to
    * SignatureSession.lastValidPoint of the list.
    */
   boolean lastPointDrawn;
   int pointCounter;
   /**
    * Set to true on a press and back to false after the 10 ms pause that follows release or
    * cancel.
    */
   public boolean drawing;
   /**
    * Is -1 when no press is active; ACTION_MOVE records samples only for the pointer with this id.
    */
   private int activePointerId;
   final ZSFormViewActivity_Alternate activity;
   private float strokeScale;

   public SketchView(ZSFormViewActivity_Alternate activity, Context context, int width, int height) {
      super(context);
      this.sketchThread = null;
      this.strokePaint = null;
      this.eraserPaint = null;
      this.maxFlingVelocity = 0;
      this.velocityTracker = null;
      this.bufferCanvas = null;
      this.points = null;
      this.pressures = null;
      this.bitmap = null;
      this.pointPaint = null;
      this.minPoint = null;
      this.maxPoint = null;
      this.segments = new ArrayList();
      this.lastPointDrawn = false;
      this.pointCounter = 0;
      this.drawing = false;
      this.activePointerId = -1;
      this.activity = activity;
      this.setBackgroundColor(Color.TRANSPARENT);
      // Sizes the bitmap to the overlay; releaseBitmap frees it.
      this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      // Caps the velocities computed in onTouchEvent.
      this.maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
      // With setZOrderOnTop, the page shows through unpainted
      // areas.
      this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
      this.setZOrderOnTop(true);
      this.points = new LinkedList();
      this.pressures = new LinkedList();
      this.minPoint = new PointF(width, height);
      this.maxPoint = new PointF(0.0F, 0.0F);
      this.pointPaint = new Paint();
      // Points are drawn red and strokes blue.
      this.pointPaint.setColor(Color.RED);
      this.pointPaint.setStyle(Paint.Style.STROKE);
      this.strokePaint = new Paint(Paint.DITHER_FLAG);
      this.strokePaint.setAntiAlias(true);
      this.strokePaint.setDither(true);
      this.strokePaint.setColor(Color.BLUE);
      this.strokePaint.setStyle(Paint.Style.STROKE);
      this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
      this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
      DisplayMetrics metrics = this.getResources().getDisplayMetrics();
      // Starts from the screen density in dots per inch; at 320 dpi the next step gives about 6.3
      // px.
      this.strokeScale = metrics.densityDpi;
      // Half a millimetre in pixels.
      this.strokeScale = this.strokeScale / 25.4F * 0.5F;
      this.strokePaint.setStrokeWidth(this.strokeScale);
      this.eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      // Clears the pixels it paints over, with edges softened by a 15 px blur.
      this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      this.eraserPaint.setColor(Color.TRANSPARENT);
      this.eraserPaint.setMaskFilter(new BlurMaskFilter(15.0F, BlurMaskFilter.Blur.NORMAL));
      // The draw thread is created here but only started in surfaceCreated.
      this.getHolder().addCallback(this);
      this.sketchThread = new SurfaceDrawThread(this, this.getHolder());
      this.setFocusable(true);
   }

   /**
    * Appends the point to both the local list and the model. Undo is enabled when the model held
    * at most one point before this one, that is, at the start of a signature.
    */
   private void addPoint(float x, float y) {

      if(this.activity.model.getPointCount() <= 1) {
         this.activity.undoButton.setImageResource(R.drawable.undoselector);
         this.activity.undoButton.setEnabled(true);
      }

      this.points.add(new PointF(x, y));
      this.activity.model.addPoint(new PointF(x, y));
      // At 50,000 points the oldest one is dropped from both this list and the model's, with the
      // model's pressure and velocity of it.
      if(this.points.size() >= 50000) {
         this.points.remove();
         this.activity.model.getPoints().remove();
         this.activity.model.getPressures().remove();
         this.activity.model.getVelocities().remove();
      }

   }

   /**
    * Adds the pressure to the local list unless that list is the model's own, which would record
    * it twice. It then always adds pressure and velocity to the model. Calls with (-1, -1, -1)
    * mark stroke ends.
    */
   private void addPressure(float xVelocity, float yVelocity, float pressure) {
      if (this.pressures != this.activity.model.getPressures()) {
         this.pressures.add(Float.valueOf(pressure));
      }

      this.activity.model.addPressure(Float.valueOf(pressure));
      this.activity.model.addVelocity(new PointF(xVelocity, yVelocity));
   }

   /**
    * Renders the local points. With three or more, it draws a line for each neighbouring pair that
    * has no (-1, -1) marker; with one or two, it draws only the first point, as a dot. A null or
    * out-of-range lookup abandons the pass silently, and onDraw runs afterwards in every case.
    */
   void drawStrokes(Canvas canvas) {
      try {
         PointF lastPoint = SignatureSession.lastValidPoint(this.points);
         int pointCount = this.points.size();
         if(pointCount >= 3) {

            for(int pointIndex = 1; pointIndex < pointCount; ++pointIndex) {
               PointF start = (PointF)this.points.get(pointIndex - 1);
               PointF end = (PointF)this.points.get(pointIndex);
               if(start.equals(-1.0F, -1.0F) || end.equals(-1.0F, -1.0F)) {
                  // Inside a break, the flag is still set when the pair before the last starts at
                  // a marker and ends on the last valid point.
                  if(pointCount - 2 == pointIndex && !end.equals(-1.0F, -1.0F) && this.activity.strokeLimitReached
                        && lastPoint != null && end.x == lastPoint.x && end.y == lastPoint.y) {
                     this.lastPointDrawn = true;
                     Log.e("LastPointDrawn", "LastPointDrawn1 " + (this.lastPointDrawn));
                  }
               } else {
                  if(this.activity.strokeLimitReached && lastPoint != null && end.x == lastPoint.x && end.y == lastPoint.y) {
                     this.lastPointDrawn = true;
                  }

                  // Stroke width grows exponentially with the pen pressure.
                  float widthFactor;
                  try {
                     // Pressure p gives a factor of 2.71^p / 2.71, so p = 1 gives 1.0, p = 0.5
                     // about 0.61 and p = 0 about 0.37. A missing or non-Float entry falls back to
                     // 0.3.
                     widthFactor = (float)(Math.pow(2.71F, ((Float)this.pressures.get(pointIndex)).floatValue()) / 2.71F);
                  } catch (Exception e) {
                     e.printStackTrace();
                     widthFactor = 0.3F;
                  }

                  this.strokePaint.setStrokeWidth(widthFactor * (this.strokeScale));
                  canvas.drawLine(start.x, start.y, end.x, end.y, this.strokePaint);
               }

            }
         } else if(pointCount > 0) {
            PointF point = (PointF)this.points.get(0);
            if(!point.equals(-1.0F, -1.0F)) {
               if(this.activity.strokeLimitReached && lastPoint != null && point.x == lastPoint.x && point.y == lastPoint.y) {
                  this.lastPointDrawn = true;
               }

               float widthFactor;
               try {
                  // For a lone point, a failed pressure lookup keeps whatever width the paint last
                  // had.
                  widthFactor = (float)(Math.pow(2.71F, ((Float)this.pressures.get(0)).floatValue()) / 2.71F);
                  this.strokePaint.setStrokeWidth(widthFactor * (this.strokeScale));

               } catch (Exception e) {
                  e.printStackTrace();
               }

               canvas.drawPoint(point.x, point.y, this.strokePaint);
            }
         }
      } catch (NullPointerException e) {
      } catch (IndexOutOfBoundsException e) {
      }

      this.onDraw(canvas);
   }

   /**
    * Obtains the tracker on the first recorded event; resetVelocityTracker recycles it on release
    * or cancel.
    */
   private void trackVelocity(MotionEvent event) {
      if (this.velocityTracker == null) {
         this.velocityTracker = VelocityTracker.obtain();
      }

      this.velocityTracker.addMovement(event);
   }

   private void resetVelocityTracker() {
      if (this.velocityTracker != null) {
         this.velocityTracker.clear();
         this.velocityTracker.recycle();
         this.velocityTracker = null;
      }

   }

   /**
    * Takes the latest stroke out of the model and limits drawing to the strokes that findStrokesIn
    * reports inside that stroke's bounding box. All of this runs under the holder lock, so the
    * lists do not change while the thread draws.
    */
   public void replayStroke() {
      SurfaceHolder holder = this.sketchThread.getHolder();
      synchronized(holder) {
         // Sets the shared static flag that makes onTouchEvent ignore every event while it is set.
         ZSFormViewActivity_Alternate.inputLocked = true;
         this.sketchThread.setStep(0);
         this.points = this.activity.model.getPoints();
         int pointCount = this.activity.model.getPointCount();
         if(pointCount > 0) {
            for(int index = 0; index < pointCount; ++index) {
               // Each pass removes the model's last point and widens the bounds by it. When more
               // points remain and the list's last point is a (-1, -1) marker, one more point is
               // removed and the loop ends.
               this.expandBounds(this.activity.model.removeLastPoint());
               if(pointCount - 1 > index && ((PointF)this.points.getLast()).equals(-1.0F, -1.0F)) {
                  this.activity.model.removeLastPoint();
                  index = pointCount;
               }
            }

            // A new (-1, -1) marker, with pressure -1, closes the remaining data.
            this.points.add(new PointF(-1.0F, -1.0F));
            System.out.println("--RECORD----->");
            this.addPressure(-1.0F, -1.0F, -1.0F);
         }

         this.selectionRect = new RectF(this.minPoint.x, this.minPoint.y, this.maxPoint.x, this.maxPoint.y);
         this.segments = this.activity.model.findStrokesIn(this.selectionRect);
         LinkedList segmentPoints = new LinkedList();
         LinkedList segmentPressures = new LinkedList();

         for(int index = 0; index < this.segments.size(); ++index) {
            StrokeEntry entry = (StrokeEntry)this.segments.get(index);
            // An entry is copied only when the model has more than priority points, keeping the
            // inclusive range strokeIndex..priority inside the list: strokeIndex 4 and priority 9
            // copy 6 points.
            if(this.activity.model.getPointCount() > entry.priority) {
               List pointRange = this.activity.model.getPoints().subList(entry.strokeIndex, entry.priority + 1);
               List pressureRange = this.activity.model.getPressures().subList(entry.strokeIndex, entry.priority + 1);
               segmentPoints.addAll(pointRange);
               segmentPressures.addAll(pressureRange);
            }
         }

         // From here drawStrokes sees only the collected segments and their pressures.
         this.points = segmentPoints;
         this.pressures = segmentPressures;
         // Undo is disabled again once at most one point remains in the model.
         if(this.activity.model.getPointCount() <= 1) {
            this.activity.undoButton.setImageResource(R.drawable.undo_disabled);
            this.activity.undoButton.setEnabled(false);
         }

      }
   }

   /**
    * Grows the min/max box to include the point; a point with either coordinate equal to -1 is
    * ignored.
    */
   public void expandBounds(PointF point) {
      if(point.x != -1.0F && point.y != -1.0F) {
         minPoint.x = minPoint.x > point.x?point.x:minPoint.x;
         minPoint.y = minPoint.y > point.y?point.y:minPoint.y;
         maxPoint.x = maxPoint.x < point.x?point.x:maxPoint.x;
         maxPoint.y = maxPoint.y < point.y?point.y:maxPoint.y;
      }
   }

   /**
    * Hides the view and frees its bitmap; after that getBitmap returns null, and a repeat call
    * does nothing.
    */
   public void releaseBitmap() {
      if(this.bitmap != null) {
         this.setVisibility(View.INVISIBLE);
         this.bitmap.recycle();
         this.bitmap = null;
      }

   }

   /**
    * Only clears the thread's running flag; it does not wait for the thread.
    */
   public void stopSketchThread() {
      if(this.sketchThread != null) {
         this.sketchThread.setRunning(false);
      }

   }


   public Bitmap getBitmap() {
      return this.bitmap;
   }

   /**
    * Returns the size of the local points list, (-1, -1) markers included, or 0 when no list is
    * set.
    */
   public int getCurrentStrokeLength() {
      return this.points != null?this.points.size():0;
   }

   public SurfaceHolder getSketchThreadSurfaceHolder() {
      return this.sketchThread == null?null:this.sketchThread.getHolder();
   }

   /**
    * Records a stroke while inputLocked is false and ignores events at exactly (0, 0). It returns
    * true for every event, so touches on the overlay never fall through to the views below.
    */
   public boolean onTouchEvent(MotionEvent event) {
      if (!ZSFormViewActivity_Alternate.inputLocked) {
         this.activity.onUserActivity();
         int toolType = event.getToolType(0);
         // Stylus mode: only TOOL_TYPE_STYLUS draws. Stylus contact or a pressed button stops
         // the parent from intercepting. Finger mode ignores stylus and multi-touch events.
         if (this.activity.useStylus) {
            if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
               this.getParent().requestDisallowInterceptTouchEvent(true);
            }

            // Compares the button state for equality, so only a single pressed button matches; two
            // buttons held together do not.
            if(event.getButtonState() == MotionEvent.BUTTON_SECONDARY
                    || event.getButtonState() == MotionEvent.BUTTON_BACK
                    || event.getButtonState() == MotionEvent.BUTTON_FORWARD
                    || event.getButtonState() == MotionEvent.BUTTON_PRIMARY
                    || event.getButtonState() == MotionEvent.BUTTON_TERTIARY) {
               this.getParent().requestDisallowInterceptTouchEvent(true);
            }

            if (toolType != MotionEvent.TOOL_TYPE_STYLUS) {
               return true;
            }
         } else if (toolType == MotionEvent.TOOL_TYPE_STYLUS || event.getPointerCount() > 1) {
            return true;
         }

         float x = event.getX();
         float y = event.getY();
         if (x != 0.0F || y != 0.0F) {
            this.trackVelocity(event);
            SurfaceHolder holder = this.sketchThread.getHolder();
            synchronized(holder) {
               // getAction is not masked, so down and up actions of a second pointer match no
               // case.
               int action = event.getAction();
               switch(action) {
               case MotionEvent.ACTION_DOWN:
                  this.activePointerId = event.getPointerId(0);
                  this.drawing = true;
                  // A new local list per press means drawing shows only the stroke in progress
                  // until surfaceChanged or replayStroke swap the lists.
                  this.points = new LinkedList();
                  this.pressures = new LinkedList();
                  this.addPoint(x, y);
                  this.activity.model.setLastStrokeIndex();
                  this.activity.model.addSignaturePoint(x, y);
                  // Velocities are in pixels per second (units of 1000 ms), capped at
                  // maxFlingVelocity.
                  this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                  this.addPressure(this.velocityTracker.getXVelocity(0), this.velocityTracker.getYVelocity(0), event.getPressure(0));
                  break;
               case MotionEvent.ACTION_UP:
               case MotionEvent.ACTION_CANCEL:
                  // ACTION_UP, or ACTION_CANCEL when the parent takes the drag, adds the (-1, -1)
                  // marker to the model only, with pressure -1. The up position itself is not
                  // recorded.
                  this.activity.model.addPoint(new PointF(-1.0F, -1.0F));
                  this.addPressure(-1.0F, -1.0F, -1.0F);
                  this.resetVelocityTracker();
                  this.activity.model.commitLastStroke();
                  this.activePointerId = -1;
                  try {
                     Thread.sleep(10L);
                     this.drawing = false;
                  } catch (Exception e) {
                     this.drawing = false;
                     e.printStackTrace();
                  }
                  break;
               case MotionEvent.ACTION_MOVE:
                  int historyIndex = 0;
                  // Records only the batched historical samples of the tracked pointer; the
                  // event's current coordinates are not added.
                  for(int historySize = event.getHistorySize(); historyIndex < historySize; ++historyIndex) {

                     for (int pointerIndex = 0; pointerIndex < event.getPointerCount(); ++pointerIndex) {
                        if (this.activePointerId != event.getPointerId(pointerIndex)) {
                           continue;
                        }

                        float historicalX = event.getHistoricalX(pointerIndex, historyIndex);
                        float historicalY = event.getHistoricalY(pointerIndex, historyIndex);
                        this.addPoint(historicalX, historicalY);
                        this.activity.model.addSignaturePoint(historicalX, historicalY);
                        this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                        addPressure(this.velocityTracker.getXVelocity(0), this.velocityTracker.getYVelocity(0), event.getPressure(0));
                     }
                  }
               }
            }

            // Every recorded event ends with a 4 ms pause, taken outside the holder lock.
            try {
               Thread.sleep(4L);
            } catch (Exception e) {
            }
         }

      }
      return true;
   }


   /**
    * Applies a scroll position saved in the model once (-1 means none, and the saved value is
    * cleared after use). It then points the local lists at the model's, so the full signature is
    * drawn again.
    */
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      int pendingScroll = this.activity.model.getSavedScrollY();
      if(pendingScroll != -1) {
         System.out.println(">onScroll : " + pendingScroll);
         this.activity.scrollView.scrollTo(0, pendingScroll);
         this.activity.model.clearSavedScrollY();
      }

      this.points = this.activity.model.getPoints();
      this.pressures = this.activity.model.getPressures();
   }

   /**
    * A new buffer canvas is made on each creation, and the draw thread is started only when it is
    * not alive.
    */
   public void surfaceCreated(SurfaceHolder holder) {
      this.bufferCanvas = new Canvas();
      if(!this.sketchThread.isAlive()) {
         DebugLogger.info("mThread ", "to be started .. ");
         this.sketchThread.setRunning(true);
         this.sketchThread.start();
      }

   }

   public void surfaceDestroyed(SurfaceHolder holder) {
   }
}
