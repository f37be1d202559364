/*
 * Builds the shop's phone field and number picker directly on the Robolectric application context.
 * The first test checks the masked text and raw digits that the phone field gives for partial,
 * complete and empty input. The second checks that the picker keeps to its minimum and reports
 * each step to its listener.
 */
package ru.dalnedor.otf.core.component;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.component.number_picker.NumberPicker;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void thePhoneFieldMasksItsDigitsAndMarksTheMissingOnes() {
        MaskedEditTextOTF phone = new MaskedEditTextOTF(context, null);
        // The six digits 790012 fill the mask from the left, and each missing digit shows as ●.
        phone.setText("+7 900 12");
        assertEquals("(790) 012–●●–●●", phone.getText().toString());
        assertEquals("790012", phone.getRawText());

        phone.setText("(900) 123–45–67");
        assertEquals("(900) 123–45–67", phone.getText().toString());
        assertEquals("9001234567", phone.getRawText());

        // Empty input clears the field instead of showing an all-● mask.
        phone.setText("");
        assertEquals("", phone.getText().toString());
    }

    @Test
    public void thePickerStaysAtItsMinimumAndTellsEachStep() {
        NumberPicker picker = new NumberPicker(context, null);
        List<String> steps = new ArrayList<>();
        picker.setOnValueChangedListener((value, action) -> steps.add(value + " " + action));
        picker.setValue(1);
        // Raising the minimum above the current value lifts the value to 2 without a listener
        // call.
        picker.setMin(2);
        assertEquals(2, picker.getValue());

        // Child 0 decrements and child 2 increments: the first click at the minimum does nothing,
        // then 2→3 and 3→2 are reported.
        picker.getChildAt(0).performClick();
        picker.getChildAt(2).performClick();
        picker.getChildAt(0).performClick();
        assertEquals(2, picker.getValue());
        assertEquals("[3 INCREMENT, 2 DECREMENT]", steps.toString());
    }
}
