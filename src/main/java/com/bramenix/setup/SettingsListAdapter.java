/*
 * Fills each row of a settings list from CycleSettingItem entries, reusing one inflated row layout
 * through a SettingsViewHolder stored in the view's tag. The row's position, not the item, decides
 * what it shows. Positions 0, 2 and 3 show a label and a value read from StorageHelper, while the
 * other positions show a checked text item whose state comes from stored preferences. Header and
 * footer text come from the item itself. The language row at position 2 depends on a flag the
 * owner can change through setShouldShowLanguagePrompt, and the change only appears once getView
 * binds that row again.
 */
package com.bramenix.setup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bramenix.CycleSettingItem;
import com.bramenix.DateHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;

import java.util.Calendar;
import java.util.List;

class SettingsListAdapter extends ArrayAdapter<CycleSettingItem> {

    /**
     * The backing list is also handed to ArrayAdapter, and getCount and getView read this
     * reference, so the list order must match the fixed position mapping in getView.
     */
    private final List<CycleSettingItem> settingItems;
    /**
     * Passed to every StorageHelper read when binding rows.
     */
    private final Activity activity;
    /**
     * Read only when binding position 2; changing it leaves rows already drawn untouched until
     * getView runs for them again.
     */
    private boolean shouldShowLanguagePrompt;

    public SettingsListAdapter(Context context, List<CycleSettingItem> settingItems, Activity activity, boolean shouldShowLanguagePrompt) {
        super(context, R.layout.setup_enterhistory_listitem, settingItems);
        this.settingItems = settingItems;
        this.activity = activity;
        this.shouldShowLanguagePrompt = shouldShowLanguagePrompt;
    }

    public void setShouldShowLanguagePrompt(boolean shouldShowLanguagePrompt) {
        this.shouldShowLanguagePrompt = shouldShowLanguagePrompt;
    }

