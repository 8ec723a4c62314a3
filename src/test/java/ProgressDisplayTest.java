/*
 * Checks the display helpers directly, without hosting the applet or running a bundle: file-name
 * cutting on DownloadFrame, the ProgressBar percentage, the kilobyte label and the bundle-name
 * width of ProgressDialog. Only the last test shows a window, and it disposes the owning frame in
 * finally so the dialog does not outlive the test.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**************************************************************************************************
 *
 * ProgressDisplayTest
 *
 * The rules beneath the progress display: file names cut at either separator, the clamped
 * percentage, whole kilobytes, and the dialog widened to the bundle name.
 *
 **************************************************************************************************/

public class ProgressDisplayTest
{

   @Test
   public void filenamesAreCutAtEitherSeparator()
   {
      DownloadFrame frame = new DownloadFrame();
      assertEquals( "a.zip", frame.getFilename( "/dir/a.zip" ) );
      // The literal holds one backslash; the name is cut after the last separator of either kind.
      assertEquals( "b.zip", frame.getFilename( "/dir/sub\\b.zip" ) );
      assertEquals( "c.zip", frame.getBaseFilename( "C:\\dir\\c.zip" ) );
      assertEquals( "d.zip", frame.getBaseFilename( "/dir/d.zip" ) );
      assertEquals( "e.zip", frame.getBaseFilename( "e.zip" ) );
   }


   @Test
   public void progressBarClampsThePercentage()
   {
      ProgressBar bar = new ProgressBar();
      // 150 is stored as 100, and -20 below as 0.
      bar.setPercentage( 150 );
      assertEquals( 100, bar.m_nPercentage );
      bar.setPercentage( -20 );
      assertEquals( 0, bar.m_nPercentage );
   }


   @Test
   public void transferredBytesShowWholeKilobytes()
   {
      ProgressDialog dlg = new ProgressDialog( new DownloadFrame() );
      // 1536 / 1024 = 1.5, shown as 1 KB; 1023 bytes gives 0 KB, so the count rounds down.
      dlg.setTransferredBytes( 1536 );
      assertEquals( "1 KB transferred", dlg.m_labelTransferStatus.getText() );
      dlg.setTransferredBytes( 1023 );
      assertEquals( "0 KB transferred", dlg.m_labelTransferStatus.getText() );
   }


   @Test
   public void bundleNameWidensTheDialogNeverBelowItsPreferredWidth() throws Exception
   {
      DownloadFrame frame = new DownloadFrame();
      ProgressDialog dlg = new ProgressDialog( frame );
      dlg.setSize( 520, 200 );
      dlg.setVisible( true );
      try
      {
         dlg.setBundleName( "CD" );
         // "CD" is narrow, so the width drops from the 520 set above to the 400 floor.
         BundleFixture.waitFor( "400 wide", () -> dlg.getWidth() == 400 );

         String strName = "Drivers, utilities and documentation for every model of the year two thousand and two";
         dlg.setBundleName( strName );
         // The expected width is the name's width in the label's font plus 40; waitFor allows for
         // the resize landing after setBundleName returns, and the height stays 200.
         int nWidth = dlg.m_labelBundleName.getGraphics().getFontMetrics().stringWidth( strName ) + 40;
         BundleFixture.waitFor( nWidth + " wide", () -> dlg.getWidth() == nWidth );
         assertEquals( 200, dlg.getHeight() );
      }
      finally
      {
         frame.dispose();
      }
   }

} // ProgressDisplayTest
