/*
 * Used for every Java version other than 1.1, this frame runs the download inside
 * AccessController.doPrivileged, as a PrivilegedDownload built from this frame, the target
 * directory and the log name.
 */
import java.awt.Dimension;
import java.awt.Point;
import java.security.AccessController;
import java.util.Vector;

public class DownloadFrame12 extends DownloadFrame
{

   public DownloadFrame12( boolean fFromCD, Vector vecURLs, String strLogFile, String strBundleName, Point ptLocation, Dimension dimSize )
   {
      // Create the frame's content
      super(fFromCD, vecURLs, strLogFile, strBundleName, ptLocation, dimSize);
   }

   void downloadBundle( String strPath, String strInfoFile, boolean fFromCD )
   {

      // The value doPrivileged returns is ignored.
      if ( CdBundle.debugMode )
         System.out.println( ">> DEBUG << DownloadFrame12.downloadBundle" );

      // Run the download operation as a privileged action
      AccessController.doPrivileged
      (
         new PrivilegedDownload( this, strPath, strInfoFile, fFromCD )
      );

   } // downloadBundle()

} // DownloadFrame12