    @Override
    public int getCount() {
        // The count comes from the held list, so it matches what getView indexes by position.
        return settingItems.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SettingsViewHolder settingsViewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a holder so later binds skip findViewById.
        if (view == null) {
            settingsViewHolder = new SettingsViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layoutId = R.layout.settings_listitem;
            ViewGroup resource = null;
            // Inflated with no parent, so the row is not attached here; the list adds the returned
            // view itself.
            view = inflater.inflate(layoutId, resource);
            settingsViewHolder.setCheckboxItem(view.findViewById(R.id.settings_checkbox));
            settingsViewHolder.setHeaderView(view.findViewById(R.id.settings_header));
            settingsViewHolder.setFooterView(view.findViewById(R.id.settings_footer));
            settingsViewHolder.setLabelView(view.findViewById(R.id.settings_text_row_label));
            settingsViewHolder.setValueView(view.findViewById(R.id.settings_text_row_value));
            settingsViewHolder.setTextRow(view.findViewById(R.id.settings_text_row));
            view.setTag(settingsViewHolder);
        } else {
            // Recycled row: the holder cached at creation is reused, and every property set below
            // must be reset because the row may last have shown another position.
            settingsViewHolder = (SettingsViewHolder) view.getTag();
        }
        CycleSettingItem item = settingItems.get(position);
        // A null item leaves the recycled row's previous content as it was.
        if (item != null) {
            if (item.getHeader() != null) {
                settingsViewHolder.getHeaderView().setVisibility(View.VISIBLE);
                settingsViewHolder.getHeaderView().setText(item.getHeader());
            } else {
                settingsViewHolder.getHeaderView().setVisibility(View.GONE);
            }
            if (item.getFooter() != null) {
                settingsViewHolder.getFooterView().setVisibility(View.VISIBLE);
                settingsViewHolder.getFooterView().setText(item.getFooter());
            } else {
                settingsViewHolder.getFooterView().setVisibility(View.GONE);
            }

            settingsViewHolder.getCheckboxItem().setText(item.getLabel());
            // Defaults for a checkbox row; the switch overrides them for the text-value rows, and
            // both are applied after it.
            int checkBoxVisibility = View.VISIBLE;
            int textRowVisibility = View.GONE;
            // Re-enabled on every bind because position 4 may disable the checkbox, and that state
            // would otherwise stick to a recycled row shown at another position.
            settingsViewHolder.getCheckboxItem().setEnabled(true);

            // Each list position maps to a fixed setting row
            switch (position) {
                case 0:
                    //NOTE: position 0 is always mode
                    checkBoxVisibility = View.GONE;
                    textRowVisibility = View.VISIBLE;
                    settingsViewHolder.getLabelView().setText(item.getLabel());
                    String mode_title = StorageHelper.getModeTitle(activity);
                    settingsViewHolder.getValueView().setText(mode_title);
                    break;
                case 1:
                    settingsViewHolder.getCheckboxItem().setChecked(StorageHelper.hasPasscode(activity));
                    break;
                case 2:
                    checkBoxVisibility = View.GONE;
                    // The checkbox is always hidden here, so when the flag is false neither part
                    // of the row shows and only the header or footer text remains.
                    if(shouldShowLanguagePrompt) {
                        textRowVisibility = View.VISIBLE;
                    }
                    String locale = StorageHelper.getLocale(activity);
                    // Any stored locale other than hi, including none at all, displays as English;
                    // for example hi shows the hindi string resource.
                    if ("hi".equals(locale)) {
                        locale = getContext().getString(R.string.hindi);
                    } else {
                        locale = getContext().getString(R.string.english);
                    }
                    settingsViewHolder.getLabelView().setText(item.getLabel());
                    settingsViewHolder.getValueView().setText(locale);
                    break;
                case 3:
                    checkBoxVisibility = View.GONE;
                    textRowVisibility = View.VISIBLE;

                    int hour = StorageHelper.getBgNotificationHour(activity);
                    int minute = StorageHelper.getBgNotificationMinute(activity);

                    // Uses the current date and time with the hour and minute replaced, so only
                    // the time of day matters in the formatted result.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, minute);
                    String time = DateHelper.dateToString(cal.getTime(), "h:mm a");

                    settingsViewHolder.getLabelView().setText(item.getLabel());
                    settingsViewHolder.getValueView().setText(time);
                    break;
                case 4:
                    // When dates exist, the box is greyed out but still shows the stored state set
                    // on the next line.
                    if (StorageHelper.hasDates(activity)) {
                        settingsViewHolder.getCheckboxItem().setEnabled(false);
                    }
                    settingsViewHolder.getCheckboxItem().setChecked(StorageHelper.hasBgRemindEnterDateNotificationState(activity));
                    break;
                case 5:
                    settingsViewHolder.getCheckboxItem().setChecked(StorageHelper.hasBgDayBeforeNotificationState(activity));
                    break;
                case 6:
                    settingsViewHolder.getCheckboxItem().setChecked(StorageHelper.hasBgFirstDayFertileNotificationState(activity));
                    break;
                case 7:
                    settingsViewHolder.getCheckboxItem().setChecked(StorageHelper.hasBgLastDayFertileNotificationState(activity));
                    break;
                case 8:
                    settingsViewHolder.getCheckboxItem().setChecked(StorageHelper.hasBgNewCycleCouldStartNotificationState(activity));
                    break;
                case 9:
                    settingsViewHolder.getCheckboxItem().setChecked(StorageHelper.hasBgLateCycleNotificationState(activity));
                    break;
                default:
                    // Positions past 9 have no stored setting and render unchecked.
                    settingsViewHolder.getCheckboxItem().setChecked(false);
                    break;
            }
            // Applied after the switch so the visibility chosen by every branch takes effect
            // together.
            settingsViewHolder.getCheckboxItem().setVisibility(checkBoxVisibility);
            settingsViewHolder.getTextRow().setVisibility(textRowVisibility);
        }

        return view;
    }
}
