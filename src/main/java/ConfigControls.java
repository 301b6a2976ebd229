/*
 * Shows an eleven-row table, one row per shutter speed, each with a radio button and four
 * formatted fields for left and right exposure and first and second speed. Measurements arrive
 * through newdata, which picks a row either from the averaged exposure or from the current
 * selection, stores the raw values in the rec_ arrays and redraws that row. When calibration
 * display is on, fields show the raw values shifted by effect and adjustment; user edits are
 * parsed back, the shift is undone, and the row is sent to the tester parent's newdata_row. The
 * constructor's order matters: formats before fields, fields before newControls lays them out and
 * default_settings zeroes them.
 */
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The panel listens to its own radio buttons and fields, so a field's Enter and its focus loss
 * both end in check_new_input.
 */
class ConfigControls extends JPanel implements FocusListener,ActionListener {
	
	/**
	 * Receives setspeed when a radio button is clicked and newdata_row after every field edit.
	 */
	tester applet;
	JLabel Title; 
	JRadioButton[] speeds;
	/**
	 * Each field array is indexed by speed row, parallel to the rec_ array of the same name.
	 */
	JFormattedTextField[] recorded_exposure_left;
	JFormattedTextField[] recorded_exposure_right;
	JFormattedTextField[] recorded_speed_1st;
	JFormattedTextField[] recorded_speed_2nd;
	NumberFormat exposureFormat;
	private NumberFormat speedFormat;
	
	final int numberofspeeds=11;
	final int maxspeed=numberofspeeds;
	boolean capture=false;
	/**
	 * Raw values per row; calibration offsets are added only when values are shown, so these stay
	 * uncalibrated.
	 */
	float[] rec_exposure_left=new float[numberofspeeds];
	float[] rec_exposure_right=new float[numberofspeeds];
	float[] rec_speed_1st=new float[numberofspeeds];
	float[] rec_speed_2nd=new float[numberofspeeds];
	/**
	 * Row used when auto speed does not apply; changed by setspeed and reset by default_settings.
	 */
	int currentspeed;
	boolean autospeed=true;
	boolean calibrate=false;
	/**
	 * Calibration offsets used only while calibrate is true: effect is added to left exposure and
	 * first speed and subtracted from right exposure and second speed, while adjustment is added
	 * to both exposures.
	 */
	float adjustment=0.0f;
	float effect=0.0f;
	
	/**
	 * Index 6 is the "1/60 sec (16 MS)" row.
	 */
	final int defaultspeed=6;

	final String sponeoverone = "1 sec (1000 MS)";
	final String sponeover2 = "1/2 sec (500 MS)";
	final String sponeover4 = "1/4 sec (250 MS)";
	final String sponeover8 = "1/8 sec (125 MS)";
	final String sponeover15 = "1/15 sec (67 MS)";
	final String sponeover30 = "1/30 sec (33 MS)"; 
	final String sponeover60 = "1/60 sec (16 MS)"; 
	final String sponeover125 = "1/125 sec (8 MS)"; 
	final String sponeover250 = "1/250 sec (4 MS)"; 
	final String sponeover500 = "1/500 sec (2 MS)";
	final String sponeover1000 = "1/1000 sec (1 MS)";

	/**
	 * The labels double as action commands, which is how actionPerformed tells which speed button
	 * fired.
	 */
	final String[] speed_names= { sponeoverone,sponeover2,sponeover4,sponeover8,
		sponeover15,sponeover30,sponeover60,
		sponeover125,sponeover250,sponeover500,
		sponeover1000};
		/**
		 * Milliseconds in the same order as speed_names; find_closest_speed relies on this order
		 * being descending.
		 */
		final float[] speed_values= {1000.0f, 500.0f, 250.0f, 125.0f,67.5f,33.3f,16.7f,
			8.0f, 4.0f, 2.0f, 1.0f};

