import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class StartupBox2 extends JDialog implements ActionListener {

  // non-modal start-up box: the program goes on while it shows
  StartupBox2(tester parent) {
    super(parent, false);
    JLabel name = new JLabel(parent.resbundle.getString("frameConstructor"), SwingConstants.CENTER);
    getContentPane().add(name, BorderLayout.CENTER);
    JButton ok = new JButton("OK");
    ok.addActionListener(this);
    JPanel buttons = new JPanel();
    buttons.add(ok);
    getContentPane().add(buttons, BorderLayout.PAGE_END);
    setSize(240, 120);
    setLocationRelativeTo(parent);
    // the main window is shown after this box: keep the box above it
    setAlwaysOnTop(true);
    setVisible(true);
  }

  public void actionPerformed(ActionEvent e) {
    dispose();
  }
}
