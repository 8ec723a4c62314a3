/*
 * Shows a modal message window centred on the screen, with the text in a read-only area and one
 * Close button that disposes the window.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ErrorDialog extends Dialog implements ActionListener
{
	Button m_btnClose = new Button ("Close");


	ErrorDialog (Frame parent, String strTitle, String strMessage)
	{
		super (parent, strTitle, true);

		setSize (300, 300);
		// Centring reads the size set just above, so setSize must come first; on a 1024-pixel-wide
		// screen the left edge is (1024 - 300) / 2 = 362.
		setLocation ((getToolkit ().getScreenSize ().width - getSize ().width) / 2,
				(getToolkit ().getScreenSize ().height - getSize ().height) / 2);

		setLayout (new BorderLayout ());

		TextArea txt = new TextArea (strMessage, 10, 60, TextArea.SCROLLBARS_NONE);
		txt.setEditable (false);

		add (txt, BorderLayout.CENTER);

		Panel panelButtons = new Panel (new FlowLayout (FlowLayout.CENTER));
		panelButtons.add (m_btnClose);
		add (panelButtons, BorderLayout.SOUTH);

		m_btnClose.addActionListener (this);

		// Shown only after every component is added; because the dialog is modal, this call does
		// not return to the constructor's caller until dispose runs.
		setVisible (true);
	}


	public void actionPerformed (ActionEvent e)
	{
		if (e.getSource () == m_btnClose) {
			if (CdBundle.debugMode)
				System.out.println (">> DEBUG << ErrorDialog.ActionEvent.Button('Close').MOUSE_CLICKED");

			dispose ();
		}
	}
}
