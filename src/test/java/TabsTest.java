/*
 * Feeds data to the main window's tabs and checks the results. Data arrives through newdata,
 * newdata_row and newcal, or is typed into a formatted field followed by Enter. The field
 * initializer builds a new window for each test, and the @After method disposes of it. The tests
 * cover automatic and manual speed choice, edits shown in other tabs, the calibration steps and
 * calibrate button, and the stability spread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.swing.JFormattedTextField;

import org.junit.After;
import org.junit.Test;

public class TabsTest {

  tester t = new tester();

  @After
  public void close() {
    t.dispose();
  }

  void reading(float left, float right, float first, float second) {
    t.newdata((byte) 0, true, left, right, first, second);
  }

  // types into a field and presses Enter
  static void type(JFormattedTextField field, String text) {
    field.setText(text);
    // postActionEvent fires the field's action listeners as Enter would, so the value is committed
    // the way a user entry is.
    field.postActionEvent();
  }

  @Test
  public void speedSelectAutomaticAtHalfwayAndManualByRadioButton() {
    // In automatic mode the reading picks the row: 12.4 lands in row 6 and 12.3 in row 7, although
    // the index byte is 0 both times.
    reading(12.4f, 12.4f, 3, 3);
    reading(12.3f, 12.3f, 2, 2);
    assertEquals(12.4f, t.speeds.rec_exposure_left[6], 0f);
    assertEquals(12.3f, t.speeds.rec_exposure_left[7], 0f);

    t.cbut.man_speed.doClick();
    t.speeds.speeds[2].doClick();
    reading(16.7f, 16.5f, 3, 2.8f);
    for (ConfigControls tab : new ConfigControls[] {t.speeds, t.times, t.error, t.stability}) {
      assertEquals(2, tab.currentspeed);
    }
    assertEquals(16.7f / 250, t.error.rec_exposure_left[2], 1e-5f);

    t.newdata((byte) 3, true, 4.1f, 4.2f, 2.8f, 2.9f);
    assertEquals(16.7f, t.speeds.rec_exposure_left[2], 0f);
    assertEquals(0f, t.speeds.rec_exposure_left[8], 0f);
    assertEquals(16.7f, t.calibrate.rec_exposure_left[4], 0f);
  }

  @Test
  public void editedValueIsStoredAndShownInOtherTabs() {
    type(t.speeds.recorded_exposure_left[6], "20");
    assertEquals(20f, t.speeds.rec_exposure_left[6], 0f);
    // A value of 20 typed in the speeds tab shows as 50 in the times tab.
    assertEquals("50", t.times.recorded_exposure_left[6].getText());
    // Text that does not parse, and empty text, leave the stored 20 unchanged.
    type(t.speeds.recorded_exposure_left[6], "abc");
    type(t.speeds.recorded_exposure_left[6], "");
    assertEquals(20f, t.speeds.rec_exposure_left[6], 0f);

    t.newcal(0.5f, 0.1f);
    t.cbut.calibrate_en.doClick();
    type(t.speeds.recorded_exposure_left[6], "20");
    type(t.speeds.recorded_exposure_right[6], "20");
    type(t.speeds.recorded_speed_1st[6], "3");
    type(t.speeds.recorded_speed_2nd[6], "3");
    // With newcal(0.5, 0.1) enabled, typed values are stored shifted: left 20 becomes 19.4, right
    // 20 becomes 19.6, first 3 becomes 2.9, second 3 becomes 3.1.
    assertEquals(19.4f, t.speeds.rec_exposure_left[6], 1e-5f);
    assertEquals(19.6f, t.speeds.rec_exposure_right[6], 1e-5f);
    assertEquals(2.9f, t.speeds.rec_speed_1st[6], 1e-5f);
    assertEquals(3.1f, t.times.rec_speed_2nd[6], 1e-5f);
  }

  @Test
  public void calibrationStepsRowsAndCalibrate() {
    CalControls cal = t.calibrate;
    int[] rowOfStep = {0, 2, 4, -1, 5, 3, 1, -1};
    // currentstep is checked before each reading, so after step 2 the window moves straight to
    // step 4.
    for (int step = 0; step < 7; step++) {
      if (step != 3) {
        assertEquals(step, cal.currentstep);
        reading(16 + step, 16, 3, 3);
        assertEquals(16 + step, cal.rec_exposure_left[rowOfStep[step]], 0f);
      }
    }
    assertEquals(7, cal.currentstep);
    // After the last step, readings of 99 reach no row, even after step 3 is clicked.
    reading(99, 99, 3, 3);
    cal.steps[3].doClick();
    reading(99, 99, 3, 3);
    for (int row = 0; row < 6; row++) {
      assertNotEquals(99f, cal.rec_exposure_left[row], 0f);
    }
    cal.step_button.doClick();
    assertEquals(4, cal.currentstep);

    // slow pair: left 16.7 / 16.9 reversed, right 16.5 / 16.1 reversed
    cal.rec_exposure_left[0] = 16.7f;
    cal.rec_exposure_right[0] = 16.5f;
    cal.rec_exposure_left[1] = 16.9f;
    cal.rec_exposure_right[1] = 16.1f;
    cal.speedschk[0].setSelected(true);
    type(cal.cal_value, "0.5");
    cal.cal_button.doClick();
    assertEquals(0.15f, t.cal_effect, 1e-5f);
    assertEquals(0.5f, t.cal_adjust, 0f);
    assertEquals(0.15f, t.stability.effect, 1e-5f);

    t.newdata_row(6, 16.7f, 16.5f, 3, 2.8f);
    t.cbut.calibrate_en.doClick();
    // With calibration enabled, row 6 shows 16.7 + 0.65 = 17.35 on the left and 16.5 + 0.35 =
    // 16.85 on the right; disabling it shows the raw 16.7 again.
    assertEquals("17.35", t.speeds.recorded_exposure_left[6].getText());
    assertEquals("16.85", t.speeds.recorded_exposure_right[6].getText());
    t.cbut.calibrate_dis.doClick();
    assertEquals("16.7", t.speeds.recorded_exposure_left[6].getText());
  }

  @Test
  public void stabilityIsSpreadOfLastFourNonZeroReadings() {
    t.cbut.man_speed.doClick();
    float[] lefts = {10, 12, 11, 13, 10.5f};
    float[] firsts = {3, 0, 3.2f, 3.1f, 0};
    for (int i = 0; i < lefts.length; i++) {
      reading(lefts[i], lefts[i], firsts[i], 0);
    }
    // The last four left readings are 12, 11, 13 and 10.5, so the spread is 13 − 10.5 = 2.5.
    assertEquals(2.5f, t.stability.rec_exposure_left[6], 1e-5f);
    assertEquals(0.1f, t.stability.rec_speed_1st[6], 1e-5f);
    assertEquals(0f, t.stability.rec_speed_2nd[6], 0f);
  }
}
