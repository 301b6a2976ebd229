/*
 * Reads framed 21-byte messages from a serial port, each preceded by a 0xAA start byte, and checks
 * the terminator and XOR checksum. It then decodes four 32-bit big-endian counts, corrects them in
 * adjust4jitter and turns them into exposure and speed values passed to the tester's newdata. The
 * constructor lists the serial ports, adds a radio-button menu to the tester's menu bar and opens
 * the last port found; choosing another item closes the current port and opens the new one. run
 * loops forever, and go and halt switch the running flag that gates reading; reading uses the
 * streams set by openComPort.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

	public class Monitor implements Runnable, ActionListener
	{
		tester applet;
		volatile boolean threadSuspended;

		/**
		 * Last decoded values after division by factor, as passed to newdata.
		 */
		float exposure_left;
		float exposure_right;
		float speed_1st;
		float speed_2nd;
		
		/**
		 * Raw edge counts from the message; adjust4jitter changes them in place before the
		 * differences are taken.
		 */
		int frstopen;
		int frstclose;
		int secopen;
		int secclose;

		int result;
		int reason;
		int levelon;
		int leveloff;

		/**
		 * Number of serial ports found; bounds both list and miPort.
		 */
		int portCount;
		boolean running;
		
		public SerialPort serialPort = null;
		InputStream inputStream;
		OutputStream outputStream;
		JRadioButtonMenuItem[] miPort;
		String[] list;
		final float clock=3.6864E6f;


	    /**
	     * run checks this flag on each pass, so halt also ends a wait for a message at its next
	     * poll.
	     */
	    public void go() {
	    	running=true;
	    }
	    public void halt() {
	    	running=false;
	    }
		public void run() {
			// Cleared when the thread starts, so a go issued before run begins has no effect.
			running=false;
			boolean goodresponse = false;
			// Holds the 21 bytes that follow the start byte; the start byte is not stored.
			byte[] readBuffer = new byte[21];
			String waitstring="Waiting \n";
			float factor=283.5692f;
			
			while (true) {
			// start by reading in the data	
				if (running) 
				{try {
					goodresponse=false;
					// Polls until a message passes both the terminator and checksum tests or until
					// running is cleared.
					do {
						if (inputStream.available() > 0) {
							System.out.print("Reading com port\n");
							// first check for start byte = 0XAA
							int nextbyte=inputStream.read();
									
							// A byte other than the start byte is dropped, so the reader
							// resynchronises one byte at a time.
							if (nextbyte != 0XAA) {
								System.out.print("start not found:"+
												 "start char:"+Integer.toHexString(nextbyte)+"\n");
							}
							else {
								System.out.print("starting read\n");
					        	// Busy-waits without sleeping until the whole message is buffered.
					        	while (inputStream.available() < readBuffer.length) {
					        	    // wait till all the data is read 
					        		}
					        	// 21-byte message read in
					        	int numBytes = inputStream.read(readBuffer, 0, readBuffer.length);
					        	if ( (numBytes == readBuffer.length) && (readBuffer[readBuffer.length-2] ==  0X55)) {
					        		// The XOR is seeded with 0xAA because the start byte is not in
					        		// the buffer; it covers bytes 0 to 19 and must equal byte 20.
					        		// If bytes 0 to 18 are zero and byte 19 is 0x55, the check is
					        		// 0xAA ^ 0x55 = 0xFF.
					        		int check=0xAA;
					        		for (int i=0;i<readBuffer.length-1;i++) {
					        			// verify check sum
					        			check^=unsignedByteToInt(readBuffer[i]);
					        		}
					        		if (check == unsignedByteToInt(readBuffer[readBuffer.length-1])) {
					        			goodresponse = true;
					        			System.out.print("read complete\n");
					        		}
					        		else {
					        			System.out.print("bad check byte\n");
					        			System.out.print(
					        					"expected: "+check+
					        					"actual: "+readBuffer[readBuffer.length-1]+"\n");
					        		}
					        	}
								else {
									System.out.print("bad read: termination char"+
									Integer.toHexString(readBuffer[readBuffer.length-2])+"\n");
								}
					        	}
								}
							else {System.out.print(waitstring);
				        		// write a single byte to the hardware
					        	try {
									// With no input pending, a single zero byte is sent and the
									// loop sleeps one second before polling again.
									outputStream.write(0);
									} 
					        	catch (IOException e) {}
					        	// wait a sec for the next read
								try
								  {Thread.sleep(1000);}
								catch (InterruptedException ie)
								{}
							}
						  } while (!goodresponse &&  (running));
					} catch (IOException e) {
						System.out.print("Read Error #2\n");
						// A read failure restarts the outer loop with no data delivered.
						continue;
					}
					
					if (goodresponse) {
						// message received okay - calculate timing and error values
						
						System.out.print("control char"+Integer.toHexString(readBuffer[1])+"\n");
						// Byte 1 is printed as a control character, byte 2 is passed on as the
						// error code and bytes 3 to 18 hold four big-endian counts; for example 00
						// 00 01 02 decodes to 258.
						int ptr=3;
						frstopen=unsignedByteToInt(readBuffer[ptr++])<<24;
						frstopen+=unsignedByteToInt(readBuffer[ptr++])<<16;
						frstopen+=unsignedByteToInt(readBuffer[ptr++])<<8;
						frstopen+=unsignedByteToInt(readBuffer[ptr++]);
						
						frstclose=unsignedByteToInt(readBuffer[ptr++])<<24;
						frstclose+=unsignedByteToInt(readBuffer[ptr++])<<16;
						frstclose+=unsignedByteToInt(readBuffer[ptr++])<<8;
						frstclose+=unsignedByteToInt(readBuffer[ptr++]);
						
						secopen=unsignedByteToInt(readBuffer[ptr++])<<24;
						secopen+=unsignedByteToInt(readBuffer[ptr++])<<16;
						secopen+=unsignedByteToInt(readBuffer[ptr++])<<8;
						secopen+=unsignedByteToInt(readBuffer[ptr++]);
						
						secclose=unsignedByteToInt(readBuffer[ptr++])<<24;
						secclose+=unsignedByteToInt(readBuffer[ptr++])<<16;
						secclose+=unsignedByteToInt(readBuffer[ptr++])<<8;
						secclose+=unsignedByteToInt(readBuffer[ptr]);
						
						adjust4jitter();
						
						// Equal open counts take the else branch. Example there: frstopen 1000,
						// frstclose 5000, secopen 1500, secclose 5600 give left 4000, right 4100,
						// speed_1st 500 and speed_2nd 600.
						if (secopen-frstopen < 0) {
							// first curtain is on the right
							exposure_right=frstclose-frstopen;		
							exposure_left=secclose-secopen;
							speed_1st=frstopen-secopen;
							speed_2nd=frstclose-secclose;
						}
						else {
							// first curtain is on the left
							exposure_left=frstclose-frstopen;		
							exposure_right=secclose-secopen;

							speed_1st=secopen-frstopen;
							speed_2nd=secclose-frstclose;
						}
						System.out.println("error"+readBuffer[2]);

						// Counts are scaled by factor; 4000 counts become about 14.11.
						if (exposure_left != 0) exposure_left /= factor;
						if (exposure_right != 0) exposure_right /= factor;
						
						if (speed_1st != 0 ) speed_1st /= factor;
						if (speed_2nd != 0 ) speed_2nd /= factor;
						
						
						System.out.println("exposure left: 1/"+exposure_left);
						System.out.println("exposure right:  1/"+exposure_right);
						System.out.println("speed first"+speed_1st);
						System.out.println("speed second"+speed_2nd);
						// The auto-speed flag is always true here, so the speed row is chosen from
						// the data whenever the tester's auto setting allows it.
						applet.newdata(readBuffer[2], 
										true, 
										exposure_left, 
										exposure_right,
										speed_1st,
										speed_2nd);
						result=0;	
	
		
					} 
					} 
				else {
					// idle until monitoring is started
					try
					  {Thread.sleep(1000);}
					catch (InterruptedException ie)
					{}
					continue;
				}
				Thread.yield();
				}
		}

		/**
		 * Walks the port list twice, first counting serial ports to size list and then filling it.
		 * With none found it returns before building the menu or opening a port, leaving list and
		 * miPort null and portCount zero.
		 */
		Monitor(tester parent)
		{
			String theport="none";
			serialPort = null;
			applet=parent;
			
			System.out.println("about to discover comm ports ");
			Enumeration portList = CommPortIdentifier.getPortIdentifiers();
			portCount=0;
			while (portList.hasMoreElements()) 
	        { 
	            CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
	            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
	            {
	            	portCount++;
	            }
	        }
			if (portCount!=0) {
				list=new String[portCount];
				// Reset to serve as the fill index; it ends at the same count as long as the port
				// list has not changed between passes.
				portCount=0;
				portList = CommPortIdentifier.getPortIdentifiers();
				while (portList.hasMoreElements()) 
		        { 
		            CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
		            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
		            {
		            	theport=portId.getName();
		            	list[portCount]=theport;
		            	System.out.println("found comm port:"+theport);
		            	portCount++;
		            }
		        }	
				System.out.println("done discovering comm ports "+portCount+"found");
			}
			else {
				System.out.println("no ports found");
				return;
			}
			// create the comm port menu
			ButtonGroup group = new ButtonGroup();
			JMenu SerialPortMenu = new JMenu("portMenu");
			miPort=new JRadioButtonMenuItem[portCount];
			for (int i=0; i<portCount;i++) {
				miPort[i]=new JRadioButtonMenuItem(list[i]);
				SerialPortMenu.add(miPort[i]).setEnabled(true);
				miPort[i].addActionListener(this);
				group.add(miPort[i]);
				// The first item starts selected, but openComPort on the last port moves the
				// selection there.
				if (i==0) {
					miPort[i].setSelected(true);
				}
			}
			tester.mainMenuBar.add(SerialPortMenu);
			parent.setJMenuBar(tester.mainMenuBar);
			
			// The last port in enumeration order is the one opened at start-up.
			String s=list[portCount-1];
			if ((s != null) && (s.length() > 0))
				openComPort(s);

		  }
		/**
		 * Marks the menu item for s, then looks up a port of that name and opens it with a 2000 ms
		 * wait at 9600 baud, 8 data bits, 1 stop bit, no parity and no flow control. It returns
		 * false at the first step that throws, and also when no port has that name.
		 */
		boolean openComPort(String s) {
			String theport ="none";

			// select appropriate radio button in the menu
			for (int i=0; i<portCount;i++) {
				if (list[i].equals(s)) {miPort[i].setSelected(true);}
			}
			Enumeration portList = CommPortIdentifier.getPortIdentifiers();
			while (portList.hasMoreElements()) 
	        { 
	            CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();

	            theport=portId.getName();
	            
	            if (theport.equals(s)) {
		            try {
						serialPort = (SerialPort) portId.open("ShutterProgram", 2000);
					} catch (PortInUseException e) {
						return false;
					}
		                     
		             try {
						this.outputStream = serialPort.getOutputStream();
					} catch (IOException e) {
						return false;
					}
		                     
		             try {
						this.inputStream = serialPort.getInputStream();
					} catch (IOException e) {
						return false;
					}
		                     
		             try {
						serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
					} catch (UnsupportedCommOperationException e) {
						return false;
					}
		                     
		             try {
						serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
					} catch (UnsupportedCommOperationException e) {
						return false;
					} 	
		                       
		             try {
		            	 // 100 ms timeout for receiving bytes
						serialPort.enableReceiveTimeout(100);
					} catch (UnsupportedCommOperationException e) {
						return false;
					}
					// A missing receive timeout is only logged, and the port is still reported as
					// opened.
					if (!serialPort.isReceiveTimeoutEnabled()) {
						// no timeout receive mode support error
						System.out.println("no timeout comm port:"+theport);}
		             
		            System.out.println("selected and opened comm port:"+theport);

					return true;
	            }
	        }	
			return false;
		}
		boolean closeComPort() {
			if (serialPort != null) serialPort.close();   
			System.out.println("closed comm port");
			return true;
		}
		/* Methods required for the ActionListener interface. */
		
		public void actionPerformed(ActionEvent newEvent)
		{
		   	// A menu item's action command defaults to its text, so it is matched against each
		   	// port name; the reading thread keeps its running state and uses the new streams.
		   	for (int i=0; i<portCount;i++) {
			   if (newEvent.getActionCommand().equals(miPort[i].getActionCommand()))
			   {
				   // new port chosen, reestablish connection
				   String s=miPort[i].getText();
				   System.out.println("selected new comm port:"+s);
				   closeComPort();
				   openComPort(s);
			   }
		   	}

		}
		/**
		 * Example: (byte)0xAA is -86, and adding 256 gives 170.
		 */
		public static int unsignedByteToInt(byte b) {
		    int i = b;
		    if (i<0) {i += 256;}
		    return i;
		}
		/**
		 * Picks a factor for each of the four edges from how the counts are ordered and whether
		 * the two channels overlap, then adds each factor divided by 13. Example: frstopen <
		 * secopen with frstclose < secopen gives factors 6, 8, 18 and 30, so the counts gain 0, 0,
		 * 1 and 2.
		 */
		private void adjust4jitter() {
			int fo_fact=6;
			int fc_fact=6;
			int so_fact=6;
			int sc_fact=6;

			// Equal opens with frstclose < secclose give factors 6, 4, 6 and 17, so only secclose
			// gains 1.
			if (frstopen==secopen) {
				fc_fact=4;
				sc_fact=4	;
				if (frstclose < secclose) { sc_fact+=13;}
				else {
					if (secclose<frstclose) {fc_fact+=14;}
				}
			} else if (frstopen<secopen) {
				fc_fact=8;
				so_fact=8;
				sc_fact=8;
				// see if shutters overlap
				if (secopen < frstclose) {
					fc_fact+=15;
					sc_fact+=15;
					
					if (frstclose<secclose) { sc_fact+=13;}
					else {
						if (secclose<frstclose) {fc_fact+=14;}
					}
				}
				else {
					if (frstclose<secopen) {
						so_fact+=10;
						sc_fact+=22;
					}
					else {
						sc_fact+=26;
					}
				}
			} else { // frstopen>secopen is only case left
				fc_fact=9;
				fo_fact=9;
				sc_fact=9;
				// see if shutters overlap
				if (frstopen < secclose) {
					fc_fact+=15;
					sc_fact+=15;
					
					if (secclose<frstclose) { fc_fact+=13;}
					else {
						if (frstclose<secclose) {sc_fact+=14;}
					}
				}
				else {
					if (secclose<frstopen) {
						fo_fact+=10;
						fc_fact+=22;
					}
					else {
						fc_fact+=26;
					}
				}
			}
			// correct arrival times for jitter
			frstopen+=(fo_fact/13);
			frstclose+=(fc_fact/13);
			secopen+=(so_fact/13);
			secclose+=(sc_fact/13);
		}
		

	}
