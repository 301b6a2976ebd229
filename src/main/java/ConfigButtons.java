/*
 * Builds a panel of three exclusive radio-button pairs plus a read-only status field: monitoring
 * on/off, automatic/manual speed select and calibrate enable/disable. Each button's action command
 * is routed in actionPerformed to the parent, starting or halting its monitor or calling autoSpeed
 * or calEnable. The panel starts with monitoring off, automatic speed and calibration disabled.
 */
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class ConfigButtons extends JPanel implements ActionListener {
  tester applet;
  JTextField status;
  JRadioButton run_button;
  JRadioButton stop_button;
  JRadioButton auto_speed;
  JRadioButton man_speed;
  JRadioButton calibrate_en;
  JRadioButton calibrate_dis;
  JFileChooser chooser;

  ConfigButtons(tester parent){
    Font f = new Font("TimesRoman", Font.PLAIN, 12);
    setFont(f);

    applet = parent;
    // Buttons fill the four columns row by row, so the on/auto/enable choices and the status field
    // form the first row and their opposites the second.
    setLayout(new GridLayout(0,4));
    run_button = new JRadioButton("Monitoring Tester");
    run_button.setActionCommand("start");
    add(run_button);
    run_button.addActionListener(this);
    auto_speed = new JRadioButton("Automatic Speed Select");
    auto_speed.setActionCommand("auto");
    auto_speed.setSelected(true);
    add(auto_speed);
    auto_speed.addActionListener(this);
    calibrate_en = new JRadioButton("Calibrate Enable");
    calibrate_en.setActionCommand("cal_en");
    add(calibrate_en);
    calibrate_en.addActionListener(this);
    status = new JTextField("OK", 30);
    status.setEditable(false);
    add(status);
    stop_button = new JRadioButton("Not Monitoring Tester");
    stop_button.setActionCommand("stop");
    stop_button.setSelected(true);
    add(stop_button);
    stop_button.addActionListener(this);
    man_speed = new JRadioButton("Manual Speed Select");
    man_speed.setActionCommand("manual");
    add(man_speed);
    man_speed.addActionListener(this);
    calibrate_dis = new JRadioButton("Calibrate Disable");
    calibrate_dis.setActionCommand("cal_dis");
    calibrate_dis.setSelected(true);
    add(calibrate_dis);
    calibrate_dis.addActionListener(this);

    // Each pair shares a group, so selecting one button clears its partner.
    ButtonGroup start_stop_group = new ButtonGroup();
    start_stop_group.add(run_button);
    start_stop_group.add(stop_button);
    ButtonGroup auto_man_group = new ButtonGroup();
    auto_man_group.add(auto_speed);
    auto_man_group.add(man_speed);
    ButtonGroup en_dis_calibrate = new ButtonGroup();
    en_dis_calibrate.add(calibrate_en);
    en_dis_calibrate.add(calibrate_dis);
  }

  /**
   * Dispatches on the command string set on each button; synchronized on this panel, so dispatches
   * run one at a time.
   */
  public synchronized void actionPerformed(ActionEvent evt) {
    String ac = evt.getActionCommand();
    if (ac.equals("stop")){
      applet.monitor.halt();
    } else if (ac.equals("start")) {
       applet.monitor.go();
    } else if (ac.equals("manual")) {
       applet.autoSpeed(false);
    } else if (ac.equals("auto")) {
       applet.autoSpeed(true);
    } else if (ac.equals("cal_en")) {
       applet.calEnable(true);
    } else if (ac.equals("cal_dis")) {
       applet.calEnable(false);
    }
  }
}
