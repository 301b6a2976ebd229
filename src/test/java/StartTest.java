/*
 * Builds the main window and checks its title, its five tabs in order, its first two menus and
 * that a StartupBox2 it owns is showing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import org.junit.Test;

public class StartTest {

  @Test
  public void startOpensWindowWithTabsMenusAndStartupBox() {
    tester t = new tester();
    assertTrue(t.isShowing());
    assertTrue(t.getTitle().matches("untitled\\d*\\.sht"));
    String[] tabs = {"Speeds", "Times", "Error", "Stability", "Calibrate"};
    assertEquals(tabs.length, t.tpane.getTabCount());
    for (int i = 0; i < tabs.length; i++) {
      assertEquals(tabs[i], t.tpane.getTitleAt(i));
    }
    assertEquals("File", t.getJMenuBar().getMenu(0).getText());
    assertEquals("Edit", t.getJMenuBar().getMenu(1).getText());
    boolean box = false;
    for (Window w : t.getOwnedWindows()) {
      // The flag stays set once any owned window matches.
      box |= w instanceof StartupBox2 && w.isShowing();
    }
    assertTrue(box);
    t.dispose();
  }
}
