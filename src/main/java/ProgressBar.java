/*
 * Draws a bar that fills from the left in proportion to a 0–100 percentage, optionally with the
 * percentage as centred white text. setPercentage clamps and repaints, while the colour and text
 * setters only store values that take effect at the next paint.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

class ProgressBar extends Canvas
{
	// member variables
	Color m_clrForeground = Color.blue;
	Color m_clrBackground = Color.darkGray;
	int m_nPercentage;
	boolean m_fShowText = true;


	public ProgressBar ()
	{
		m_nPercentage = 0;
	}


	public ProgressBar (int nPercent)
	{
		// Stored as given; only setPercentage clamps to the 0–100 range.
		m_nPercentage = nPercent;
	}


	// methods
	public void setPercentage (int nPercent)
	{
		if (nPercent > 100)
			nPercent = 100;

		if (nPercent < 0)
			nPercent = 0;

		m_nPercentage = nPercent;
		repaint ();
	}


	public void setForeColor (Color color)
	{
		m_clrForeground = color;
	}


	public void setBackColor (Color color)
	{
		m_clrBackground = color;
	}


	public void setShowText (boolean show)
	{
		m_fShowText = show;
	}


	public Dimension getPreferredSize ()
	{
		return new Dimension (200, 18);
	}


	public void paint (Graphics g)
	{
		g.setColor (m_clrBackground);
		g.fillRect (0, 0, getSize ().width, getSize ().height);

		g.setColor (m_clrForeground);
		// The filled width is the percentage share of the current width, truncated: at 200 pixels
		// and 45 percent it is (int)(200 * 0.45f) = 90.
		g.fill3DRect (0, 0, (int)(getSize ().width * (m_nPercentage / 100f)), getSize ().height, true);

		if (m_fShowText) {
			g.setColor (Color.white);

			String strPercentage = String.valueOf (m_nPercentage).concat ("%");

			// The text is centred horizontally, and its baseline sits so the ascent is vertically
			// centred: at height 18 with max ascent 12 the baseline is 18 - (18 - 12) / 2 = 15.
			g.drawString (strPercentage,
					(getSize ().width - g.getFontMetrics ().stringWidth (strPercentage)) / 2,
					getSize ().height - (getSize ().height - g.getFontMetrics ().getMaxAscent ()) / 2);
		}
	}
}
