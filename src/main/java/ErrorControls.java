import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

class ErrorControls extends ConfigControls implements FocusListener,ActionListener {
	



	ErrorControls(tester parent) {
		super(parent);
	}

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
			// Stores ratios instead of times. Each exposure is divided by the nominal time of the
			// chosen speed, so 17.0 ms at index 6 gives 17.0/16.7 ≈ 1.02. Both speeds are scaled
			// by 2/13.75, so 13.75 becomes 2.0.
			rec_exposure_left[speed]=exposure_left/speed_values[speed];
			rec_exposure_right[speed]=exposure_right/speed_values[speed];
			
			rec_speed_1st[speed]=speed_1st*2.0f/13.75f;
			rec_speed_2nd[speed]=speed_2nd*2.0f/13.75f;
			// if no error then record data for this speed
			newdata_row(speed);
		}
	}
	
}
