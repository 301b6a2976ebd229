import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class MonitorTest {

  // one message of the tester box: start byte, 21 bytes, times in ms as clock counts
  static byte[] message(float[] ms, int end, int checkOffset) {
    byte[] m = new byte[22];
    m[0] = (byte) 0xAA;
    for (int i = 0; i < 4; i++) {
      // Times go out as clock counts, four bytes each, high byte first: 4.1 ms gives
      // round(1162.63) = 1163.
      int count = Math.round(ms[i] * 283.5692f);
      for (int b = 0; b < 4; b++) {
        m[4 + 4 * i + b] = (byte) (count >> (24 - 8 * b));
      }
    }
    m[20] = (byte) end;
    int check = 0;
    for (int i = 0; i < 21; i++) {
      check ^= m[i] & 0xFF;
    }
    // The check byte is the XOR of bytes 0 to 20; a nonzero checkOffset spoils it.
    m[21] = (byte) (check + checkOffset);
    return m;
  }

  @Test
  public void readingsReachEveryTabAndBadMessagesChangeNothing() throws Exception {
    tester t = new tester();
    ByteArrayOutputStream all = new ByteArrayOutputStream();
    // The first message has a bad check byte and the second an end byte other than 0x55; neither
    // may change anything.
    all.write(message(new float[] {0, 4.1f, 2.8f, 7.0f}, 0x55, 1));
    all.write(message(new float[] {0, 4.1f, 2.8f, 7.0f}, 0x56, 0));
    all.write(message(new float[] {0, 16.7f, 3, 19.5f}, 0x55, 0));
    all.write(message(new float[] {0, 16.9f, 3, 19.5f}, 0x55, 0));
    t.monitor.inputStream = new ByteArrayInputStream(all.toByteArray());
    t.monitor.outputStream = new ByteArrayOutputStream();
    long end = System.currentTimeMillis() + 20000;
    // run() clears the flag when it starts: wait for it to idle before monitoring starts
    while (t.monitorThread.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < end) {
      Thread.sleep(10);
    }
    t.monitor.go();
    // The 20 s limit makes the test fail instead of hanging if the readings never arrive.
    while (t.stability.rec_exposure_left[6] == 0 && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    t.monitor.halt();
    assertEquals(16.9f, t.speeds.rec_exposure_left[6], 0.01f);
    // The expected right time is 19.5 − 3 and the second curtain 19.5 − 16.9.
    assertEquals(16.5f, t.speeds.rec_exposure_right[6], 0.02f);
    assertEquals(3.0f, t.speeds.rec_speed_1st[6], 0.01f);
    assertEquals(2.6f, t.speeds.rec_speed_2nd[6], 0.01f);
    assertEquals(1000 / 16.9f, ((Number) t.times.recorded_exposure_left[6].getValue()).floatValue(), 0.1f);
    assertEquals(16.9f / 16.7f, t.error.rec_exposure_left[6], 0.01f);
    assertEquals(0.2f, t.stability.rec_exposure_left[6], 0.01f);
    assertEquals(0.2f, t.stability.rec_speed_2nd[6], 0.01f);
    for (ConfigControls tab : new ConfigControls[] {t.speeds, t.times, t.error, t.stability}) {
      // The two bad messages must leave row 8 at zero in every tab.
      assertEquals(0f, tab.rec_exposure_left[8], 0f);
    }
    t.dispose();
  }
}
