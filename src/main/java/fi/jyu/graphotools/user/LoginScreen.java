/*
 * Shows a modal login dialog and keeps what the user typed. The `ask` method builds the dialog and
 * does not return until the dialog is disposed. The shared `okAction` and `cancelAction` dispose
 * it, and so does the window-close listener. Afterwards `getName` and `getPass` give the captured
 * values, and `answer` records the outcome: 1 for ok, 2 for cancel or close, 0 if neither ran.
 * Fields filled by an earlier `ask` are put back into the text fields the next time it is called.
 */
package fi.jyu.graphotools.user;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.CompoundBorder;

public class LoginScreen {
	private JDialog frame;
	/**
	 * Outcome code: stays 0 until `okAction` sets 1 or `cancel` sets 2.
	 */
	private int answer=0;
	/**
	 * Only `pass` gets the empty-string initializer, so `name` is null until ok is pressed.
	 */
	private String name,pass="";
	private final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	private JTextField nameTextField;
	private JPasswordField passTextField;

	public void ask(JFrame parentWindow) {
		ask(parentWindow,"Login");
	}

	/**
	 * The dialog is modal, so `setVisible(true)` at the end blocks until one of the actions or the
	 * close listener disposes it. Only then can the getters be read.
	 */
	public void ask(JFrame parentWindow, String title) {
		int width=350,height=340;

		frame = new JDialog(parentWindow,title,true);
		frame.setSize(width,height);

		// Closing with the window button counts as a cancel, the same as the cancel button or
		// Escape.
		frame.addWindowListener( new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				LoginScreen.this.cancel();
				frame.dispose();
			}
		});

		frame.setLocationByPlatform(true);
		frame.setResizable(false);
		frame.requestFocusInWindow();

		JPanel panel=new JPanel();
		frame.add(panel);
        // The null layout means every component is placed by the `setBounds` calls that follow.
        // With width 350 the labels start at x 20, and the fields sit at x 120 with width 210.
        panel.setLayout(null);

        int left=20;
        int sleft=width-40;
        int top=20;
        JLabel nameTextLabel = new JLabel("name");
        top+=20;
        nameTextLabel.setBounds(left,top,sleft,20);
        panel.add(nameTextLabel);

        nameTextField = new JTextField("");
        nameTextField.setBounds(left+100,top,sleft-100,20);
        top+=20;
        panel.add(nameTextField);

        JLabel passTextLabel = new JLabel("password");
        // The password row starts 3 pixels below the end of the name row: y 63 against y 40.
        top+=3;
        passTextLabel.setBounds(left,top,sleft,20);
        panel.add(passTextLabel);

        passTextField = new JPasswordField("");
        passTextField.setBounds(left+100,top,sleft-100,20);
        top+=20;
        panel.add(passTextField);

        int h=30;
        top+=15;
        JButton okButton = new JButton("ok");
        int pleft=width/4;
        // The ok button goes at x (int)(350*0.4) = 140 with width 350/4 = 87. The cancel button
        // follows 10 pixels later at x 237.
        okButton.setBounds((int)(width*0.4), top, pleft,h);
        // `WHEN_IN_FOCUSED_WINDOW` makes Enter fire ok even while a text field has focus. Escape
        // is bound the same way for cancel.
        okButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), "OK");
        okButton.getActionMap().put("OK", okAction);
        okButton.addActionListener(okAction);
        panel.add(okButton);

        JButton cancelButton = new JButton("cancel");
        cancelButton.setBounds((int)(width*0.4)+pleft+10, top, pleft,h);
        cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), "Cancel");
        cancelButton.getActionMap().put("Cancel", cancelAction);
        cancelButton.addActionListener(cancelAction);
        panel.add(cancelButton);

        nameTextField.setText(name);
        passTextField.setText(pass);

        CompoundBorder cn = BorderFactory.createCompoundBorder(null,BorderFactory.createEmptyBorder(20,20,20,20));
        panel.setBorder(cn);

		// These explicit bounds centre the dialog on the screen and replace the platform placement
		// asked for above. `pack` then uses the preferred size, so the size stays 350 by 340.
		frame.setBounds(screenSize.width/2-width/2, screenSize.height/2-height/2, width, height);
		frame.setPreferredSize(new Dimension(width,height));
		frame.pack();

		nameTextField.requestFocus();
		frame.setVisible(true);
	}

	private void cancel(){
		answer = 2;
		System.out.println("canceled login");
	}

	private final Action cancelAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			cancel();
			frame.dispose();
		}
	};

	/**
	 * Reads both fields when ok is chosen. If either is empty, both are cleared: name "bob" with
	 * an empty password gives name "" and pass "".
	 */
	private final Action okAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			name = nameTextField.getText();
			pass = new String( passTextField.getPassword() );
			if (name.length()==0) pass="";
			if (pass.length()==0) name="";
			answer = 1;
			frame.dispose();
		}
	};

	public String getName(){
		return name;
	}

	public String getPass(){
		return pass;
	}

	/**
	 * Manual run without a parent window; it prints the outcome code and the entered name.
	 */
	public static void main(String[] args){
		LoginScreen login=new LoginScreen();
		login.ask(null);
		System.out.println(login.answer);
		System.out.println(login.name);
	}
}
