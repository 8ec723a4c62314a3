/*
 * Builds a modeless window that reports a download's progress: a bold bundle name across the top,
 * then captioned rows for the bundle percentage bar, the bytes transferred, the source file and
 * the target file. The owning DownloadFrame pushes updates through the setters. Closing the window
 * asks that frame to cancel the download instead of closing the dialog directly.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.event.WindowEvent;

class ProgressDialog extends Dialog implements Runnable
{
	Label m_labelBundleName = new Label ("Untitled");
	Label m_labelTransferStatus = new Label ("No transfer in progress at this time");
	Label m_labelSourceFile = new Label ("");
	Label m_labelTargetFile = new Label ("");
	ProgressBar m_progressBundle = new ProgressBar ();

	/**
	 * Holds -1 until setTotalBytes is called.
	 */
	int m_nTotalBytes = -1;

	DownloadFrame parent = null;



	/** ProgressDialog create a modeless GUI that displays information about the current download transfer operation
	 *
	 *  @see     DownloadFrame
	 */
	public ProgressDialog (DownloadFrame parent)
	{
		super (parent);
		this.parent = parent;

		setResizable (false);
		setTitle ("Support Pack Download Progress");
		setLayout (new GridBagLayout ());

		Label labelLblBundleStatus = new Label ("Bundle Transfer:");
		Label labelLblTransferStatus = new Label ("File Transfer:");
		Label labelLblSourceFile = new Label ("Source File:");
		Label labelLblTargetFile = new Label ("Target File:");

		m_labelBundleName.setFont (new Font ("SansSerif", Font.BOLD, 14));
		m_labelBundleName.setBackground (Color.white);
		m_labelBundleName.setForeground (Color.black);

		m_labelTransferStatus.setFont (new Font ("SansSerif", Font.PLAIN, 10));
		m_labelSourceFile.setFont (new Font ("SansSerif", Font.PLAIN, 10));
		m_labelTargetFile.setFont (new Font ("SansSerif", Font.PLAIN, 10));

		// The bundle name spans all seven columns of row 0. Each row below puts a caption in
		// columns 0–1 and its value in columns 2–5, and every row is two grid rows tall.
		GridBagConstraints gbcBN = new GridBagConstraints ();
		gbcBN.gridx = 0;
		gbcBN.gridy = 0;
		gbcBN.anchor = GridBagConstraints.WEST;
		gbcBN.fill = GridBagConstraints.HORIZONTAL;
		gbcBN.gridwidth = 7;
		gbcBN.gridheight = 1;
		gbcBN.weightx = 1;
		gbcBN.weighty = 0;

		GridBagConstraints gbcLBS = new GridBagConstraints ();
		gbcLBS.gridx = 0;
		gbcLBS.gridy = 1;
		gbcLBS.anchor = GridBagConstraints.WEST;
		gbcLBS.fill = GridBagConstraints.NONE;
		gbcLBS.gridwidth = 2;
		gbcLBS.gridheight = 2;
		gbcLBS.weightx = 0;
		gbcLBS.weighty = 1;

		GridBagConstraints gbcBS = new GridBagConstraints ();
		gbcBS.gridx = 2;
		gbcBS.gridy = 1;
		gbcBS.anchor = GridBagConstraints.WEST;
		gbcBS.fill = GridBagConstraints.NONE;
		gbcBS.gridwidth = 4;
		gbcBS.gridheight = 2;
		gbcBS.weightx = 1;
		gbcBS.weighty = 1;

		GridBagConstraints gbcLTS = new GridBagConstraints ();
		gbcLTS.gridx = 0;
		gbcLTS.gridy = 3;
		gbcLTS.anchor = GridBagConstraints.WEST;
		gbcLTS.fill = GridBagConstraints.NONE;
		gbcLTS.gridwidth = 2;
		gbcLTS.gridheight = 2;
		gbcLTS.weightx = 0;
		gbcLTS.weighty = 1;

		GridBagConstraints gbcTS = new GridBagConstraints ();
		gbcTS.gridx = 2;
		gbcTS.gridy = 3;
		gbcTS.anchor = GridBagConstraints.WEST;
		gbcTS.fill = GridBagConstraints.NONE;
		gbcTS.gridwidth = 4;
		gbcTS.gridheight = 2;
		gbcTS.weightx = 1;
		gbcTS.weighty = 1;

		GridBagConstraints gbcLSF = new GridBagConstraints ();
		gbcLSF.gridx = 0;
		gbcLSF.gridy = 6;
		gbcLSF.anchor = GridBagConstraints.WEST;
		gbcLSF.fill = GridBagConstraints.NONE;
		gbcLSF.gridwidth = 2;
		gbcLSF.gridheight = 2;
		gbcLSF.weightx = 0;
		gbcLSF.weighty = 1;

		GridBagConstraints gbcSF = new GridBagConstraints ();
		gbcSF.gridx = 2;
		gbcSF.gridy = 6;
		gbcSF.anchor = GridBagConstraints.WEST;
		// The source and target values fill horizontally so long paths can use the spare width.
		// The bar and status text keep their preferred size.
		gbcSF.fill = GridBagConstraints.HORIZONTAL;
		gbcSF.gridwidth = 4;
		gbcSF.gridheight = 2;
		gbcSF.weightx = 1;
		gbcSF.weighty = 0;

		GridBagConstraints gbcLTF = new GridBagConstraints ();
		gbcLTF.gridx = 0;
		gbcLTF.gridy = 8;
		// The target row anchors to the north-west, so it stays at the top of its cell when extra
		// height goes to it.
		gbcLTF.anchor = GridBagConstraints.NORTHWEST;
		gbcLTF.fill = GridBagConstraints.NONE;
		gbcLTF.gridwidth = 2;
		gbcLTF.gridheight = 2;
		gbcLTF.weightx = 0;
		gbcLTF.weighty = 1;

		GridBagConstraints gbcTF = new GridBagConstraints ();
		gbcTF.gridx = 2;
		gbcTF.gridy = 8;
		gbcTF.anchor = GridBagConstraints.NORTHWEST;
		gbcTF.fill = GridBagConstraints.HORIZONTAL;
		gbcTF.gridwidth = 4;
		gbcTF.gridheight = 2;
		gbcTF.weightx = 1;
		gbcTF.weighty = 1;


		add (m_labelBundleName, gbcBN);
		add (labelLblBundleStatus, gbcLBS);
		add (m_progressBundle, gbcBS);
		add (labelLblTransferStatus, gbcLTS);
		add (m_labelTransferStatus, gbcTS);
		add (labelLblSourceFile, gbcLSF);
		add (m_labelSourceFile, gbcSF);
		add (labelLblTargetFile, gbcLTF);
		add (m_labelTargetFile, gbcTF);

		// enable window events
		enableEvents (AWTEvent.WINDOW_EVENT_MASK);
	}


	public void run ()
	{
	}


	public Dimension getPreferredSize ()
	{
		return new Dimension (400, 175);
	}


	/**
	 * Only WINDOW_CLOSING is acted on, and the dialog is not hidden or disposed here. What happens
	 * next is left to the parent's cancelDownload.
	 */
	public void processWindowEvent (WindowEvent e)
	{
		switch (e.getID ()) {
		case WindowEvent.WINDOW_CLOSING:
			if (CdBundle.debugMode)
				System.out.println (">> DEBUG << ProgressDialog.WindowEvent.WINDOW_CLOSING");

			parent.cancelDownload ();
			break;
		}
	}


	public void setBundleName (String strName)
	{
		final int borderPadding = 40;

		m_labelBundleName.setAlignment (Label.CENTER);
		m_labelBundleName.setText (strName);

		Dimension dialogSize = getSize ();
		// The width comes from the name's pixel width plus 40 pixels of padding, and it is never
		// less than the preferred 400. A 450-pixel name gives 490, and a 200-pixel name gives 240,
		// which is raised to 400. getGraphics needs the label to be displayable, so call this only
		// after the dialog has been shown.
		dialogSize.width = m_labelBundleName.getGraphics ().getFontMetrics ().stringWidth (strName);
		dialogSize.width += borderPadding;
		if (dialogSize.width < getPreferredSize ().width)
			dialogSize.width = getPreferredSize ().width;

		setSize (dialogSize);

		// The label is widened to the new dialog width so its centred text lines up with the
		// resized window; its height is unchanged.
		Dimension labelSize = m_labelBundleName.getSize ();
		labelSize.width = dialogSize.width;
		m_labelBundleName.setSize (labelSize);
	}


	public void setSourceFile (String strFile)
	{
		m_labelSourceFile.setText (strFile);
	}


	public void setTargetFile (String strFile)
	{
		m_labelTargetFile.setText (strFile);
	}


	public void setBundlePercent (int nPercent)
	{
		// Out-of-range values are clamped to 0–100 by the progress bar.
		m_progressBundle.setPercentage (nPercent);
	}


	public void setTotalBytes (int nBytes)
	{
		m_nTotalBytes = nBytes;
	}


	public void setTransferredBytes (int nBytes)
	{
		// Integer division truncates to whole kilobytes: 1500 bytes shows as "1 KB transferred",
		// and anything under 1024 shows as 0.
		m_labelTransferStatus.setText (String.valueOf (nBytes / 1024).concat (" KB transferred"));
	}
}
