import java.io.File;

import javax.swing.filechooser.FileFilter;

class ShutterFilter extends FileFilter {

  // shows folders and shutter test files (.sht)
  public boolean accept(File f) {
    return f.isDirectory() || f.getName().toLowerCase().endsWith(".sht");
  }

  public String getDescription() {
    return "Shutter test files (*.sht)";
  }
}
