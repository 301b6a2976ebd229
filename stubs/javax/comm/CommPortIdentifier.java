// Stand-in for the Java Communications API (javax.comm), which no registry serves:
// only the members Monitor calls; the serial work is handed to jSerialComm.
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {
  public static final int PORT_SERIAL = 1;

  private final String name;

  private CommPortIdentifier(String name) {
    this.name = name;
  }

  // the serial ports jSerialComm finds, then the paths in the property javax.comm.ports
  public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
    Vector<CommPortIdentifier> ids = new Vector<CommPortIdentifier>();
    for (com.fazecast.jSerialComm.SerialPort port : com.fazecast.jSerialComm.SerialPort.getCommPorts()) {
      ids.add(new CommPortIdentifier(port.getSystemPortPath()));
    }
    String extra = System.getProperty("javax.comm.ports", "");
    for (String path : extra.split(":")) {
      if (path.length() > 0) {
        ids.add(new CommPortIdentifier(path));
      }
    }
    return ids.elements();
  }

  public String getName() {
    return name;
  }

  public int getPortType() {
    return PORT_SERIAL;
  }

  public SerialPort open(String owner, int timeout) throws PortInUseException {
    com.fazecast.jSerialComm.SerialPort port = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
    if (!port.openPort()) {
      throw new PortInUseException(name + " could not be opened for " + owner);
    }
    return new SerialPort(port);
  }
}
