import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

/**************************************************************************************************
 *
 * DownloadFrame
 *
 * DownloadFrame is the main worker class responsible for initiating the download, showing
 * the download dialog (i.e. the progress meter), and updating that
 * dialog as files download.  It's hooked up to the download dialog class, which is why you
 * see the references to methods such as m_dlgProgress.setBundlePercent().  Events in this
 * class drive the dialog box.  The target directory is asked once per bundle download.
 *
 * DownloadFrame can download from various sources, meaning its URLs can come from the CD
 * or an ftp site.  These different types of downloads are denoted with the m_fFromCD boolean.
 * 
 **************************************************************************************************/

class DownloadFrame extends Frame implements Runnable
{

   //==========================================================================================
   // Constants

   // Size of data chunk read operations
   final int READ_BUFFER_SIZE = 65536;

   // Number of retries after which the download process quits trying
   final int allowableRetries = 15;


   //==========================================================================================
   // References and variables

   // Flag: True if the bundle is downloaded from the CD
   boolean m_fFromCD;

   // URL resources download queue
   Vector m_vecURLs;

   // Local log file
   String m_strLogFile;

   // Modeless dialog box used to keep the user updated while downloading
   ProgressDialog m_dlgProgress = null;

   // Because a download never stops until it finishes, or the user cancels it, this variable
   // provides an easy method to tell the download method that the user has terminated
   // the download process.
   volatile boolean userCancelledDownload = false;


   //==========================================================================================
   // Constructors

   // Default contructor (does nothing)
   public DownloadFrame()
   {
   } // DownloadFrame()


   // Constructor
   public DownloadFrame( boolean fFromCD, Vector vecURLs, String strLogFile, String strBundleName, Point ptLocation, Dimension dimSize )
   {

      //-----------------------------------------------------------
      // Cache the alues passed in to the constructor in some
      // private members so that they can be used later.
      m_vecURLs = vecURLs;
      m_strLogFile = strLogFile;
      m_fFromCD = fFromCD;

      //-----------------------------------------------------------
      // Enable frame events so we can capture window close events
      enableEvents( AWTEvent.WINDOW_EVENT_MASK );


      //-----------------------------------------------------------
      // Based on defaults, override X,Y position settings if necessary
      if ( ptLocation.x == -1 )
         ptLocation.x = (getToolkit().getScreenSize().width - dimSize.width) / 2;
      if ( ptLocation.y == -1 )
         ptLocation.y = (getToolkit().getScreenSize().height - dimSize.height) / 2;

      //-----------------------------------------------------------
      // Instantiate the downloader dialog box
      m_dlgProgress = new ProgressDialog( this );

      //-----------------------------------------------------------
      // Use the passed dimension and location settings to size and place the dialog
      m_dlgProgress.setSize( dimSize );
      m_dlgProgress.setLocation( ptLocation );

      //-----------------------------------------------------------
      // Activate the dialog
      m_dlgProgress.toFront();
      m_dlgProgress.setVisible( true );

      //-----------------------------------------------------------
      // Set the bundle name to whatever is appropriate
      m_dlgProgress.setBundleName( strBundleName );

      //-----------------------------------------------------------
      // Run the progress dialog in its own thread
      new Thread(m_dlgProgress).start();

   } // DownloadFrame()



   //==========================================================================================
   // Event handlers

   public void processWindowEvent( WindowEvent e )
   {

      switch ( e.getID() )
      {

         case WindowEvent.WINDOW_CLOSING:
            if ( CdBundle.debugMode )
               System.out.println( ">> DEBUG << DownloadFrame.WindowEvent.WINDOW_CLOSING" );
            cancelDownload();
            break;

      }

   } // processWindowEvent()



   //==========================================================================================
   // Overrideable download cancel function.


   public void cancelDownload()
   {

      // Sets a flag notifying the download process that the user attempted to kill it.
      // Subclasses may override this if more work is needed to terminate the download.

      userCancelledDownload = true;

   } // cancelDownload()


   //==========================================================================================
   // Download process


