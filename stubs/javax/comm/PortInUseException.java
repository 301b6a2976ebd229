// Stand-in for the Java Communications API (javax.comm), which no registry serves:
// a plain checked exception, as Monitor catches it; the serial work is handed to jSerialComm.
package javax.comm;

public class PortInUseException extends Exception {
  public PortInUseException(String message) {
    super(message);
  }
}
