/*
 * Displays each speed slot's recorded exposures as 1000 divided by the value, and the two speed
 * values as they are, optionally shifted by calibration.
 */
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.text.NumberFormat;

class TimeControls extends ConfigControls implements FocusListener,ActionListener {

  TimeControls(tester parent) {
    super(parent);

  }

 public void newdata_row(int speed)
 {
   // In calibration mode effect is added on the left side and subtracted on the right, and
   // adjustment is added to both exposures before dividing; e.g. a left exposure of 3 with effect
   // 1 and adjustment 0 shows 1000/4 = 250.
   if(calibrate)
     {
       recorded_exposure_left[speed].setValue (new Float(1000.0f/(rec_exposure_left[speed]+effect+adjustment)));
       recorded_exposure_right[speed].setValue (new Float(1000.0f/(rec_exposure_right[speed]-effect+adjustment)));
       recorded_speed_1st[speed].setValue (new Float(rec_speed_1st[speed]+effect));
       recorded_speed_2nd[speed].setValue (new Float(rec_speed_2nd[speed]-effect));
     }
   else
     {
       recorded_exposure_left[speed].setValue (new Float(1000.0f/rec_exposure_left[speed]));
       recorded_exposure_right[speed].setValue (new Float(1000.0f/rec_exposure_right[speed]));
       recorded_speed_1st[speed].setValue (new Float(rec_speed_1st[speed]));
       recorded_speed_2nd[speed].setValue (new Float(rec_speed_2nd[speed]));
     }
 }


  /**
   * Exposures are formatted with no fraction digits.
   */
  void setexposureFormat()
  {
    exposureFormat = NumberFormat.getNumberInstance();
    exposureFormat.setMaximumFractionDigits(0);
  }


}