   // Thread-enabled runnable interface
   public void run()
   {

      try
      {
         // Show the dialog to get the target path and filename
         FileDialog dlgSaveBundle = new FileDialog( this, "Select Target Directory", FileDialog.SAVE );
         dlgSaveBundle.setFile( m_strLogFile );

         // Force the modal browse dialog to appear over the top of the progress dialog
         dlgSaveBundle.setLocation( m_dlgProgress.getLocation() );

         // Present the modal get-filename dialog box (run as the calling thread)
         dlgSaveBundle.show();

         // Get the full filenames specified (if any)
         String strPath = dlgSaveBundle.getDirectory();
         String strFile = dlgSaveBundle.getFile();
         if ( strPath != null )
         {
            // Fall back to the default log file name if no filename was given
            if ( strFile == null || strFile.trim().length() == 0 )
               strFile = m_strLogFile;

            if ( CdBundle.debugMode )
               System.out.println( ">> DEBUG << DownloadFrame.run(): strPath=" + strPath + ", strFile=" + strFile );

            // Download the bundle using the path and filename specified
            downloadBundle( strPath, strFile, m_fFromCD );
         }
         else
         {
            // The dialog was cancelled; close the frame.
            if ( CdBundle.debugMode )
               System.out.println( ">> DEBUG << DownloadFrame.run(): DialogBox was cancelled" );
            dispose();
         }
      }
      catch ( Exception e )
      {
         System.out.println( "ERROR: Download raised exception: " + e.getMessage() );
      }

   } // run()



   //==========================================================================================
   // Misc functions


   // Get only the base filename from a complete path\filename.
   // The code assumes that both "\" and "/" are path separators.
   String getBaseFilename( String strFilename )
   {

      String strValue = strFilename;

      // Start at the end of the filename and scan backwards for the directory delimiter
      int nLength = strFilename.length();
      for ( int nIndex = nLength-1; nIndex >= 0; nIndex-- )
      {
         if ( strFilename.charAt( nIndex ) == '\\' || strFilename.charAt( nIndex ) == '/' )
         {
            // Compute a substring and stop the search for the delimeter
            strValue = strFilename.substring( nIndex + 1 );
            break;
         }
      }
      return strValue;

   } // getBaseFilename()


   String getFilename( String strPath )
   {

      String strFilename = new String();

      // Scan backwards from the last character in the string
      int nIndex = 0;
      for ( nIndex = strPath.length() - 1; nIndex > 0; nIndex--)    // The first character is never included
      {

         // If a directory separate is found, terminate the forloop
         if ( strPath.charAt( nIndex ) == '\\' || strPath.charAt( nIndex ) == '/' )
            break;

         // Prepend the character onto the filename.
         strFilename = strPath.charAt( nIndex ) + strFilename;

      }

      return strFilename;

   } // getFilename()



   // The urls provided here must contain the "file://", or "http://", or whatever synax is necessary.
   void downloadBundle( String strPath, String strInfoFile, boolean fFromCD )
   {

      // The base class downloads without asking for privileges; subclasses ask first.
      physicalDownload( strPath, strInfoFile, fFromCD );

   } // downloadBundle()


