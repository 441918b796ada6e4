/*
 * Opens a wheel picker over the given option strings when a view is tapped, and
 * DestinationPickerClickListener writes the chosen option back. The current choice is kept as an
 * Integer tag on valueView.
 */
package app.ui.menu;

import android.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuDestinationActivity;

public final class NumberPickerClickListener implements View.OnClickListener {
    public final MenuDestinationActivity activity;
    public final String[] options;
    public final TextView valueView;

    public NumberPickerClickListener(MenuDestinationActivity activity, String[] options, TextView valueView) {
        this.activity = activity;
        this.options = options;
        this.valueView = valueView;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first so it does not cover the picker dialog.
        activity.hideKeyboard();

        final NumberPicker numberPicker = new NumberPicker(activity);
        // Wrapping is off, so the wheel stops at the first and last option.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setDisplayedValues(options);
        numberPicker.setMinValue(0);
        // Values run from 0 to length minus one, one per option, so three options give 0 to 2. The
        // options array must therefore be non-empty.
        numberPicker.setMaxValue(options.length - 1);

        // A missing or negative tag leaves the wheel at its starting position.
        if (valueView.getTag() != null && (Integer) valueView.getTag() >= 0) {
            numberPicker.setValue((Integer) valueView.getTag());
        }

        new AlertDialog.Builder(activity).setTitle(R.string.app_name).setView(numberPicker)
                .setPositiveButton(R.string.label_ok,
                        new DestinationPickerClickListener(valueView, options, numberPicker))
                .setNegativeButton(R.string.label_cancel, null).show();
    }
}
