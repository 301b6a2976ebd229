import javax.swing.UIManager;

class WindowUtilities {

  // use the look and feel of the system the program runs on
  public static void setNativeLookAndFeel() {
    // A failure is only printed and the default look and feel stays in use.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      System.out.println("Error setting native look and feel: " + e);
    }
  }
}