	ConfigControls(tester parent) {
		
		applet=parent;
		
		// Must run before the fields are built, since each exposure field takes this format at
		// construction.
		setexposureFormat();
		// formatting for exposure times - 2 digits
		
		speedFormat=NumberFormat.getNumberInstance();
		// formatting for speeds -  2 digits
		speedFormat.setMaximumFractionDigits(2);
		
		// Zero rows lets the grid grow while keeping five cells per row, so the five headers and
		// then each row's five components in newControls order fill it line by line.
		setLayout(new GridLayout(0,5)); 
		
		Title=new JLabel("Speed Select");
		add(Title);
		
		Title=new JLabel("Exposure Left");
		add(Title);
		Title=new JLabel("Exposure Right");
		add(Title);

		Title=new JLabel("Speed 1st");
		add(Title);
		Title=new JLabel("Speed 2nd");
		add(Title);

		recorded_exposure_left=new JFormattedTextField[numberofspeeds];
		recorded_exposure_right=new JFormattedTextField[numberofspeeds];
		recorded_speed_1st=new JFormattedTextField[numberofspeeds];
		recorded_speed_2nd=new JFormattedTextField[numberofspeeds];
		speeds=new JRadioButton[numberofspeeds];
		
		// Grouping makes the eleven speed buttons mutually exclusive.
		ButtonGroup group =new ButtonGroup();
		
		for (int i=0;i<numberofspeeds;i++) {
			speeds[i]=new JRadioButton(speed_names[i]);
			speeds[i].setActionCommand(speed_names[i]);
			speeds[i].addActionListener(this);
			group.add(speeds[i]);
			
			recorded_exposure_left[i]=new JFormattedTextField(exposureFormat);
			recorded_exposure_left[i].setHorizontalAlignment(JTextField.CENTER);
			// Starting values come from the rec_ arrays, which are all zero at this point.
			recorded_exposure_left[i].setValue(new Float(rec_exposure_left[i]));
			recorded_exposure_left[i].addActionListener(this);
			recorded_exposure_left[i].addFocusListener(this);

			recorded_exposure_right[i]=new JFormattedTextField(exposureFormat);
			recorded_exposure_right[i].setHorizontalAlignment(JTextField.CENTER);
			recorded_exposure_right[i].setValue(new Float(rec_exposure_right[i]));
			recorded_exposure_right[i].addActionListener(this);
			recorded_exposure_right[i].addFocusListener(this);

			recorded_speed_1st[i]=new JFormattedTextField(speedFormat);
			recorded_speed_1st[i].setHorizontalAlignment(JTextField.CENTER);
			recorded_speed_1st[i].setValue(new Float(rec_speed_1st[i]));
			recorded_speed_1st[i].addActionListener(this);
			recorded_speed_1st[i].addFocusListener(this);

			recorded_speed_2nd[i]=new JFormattedTextField(speedFormat);
			recorded_speed_2nd[i].setHorizontalAlignment(JTextField.CENTER);
			recorded_speed_2nd[i].setValue(new Float(rec_speed_2nd[i]));
			recorded_speed_2nd[i].addActionListener(this);
			recorded_speed_2nd[i].addFocusListener(this);

		}
		// newControls adds the built components and marks the default button; default_settings
		// then zeroes the data and sets currentspeed to match.
		newControls();
		default_settings();
	}

	void setexposureFormat() {
		// formatting for exposure times - 2 digits
		
		exposureFormat=NumberFormat.getNumberInstance();
		exposureFormat.setMaximumFractionDigits(2);
	}
	
	/**
	 * The error byte only gates recording: with auto speed in effect find_closest_speed runs
	 * first, so the selected speed changes even for a message whose error is nonzero.
	 */
	public void newdata(byte error, boolean in_autospeed, float exposure_left, float exposure_right, float speed_1st,
			float speed_2nd) {
		// read in new data 
		int speed;
		
		if (in_autospeed && autospeed)  {
			// if automatic speed select is on and the data has auto speed set, determine 
			// the appropriate speed
			speed=find_closest_speed(((exposure_left+exposure_right)/2.0f));
		}
		else 
			// use currently selected speed
			speed=currentspeed;
		
		if (error == 0 )  {	
			rec_exposure_left[speed]=exposure_left;
			rec_exposure_right[speed]=exposure_right;
			rec_speed_1st[speed]=speed_1st;
			rec_speed_2nd[speed]=speed_2nd;
			// if no error then record data for this speed
			newdata_row(speed);
		}
	}

