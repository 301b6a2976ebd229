/*
 * Checks the New, Save As and Open actions of the main window. The `choosing` helper builds a
 * JFileChooser that approves at once without showing a dialog. A test places it in the window's
 * chooser field, so the file it was given is used as the chosen file. The first test makes sure
 * untitled.sht exists so New must pick another name. The second fills every speed row and a
 * calibration, saves them, clears them with New and a zero calibration, then opens the file again
 * and checks every value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileMenuTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  // the file dialog answers as if the user had chosen this file
  static JFileChooser choosing(File chosen) {
    // Both show methods are overridden to return APPROVE_OPTION at once, so the caller goes
    // straight on to read the selected file set below.
    JFileChooser chooser = new JFileChooser() {
      public int showOpenDialog(Component parent) {
        return APPROVE_OPTION;
      }

      public int showSaveDialog(Component parent) {
        return APPROVE_OPTION;
      }
    };
    chooser.setSelectedFile(chosen);
    return chooser;
  }

  @Test
  public void newPicksNextFreeNameAndClearsRows() throws Exception {
    tester t = new tester();
    File first = new File("untitled.sht");
    // createNewFile returns false if the file was already there; made records this, so the finally
    // block deletes the file only when this test created it.
    boolean made = first.createNewFile();
    try {
      t.newdata_row(6, 16.7f, 16.5f, 3, 2.8f);
      t.doNew();
      assertNotEquals("untitled.sht", t.getTitle());
      assertTrue(t.getTitle().matches("untitled\\d+\\.sht"));
      assertFalse(new File(t.getTitle()).exists());
      // Row 6 was filled just above; New must reset both the stored value and the text shown in
      // the field.
      assertEquals(0f, t.speeds.rec_exposure_left[6], 0f);
      assertEquals("0", t.speeds.recorded_exposure_left[6].getText());
    } finally {
      if (made) {
        first.delete();
      }
      t.dispose();
    }
  }

  @Test
  public void saveAsThenOpenRestoresEverySpeedAndCalibration() throws Exception {
    tester t = new tester();
    for (int i = 0; i < t.speeds.maxspeed; i++) {
      t.newdata_row(i, i + 0.5f, i + 0.25f, i + 0.75f, i + 0.125f);
    }
    t.newcal(0.5f, 0.15f);
    File saved = new File(folder.getRoot(), "first.sht");
    // The chosen name has no extension; the asserts expect first.sht to be written and its path
    // used as the title.
    t.chooser = choosing(new File(folder.getRoot(), "first"));
    t.doSaveAs();
    assertTrue(saved.exists());
    assertEquals(saved.getPath(), t.getTitle());

    t.doNew();
    // Zeroing the calibration before Open means the later asserts on cal_adjust, cal_effect and
    // speeds.effect can only pass if the file restored them.
    t.newcal(0, 0);
    t.chooser = choosing(saved);
    t.doOpen();
    assertEquals(saved.getPath(), t.getTitle());
    for (int i = 0; i < t.speeds.maxspeed; i++) {
      assertEquals(i + 0.5f, t.speeds.rec_exposure_left[i], 0f);
      assertEquals(i + 0.25f, t.speeds.rec_exposure_right[i], 0f);
      assertEquals(i + 0.75f, t.speeds.rec_speed_1st[i], 0f);
      assertEquals(i + 0.125f, t.speeds.rec_speed_2nd[i], 0f);
    }
    assertEquals(0.5f, t.cal_adjust, 0f);
    assertEquals(0.15f, t.cal_effect, 0f);
    assertEquals(0.15f, t.speeds.effect, 0f);
    t.dispose();
  }
}
