package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLMessage;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final public
class CLPWDialog
  implements ActionListener {

  private Dialog jd;
  private Frame frame;
  private CLMessage international = CLMessage.getInstance();
  private Button cancelButton;
  private boolean isCanceled = false;

  public
  CPRight getPasswordAuthentication(String label, String title, String pUserName) {

    // a cancel of an earlier call does not count for this one
    isCanceled = false;

    // build up GUI layout
    // ---------------------------------------------------------------------------------

    // frame for the dialog
    frame = new Frame();

    // the referencing object makes the dialog modal and gives a title
    jd = new Dialog(frame, title, true);

    // to get always the same look and feel on all platforms
    Font theFont = new Font("sansserif", Font.PLAIN, 12);
    jd.setFont(theFont);

    // controling the layout of the jd Dialog
    GridBagLayout gb = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    // label close to top
    Label theLabel = new Label(label);
    theLabel.setBackground(jd.getBackground());

    // for user name
    Label lUserName = new Label(CLMessage.getString("USERNAME"));

    // for password
    Label lPassword = new Label(CLMessage.getString("PASSWORD"));

    // username field
    TextField userNameTF = new TextField(pUserName, 10);
    userNameTF.setBackground(jd.getBackground());
    userNameTF.addActionListener(this);

    // password field
    TextField passwordTF = new TextField("", 10);
    passwordTF.setEchoChar('*');
    passwordTF.setBackground(jd.getBackground());
    passwordTF.addActionListener(this);

    // and cancel Button along with a OK Button at the bottom
    Button okButton = new Button(CLMessage.getString("OK_BUTTON"));
    cancelButton = new Button(CLMessage.getString("CANCEL_BUTTON"));

    // set up gridBag Look
    jd.setLayout(gb);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.insets = new Insets(2, 2, 2, 2);

    // place label
    gb.setConstraints(theLabel, gbc);
    jd.add(theLabel);

    // now for username
    gbc.gridwidth = 1;
    gb.setConstraints(lUserName, gbc);
    jd.add(lUserName);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gb.setConstraints(userNameTF, gbc);
    jd.add(userNameTF);

    // and for password
    gbc.gridwidth = 1;
    gb.setConstraints(lPassword, gbc);
    jd.add(lPassword);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gb.setConstraints(passwordTF, gbc);
    jd.add(passwordTF);

    // add buttons
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.gridwidth = 1; // only 1 cell wide (the next one is free)
    gb.setConstraints(okButton, gbc);
    jd.add(okButton);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gb.setConstraints(cancelButton, gbc);
    jd.add(cancelButton);

    // add Action Listener for button (then you could click on it)
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);

    // do layout for components in jd
    jd.pack();

    // switch to center of screen
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension jdimens = jd.getSize();
    Point position = new Point(jd.getLocation());
    position.x = (screenSize.width - jdimens.width) / 2;
    position.y = (screenSize.height - jdimens.height) / 2;
    jd.setLocation(position);

    // userbox is available with startup window
    // ---------------------------------------------------------------------------------
    jd.show(); // display, wait for user actions
    // if no Window Manager is there, user has still a possibility
    // to get his jd out
    // 1. in pressing one of the two buttons 2. hitting an enter
    // in the textfield (username or password)

    okButton.removeActionListener(this);
    cancelButton.removeActionListener(this);
    userNameTF.removeActionListener(this);
    passwordTF.removeActionListener(this);

    CPRight processRight = new CPRight();
    processRight.setUserName(userNameTF.getText());
    processRight.setPassword(passwordTF.getText());
    processRight.setRights(0);

    frame.setVisible(false);
    jd.removeAll();
    frame.removeAll();
    jd.dispose();
    frame.dispose();
    jd = null;
    frame = null;
    System.gc();

    if (isCanceled == true) {
      return null;
    }

    return processRight;

  }

  // the Action Listener routine for buttons and input fields in the dialog
  // --------------------------------------------------------------------------

  public
  void actionPerformed(ActionEvent event) {
    jd.setVisible(false);
    if (event.getSource() == cancelButton) {
      isCanceled = true;
    }
    return;
  }
}
