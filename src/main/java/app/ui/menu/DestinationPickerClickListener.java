package app.ui.menu;

import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Copies the value chosen in the picker dialog into the form field, keeping its index as the tag.
 */
public final class DestinationPickerClickListener implements DialogInterface.OnClickListener {
    public final TextView valueView;
    public final String[] values;
    public final NumberPicker numberPicker;

    public DestinationPickerClickListener(TextView valueView, String[] values, NumberPicker numberPicker) {
        this.valueView = valueView;
        this.values = values;
        this.numberPicker = numberPicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The picker value is used as an index into values, so the picker's range must stay within
        // 0 to values.length - 1.
        valueView.setText(values[numberPicker.getValue()]);
        // The tag keeps the index as an Integer, so the choice can be read back later.
        valueView.setTag(numberPicker.getValue());
    }
}