	/**
	 * Stores the given values into row speed with no error or auto-speed check, then redraws it;
	 * speed must lie in 0..10.
	 */
	public void newdata_row(int speed, float exposure_left, float exposure_right, float speed_1st,
			float speed_2nd) {
		rec_exposure_left[speed]=exposure_left;
		rec_exposure_right[speed]=exposure_right;
		rec_speed_1st[speed]=speed_1st;
		rec_speed_2nd[speed]=speed_2nd;
		newdata_row(speed);
	}
	
	/**
	 * Example with effect 0.5 and adjustment 1: raw left 16 shows 17.5, raw right 18 shows 18.5,
	 * and raw speeds of 10 show 10.5 and 9.5.
	 */
	public void newdata_row(int speed) {
		// populate only the new row
		if (calibrate) {
		recorded_exposure_left[speed].setValue(new Float(rec_exposure_left[speed]+effect+adjustment));
		recorded_exposure_right[speed].setValue(new Float(rec_exposure_right[speed]-effect+adjustment));
		// adjust speeds for error from calibration constants 
		recorded_speed_1st[speed].setValue(new Float(rec_speed_1st[speed]+effect));
		recorded_speed_2nd[speed].setValue(new Float(rec_speed_2nd[speed]-effect));
		}
		else {
			recorded_exposure_left[speed].setValue(new Float(rec_exposure_left[speed]));
			recorded_exposure_right[speed].setValue(new Float(rec_exposure_right[speed]));
			recorded_speed_1st[speed].setValue(new Float(rec_speed_1st[speed]));
			recorded_speed_2nd[speed].setValue(new Float(rec_speed_2nd[speed]));		
		}
	}
	
	
	/**
	 * Redraws every row so a change in calibration settings shows at once.
	 */
	private void populate_data() {
		for (int i=0;i<numberofspeeds;i++) {	
			newdata_row(i);
		}	
	}

	/* Methods required for the FocusListener interface. */
	
	public void focusGained(FocusEvent e) {
		
	}
	public void focusLost(FocusEvent e) {
		check_new_input(e.getSource());
	}
	
	/**
	 * For a radio button the command matches a speed name, so it is selected and the parent is
	 * told the index; check_new_input then finds no matching field for that source and does
	 * nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		
		// check for new speeds
		String cmd = e.getActionCommand();
		
		for (int i=0;i<numberofspeeds;i++) {
			if ( cmd.equals( speed_names[i] ) ) {
				speeds[i].setSelected(true);
				applet.setspeed(i);
				System.out.println("check box"+speed_names[i]);		 
			}
			}
		check_new_input(e.getSource());
	}
	
	
	/**
	 * Finds which of the 44 fields sent the event, commits its text, undoes the calibration offset
	 * shown in newdata_row and stores the raw value. The whole row is then passed to the parent.
	 * The break stops the search at the first match.
	 */
	private void check_new_input(Object source) {
		for (int i=0;i<numberofspeeds;i++) {
			if (source.equals(recorded_exposure_left[i])) {
				  try {
			        	recorded_exposure_left[i].commitEdit();
			        } catch (ParseException pe) {
			        	// edit is invalid
			        }
				// If commitEdit failed, getValue still returns the last valid value, so that value
				// is stored. The NumberFormat value may be a Long or a Double, and going through
				// its string form lets either parse as a float.
				float f=Float.parseFloat(String.valueOf(recorded_exposure_left[i].getValue()));
				if (calibrate) {
					// Inverse of the display: a shown 17.5 with effect 0.5 and adjustment 1 is
					// stored as 16.
					rec_exposure_left[i]=f-(effect+adjustment);
				}
				else {
				rec_exposure_left[i]=f;
				}
				applet.newdata_row(i,rec_exposure_left[i],rec_exposure_right[i],rec_speed_1st[i],rec_speed_2nd[i]);
			break;
			}

			else if (source.equals(recorded_exposure_right[i])) {
				  try {
			        	recorded_exposure_right[i].commitEdit();
			        } catch (ParseException pe) {
			        	// edit is invalid
			        }
				float f=Float.parseFloat(String.valueOf(recorded_exposure_right[i].getValue()));
				if (calibrate) {
					// The right field is shown as raw minus effect plus adjustment, so effect is
					// added back and adjustment removed.
					rec_exposure_right[i]=f-(adjustment-effect);
				}
				else {
				rec_exposure_right[i]=f;
				}
				applet.newdata_row(i,rec_exposure_left[i],rec_exposure_right[i],rec_speed_1st[i],rec_speed_2nd[i]);
				
				
			break;
			}
			
			else if (source.equals(recorded_speed_1st[i])) {
				  try {
			        	recorded_speed_1st[i].commitEdit();
			        } catch (ParseException pe) {
			        	// edit is invalid
			        }
				float f=Float.parseFloat(String.valueOf(recorded_speed_1st[i].getValue()));
				if (calibrate) {
					rec_speed_1st[i]=f-effect;
				}
				else {
				rec_speed_1st[i]=f;
				}
				applet.newdata_row(i,rec_exposure_left[i],rec_exposure_right[i],rec_speed_1st[i],rec_speed_2nd[i]);
				
				
			break;
			}
			else if (source.equals(recorded_speed_2nd[i])) {
				  try {
			        	recorded_speed_2nd[i].commitEdit();
			        } catch (ParseException pe) {
			        	// edit is invalid
			        }
				float f=Float.parseFloat(String.valueOf(recorded_speed_2nd[i].getValue()));
				if (calibrate) {
					// The second speed is shown with effect subtracted, so it is added back here.
					rec_speed_2nd[i]=f+effect;
				}
				else {
				rec_speed_2nd[i]=f;
				}
				applet.newdata_row(i,rec_exposure_left[i],rec_exposure_right[i],rec_speed_1st[i],rec_speed_2nd[i]);
				
				

				break;
			}
		}	
	}

