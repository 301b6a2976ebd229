/*
 * Builds the main window: five tabbed panels fed by a background monitor, a status bar, and File
 * and Edit menus. Readings, calibration values, speed selection and mode switches are forwarded
 * from this frame to the panels, so each panel keeps its own copy of the data. The window title
 * doubles as the current file path: New picks an unused untitled name, Open and Save As set it to
 * the chosen file, and Save writes to it. Files hold a fixed sequence of serialized strings
 * written by writeFile and read back in the same order by doOpen.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

public class tester extends JFrame implements ActionListener
{
  /**
   * The panels; speeds also supplies maxspeed, the number of speed slots, and the recorded values
   * that get saved to file.
   */
  ConfigControls     speeds;
  ConfigControls     times;
  ConfigControls     error;
  ConfigControls     stability;
  CalControls        calibrate;
  /**
   * Last calibration passed to newcal, kept here so writeFile can save it.
   */
  float cal_adjust;
  float cal_effect;
  ConfigButtons      cbut;
  Monitor            monitor;
  Thread             monitorThread;

  JPanel             panel;
  CardLayout         card;
  JTabbedPane        tpane;          // main panel
  final String       CONFIG_SCREEN="Basic";
  final int          CONFIG_NUM=0;
  int                cur_screen=0;
  final String       screens [] = {CONFIG_SCREEN};
  GridBagLayout      gridbag;
  boolean            CfgApplet;
  String             title;

    protected ResourceBundle resbundle;

  /**
   * Static, so one menu bar is shared by every frame; addMenus fills it and installs it.
   */
  static final JMenuBar mainMenuBar = new JMenuBar();

    JFileChooser chooser;

    //File menu JMenuItems
  protected JMenuItem miNew;
  protected JMenuItem miOpen;
  protected JMenuItem miClose;
  protected JMenuItem miSave;
  protected JMenuItem miSaveAs;
  protected JMenu fileMenu;

    //Edit menu JMenuItems
  protected JMenu editMenu;
  protected JMenuItem miUndo;
  protected JMenuItem miCut;
  protected JMenuItem miCopy;
  protected JMenuItem miPaste;
  protected JMenuItem miClear;
  protected JMenuItem miSelectAll;

  /**
   * Each file item uses the platform menu shortcut key; Save As adds Shift to the S shortcut that
   * Save uses.
   */
  public void addFileMenuItems() {
    miNew= fileMenu.add(
        new JMenuItem(resbundle.getString("newItem")));
    miNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    miNew.setEnabled(true);
    miNew.addActionListener(this);

    miOpen= fileMenu.add(
        new JMenuItem(resbundle.getString("openItem")));
    miOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    miOpen.setEnabled(true);
    miOpen.addActionListener(this);

    miClose= fileMenu.add(
        new JMenuItem(resbundle.getString("closeItem")));
    miClose.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    miClose.setEnabled(true);
    miClose.addActionListener(this);

    miSave= fileMenu.add(
        new JMenuItem(resbundle.getString("saveItem"), KeyEvent.VK_S));
    miSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    miSave.setEnabled(true);
    miSave.addActionListener(this);

    miSaveAs= fileMenu.add(
        new JMenuItem(resbundle.getString("saveasItem")));
    miSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
        ActionEvent.SHIFT_MASK |
					  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    miSaveAs.setEnabled(true);
    miSaveAs.addActionListener(this);

    mainMenuBar.add(fileMenu);
  }

  /**
   * The edit items are added disabled and their handlers below do nothing.
   */
  public void addEditMenuItems() {

    miUndo = editMenu.add(
        new JMenuItem(resbundle.getString("undoItem")));
    miUndo.setEnabled(false);
    miUndo.addActionListener(this);
    editMenu.addSeparator();

    miCut = editMenu.add(
        new JMenuItem(resbundle.getString("cutItem")));
    miCut.setEnabled(false);
    miCut.addActionListener(this);

    miCopy = editMenu.add(
        new JMenuItem(resbundle.getString("copyItem")));
    miCopy.setEnabled(false);
    miCopy.addActionListener(this);

    miPaste = editMenu.add(
        new JMenuItem(resbundle.getString("pasteItem")));
    miPaste.setEnabled(false);
    miPaste.addActionListener(this);

    miClear = editMenu.add(
        new JMenuItem(resbundle.getString("clearItem")));
    miClear.setEnabled(false);
    miClear.addActionListener(this);
    editMenu.addSeparator();

    miSelectAll = editMenu.add(
        new JMenuItem(resbundle.getString("selectAllItem")));
    miSelectAll.setEnabled(false);
    miSelectAll.addActionListener(this);

    // Add this menu to the menubar

    mainMenuBar.add(editMenu);
  }


  /**
   * Needs resbundle loaded first, since every menu and item label comes from it.
   */
  public void addMenus() {
    // create the menus
    editMenu = new JMenu(resbundle.getString("editMenu"));
    fileMenu = new JMenu(resbundle.getString("fileMenu"));

    addFileMenuItems();
    addEditMenuItems();
    setJMenuBar(mainMenuBar);
    }


  /**
   * Order matters: MainConstruct creates the panels and the status bar that doNew uses, the
   * resource bundle must exist before addMenus, and the monitor thread starts only after the
   * window is visible.
   */
  public tester() {
      super("untitled.sht");
      MainConstruct(760,450);
      addWindowListener(new WindowAdpt());
      // Get the locale & its resource bundle
      resbundle=ResourceBundle.getBundle(
          "testerstrings", Locale.getDefault());
      setTitle(resbundle.getString("frameConstructor"));
      addMenus();

    doNew();
    handleAbout();
    initChooser();
    setVisible(true);
    monitor = new Monitor(this);
    monitorThread = new Thread(monitor);
    monitorThread.start();
  }

  public void handleAbout() {
    System.out.println("about to disply start up box ");
    new StartupBox2 (this);
  }
  public void handleQuit() {
    System.exit(0);
  }

  void initChooser(){
     chooser =  new JFileChooser();
     chooser.setFileFilter(new ShutterFilter());
    }

   /**
    * Dispatches by comparing action commands, which for these items default to their labels.
    */
   public void actionPerformed(ActionEvent newEvent) {

    if (newEvent.getActionCommand().equals(miNew.getActionCommand())) {
        doNew();
    } else if (newEvent.getActionCommand().equals(miOpen.getActionCommand())) {
       doOpen();
    } else if (newEvent.getActionCommand().equals(miClose.getActionCommand())) {
      doClose();
    } else if (newEvent.getActionCommand().equals(miSave.getActionCommand())) {
        doSave();
    } else if (newEvent.getActionCommand().equals(miSaveAs.getActionCommand())) {
        doSaveAs();
    } else if (newEvent.getActionCommand().equals(miUndo.getActionCommand())) {
       doUndo();
    } else if (newEvent.getActionCommand().equals(miCut.getActionCommand())) {
      doCut();
    } else if (newEvent.getActionCommand().equals(miCopy.getActionCommand())) {
        doCopy();
    } else if (newEvent.getActionCommand().equals(miPaste.getActionCommand())) {
       doPaste();
    } else if (newEvent.getActionCommand().equals(miClear.getActionCommand())) {
      doClear();
    } else if (newEvent.getActionCommand().equals(miSelectAll.getActionCommand())) {
        doSelectAll();
    }
  }


  /**
   * Resets all panels, then probes untitled.sht, untitled2.sht, untitled3.sht and so on, stopping
   * at the first name that cannot be opened; e.g. if the first two exist the title becomes
   * untitled3.sht.
   */
  public void doNew(){
	default_settings();
	int i=1;
	String txt="untitled.sht";
	try
	{
	// The loop ends only through the IOException thrown when the probed file cannot be opened.
	while (true)
		{
		FileInputStream s=new FileInputStream(txt);
		i++;
		txt="untitled"+i+".sht";
		s.close();
		}
	}
	catch (IOException e)
	{
        	setTitle(txt);
		cbut.status.setText("OK");
		repaint();
	}
  }

  /**
   * Reads maxspeed groups of four values, then adjust and effect, then one more value that is
   * parsed and discarded.
   */
  public void doOpen() {

	String txt;
        chooser.rescanCurrentDirectory();
  	int returnVal = chooser.showOpenDialog(this);
  	if(returnVal == JFileChooser.APPROVE_OPTION) {
		   txt=chooser.getSelectedFile().getPath();
                   System.out.println("You chose to open this file: " +
            	txt );
		setTitle(txt);

		try
		{
		FileInputStream s=new FileInputStream(txt);
		// Only java.lang.String may be deserialized; any other class in the stream fails with
		// InvalidClassException, which ends up as a read failure below.
		ObjectInputStream is=new ObjectInputStream(s) {
			protected Class<?> resolveClass(ObjectStreamClass desc)
				throws IOException, ClassNotFoundException
				{
				if (!String.class.getName().equals(desc.getName()))
					throw new InvalidClassException(desc.getName(), "unexpected class in configuration file");
				return super.resolveClass(desc);
				}
			};
		try
			{
			for (int i=0;i<speeds.maxspeed;i++)
				{
				txt=(String)(is.readObject());
				float exposure_left=Float.parseFloat(txt);
				txt=(String)(is.readObject());
				float exposure_right=Float.parseFloat(txt);
				txt=(String)(is.readObject());
				float speed_1st=Float.parseFloat(txt);
				txt=(String)(is.readObject());
				float speed_2nd=Float.parseFloat(txt);
				// Error 0 makes the panels accept the values, and auto-speed false makes
				// StableControls file them under its currentspeed rather than a slot derived from
				// the exposure.
				setspeed(i);
				newdata((byte)0,false,exposure_left,exposure_right,speed_1st,speed_2nd);
				}
			txt=(String)(is.readObject());
			float adjust=Float.parseFloat(txt);
			txt=(String)(is.readObject());
			float effect=Float.parseFloat(txt);
			// Broadcasts the loaded calibration and stores it in cal_adjust and cal_effect for the
			// next save.
			newcal(adjust,effect);
			txt=(String)(is.readObject());
			Float.parseFloat(txt);
			}
		 catch (ClassNotFoundException ce)
                	{cbut.status.setText("read fail");
                    	is.close();
                    	s.close();
                	repaint();
			return;
                	}
		is.close();
		s.close();
		}

		catch (IOException e)
                {
		// Reached for a missing file, a truncated stream or a rejected class; the title has
		// already been changed to the chosen path.
		cbut.status.setText("failure to read configuration");
		repaint();
		}
    	}
  }

  public void doClose() {
    handleQuit();
  }

  /**
   * Writes to the path held in the window title, which doNew, doOpen or doSaveAs set.
   */
  public void doSave() {
	String txt=getTitle();
	writeFile(txt);
  }

  /**
   * Adds .sht unless the name already ends in a nonempty extension equal to sht in any case; e.g.
   * run.SHT is kept, run becomes run.sht, and run. becomes run..sht because a trailing dot yields
   * no extension.
   */
  public void doSaveAs() {
	String txt;
	String ext = null;
        chooser.rescanCurrentDirectory();
  	int returnVal = chooser.showSaveDialog(this);
  	if(returnVal == JFileChooser.APPROVE_OPTION)
	{
		   txt=chooser.getSelectedFile().getPath();
		   int i = txt.lastIndexOf('.');
		   if (i > 0 &&  i < txt.length() - 1) {
        		ext = txt.substring(i+1).toLowerCase();
         		}
          	if (ext == null || !ext.equals("sht")) {
                       txt=txt+".sht";
                   }

		try
		{

		// Opening succeeds only if the file exists, in which case the user must confirm the
		// overwrite; reaching the empty catch means the file is new.
		FileInputStream s=new FileInputStream(txt);
		s.close();
	 	 int result = JOptionPane.showOptionDialog( this,
						  "File "+txt+" exists, overwrite?",
						  "Warning",
						  JOptionPane.YES_NO_OPTION,
						  JOptionPane.WARNING_MESSAGE,
						  null,
						  null,
						  null );
  		if( result != JOptionPane.YES_OPTION )
		  {
		   cbut.status.setText("save cancelled by user");
          	   return;
          	  }
		}
		catch (IOException e)
		{
		}

        	// The title becomes the saved path, so a later Save writes there too.
        	setTitle(txt);
  		writeFile(txt);
		repaint();
		}
	else
                 cbut.status.setText("save cancelled by user");
  }

  public void doUndo() {
  }

  public void doCut() {
  }

  public void doCopy() {
  }

  public void doPaste() {
  }

  public void doClear() {
  }

  public void doSelectAll() {
  }


  class WindowAdpt extends WindowAdapter {
    public void windowClosing(WindowEvent event) {
      handleQuit();
    }
  }

  /**
   * Writes, for each speed slot, left exposure, right exposure, first speed and second speed from
   * the speeds panel as strings, then cal_adjust, cal_effect and a final 0.0; doOpen reads exactly
   * this sequence.
   */
  void writeFile(String txt)
  {
	System.out.println("You chose to save this file: " + txt );
	try
	{
	FileOutputStream s=new FileOutputStream(new File(txt));
	ObjectOutputStream os=new ObjectOutputStream(s);
	for (int i=0;i<speeds.maxspeed;i++)
		{
		txt=String.valueOf(speeds.rec_exposure_left[i]);
		os.writeObject(txt);
		txt=String.valueOf(speeds.rec_exposure_right[i]);
		os.writeObject(txt);
		txt=String.valueOf(speeds.rec_speed_1st[i]);
		os.writeObject(txt);
		txt=String.valueOf(speeds.rec_speed_2nd[i]);
		os.writeObject(txt);
		}
                txt=String.valueOf(cal_adjust);
                os.writeObject(txt);
                txt=String.valueOf(cal_effect);
                os.writeObject(txt);
		txt=String.valueOf(0.0);
		os.writeObject(txt);

         // The status shows OK only after every write and close has succeeded.
         os.flush();
         os.close();
         s.close();
		}
        catch (IOException e)
        	{
		cbut.status.setText("failure to save configuration");
		return;
		}
	 cbut.status.setText("OK");
  }


  public static void main (String[] args)
  {
    // Set before any Swing component is created so the menu bar can appear in the macOS screen
    // menu bar.
    System.setProperty("apple.laf.useScreenMenuBar", "true");
    WindowUtilities.setNativeLookAndFeel();
    new tester();
  }


  private void MainConstruct(int hsize, int vsize) {
    // essentials
    setSize(hsize,vsize);
    setLocation(new Point(40,40));
    Container pane = getContentPane();
    Font f = new Font("TimesRoman", Font.PLAIN, 12);
    setFont(f);

    pane.setLayout(new BorderLayout());

    tpane = new JTabbedPane();

    // Tab order follows creation: Speeds, Times, Error, Stability, Calibrate.
    speeds=new ConfigControls(this);
    times=new TimeControls(this);
    error=new ErrorControls(this);
    stability=new StableControls(this);
    calibrate=new CalControls(this);

    tpane.addTab("Speeds",null,speeds);
    tpane.addTab("Times",null,times);
    tpane.addTab("Error",null,error);
    tpane.addTab("Stability",null,stability);
    tpane.addTab("Calibrate",null,calibrate);

    pane.add(tpane,BorderLayout.CENTER);

    // cbut's status label reports the results of file operations.
    cbut = new ConfigButtons(this);
    pane.add(cbut,BorderLayout.PAGE_END);
  }

  //helps build constraints
  void buildConstraints(GridBagConstraints gbc, int gx, int gy,
			 int gw, int gh, int wx, int wy) {
    // Only position, span and weights are set; other fields of gbc keep their previous values, so
    // a reused object carries them over.
    gbc.gridx = gx;
    gbc.gridy = gy;
    gbc.gridwidth = gw;
    gbc.gridheight = gh;
    gbc.weightx = wx;
    gbc.weighty = wy;
  }

  public void default_settings() {
    speeds.default_settings();
    times.default_settings();
    error.default_settings();
    stability.default_settings();
    calibrate.default_settings();
  }

  /**
   * Every reading reaches all five panels, each handling it in its own way.
   */
  public void newdata(byte err, boolean autospeed, float exposure_left,
		      float exposure_right, float speed_1st, float speed_2nd) {
    speeds.newdata(err,autospeed,exposure_left,exposure_right,speed_1st,speed_2nd);
    times.newdata(err,autospeed,exposure_left,exposure_right,speed_1st,speed_2nd);
    error.newdata(err,autospeed,exposure_left,exposure_right,speed_1st,speed_2nd);
    stability.newdata(err,autospeed,exposure_left,exposure_right,speed_1st,speed_2nd);
    calibrate.newdata(err,autospeed,exposure_left,exposure_right,speed_1st,speed_2nd);
  }

  /**
   * Row updates, calibration and speed selection go to four panels; the calibrate panel does not
   * receive them.
   */
  public void newdata_row(int speed, float exposure_left,
		      float exposure_right, float speed_1st, float speed_2nd) {
    speeds.newdata_row(speed,exposure_left,exposure_right,speed_1st,speed_2nd);
    times.newdata_row(speed,exposure_left,exposure_right,speed_1st,speed_2nd);
    error.newdata_row(speed,exposure_left,exposure_right,speed_1st,speed_2nd);
    stability.newdata_row(speed,exposure_left,exposure_right,speed_1st,speed_2nd);
  }

  public void newcal(float adjustment, float effect)
  {
    cal_adjust=adjustment;
    cal_effect=effect;
    speeds.newcal(adjustment,effect);
    times.newcal(adjustment,effect);
    error.newcal(adjustment,effect);
    stability.newcal(adjustment,effect);
  }

  public void autoSpeed(boolean autospeed){
    speeds.autoSpeed(autospeed);
    times.autoSpeed(autospeed);
    error.autoSpeed(autospeed);
    stability.autoSpeed(autospeed);
    calibrate.autoSpeed(autospeed);
  }

  public void setspeed(int speed)
  {
    speeds.setspeed(speed);
    times.setspeed(speed);
    error.setspeed(speed);
    stability.setspeed(speed);
  }

  public void calEnable(boolean cal){
    speeds.calEnable(cal);
    times.calEnable(cal);
    error.calEnable(cal);
    stability.calEnable(cal);
    calibrate.calEnable(cal);
  }

}
