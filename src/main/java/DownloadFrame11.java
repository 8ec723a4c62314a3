/*
 * Used when the Java version string begins with "1.1", this frame asks the Netscape privilege
 * manager for file access before writing the bundle. If the request is refused, it shows an error
 * dialog, closes the frame and writes neither the log nor any file.
 */
import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

public class DownloadFrame11 extends DownloadFrame
{

   public DownloadFrame11( boolean fFromCD, Vector vecURLs, String strLogFile, String strBundleName, Point ptLocation, Dimension dimSize )
   {
      // Create the frame's content
      super(fFromCD, vecURLs, strLogFile, strBundleName, ptLocation, dimSize);
   }
   

   void downloadBundle( String strPath, String strInfoFile, boolean fFromCD )
   {

      if ( CdBundle.debugMode )
         System.out.println( ">> DEBUG << DownloadFrame11.downloadBundle" );

      // Any exception other than a refusal is swallowed here, and the download still goes ahead.
      try
      {
         PrivilegeManager.enablePrivilege( "UniversalFileAccess" );
      }
      catch ( ForbiddenTargetException e )
      {
         System.out.println( "ERROR: Permissions were denied" );
         if ( CdBundle.debugMode )
            System.out.println( ">> DEBUG << : " + e );

         // Display an error dialog box, ignoring any failure to do so
         try
         {
            new ErrorDialog( this, "Bundle Download Error", "Access to the disk was either denied by the user or security permissions\n" + e.toString() );
         }
         catch ( Exception f )
         {
         }

         // Kill the progress dialog
         dispose();
         // Returning after dispose skips physicalDownload, so the directory the user picked stays
         // untouched.
         return;
      }
      catch ( Exception e )
      {
      }

      // Execute the physical download process
      physicalDownload( strPath, strInfoFile, fFromCD );

   } // downloadBundle()

} // DownloadFrame11
