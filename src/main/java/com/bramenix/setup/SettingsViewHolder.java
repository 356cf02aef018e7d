/*
 * Caches the child views of one settings row so the adapter can rebind a recycled row without
 * searching its view tree again. The setters take plain View values as returned by findViewById
 * and cast them to the widget type the adapter uses, and a null stays null.
 */
package com.bramenix.setup;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

class SettingsViewHolder {
    /**
     * Header and footer text shown above and below the row; the adapter hides them when the item
     * has none.
     */
    private TextView headerView;
    private TextView footerView;
    private CheckedTextView checkboxItem;
    private TextView labelView;
    private TextView valueView;
    private View textRow;

    public TextView getHeaderView() {
        return headerView;
    }

    /**
     * A non-null value must be a TextView, or the cast throws ClassCastException.
     */
    public void setHeaderView(View headerView) {
        if (headerView != null) {
            this.headerView = (TextView) headerView;
        } else {
            this.headerView = null;
        }
    }

    public TextView getFooterView() {
        return footerView;
    }

    public void setFooterView(View footerView) {
        if (footerView != null) {
            this.footerView = (TextView) footerView;
        } else {
            this.footerView = null;
        }
    }

    public CheckedTextView getCheckboxItem() {
        return checkboxItem;
    }

    /**
     * Must be a CheckedTextView because the adapter sets its checked and enabled state.
     */
    public void setCheckboxItem(View checkboxItem) {
        if (checkboxItem != null) {
            this.checkboxItem = (CheckedTextView) checkboxItem;
        } else {
            this.checkboxItem = null;
        }
    }

    public View getTextRow() {
        return textRow;
    }

    /**
     * Kept as a plain View since only its visibility is toggled; the label and value views inside
     * it are cached separately.
     */
    public void setTextRow(View textRow) {
        this.textRow = textRow;
    }

    public TextView getLabelView() {
        return labelView;
    }

    public void setLabelView(View labelView) {
        if (labelView != null) {
            this.labelView = (TextView) labelView;
        } else {
            this.labelView = null;
        }
    }

    public TextView getValueView() {
        return valueView;
    }

    public void setValueView(View valueView) {
        if (valueView != null) {
            this.valueView = (TextView) valueView;
        } else {
            this.valueView = null;
        }
    }
}
