/*
 * Measures, per speed slot, how much the last four error-free readings of left and right exposure
 * and the two speed values vary. Each reading joins a per-slot history, the spread between the
 * largest and smallest nonzero entries goes into the inherited rec_ arrays, and newdata_row then
 * shows that slot's row.
 */
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

class StableControls extends ConfigControls implements FocusListener,ActionListener {

  final int depth=4;
  //dat for stablity calc
  float prev_exposure_left[][]=new float[depth][maxspeed];
  float prev_exposure_right[][]=new float[depth][maxspeed];
  float prev_speed_1st[][]=new float[depth][maxspeed];
  float prev_speed_2nd[][]=new float[depth][maxspeed];


  StableControls(tester parent) {
    super(parent);
    stable_default_settings();
    
  }

 public void newdata(byte error, boolean in_autospeed, float exposure_left,
		      float exposure_right, float speed_1st, float speed_2nd)
 {
   // calculate stability
     int speed;
     
     // The slot follows the measured exposure only when both the reading and this panel are in
     // auto-speed mode.
     if(in_autospeed && autospeed)
       speed=find_closest_speed((exposure_left+exposure_right)/2);
     else
       speed=currentspeed;

     // Readings with a nonzero error code change neither the history nor the display.
     if (error==0)
       {
       int j;
       // Shifting every entry toward index 0 drops the oldest reading and frees the last row for
       // the new one.
       for (j=0; j<depth-1; j++)
         {
           prev_exposure_left[j][speed]=prev_exposure_left[j+1][speed];
           prev_exposure_right[j][speed]=prev_exposure_right[j+1][speed];
           prev_speed_1st[j][speed]=prev_speed_1st[j+1][speed];
           prev_speed_2nd[j][speed]=prev_speed_2nd[j+1][speed];
         }

       prev_exposure_left[depth-1][speed]=exposure_left;
       prev_exposure_right[depth-1][speed]=exposure_right;
       prev_speed_1st[depth-1][speed]=speed_1st;
       prev_speed_2nd[depth-1][speed]=speed_2nd;

       float min_exposure_left=1e9f;
       float max_exposure_left=0.0f;
       float min_exposure_right=1e9f;
       float max_exposure_right=0.0f;
       float min_speed_1st=1e9f;
       float max_speed_1st=0.0f;
       float min_speed_2nd=1e9f;
       float max_speed_2nd=0.0f;
       rec_exposure_left[speed]=0.0f;
       rec_exposure_right[speed]=0.0f;
       rec_speed_1st[speed]=0.0f;
       rec_speed_2nd[speed]=0.0f;

       for (j=0; j<depth; j++)
         {
           // Zero entries are skipped so empty rows do not lower the minimum; e.g. left exposures
           // 0, 10, 12, 11 give a spread of 12 - 10 = 2.
           if (prev_exposure_left[j][speed]!=0.0f)
           {
             max_exposure_left=Math.max(prev_exposure_left[j][speed],max_exposure_left);
             min_exposure_left=Math.min(prev_exposure_left[j][speed],min_exposure_left);
           }
           if (prev_exposure_right[j][speed]!=0.0f)
           {
             max_exposure_right=Math.max(prev_exposure_right[j][speed],max_exposure_right);
             min_exposure_right=Math.min(prev_exposure_right[j][speed],min_exposure_right);
           }
           if (prev_speed_1st[j][speed]!=0.0f)
           {
             max_speed_1st=Math.max(prev_speed_1st[j][speed],max_speed_1st);
             min_speed_1st=Math.min(prev_speed_1st[j][speed],min_speed_1st);
           }
           if (prev_speed_2nd[j][speed]!=0.0f)
           {
             max_speed_2nd=Math.max(prev_speed_2nd[j][speed],max_speed_2nd);
             min_speed_2nd=Math.min(prev_speed_2nd[j][speed],min_speed_2nd);
           }
         }

       // With no nonzero entry min stays 1e9 and max 0, so the negative difference is clamped to a
       // spread of 0.
       rec_exposure_left[speed]=Math.max(0.0f,max_exposure_left-min_exposure_left);
       rec_exposure_right[speed]=Math.max(0.0f,max_exposure_right-min_exposure_right);
       rec_speed_1st[speed]=Math.max(0.0f,max_speed_1st-min_speed_1st);
       rec_speed_2nd[speed]=Math.max(0.0f,max_speed_2nd-min_speed_2nd);


       newdata_row(speed);
     }
 }

 void stable_default_settings()
 {
   for (int i=0; i<maxspeed; i++)
     for (int j=0; j<depth; j++)
       {
         prev_exposure_left[j][i]=0.0f;
         prev_exposure_right[j][i]=0.0f;
         prev_speed_1st[j][i]=0.0f;
         prev_speed_2nd[j][i]=0.0f;
       }
 }


}