	public void newControls() {
		// displays input fields 
			for (int i=0;i<numberofspeeds;i++) {
				
			add(speeds[i]);
			add(recorded_exposure_left[i]);
			recorded_exposure_left[i].setVisible(true);
			add(recorded_exposure_right[i]);
			recorded_exposure_right[i].setVisible(true);
			add(recorded_speed_1st[i]);
			recorded_speed_1st[i].setVisible(true);
			add(recorded_speed_2nd[i]);
			recorded_speed_2nd[i].setVisible(true);
			}
			
			// Marks the button only; currentspeed itself is set in default_settings.
			speeds[defaultspeed].setSelected(true);
			validate();
			applet.validate();
			
	}
	void default_settings() {
		for (int i=0;i<numberofspeeds;i++) {
			rec_speed_1st[i]=0.0f;
			rec_speed_2nd[i]=0.0f;
			rec_exposure_left[i]=0.0f;
			rec_exposure_right[i]=0.0f;
			newdata_row(i);
		}
		autospeed=true;
		currentspeed=defaultspeed;
	}
	/**
	 * Walks from the slowest speed and stops at the first one whose midpoint with the next faster
	 * speed is below millisec. For example 751 gives row 0 (midpoint 750), exactly 750 gives row
	 * 1, and anything up to 1.5 falls through to row 10. It also moves the selection through
	 * setspeed.
	 */
	int find_closest_speed(float millisec) {
		// finds the mean between two recorded speeds - whenever an 
		// exposure time is greater than this middle speed, then
		// it belongs to the slower speed
		int speed=0;
		while ((speed<numberofspeeds-1) && !((((speed_values[speed]-speed_values[speed+1])/2)+speed_values[speed+1])<millisec)) 
				speed++;
		setspeed(speed);
		return speed;
	}
	/**
	 * Updates the row and the visible button; setSelected fires no ActionEvent, so actionPerformed
	 * and the parent's setspeed are not called again.
	 */
	public void setspeed(int speed) {
		currentspeed=speed;
		speeds[speed].setSelected(true);
		
	}

	public void autoSpeed(boolean value) {
		autospeed=value;
	}

	public void newcal(float adjust, float eff) {
		// if there is a new calibration factor then recalibrate
		adjustment=adjust;
		effect=eff;
		populate_data();
	}

	/**
	 * Only the display changes; the rec_ arrays keep raw values, so toggling this never
	 * accumulates offsets.
	 */
	public void calEnable(boolean cal) {
		// enables/disables calibration display
		calibrate=cal;
		populate_data();
	}

}
