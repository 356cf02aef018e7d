/*
 * Holds references to the views of one calendar month so that code filling the calendar can reach
 * them without looking them up again. These are a wrapper, a header row, a month label, left and
 * right arrows, date, note and progress bar views, and six week rows, each with a list of day
 * buttons and a list of star images. Apart from setMonthLabel it is plain get and set, so each
 * single view starts null until its setter runs, while the twelve lists start empty.
 */
package com.bramenix.cycle;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class CalenderViewHolder {
    private View wrapper;

    /**
     * Six rows cover any month, since a 31-day month that starts late in a week spans six weeks.
     */
    private View week1;
    private View week2;
    private View week3;
    private View week4;
    private View week5;
    private View week6;

    private View dateView;
    private View headerRow;
    private View progressBarWrapper;
    private View noteView;

    private TextView monthLabel;
    private View leftArrow;
    private View rightArrow;

    /**
     * Created empty with capacity 8 so the getters return a usable list before any setter runs;
     * the capacity only presizes the list and does not limit its size.
     */
    private List<Button> week1Buttons = new ArrayList<Button>(8);
    private List<Button> week2Buttons = new ArrayList<Button>(8);
    private List<Button> week3Buttons = new ArrayList<Button>(8);
    private List<Button> week4Buttons = new ArrayList<Button>(8);
    private List<Button> week5Buttons = new ArrayList<Button>(8);
    private List<Button> week6Buttons = new ArrayList<Button>(8);

    /**
     * Star images for each week row, kept apart from the buttons so each row has its own pair of
     * lists; they start empty in the same way as the buttons.
     */
    private List<ImageView> week1Stars = new ArrayList<ImageView>(8);
    private List<ImageView> week2Stars = new ArrayList<ImageView>(8);
    private List<ImageView> week3Stars = new ArrayList<ImageView>(8);
    private List<ImageView> week4Stars = new ArrayList<ImageView>(8);
    private List<ImageView> week5Stars = new ArrayList<ImageView>(8);
    private List<ImageView> week6Stars = new ArrayList<ImageView>(8);

    /**
     * Empty constructor; the holder is filled through its setters after creation.
     */
    public CalenderViewHolder() {
    }

    public View getWrapper() {
        return wrapper;
    }

    public void setWrapper(View wrapper) {
        this.wrapper = wrapper;
    }

    public View getNoteView() {
        return noteView;
    }

    public void setNoteView(View noteView) {
        this.noteView = noteView;
    }

    public View getDateView() {
        return dateView;
    }

    public void setDateView(View dateView) {
        this.dateView = dateView;
    }

    public View getWeek1() {
        return week1;
    }

    public void setWeek1(View week1) { this.week1 = week1; }

    public View getWeek2() {
        return week2;
    }

    public void setWeek2(View week2) {
        this.week2 = week2;
    }

    public View getWeek3() {
        return week3;
    }

    public void setWeek3(View week3) {
        this.week3 = week3;
    }

    public View getWeek4() {
        return week4;
    }

    public void setWeek4(View week4) {
        this.week4 = week4;
    }

    public View getWeek5() {
        return week5;
    }

    public void setWeek5(View week5) {
        this.week5 = week5;
    }

    public TextView getMonthLabel() {
        return monthLabel;
    }

    /**
     * Takes a plain View and casts it to TextView; null is ignored and keeps any label already
     * set, and a view that is not a TextView throws ClassCastException.
     */
    public void setMonthLabel(View monthLabel) {
        if (monthLabel != null)
            this.monthLabel = (TextView) monthLabel;
    }

    public View getProgressBarWrapper() {
        return progressBarWrapper;
    }

    public void setProgressBarWrapper(View progressBarWrapper) {
        this.progressBarWrapper = progressBarWrapper;
    }

    /**
     * Returns the stored list itself, so items the caller adds are seen by every later reader of
     * this holder.
     */
    public List<Button> getWeek1Buttons() {
        return week1Buttons;
    }

    /**
     * Stores the given list without copying, so the caller and the holder share it; passing null
     * makes the getter return null.
     */
    public void setWeek1Buttons(List<Button> week1Buttons) {
        this.week1Buttons = week1Buttons;
    }

    public List<Button> getWeek2Buttons() {
        return week2Buttons;
    }

    public void setWeek2Buttons(List<Button> week2Buttons) {
        this.week2Buttons = week2Buttons;
    }

    public List<Button> getWeek3Buttons() {
        return week3Buttons;
    }

    public void setWeek3Buttons(List<Button> week3Buttons) {
        this.week3Buttons = week3Buttons;
    }

    public List<Button> getWeek4Buttons() {
        return week4Buttons;
    }

    public void setWeek4Buttons(List<Button> week4Buttons) {
        this.week4Buttons = week4Buttons;
    }

    public List<Button> getWeek5Buttons() {
        return week5Buttons;
    }

    public void setWeek5Buttons(List<Button> week5Buttons) {
        this.week5Buttons = week5Buttons;
    }

    public List<ImageView> getWeek1Stars() {
        return week1Stars;
    }

    public void setWeek1Stars(List<ImageView> week1Stars) {
        this.week1Stars = week1Stars;
    }

    public List<ImageView> getWeek2Stars() {
        return week2Stars;
    }

    public void setWeek2Stars(List<ImageView> week2Stars) {
        this.week2Stars = week2Stars;
    }

    public List<ImageView> getWeek3Stars() {
        return week3Stars;
    }

    public void setWeek3Stars(List<ImageView> week3Stars) {
        this.week3Stars = week3Stars;
    }

    public List<ImageView> getWeek4Stars() {
        return week4Stars;
    }

    public void setWeek4Stars(List<ImageView> week4Stars) {
        this.week4Stars = week4Stars;
    }

    public List<ImageView> getWeek5Stars() {
        return week5Stars;
    }

    public void setWeek5Stars(List<ImageView> week5Stars) {
        this.week5Stars = week5Stars;
    }

    /**
     * The sixth row has the same shape as rows one to five, with its own view, button list and
     * star list.
     */
    public View getWeek6() {
        return week6;
    }

    public void setWeek6(View week6) {
        this.week6 = week6;
    }

    public List<Button> getWeek6Buttons() {
        return week6Buttons;
    }

    public void setWeek6Buttons(List<Button> week6Buttons) {
        this.week6Buttons = week6Buttons;
    }

    public List<ImageView> getWeek6Stars() {
        return week6Stars;
    }

    public void setWeek6Stars(List<ImageView> week6Stars) {
        this.week6Stars = week6Stars;
    }

    public View getLeftArrow() {
        return leftArrow;
    }

    public void setLeftArrow(View leftArrow) {
        this.leftArrow = leftArrow;
    }

    public View getRightArrow() {
        return rightArrow;
    }

    public void setRightArrow(View rightArrow) {
        this.rightArrow = rightArrow;
    }

    public void setHeaderRow(View headerRow){this.headerRow = headerRow;}

    public View getHeaderRow(){ return headerRow;}
}
