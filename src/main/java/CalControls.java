/*
 * Builds the calibration panel: eight procedure steps as radio buttons with Next Step and
 * Calibrate buttons, above a table of left/right exposure and 1st/2nd speed readings for three
 * speeds, each in forward and reversed sensor orientation. newdata stores each reading in the row
 * chosen by currentstep and may advance the step. Values typed into the table or the Cal +/- field
 * are parsed back into the float arrays and adjustment. calibrate turns forward/reversed
 * differences of the checked speeds into effect and passes it to the parent, and newdata_row
 * redraws rows with these offsets while calibrate_enable is set.
 */
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class CalControls extends JPanel implements FocusListener,ActionListener {

  tester applet;
  JLabel Title;
  /**
   * Only even indices get a checkbox and only odd indices a label, so each array holds null at the
   * other positions; the checkboxes choose which speeds calibrate uses.
   */
  JLabel[] speeds;
  JCheckBox[] speedschk;
  JFormattedTextField[] recorded_exposure_left;
  JFormattedTextField[] recorded_exposure_right;
  JFormattedTextField[] recorded_speed_1st;
  JFormattedTextField[] recorded_speed_2nd;
  NumberFormat exposureFormat;
  private NumberFormat speedFormat;

  JButton step_button;
  JButton cal_button;
  JLabel step_description;

  final int numberofspeeds = 6;

  JPanel CalData;
  JPanel StepData;
  final String speed1 = "slow speed";
  final String speed2 = "reversed";
  final String speed3 = "medium speed";
  final String speed4 = "reversed";
  final String speed5 = "high speed";
  final String speed6 = "reversed";
  final String[] speed_names = {
    speed1, speed2, 
    speed3, speed4, 
    speed5, speed6
    };

  boolean capture = false;
  boolean autospeed = true;

  /**
   * Raw readings per table row: even rows 0, 2 and 4 are slow, medium and high speed, and the odd
   * row after each holds the same speed with the sensor reversed.
   */
  float[] rec_exposure_left = new float[numberofspeeds];
  float[] rec_exposure_right = new float[numberofspeeds];
  float[] rec_speed_1st = new float[numberofspeeds];
  float[] rec_speed_2nd = new float[numberofspeeds];

  /**
   * Index 0 to 7 into step_names and steps; newdata uses it to decide which row a reading fills.
   */
  int currentstep;
  final String step1 = "Step1: cycle shutter at slow speed";
  final String step2 = "Step2: cycle shutter at medium speed";
  final String step3 = "Step3: cycle shutter at high speed";
  final String step4 = "Step4: reverse the position of the sensor";
  final String step5 = "Step5: cycle shutter at high speed";
  final String step6 = "Step6: cycle shutter ato medium speed";
  final String step7 = "Step7: cycle shutter at slowest speed";
  final String step8 = "Step8: type difference from actual into Cal +/-";
  final int numberofsteps = 8;
  JRadioButton[] steps;
  final int defaultstep = 0;
  JFormattedTextField cal_value;

  final String[] step_names = {
    step1, step2, step3, step4, step5, step6, step7, step8
    };

  /**
   * Offset set by calibrate, added to left/1st values and subtracted from right/2nd values in
   * newdata_row; adjustment is the typed Cal +/- value, added to both exposures of forward rows.
   */
  float effect = 0;
  float adjustment = 0;
  boolean calibrate_enable = false;

  CalControls(tester parent) {
    applet = parent;
    setexposureFormat();
    speedFormat = NumberFormat.getNumberInstance();
    speedFormat.setMaximumFractionDigits(2);

    setLayout(new GridLayout(0,1));

    CalData = new JPanel();
    // Five columns: a header row, six speed rows of name plus four fields, then the Cal +/- label
    // and field.
    CalData.setLayout(new GridLayout(0,5));
 
    Title = new JLabel("Samples");
    CalData.add(Title);
    Title = new JLabel("Exposure Left");
    CalData.add(Title);
    Title = new JLabel("Exposure Right");
    CalData.add(Title);
    Title = new JLabel("Speed 1st");
    CalData.add(Title);
    Title = new JLabel("Speed 2nd");
    CalData.add(Title);

    recorded_exposure_left = new JFormattedTextField[numberofspeeds];
    recorded_exposure_right = new JFormattedTextField[numberofspeeds];
    recorded_speed_1st = new JFormattedTextField[numberofspeeds];
    recorded_speed_2nd = new JFormattedTextField[numberofspeeds];
    speeds = new JLabel[numberofspeeds];
    speedschk = new JCheckBox[numberofspeeds];

    // Every field gets this panel as action and focus listener, so pressing Enter or leaving a
    // field both push the typed value into the matching float array.
    for (int i = 0;i < numberofspeeds;i++) {
      if (i%2 == 0) {
        speedschk[i] = new JCheckBox(speed_names[i]);
      } else {
        speeds[i] = new JLabel(speed_names[i]);
      }
      recorded_exposure_left[i] = new JFormattedTextField(exposureFormat);
      recorded_exposure_left[i].setHorizontalAlignment(JTextField.CENTER);
      recorded_exposure_left[i].addActionListener(this);
      recorded_exposure_left[i].addFocusListener(this);
      recorded_exposure_right[i] = new JFormattedTextField(exposureFormat);
      recorded_exposure_right[i].setHorizontalAlignment(JTextField.CENTER);
      recorded_exposure_right[i].addActionListener(this);
      recorded_exposure_right[i].addFocusListener(this);
      recorded_speed_1st[i] = new JFormattedTextField(speedFormat);
      recorded_speed_1st[i].setHorizontalAlignment(JTextField.CENTER);
      recorded_speed_1st[i].addActionListener(this);
      recorded_speed_1st[i].addFocusListener(this);
      recorded_speed_2nd[i] = new JFormattedTextField(speedFormat);
      recorded_speed_2nd[i].setHorizontalAlignment(JTextField.CENTER);
      recorded_speed_2nd[i].addActionListener(this);
      recorded_speed_2nd[i].addFocusListener(this);
    }

    for (int i = 0;i < numberofspeeds;i++) {
      if (i%2 == 0) {
        CalData.add(speedschk[i]);
      } else {
        CalData.add(speeds[i]);
      }
      CalData.add(recorded_exposure_left[i]);
      recorded_exposure_left[i].setVisible(true);
      CalData.add(recorded_exposure_right[i]);
      recorded_exposure_right[i].setVisible(true);
      CalData.add(recorded_speed_1st[i]);
      recorded_speed_1st[i].setVisible(true);
      CalData.add(recorded_speed_2nd[i]);
      recorded_speed_2nd[i].setVisible(true);
    }

    JLabel cal_title = new JLabel("Calibrate +/- uSecs");
    // Starts from the parent's cal_adjust as text; its value is later turned into adjustment with
    // Float.parseFloat.
    cal_value = new JFormattedTextField(String.valueOf(applet.cal_adjust));
    cal_value.addActionListener(this);
    cal_value.addFocusListener(this);
    CalData.add(cal_title);
    CalData.add(cal_value);
    StepData = new JPanel();
    StepData.setLayout(new GridLayout(0,2));
    ButtonGroup stepgroup = new ButtonGroup();
    steps = new JRadioButton[numberofsteps];
    // Each radio button's action command is its step text, which actionPerformed matches to find
    // the step index.
    for (int i = 0;i < numberofsteps;i++) {
      steps[i] = new JRadioButton(step_names[i]);
      steps[i].setActionCommand(step_names[i]);
      steps[i].addActionListener(this);
      stepgroup.add(steps[i]);
      StepData.add(steps[i]);
    }

    step_button = new JButton("Next Step");
    step_button.setActionCommand("Next Step");
    step_button.addActionListener(this);
    StepData.add(step_button);

    cal_button = new JButton("Calibrate");
    cal_button.setActionCommand("Calibrate");
    cal_button.addActionListener(this);
    StepData.add(cal_button);

    steps[defaultstep].setSelected(true);
    add(StepData);
    add(CalData);
    cal_value.addActionListener(this);
    cal_value.addFocusListener(this);
    // Both calls fill the table from the arrays; default_settings then zeroes them, so the table
    // starts at 0 with step 0 and automatic advancing on.
    populate_data();

    default_settings();
    validate();
    applet.validate();
  }

  void setexposureFormat() {
    exposureFormat = NumberFormat.getNumberInstance();
    exposureFormat.setMaximumFractionDigits(2);
  }

  /**
   * Records one reading set; readings with a nonzero error, or arriving at step 3 or 7 where no
   * cycle is taken, are dropped.
   */
  public void newdata(byte error,boolean in_autospeed,float exposure_left,
	      float exposure_right,float speed_1st,float speed_2nd) {

    // Maps the step to a table row: steps 0, 1 and 2 give rows 0, 2 and 4 (forward slow, medium,
    // high), and steps 4, 5 and 6 give rows 5, 3 and 1, the reversed rows in high-to-slow order.
    int speed = currentstep;
    switch (currentstep) {
      case 0:
      case 1:
      case 2:
        speed = currentstep * 2;
        break;
      case 4:
        speed = 5;
        break;
      case 5:
        speed = 3;
        break;
      case 6:
        speed = 1;
        break;
      default:
        return;
    }
    if (error == 0) {
      rec_exposure_left[speed] = exposure_left;
      rec_exposure_right[speed] = exposure_right;
      rec_speed_1st[speed] = speed_1st;
      rec_speed_2nd[speed] = speed_2nd;
      newdata_row(speed);
      // Advances only when the reading reports automatic speed and the panel's auto mode is on.
      // Example: a reading at step 2 moves to step 3, which is only the instruction to reverse the
      // sensor, so it moves on to step 4.
      if (in_autospeed && autospeed) {
        set_next_step();
        if (currentstep == 3) {
        set_next_step();
        }
      }
    }
  }

  /**
   * Rewrites one row's four fields from the stored arrays. Example with calibration on, effect 2
   * and adjustment 1: a forward row with left 10 and right 12 shows 13 and 11, while its reversed
   * row shows just 2, -2, 2, -2.
   */
  public void newdata_row(int speed) {
    if (calibrate_enable) {
     if (speed%2 == 0) { 
      recorded_exposure_left[speed].setValue(new Float(rec_exposure_left[speed] +
		      effect +
		      adjustment));
      recorded_exposure_right[speed].setValue(new Float(rec_exposure_right[speed] -
		      effect +
		      adjustment));
      recorded_speed_1st[speed].setValue(new Float(rec_speed_1st[speed] + effect));
      recorded_speed_2nd[speed].setValue(new Float(rec_speed_2nd[speed] - effect));
     } else {
      recorded_exposure_left[speed].setValue(new Float(effect));
      recorded_exposure_right[speed].setValue(new Float(-effect));
      recorded_speed_1st[speed].setValue(new Float(effect));
      recorded_speed_2nd[speed].setValue(new Float(-effect));
     }
    } else {
      recorded_exposure_left[speed].setValue(new Float(rec_exposure_left[speed]));
      recorded_exposure_right[speed].setValue(new Float(rec_exposure_right[speed]));
      recorded_speed_1st[speed].setValue(new Float(rec_speed_1st[speed]));
      recorded_speed_2nd[speed].setValue(new Float(rec_speed_2nd[speed]));
    }
  }

  private void populate_data() {
    for (int i = 0;i < numberofspeeds;i++) {
      newdata_row(i);
    }
  }

  public void focusGained(FocusEvent e) {
  }

  public void focusLost(FocusEvent e) {
    Object source = e.getSource();
    if (source.equals(cal_value)) {
      // A ParseException is ignored, so unparseable text leaves the last committed value in place
      // and that value is what gets reparsed.
      try {
        cal_value.commitEdit();
      } catch (ParseException pe) {
      }
      adjustment = Float.parseFloat(String.valueOf(cal_value.getValue()));
    } else {
      check_new_input(e.getSource());
    }
  }
 
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    String cmd = e.getActionCommand();

    // A step radio button sets currentstep directly; other sources fall through to the checks
    // below.
    for (int i = 0;i < numberofsteps;i++) {
      if (cmd.equals(step_names[i])) {
        steps[i].setSelected(true);
        setstep(i);
        System.out.println("check box:" + step_names[i]);
        currentstep = i;
      }
    }

    if (cmd.equals("Next Step")) {
      set_next_step();
    } else if (cmd.equals("Calibrate")) {
      calibrate();
    } else if (source.equals(cal_value)) {
      try {
        cal_value.commitEdit();
      } catch (ParseException pe) {
      }
      adjustment = Float.parseFloat(String.valueOf(cal_value.getValue()));
    } else {
      check_new_input(source);
    }
  }

  /**
   * Finds which table field fired and copies its committed value into the float array at the same
   * row; the first match ends the search.
   */
  private void check_new_input(Object source) {
    for (int i = 0;i < numberofspeeds;i++) {
      if (source.equals(recorded_exposure_left[i])) {
        try {
          recorded_exposure_left[i].commitEdit();
        } catch (ParseException pe) {
        }
        rec_exposure_left[i] = Float.parseFloat(String.valueOf(recorded_exposure_left[i].getValue()));
        break;
      } else if (source.equals(recorded_exposure_right[i])) {
        try {
          recorded_exposure_right[i].commitEdit();
        } catch (ParseException pe) {
        }
        rec_exposure_right[i] = Float.parseFloat(String.valueOf(recorded_exposure_right[i].getValue()));
        break;
      } else if (source.equals(recorded_speed_1st[i])) {
        try {
          recorded_speed_1st[i].commitEdit();
        } catch (ParseException pe) {
        }
        rec_speed_1st[i] = Float.parseFloat(String.valueOf(recorded_speed_1st[i].getValue()));
        break;
      } else if (source.equals(recorded_speed_2nd[i])) {
        try {
          recorded_speed_2nd[i].commitEdit();
        } catch (ParseException pe) {
        }
        rec_speed_2nd[i] = Float.parseFloat(String.valueOf(recorded_speed_2nd[i].getValue()));
        break;
      }
    }
  }

  /**
   * Clears every reading and redraws the rows, then returns to step 0 with automatic advancing on;
   * effect and adjustment are left as they are.
   */
  void default_settings() {
    for (int i = 0;i < numberofspeeds;i++) {
      rec_speed_1st[i] = 0;
      rec_speed_2nd[i] = 0;
      rec_exposure_left[i] = 0;
      rec_exposure_right[i] = 0;
      newdata_row(i);
    }
    currentstep = 0;
    autospeed = true;
  }

  /**
   * Moves one step forward but never past step 7, and returns the resulting index; at 7 it returns
   * 7 and changes nothing.
   */
  int set_next_step() {
    int i = currentstep;
    if (i < 7) {
      setstep(++i);
    }
    return i;
  }

  public void setstep(int step) {
    currentstep = step;
    steps[step].setSelected(true);
    System.out.println("check box:" + step_names[currentstep] + "step:" + currentstep);
  }

  /**
   * Recomputes effect from the checked speeds only; with none checked, effect becomes 0, the
   * parent is not told, and the table is still redrawn.
   */
  public void calibrate() {
    float eff1 = 0;
    float eff2 = 0;
    effect = 0;
    int count = 0;
    for (int i = 0;i < numberofspeeds;i += 2)  {
      if (speedschk[i].isSelected()) {
        count++;
        // The reversed row sits at i+1, so each difference compares one speed's two orientations:
        // reversed minus forward on the left, forward minus reversed on the right.
        eff1 = rec_exposure_left[i+1] - rec_exposure_left[i] + eff1;
        eff2 = rec_exposure_right[i] - rec_exposure_right[i+1] + eff2;
      }
    }
    if (count != 0) {
      // Each difference is halved per speed, then averaged over the checked speeds. Example: one
      // checked speed with left 10/14 and right 12/8 gives eff1 = 4/2 = 2 and eff2 = 4/2 = 2, so
      // effect is 2.
      eff1 = eff1 / (count * 2);
      eff2 = eff2 / (count * 2);
      System.out.println("effect1:" + eff1 + "   effect2:" + eff2);
      effect = (eff1 + eff2) / 2;
      adjustment = Float.parseFloat(String.valueOf(cal_value.getValue()));
      System.out.println("final effect:" + effect + "adjustment:" + adjustment);
      applet.newcal(adjustment, effect);
    }
    populate_data();
  }

  public void autoSpeed(boolean value) {
    autospeed = value;
  }

  /**
   * Switches the table between raw and offset values and redraws every row at once.
   */
  public void calEnable(boolean cal) {
    calibrate_enable = cal;
    populate_data();
  }
}
