/*
 * Pins Utils.checkTimeRange and Utils.formatMoney to concrete inputs and outputs.
 */
package ru.dalnedor.otf.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void checkTimeRangeKeepsOpeningHoursAndPadsShortTimes() {
        assertTrue(Utils.checkTimeRange("09:00", "23:00", "12:30"));
        // "9:00" is taken as "09:00", and a time equal to the start counts as open.
        assertTrue(Utils.checkTimeRange("9:00", "23:00", "9:00"));
        assertFalse(Utils.checkTimeRange("09:00", "23:00", "8:59"));
        // A time equal to the end counts as closed, so the range includes its start but not its
        // end.
        assertFalse(Utils.checkTimeRange("09:00", "23:00", "23:00"));
    }

    @Test
    public void formatMoneyShowsTheAmountAsWritten() {
        // Only the number before the first space is compared, and commas become dots, so the
        // locale's decimal separator does not matter.
        assertEquals("150.1", Utils.formatMoney(150.1f).split(" ")[0].replace(',', '.'));
        assertEquals("1234", Utils.formatMoney(1234f).split(" ")[0]);
    }

    @Test
    public void checkTimeRangeLetsMalformedTimesThrough() {
        // An unpadded minute fails the format check, which counts as open.
        assertTrue(Utils.checkTimeRange("09:00", "23:00", "7:5"));
        // Hour 24 is also reported as open.
        assertTrue(Utils.checkTimeRange("09:00", "23:00", "24:10"));
    }
}