   void physicalDownload( String strPath, String strInfoFile, boolean fFromCD )
   {

      boolean fContinueDownload = true;   // Flag: false once the rest of the bundle should not be downloaded
      int nBytesFilled = -1;          // Number of bytes actually read into buffer (-1 means EOF)
      int nTotalBytesRead = 0;        // Total number of bytes downloaded thus far, per file
      int nContentLength = -1;   // Expected size of files, in bytes

      int nBundlePercentComplete = 0;          // Percent of files in the bundle downloaded so far

      URLResource urlLink = null;

      //=================================================
      // Open the log file that lists the downloaded files.
   
      FileWriter fw = null;
      BufferedWriter bfwInfoFile = null;   // Information file (containing download summary).
      try
      {
         // Creates a filewriter instance in buffered mode.
         // The security manager may refuse this.
         String strInfoFilename = strPath + strInfoFile;
         fw = new FileWriter( strInfoFilename );
         bfwInfoFile = new BufferedWriter( fw );
      }
      catch ( Exception e )
      {
         System.out.println( "ERROR: DownloadFrame.downloadBundle(): Opening a file write raised exception: " + e );
      }

      // Block the flow of continuation if the reference handle is not valid
      if ( bfwInfoFile == null )
      {
         if ( CdBundle.debugMode )
            System.out.println( ">> DEBUG << DownloadFrame.downloadBundle(): Access to the file system was refused either for security reasons, or cancelled by the user" );

         // Display an error dialog box, ignoring any failure to do so
         try
         {
            new ErrorDialog( this, "Bundle Download Error", "Access to the disk was either denied by the user or security permissions" );
         }
         catch ( Exception e)
         {
         }

         // Kill the progress dialog
         dispose();
         return;
      }

      // Writer heading info: Date
      try
      {
         bfwInfoFile.write( "Download Session Log - " + DateFormat.getDateInstance().format( new Date() ) );
         bfwInfoFile.newLine();
         bfwInfoFile.write( "--------------------------------------------" );
         bfwInfoFile.newLine();
      }
      catch ( IOException e )
      {
         System.out.println( "ERROR: Attempting to open a log file raised exception: " + e );
      }


      //--------------------------------------------------------------------------------------------------
      // The outer loop handles all of the logic which controls which files in a bundle will be attempted
      // and which files will be skipped due to errors.
      for ( int nIndex = 0; nIndex < m_vecURLs.size(); nIndex++ )
      {
         if ( CdBundle.debugMode )
            System.out.println( "\n>> DEBUG << for: iteration: " + nIndex );

         // Get another link
         urlLink = (URLResource)m_vecURLs.elementAt( nIndex );

         // Log file writer
         try
         {
            if ( CdBundle.debugMode )
               System.out.println( ">> DEBUG << Log: " + getBaseFilename(urlLink.getURL().getFile() ) );
            bfwInfoFile.write( getBaseFilename( urlLink.getURL().getFile() ) );
         }
         catch ( Exception e )
         {
         }

         // The user cancelled: skip this file without attempting it
         if ( userCancelledDownload )
         {
            // Log file writer
            try
            {
               if ( CdBundle.debugMode )
                  System.out.println( ">> DEBUG << Log: (due to user cancellation, download of this file was not attempted)" );
               bfwInfoFile.write( " (due to user cancellation, download of this file was not attempted)" );
               bfwInfoFile.newLine();
            }
            catch ( Exception e )
            {
            }
            continue;
         }

         // Earlier errors stopped the download: skip this file without attempting it
         if ( !fContinueDownload )
         {
            // Log file writer
            try
            {
               if ( CdBundle.debugMode )
                  System.out.println( ">> DEBUG << Log: (due to prior errors, download of this file was not attempted)" );
               bfwInfoFile.write( " (due to prior errors, download of this file was not attempted)" );
               bfwInfoFile.newLine();
            }
            catch ( Exception e )
            {
            }
            continue;
         }


         //-----------------------------------------------------------
         // This is all of the work for an individual file transfer,
         // retried when the transfer raises an exception.
   
         // Set once too many retries have failed for this file.
         boolean downloadCancelledDueToErrors = false;

         // This counter tracks how many failed attempts have been made
         // for this file.
         int retriesAttempted = 0;
         if ( CdBundle.debugMode )
            System.out.println( ">> DEBUG << Resetting retriesAttempted" );

         // Take the filename from the URL
         String outputFilename = getFilename( urlLink.getURL().getFile() );

         // Prepend the target directory to the filename
         outputFilename = strPath + outputFilename;



         //-----------------------------------------------------------------------------------
         // Retry loop: left after a completed transfer, a cancellation, or too many
         // failed attempts.
         //-----------------------------------------------------------------------------------
         while ( !downloadCancelledDueToErrors && !userCancelledDownload )
         {
            if ( CdBundle.debugMode )
            {
               System.out.println( ">> DEBUG << while: " + outputFilename + ", retry count: " + retriesAttempted );
               System.out.println( "            while: cancelled error? " + downloadCancelledDueToErrors + ", cancelled user? " + userCancelledDownload );
            }

            // Streams used for the copy; null until opened so that the cleanup can skip them.
            InputStream is = null;
            BufferedInputStream bis = null;
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
   
            try
            {
               // Process the input stream
               if ( CdBundle.debugMode )
                  System.out.println( ">> DEBUG << try" );
               URLConnection connection = urlLink.getURL().openConnection();

               // Look for an error from the FTP site
               String contentType = connection.getContentType();
               if ( "text/html".equals( contentType ) )
                  throw new RuntimeException( "File could not be found on FTP site" );

               // Open the connection and get ready to transfer the data
               is = connection.getInputStream();
               bis = new BufferedInputStream( is );
         
               // Open the file every time, no matter if it's the first time or a retry.
               File f = new File( outputFilename );
               fos = new FileOutputStream( f );
               bos = new BufferedOutputStream( fos );
   
               // Resetfile percent complete
               nTotalBytesRead = 0;      // Reset the loop
   
               // Get the number of files downloaded and compute the bundle percent so far
               nBundlePercentComplete = (int)(( (float)nIndex / m_vecURLs.size() ) * 100);
               m_dlgProgress.setBundlePercent( nBundlePercentComplete );
   
               // Show only the base filename of the source in the dialog box
               m_dlgProgress.setSourceFile( getBaseFilename(urlLink.getURL().getFile() ) );
   
               // Set the target filename as soon as a target has been specified
               m_dlgProgress.setTargetFile( outputFilename );
   
               // Set the content length, preferring the connection's value over the expected length
               nContentLength = connection.getContentLength();
               if ( nContentLength == -1 )
                  nContentLength = urlLink.getExpectedContentLength();
               if ( CdBundle.debugMode )
                  System.out.println( ">> DEBUG << Expected content length: " + urlLink.getExpectedContentLength() );
               m_dlgProgress.setTotalBytes( nContentLength );
   
               // Perform the file copy operation
               byte[] bReadBuffer = new byte[READ_BUFFER_SIZE];
               if ( CdBundle.debugMode )
                  System.out.println( ">> DEBUG << Before file transfer" );
               while ( ( nBytesFilled = bis.read( bReadBuffer, 0, READ_BUFFER_SIZE ) ) != -1 )
               {
                  // Abandon the filsystem file immediately.
                  // Log an appropriate marker within the log file (if necessary).
                  if ( userCancelledDownload )
                  {
                     try
                     {
                        if ( CdBundle.debugMode )
                           System.out.println( ">> DEBUG << Log: (user cancellation, abandoning current download)" );
                        bfwInfoFile.write( " (user cancellation, the contents of this file are not complete)" );
                     }
                     catch ( Exception e )
                     {
                     }

                     // No retry, and the outer loop should break out after this iteration
                     break;
                  }
   
                  // If the progress dialog was closed, stop the bundle download
                  if ( !m_dlgProgress.isShowing() )
                  {
                     if ( CdBundle.debugMode )
                        System.out.println( ">> DEBUG << 'if ( !m_dlgProgress.isShowing() )' = true" );
                     downloadCancelledDueToErrors = true;
                     fContinueDownload = false;
                     break;
                  }
   
                  // Update the per-file progress bar
                  m_dlgProgress.setTransferredBytes( nTotalBytesRead + nBytesFilled );
               
                  // Increment readback
                  nTotalBytesRead += nBytesFilled;
   
                  // Transfer data from the input stream to the output stream.
                  bos.write( bReadBuffer, 0, nBytesFilled );
               }
   
               if ( CdBundle.debugMode )
               {
                  System.out.println( ">> DEBUG << After file transfer" );
                  System.out.println( ">> DEBUG << Bytes transferred: " + nTotalBytesRead );
               }

               // The transfer is over; leave the retry loop
               if ( CdBundle.debugMode )
                  System.out.println( ">> DEBUG << break" );
               break;
            }
            catch ( Exception e )
            {
               // The attempt failed; retry until the allowed number of retries is reached.
               if ( CdBundle.debugMode )
                  System.out.println( ">> DEBUG << catch" );
               System.out.println( "ERROR: Downloading a file raised exception: " + e );
   
               // This counts retries
               retriesAttempted++; // Have to do this first because later statements refer to it
               if ( CdBundle.debugMode )
                  System.out.println( ">> DEBUG << Retry number " + retriesAttempted );

               // User feedback
               String strErrorNotification = getBaseFilename(urlLink.getURL().getFile() ) + " - connection lost, retrying...";
               m_dlgProgress.setSourceFile( strErrorNotification );

               // A cancellation ends the retries, and this file counts as failed
               if ( userCancelledDownload )
                  downloadCancelledDueToErrors = true;

               // Exit after x number of retries
               if ( retriesAttempted >= allowableRetries )
               {
                  downloadCancelledDueToErrors = true;
                  fContinueDownload = false;
                  if ( CdBundle.debugMode )
                     System.out.println( ">> DEBUG << Retries exceed allowed tolerance, download stopping" );
   
                  new ErrorDialog( this, "Bundle Download Error", "An error occurred connecting to: " + urlLink.getURL().toString() + ".  The download will stop now." );
               }
            }
            finally
            {
               // Clean exit sequence
               if ( CdBundle.debugMode )
                  System.out.println( ">> DEBUG << finally" );
               try
               {
                  bos.close();
               }
               catch( Exception e ) {}
               try
               {
               fos.close();
               }
               catch( Exception e ) {}
               try
               {
                  bis.close();
               }
               catch( Exception e ) {}
               try
               {
                  is.close();
               }
               catch( Exception e ) {}
            }
         }
         if ( CdBundle.debugMode )
            System.out.println( ">> DEBUG << After while" );

         // Finish the log line for this file
         try
         {
            if ( downloadCancelledDueToErrors )
            {
               if ( CdBundle.debugMode )
                  System.out.println( ">> DEBUG << Log: (download of last file failed)" );
               bfwInfoFile.write( " (download failed)" );
            }
            bfwInfoFile.newLine();
         }
         catch ( IOException e )
         {
            System.out.println( "ERROR: Writing to log raised exception: " + e );
         }

      }


      //--------------------------------------------------------------------------------------------------


      // Close the log file
      try
      {
         // Make sure to do this, as a write buffer could contain contents.
         bfwInfoFile.newLine();
         bfwInfoFile.flush();
         bfwInfoFile.close();
         fw.close();
      }
      catch ( IOException e )
      {
         System.out.println( "ERROR: Closing the log raised exception: " + e );
      }

      if ( CdBundle.debugMode )
         System.out.println( ">> DEBUG << DownloadFrame.downloadBundle(): Download process is done" );

      // End of download dialog box
      dispose();

   } // physicalDownload()
   

} // DownloadFrame
