/*
 * Render loop that, while running is true, draws the sketch view's bitmap and strokes onto its
 * surface, pausing 10 ms between passes. It shares the view's canvas, point and pressure lists,
 * and bounding box with the rest of the sketch code. The static input lock selects the mode of
 * each pass. When unlocked, strokes go into the bitmap and the whole surface is locked. When
 * locked, only the area around the stroke bounds is redrawn for a few counted steps until the lock
 * is released. After the last point is drawn, every third pass resets the point and pressure lists
 * and asks the UI thread to hide progress.
 */
package com.garnenor.homeloader.app;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import com.garnenor.homeloader.utils.DebugLogger;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Thread that draws the sketch view onto its surface.
 */
class SurfaceDrawThread extends Thread {
    
    /** The running flag. */
    boolean running = false;
    
    /** The clip rectangle. */
    private Rect clipRect;
    
    /** The current step counter. */
    private int step = 0;
    
    /** The paused flag */
    boolean paused = false;
    
    /**
     * Each pass runs under this holder's monitor, so code that synchronizes on the same holder,
     * reachable through getHolder, cannot interleave with a pass.
     */
    private SurfaceHolder surfaceHolder;
    final SketchView owner;
    
    /**
     * Create the drawing thread
     * 
     * @param sketchView
     * @param holder
     */
    public SurfaceDrawThread(SketchView sketchView, SurfaceHolder holder) {	
        super();
        this.owner = sketchView;
        this.surfaceHolder = holder;
    }

    public SurfaceHolder getHolder() {
        return surfaceHolder;
    }

    public void setStep(int s) {
        step = s;
    }

    /**
     * Stopping sleeps 10 ms, the length of the loop's own pause, so a pass under way can finish;
     * it neither interrupts nor joins the thread.
     */
    public void setRunning(boolean running) {
        this.running = running;
        if( !this.running) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                DebugLogger.debug(ZSFormViewActivity_Alternate.className, "Destroying Thread" + e.toString());
            }
        }
    }
    
    @Override
    public void run() {
        while(running) {
            try {
                synchronized (surfaceHolder) {
                    if(owner.bufferCanvas != null) {
                        // bufferCanvas is replaced each pass by the locked surface canvas, and
                        // setBitmap points it back at the bitmap, so the stroke drawing that
                        // follows goes into the off-screen image.
                        owner.bufferCanvas.setBitmap(owner.bitmap);
                        // Draw the strokes only when unlocked
                        if (!ZSFormViewActivity_Alternate.inputLocked) {
                            owner.drawStrokes(owner.bufferCanvas);
                            owner.bufferCanvas = surfaceHolder.lockCanvas(null);
                        } else {
                            // The clip is the stroke bounds widened by 3 px on each side: min
                            // (10,20) and max (50,60) give Rect(7,17,53,63), and only that area of
                            // the surface is locked.
                            clipRect = new Rect((int) owner.minPoint.x - 3, 
                                    							(int) owner.minPoint.y - 3, 
                                    							(int) owner.maxPoint.x + 3, 
                                    							(int) owner.maxPoint.y + 3);
                            owner.bufferCanvas = surfaceHolder.lockCanvas(clipRect);
                        }
                        if (owner.bufferCanvas != null) {
                            if(ZSFormViewActivity_Alternate.inputLocked) {
                                owner.activity.copyPixels(owner.bitmap, clipRect);
                                owner.bufferCanvas.drawBitmap(owner.bitmap, 0, 0, owner.eraserPaint);
                                
                                // unlock input after 3 steps
                                if(step == 2) {
                                    ZSFormViewActivity_Alternate.inputLocked = false;
                                }
                                // Locked passes see step 0, 1 and 2; the pass at 2 unlocks input
                                // and leaves step at 3, which is the value the step > 2 cleanup
                                // below waits for.
                                ++step;
                            } else if(owner.lastPointDrawn) {
                                // clean up for the next segment
                                if(step > 2) {
                                    // Once the locked passes are over, the selection is emptied,
                                    // the bounds start inverted with min at the bitmap's far
                                    // corner and max at the origin, and segments starts empty.
                                    owner.selectionRect = new RectF(0,0,0,0);
                                    owner.minPoint = new PointF(owner.bitmap.getWidth(),owner.bitmap.getHeight());
                                    owner.maxPoint = new PointF(0f,0f);
                                    // create a new stroke list
                                    owner.segments = new ArrayList<>();
                                }

                                owner.activity.strokeLimitReached = false;

                                // pointCounter cycles 0, 1, 2 on passes that see lastPointDrawn:
                                // starting from 0, only the third such pass replaces the lists and
                                // clears lastPointDrawn, and the counter wraps back to 0.
                                if(owner.pointCounter == 2) {
                                    // create a new list for the segment
                                    owner.points = new LinkedList<PointF>();
                                    owner.points.add(new PointF(0, 0));
                                    owner.points.add(new PointF(-1, -1));

                                    owner.pressures = new LinkedList<Float>();
                                    owner.pressures.add(Float.valueOf(0));
                                    owner.pressures.add(Float.valueOf(-1));
                                    owner.lastPointDrawn = false;
                                    if(owner.activity.strokeLimitCached){
                                        owner.activity.strokeLimitCached = false;
                                    }
                                    // Hiding progress touches views, so it is posted to the UI
                                    // thread instead of running on this one.
                                    owner.activity.runOnUiThread(new RefreshTask(this));
                                }

                                owner.pointCounter++;
                                if(owner.pointCounter > 2)
                                    owner.pointCounter = 0;
                            }
                            if((ZSFormViewActivity_Alternate.inputLocked || owner.lastPointDrawn) && !owner.activity.strokeLimitCached) {
                                owner.drawStrokes(owner.bufferCanvas);
                                // A locked pass marks the last point as drawn unless the stroke
                                // limit was reached, which sends the next unlocked pass through
                                // the cleanup branch above.
                                if(ZSFormViewActivity_Alternate.inputLocked && !owner.activity.strokeLimitReached)
                                    owner.lastPointDrawn = true;
                            }
                            // Draw buffer canvas
                            owner.bufferCanvas.drawBitmap(owner.bitmap, 0, 0, owner.strokePaint);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                if (owner.bufferCanvas != null) {
                    surfaceHolder.unlockCanvasAndPost(owner.bufferCanvas);
                }
            }
            try {
                // The pause runs outside the holder's monitor, which gives other threads a window
                // to take it between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }
}
