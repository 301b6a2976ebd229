// Stand-in for the Java Communications API (javax.comm), which no registry serves:
// only the members Monitor calls; the serial work is handed to jSerialComm.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike javax.comm, where SerialPort is abstract and extends CommPort, this stub is a concrete
 * class wrapping one jSerialComm port.
 */
public class SerialPort {
  public static final int DATABITS_8 = 8;
  public static final int STOPBITS_1 = 1;
  public static final int PARITY_NONE = 0;
  public static final int FLOWCONTROL_NONE = 0;

  private final com.fazecast.jSerialComm.SerialPort port;

  SerialPort(com.fazecast.jSerialComm.SerialPort port) {
    this.port = port;
  }

  // a read that times out returns what it has, as in javax.comm, instead of throwing
  public InputStream getInputStream() throws IOException {
    return port.getInputStreamWithSuppressedTimeoutExceptions();
  }

  public OutputStream getOutputStream() throws IOException {
    return port.getOutputStream();
  }

  // data bits, stop bits, parity and flow control mode have the same values in jSerialComm
  public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity)
      throws UnsupportedCommOperationException {
    if (!port.setComPortParameters(baud, dataBits, stopBits, parity)) {
      throw new UnsupportedCommOperationException("port parameters refused");
    }
  }

  public void setFlowControlMode(int mode) throws UnsupportedCommOperationException {
    if (!port.setFlowControl(mode)) {
      throw new UnsupportedCommOperationException("flow control refused");
    }
  }

  public void enableReceiveTimeout(int ms) throws UnsupportedCommOperationException {
    if (!port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, ms, 0)) {
      throw new UnsupportedCommOperationException("receive timeout refused");
    }
  }

  public boolean isReceiveTimeoutEnabled() {
    return port.getReadTimeout() > 0;
  }

  public void close() {
    port.closePort();
  }
}
