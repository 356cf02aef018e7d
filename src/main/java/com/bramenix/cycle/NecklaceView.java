/*
 * Draws a ring of day beads on a SurfaceView, going clockwise from the top, plus a last slot for
 * an unknown day. The user drags a pointer line around the ring to read a day label and any stored
 * note. onDraw reloads the stored dates and finds the current day index. When the canvas size
 * changes it recomputes the shared static geometry, then paints each bead, its note star, the
 * pointer line and the centre label. Touch events update linePosition, which the next draw reads,
 * and show or hide a note view found in the layout. surfaceCreated starts a NecklaceViewThread
 * after a short delay, and surfaceDestroyed stops and joins it.
 */
package com.bramenix.cycle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.bramenix.DateHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NecklaceView extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * Created on first surfaceCreated and set back to null by stopThread, because a Java Thread
     * can be started only once; a re-created surface therefore gets a fresh thread.
     */
    private NecklaceViewThread thread;
    /** Runs the delayed start of the draw thread; shut down when the surface goes. */
    private ScheduledThreadPoolExecutor worker;
    /**
     * Float copy of pi so the angle arithmetic below stays in float.
     */
    private static final float PI = (float)Math.PI;
    /**
     * <p>
     * Angle between two neighbouring areas of the necklace (starting from 0 = start date
     * and ending with option overflow of 32 = unknown day). If you add areas you need to change this number
     * accordingly to make necklace behave (switching center dates correctly)
     * </p>
     * <p>
     * Should be set to (2 * PI / slices) where (slices) is the number of date cycles displayed.
     * </p>
     */
    private static final float fidelity = 2 * PI / 33;
    /** Fixed start for the necklace loop -- change if different arrangement is needed */
    private static final float startAngle = -PI / 2;
    /** The radius of the circle */
    private static float RADIUS;

    /* Coordinates for the center of the circle */
    private static int CENTER_X;
    private static int CENTER_Y;

    /**
     * Bead radius in pixels, set to a 25th of the canvas width; like the other static geometry it
     * is shared by every instance.
     */
    private static int CIRCLE_RADIUS;
    /**
     * Stroke width of the pointer line, at least 3 pixels.
     */
    private static int LINE_WIDTH;

    // Cached necklace view properties
    private static int calculatedTextSize = -1;
    /**
     * Decoded once by whichever constructor runs first and then reused by every instance to mark
     * days that have a note.
     */
    private static Bitmap star = null;
    /**
     * Starts at -1 so the first onDraw always sees a size mismatch and calls setInitialValues.
     */
    private static int HEIGHT = -1;

    /** Index of the day the line from the center points to */
    private int linePosition = -1;

    /**
     * Current date date size and increment values that control the current day border increments.
     * To fine tune the border animation change them!
     */
    private int currDayBorderSize = 1;
    /**
     * Step added to currDayBorderSize on each tick; its sign flips at the ends of the range so the
     * border grows and shrinks in turn.
     */
    private int currDayBorderInc = 1;
    private int currDayBorderMaxIter = 0;
    /**
     * Upper limit of the pulsing border. With the lower limit of 1 and a step of 1, the size runs
     * 1, 2, 3, 4, 3, 2, 1, 2 and so on.
     */
    private final int currDayBorderMax = 4;
    /**
     * Time in milliseconds of the last border step; 0 means no step has happened yet, so the first
     * call steps at once.
     */
    private long lastBorderIncTime;
    /**
     * Bead index of today within the cycle, 0 to 32, where 32 means unknown; it starts as unknown
     * until a draw finds stored dates.
     */
    private int currentDay = 32;
    
    /**
     * Cached note panel looked up from the root view; it stays null and is looked up again if the
     * layout has no such view.
     */
    private View noteView = null;

    /**
     * All three constructors register this view for surface callbacks so the draw thread can
     * follow the surface lifecycle, and make it focusable.
     */
    public NecklaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
        setFocusable(true);
        if(star==null) {
            star = BitmapFactory.decodeResource(getResources(), R.drawable.star);
        }
    }

    public NecklaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setFocusable(true);
        if(star==null) {
            star = BitmapFactory.decodeResource(getResources(), R.drawable.star);
        }
    }

    public NecklaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
        setFocusable(true);
        if(star==null) {
            star = BitmapFactory.decodeResource(getResources(), R.drawable.star);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A null canvas is skipped entirely, so nothing is computed or drawn that frame.
        if(canvas != null)
        {
            //Set global variables giving initial values, again when the size changes
            if(HEIGHT != canvas.getHeight() || CENTER_X != canvas.getWidth()/2) {
                setInitialValues(canvas);
            }

            //Current date date should be recalculated all the time its displayed
            calculateCurrDayBorderSize();

            //Set current date
            Calendar currentCal = null;
            // Each call reloads the stored dates, so new or removed dates appear on the next frame
            // without any notification.
            List<Date> dates = StorageHelper.loadDates(getContext());
            if(dates != null && !dates.isEmpty()) {
                Calendar cal = Calendar.getInstance();
                // Built from year, month and day only, so the time of day is midnight and the day
                // difference is not affected by the current hour.
                Calendar today = new GregorianCalendar(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
                int closestDay = DateHelper.getClosestCycleStartDayDifference(dates, today);

                // Any difference outside 0 to 32 falls into the unknown slot, so a negative result
                // or a cycle longer than the ring shows bead 32.
                if(closestDay > 32 || closestDay < 0) {
                    closestDay = 32;
                }
                currentDay = closestDay;
                // Beads are laid out from the first stored date, not from today. currentCal is
                // advanced by one day per bead, so each bead is dates[0] plus its index in days.
                currentCal = DateHelper.dateToCalendar(dates.get(0));
            } else {
                // With no stored dates the current day is unknown and the ring starts from today,
                // so note lookups still have a calendar to advance.
                currentDay = 32;
                Calendar cal = Calendar.getInstance();
                currentCal = new GregorianCalendar(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
            }

            // -1 means no pointer position is set, which holds at start and after surfaceCreated;
            // the pointer then snaps to the current day.
            if(linePosition == -1) {
                linePosition = currentDay;
            }

            canvas.drawColor(Color.parseColor("#f0f2eb"));


            // Bead index that runs alongside the angle; it picks the bead style, the note star
            // corner and whether the pointer line is drawn here.
            int bead = 0;
            if(currentCal != null) {
                //Run loop that will draw the necklace
                //Loop will go from startAngle to startAngle+2*PI in fidelity steps
                for(float angle = startAngle; angle < startAngle+2*PI; angle+=fidelity, bead++ ) {

                    // Polar to screen coordinates. Screen y grows downward, so increasing angles
                    // from -PI/2 go clockwise from the top, and with RADIUS 440 bead 0 sits 440
                    // pixels above the centre.
                    int x = (int) Math.round(RADIUS * Math.cos(angle) + CENTER_X);
                    int y = (int) Math.round(RADIUS * Math.sin(angle) + CENTER_Y);

                    //Unknown day is drawn as a short dark line
                    if(bead==32) {

                        // The unknown slot is a short stroke along the ring from a third of a step
                        // before this angle to a third after, not a circle.
                        int x1 =  (int) Math.round(RADIUS * Math.cos(angle-fidelity/3) + CENTER_X);
                        int y1 = (int) Math.round(RADIUS * Math.sin(angle-fidelity/3) + CENTER_Y);
                        int x2 =  (int) Math.round(RADIUS * Math.cos(angle+fidelity/3) + CENTER_X);
                        int y2 = (int) Math.round(RADIUS * Math.sin(angle+fidelity/3) + CENTER_Y);

                        drawLine(x1, y1, x2, y2, canvas, CIRCLE_RADIUS/1.4f);
                    }
                    else if(bead==0) {
                        int colors[] = new int[3];
                        float stops[] = new float[3];
                        getStartDayGradientValues(colors, stops);

                        // The gradient radius is half the ring radius, so a bead shows only its
                        // inner part. With RADIUS 440 and beads of 40, a bead covers about 0.18 of
                        // the gradient, mostly between its first two stops.
                        RadialGradient rgrad = new RadialGradient(x, y, RADIUS / 2,colors,stops,Shader.TileMode.CLAMP);
                        // Only the bead matching currentDay gets the pulsing black border; the
                        // others pass 0, which draws no border.
                        drawCircle(x, y, CIRCLE_RADIUS, canvas, rgrad, (bead==currentDay)?currDayBorderSize:0, Color.BLACK);
                    }
                    else if(bead==26) {
                        int colors[] = new int[3];
                        float stops[] = new float[3];
                        getFirstDayGradientValues(colors, stops);

                        RadialGradient rgrad = new RadialGradient(x, y, RADIUS / 2,colors,stops,Shader.TileMode.CLAMP);
                        drawCircle(x, y, CIRCLE_RADIUS, canvas, rgrad, (bead==currentDay)?currDayBorderSize:0, Color.BLACK);
                    }
                    else if(bead>18) {
                        int colors[] = new int[3];
                        float stops[] = new float[3];
                        getUnlikelyGradientValues(colors, stops);

                        RadialGradient rgrad = new RadialGradient(x, y, RADIUS / 2,colors,stops,Shader.TileMode.CLAMP);
                        drawCircle(x, y, CIRCLE_RADIUS, canvas, rgrad, (bead==currentDay)?currDayBorderSize:0, Color.BLACK);
                    }
                    else if(bead>=7 && bead <= 18) {
                        // In the 7 to 18 range the current day gets the same white-to-grey fill as
                        // the plain beads, but with the pulsing border added.
                        if(bead==currentDay) {
                            RadialGradient rgrad = new RadialGradient(x, y, CIRCLE_RADIUS, Color.WHITE, Color.parseColor("#d6d5d6"),Shader.TileMode.CLAMP);
                            drawCircle(x, y, CIRCLE_RADIUS, canvas, rgrad, (bead==currentDay)?currDayBorderSize:0, Color.BLACK);
                        } else {
                            drawCircle(x, y, CIRCLE_RADIUS, canvas);    //When drawing simple gradient
                        }
                    }
                    else if(bead<7) {
                        int colors[] = new int[3];
                        float stops[] = new float[3];
                        getUnlikelyGradientValues(colors, stops);

                        RadialGradient rgrad = new RadialGradient(x, y, RADIUS / 2,colors,stops,Shader.TileMode.CLAMP);
                        drawCircle(x, y, CIRCLE_RADIUS, canvas, rgrad, (bead==currentDay)?currDayBorderSize:0, Color.BLACK);
                    }
                    else {
                        if(bead==currentDay) {
                            RadialGradient rgrad = new RadialGradient(x, y, RADIUS, Color.WHITE, Color.parseColor("#d6d5d6"),Shader.TileMode.CLAMP);
                            drawCircle(x, y, CIRCLE_RADIUS, canvas, rgrad, (bead==currentDay)?currDayBorderSize:0, Color.BLACK);
                        } else {
                            drawCircle(x, y, CIRCLE_RADIUS, canvas);    //When drawing simple gradient
                        }
                    }

                    // bead<32 skips the unknown slot. currentCal here equals the first stored date
                    // plus the bead index, the same date that determineDateFromPosition computes
                    // on touch.
                    if(currentCal!=null && bead<32 && StorageHelper.hasNote(currentCal, getContext())) {
                        int drawArea = (int)(1.5*CIRCLE_RADIUS);
                        Rect rect;

                        // The star square is put on the side away from the centre. Beads up to 8
                        // are in the top-right quarter and get it up-right, up to 16 down-right,
                        // up to 24 down-left, and the rest up-left.
                        if(bead<=8) {
                            rect = new Rect(x, y-drawArea, x+drawArea, y);
                        } else if(bead<=16) {
                            rect = new Rect(x, y, x+drawArea, y+drawArea);
                        } else if(bead<=24) {
                            rect = new Rect(x-drawArea, y, x, y+drawArea);
                        } else {
                            rect = new Rect(x-drawArea, y-drawArea, x, y);
                        }

                        canvas.drawBitmap(star, null, rect, null);
                    }

                    if(linePosition==bead) {
                        //Draw line that leads to the center of the circle
                        int endX = (int) Math.round(RADIUS*.85f * Math.cos(angle) + CENTER_X);
                        int endY = (int) Math.round(RADIUS*.85f * Math.sin(angle) + CENTER_Y);
                        drawLine(CENTER_X, CENTER_Y, endX, endY, canvas, LINE_WIDTH);
                    }

                    //Move current date date by one day
                    currentCal.add(Calendar.DATE, 1);
                }

                // The label may span the ring diameter minus six bead radii, for example 880 - 240
                // = 640 pixels with RADIUS 440 and beads of 40. French text is allowed four radii
                // instead, giving 720.
                float tmaxwidth = RADIUS*2 - CIRCLE_RADIUS*6;
                if(Locale.getDefault().getLanguage().equals("fr")) {
                    tmaxwidth = RADIUS*2 - CIRCLE_RADIUS*4;
                }

                //Set text in the middle of necklace according to position of the line
                drawLabel(CENTER_X, CENTER_Y, linePosition, canvas, currentDay, tmaxwidth);
            }
        }
    }

    /**
     * Values are static and computed on the first draw and after a size change. They are shared by
     * all instances.
     */
    private void setInitialValues(Canvas canvas) {
        //Get canvas size
        int WIDTH = canvas.getWidth();
        // HEIGHT and CENTER_X are the two values onDraw compares against the canvas to detect a
        // size change.
        HEIGHT = canvas.getHeight();

        //Set circles size
        CIRCLE_RADIUS = WIDTH/25;

        // Padding of one and a half bead radii keeps the outer beads, their borders and note stars
        // inside the canvas.
        final int NECKLACE_PADDING = (int)Math.ceil(CIRCLE_RADIUS*1.5);

        //Define center of necklace, that will ALWAYS be the center of the screen
        CENTER_X = WIDTH/2;
        CENTER_Y = HEIGHT/2;

        //Set the radius to maximum size depending on the screen orientation
        RADIUS = (HEIGHT>WIDTH)?(WIDTH/2f)-NECKLACE_PADDING:(HEIGHT/2f)-NECKLACE_PADDING;

        //Line is 1/5 of the circle radius, at least 3 pixels
        LINE_WIDTH = CIRCLE_RADIUS/5;
        if(LINE_WIDTH<3) {
            LINE_WIDTH = 3;
        }
    }

    /**
     * Advances the current day border by one step at most every 400 ms, however often onDraw runs,
     * so the pulse speed does not depend on the frame rate.
     */
    private void calculateCurrDayBorderSize() {
        if(lastBorderIncTime!=0 && (System.currentTimeMillis()-lastBorderIncTime) < 400)
            return;

        if(currDayBorderSize == currDayBorderMax) {
        }

        currDayBorderMaxIter = 0;
        currDayBorderSize += currDayBorderInc;

        // The step flips sign at either end, so the size stays between 1 and 4 once it starts from
        // 1.
        if(currDayBorderSize>=currDayBorderMax) {
            currDayBorderInc *= -1;
        } else if(currDayBorderSize<=1) {
            currDayBorderInc *= -1;
        }

        lastBorderIncTime = System.currentTimeMillis();
    }

    /**
     * Fills caller-supplied arrays of length 3, used for the start-day bead; stops are fractions
     * of the gradient radius. The two following methods use the same stops with different colours.
     */
    private void getStartDayGradientValues(int[] colors, float[] stops) {
        colors[0] = Color.parseColor("#fd2d3d");
        colors[1] = Color.parseColor("#fd0011");
        colors[2] = Color.parseColor("#dc000f");
        stops[0] = 0.0f;
        stops[1] = 0.2f;
        stops[2] = 0.7f;

    }

    private void getFirstDayGradientValues(int[] colors, float[] stops) {
        colors[0] = Color.parseColor("#a38c76");
        colors[1] = Color.parseColor("#74583b");
        colors[2] = Color.parseColor("#744a1e");
        stops[0] = 0.0f;
        stops[1] = 0.2f;
        stops[2] = 0.7f;


    }

    private void getUnlikelyGradientValues(int[] colors, float[] stops) {
        colors[0] = Color.parseColor("#d6a36f");
        colors[1] = Color.parseColor("#cb7e2f");
        colors[2] = Color.parseColor("#cb6600");
        stops[0] = 0.0f;
        stops[1] = 0.2f;
        stops[2] = 0.7f;
    }

    /**
     * Draws label to be displayed in the center of the necklace and sets it value
     */
    private void drawLabel(int centerX, int centerY, int dayNumber, Canvas canvas, int currentDay, float maxTextWidth) {
        // Starts from the last shrunk size if there is one, otherwise 100, so later frames do not
        // redo the whole shrink search.
        int textSize;
        if(calculatedTextSize < 0) {
            textSize = 100;
        }
        else {
            textSize = calculatedTextSize;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(Color.parseColor("#f0f2eb"));
        String centerText1;
        String centerText2 = "";
        //Change text depending on which area we are in
        Resources res = getResources();
        // dayNumber is the pointed bead; 32 shows the unknown message and no second line.
        if(dayNumber == 32) {
            centerText1 = res.getString(R.string.bramenix_unknownMessage);
        }
        else {
            if(dayNumber==currentDay) {
                // Days are shown one-based, so bead 0 reads as day 1 and bead 12 as day 13.
                centerText1 = String.format(res.getString(R.string.bramenix_currentDayMessage), dayNumber+1);
            } else {
                centerText1 = String.format(res.getString(R.string.bramenix_allDayMessage), dayNumber+1);
            }
        }

        if(dayNumber==32) {
            centerText2 = "";
        } else if(dayNumber<7 || dayNumber>18) {
                centerText2 = res.getString(R.string.bramenix_unlikely);
        }  else if(dayNumber<=18) {
                centerText2 = res.getString(R.string.bramenix_possible);
        }

        //Resize text in order for it to fit in the circle
        float textWidth = paint.measureText(centerText1);
        float textWidth2 = paint.measureText(centerText2);

        // Shrinks one point at a time until both lines fit or the size reaches 0. The cache is
        // written only inside this loop, so it only ever gets lower and the text does not grow
        // back if it later has room.
        while((textWidth > maxTextWidth || textWidth2 > maxTextWidth) && --textSize > 0) {
            paint.setTextSize(textSize);
            textWidth = paint.measureText(centerText1);
            textWidth2 = paint.measureText(centerText2);
            calculatedTextSize = textSize;
        }

        int centeredX1 = centerX - (Math.round(textWidth/2));
        int centeredX2 = centerX - (Math.round(paint.measureText(centerText2)/2));

        Rect bounds = new Rect();
        Rect bounds2 = new Rect();
        paint.getTextBounds(centerText1, 0, centerText1.length(), bounds); // for number text size
        paint.getTextBounds(centerText2, 0, centerText2.length(), bounds2); // for second line size

        // Background-coloured boxes 5 pixels wider than each line on both sides are painted first,
        // so the pointer line does not cross the text.
        canvas.drawRect(centeredX1 - 5,centerY - bounds.height() - (textSize/4),centeredX1 + 5 + textWidth,centerY, paint);
        canvas.drawRect(centeredX2 - 5,centerY,centeredX2 + 5 + textWidth2,centerY+bounds2.height()+(textSize/2), paint);

        paint.setColor(Color.GRAY);
        // The first line sits just above centerY and the second just below, so the pair is centred
        // vertically on the ring centre.
        canvas.drawText(centerText1, centeredX1-5, centerY-5, paint);
        canvas.drawText(centerText2, centeredX2, centerY+bounds2.height(), paint);

    }

    /**
     * Draw a line on a screen using disired values
     */
    private void drawLine(int x1, int y1, int x2, int y2, Canvas canvas, float width) {
        // A new Paint on each call; the round cap gives both the pointer line and the unknown-day
        // stroke rounded ends.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#515052"));
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setDither(true);

        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    /**
     * Draw a circle using grey coloring
     */
    private void drawCircle(int x, int y, int radius, Canvas canvas) {
        // Passing -1 as the border size draws a one-pixel grey ring inside the bead instead of
        // outside it.
        RadialGradient rgrad = new RadialGradient(x, y, radius, Color.WHITE, Color.parseColor("#d6d5d6"),Shader.TileMode.CLAMP);
        drawCircle(x, y, radius, canvas, rgrad, -1, Color.GRAY);
    }

    /**
     * Method that draws a circle depending on its gradients and border size
     */
    private void drawCircle(int x, int y, int radius, Canvas canvas, Shader shader, int borderSize, int borderColor) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        //If needed draw border with provided color and size
        if(borderSize!=0) {
            paint.setColor(borderColor);
            canvas.drawCircle(x, y, (borderSize<0)?radius:radius+borderSize, paint);
        }

        //Draw filling circle with specified gradient
        radius = (borderSize<0)?radius+borderSize:radius;
        paint.setShader(shader);
        canvas.drawCircle(x, y, radius, paint);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            // Down and move both retarget the pointer to the bead under the finger and show that
            // day's note if one is stored.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                linePosition = determineDayIndex(event);
                showNoteIfNeeded();
                break;
            // Lifting the finger returns the pointer to the current day and hides the note panel.
            case MotionEvent.ACTION_UP:
                linePosition = currentDay;
                toggleNoteView();
                break;
        }

        // Always true, so the view keeps receiving the move and up events of the gesture.
        return true;
    }
    private void showNoteIfNeeded() {
        Date date = determineDateFromPosition();
        // With no stored dates no date can be mapped, so the panel is left as it is.
        if(date != null) {
            if(StorageHelper.hasNote(date, getContext())) {
                String note = StorageHelper.getNote(date, getContext());
                toggleNoteView(true, note, date, linePosition);
            } else {
                toggleNoteView();
            }
        }
    }

    private void toggleNoteView() {
        toggleNoteView(false, null, null, -1);
    }

    /**
     * This parameter shadows the field, so the colour choice follows the caller's value. Hiding
     * clears visibility only and leaves the previous texts in place.
     */
    private void toggleNoteView(boolean showNote, String note, Date date, int linePosition) {
        View noteView = getNoteView();
        if(noteView!=null) {
            noteView.setVisibility(showNote ? View.VISIBLE : View.GONE);

            if(showNote) {
                TextView tvDate = (TextView)noteView.findViewById(R.id.cycle_note_date);
                tvDate.setText(DateHelper.dateToString(date, "EEEE, MMMM d, yyyy"));

                TextView tvNote = (TextView)noteView.findViewById(R.id.cycle_note_note);
                tvNote.setText(note);

                //Change background depending on the position
                if(linePosition==0) {
                    noteView.setBackgroundResource(R.drawable.cycle_calendar_day_start);
                    tvDate.setTextColor(Color.WHITE);
                    tvNote.setTextColor(Color.WHITE);
                } else if(linePosition>31) {
                    noteView.setBackgroundResource(R.drawable.cycle_calendar_day_unknown);
                    tvDate.setTextColor(Color.DKGRAY);
                    tvNote.setTextColor(Color.DKGRAY);
                } else if(linePosition==26) {
                    noteView.setBackgroundResource(R.drawable.cycle_calendar_day_firstday);
                    tvDate.setTextColor(Color.WHITE);
                    tvNote.setTextColor(Color.WHITE);
                } else if(linePosition>18) {
                    noteView.setBackgroundResource(R.drawable.cycle_calendar_day_unlikely);
                    tvDate.setTextColor(Color.WHITE);
                    tvNote.setTextColor(Color.WHITE);
                }
                else if(linePosition>=7) {
                    noteView.setBackgroundResource(R.drawable.cycle_calendar_day_possible);
                    tvDate.setTextColor(Color.DKGRAY);
                    tvNote.setTextColor(Color.DKGRAY);
                }
                else if(linePosition<7) {
                    noteView.setBackgroundResource(R.drawable.cycle_calendar_day_unlikely);
                    tvDate.setTextColor(Color.WHITE);
                    tvNote.setTextColor(Color.WHITE);
                }
            }
        }
    }

    private View getNoteView() {
        if(noteView!=null) {
            return noteView;
        }

        noteView = getRootView().getRootView().findViewById(R.id.cycle_note_view);
        return noteView;

    }

    /**
     * Uses the current pointer position from the field.
     */
    private Date determineDateFromPosition() {
        return determineDateFromPosition(linePosition);
    }

    private Date determineDateFromPosition(int linePosition) {
        Date result = null;
        List<Date> dates = StorageHelper.loadDates(getContext());
        if(dates!=null && !dates.isEmpty()) {
            Calendar cal = new GregorianCalendar();
            cal.setTime(dates.get(0));
            // Adds the bead index in days to the first stored date, the same mapping onDraw uses
            // when it lays out the beads and stars.
            cal.add(Calendar.DATE, linePosition);
            result = cal.getTime();
        }
        return result;
    }

    private int determineDayIndex(MotionEvent event) {
        // Works in coordinates relative to the view centre; a touch exactly on the centre maps to
        // bead 0.
        float x = event.getX() - getWidth() / 2f;
        float y = event.getY() - getHeight() / 2f;
        if(x==0 && y==0) {
            return 0;
        }
        double angle = Math.atan2(y, x);
        // Simplifies to round((angle + PI/2) / fidelity), so 0 is the top. Straight right gives
        // 8.25 and rounds to 8, straight down gives 16.5 and rounds to 17. Just below the left
        // side, atan2 is near -PI, giving -8, which wraps to 33 - 8 = 25, matching 24.75 just
        // above it.
        long bead = Math.round((((-PI/2) - angle) / (-fidelity)));
        if(bead<0) {
            bead = 33+bead;
        } else if(bead>32) {
            bead = bead-33;
        }

        return (int)bead;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    /**
     * Runs on each surface creation; the thread is only created if stopThread has cleared the last
     * one.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if(thread == null) {
            thread = new NecklaceViewThread(getHolder(), this);
        }

        if(!thread.isAlive()) {
            // Starts the thread 200 ms later on a single-thread executor. Resetting linePosition
            // there makes the next draw snap the pointer back to the current day.
            worker = new ScheduledThreadPoolExecutor(1);
            worker.schedule(new Runnable() {
                public void run() {
                    thread.setRunning(true);
                    thread.start();
                    linePosition = -1;
                }
            }, 200, TimeUnit.MILLISECONDS);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // A start still waiting is dropped with the executor's thread.
        worker.shutdownNow();
        stopThread();
    }

    /**
     * Tells the loop to stop, then joins until the thread has ended, retrying after each
     * interrupt, so the surface is never drawn to after this returns.
     */
    private void stopThread() {
        boolean retry = true;
        thread.setRunning(false);
        while (retry) {
            try {
                thread.join();
                retry = false;
                thread = null;
            } catch (InterruptedException e) {
                //retry stopping the thread
            }
        }
    }
}
