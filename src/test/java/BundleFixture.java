import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

/**************************************************************************************************
 *
 * BundleFixture
 *
 * Test helpers: answers the applet's dialogs as the user would, each wait bounded, and serves a
 * folder over HTTP on 127.0.0.1.
 *
 **************************************************************************************************/

class BundleFixture
{

   static final long TIMEOUT_MS = 30000;


   static void waitFor( String strWhat, BooleanSupplier condition ) throws InterruptedException
   {

      long lEnd = System.currentTimeMillis() + TIMEOUT_MS;
      while ( !condition.getAsBoolean() )
      {
         if ( System.currentTimeMillis() > lEnd )
            throw new AssertionError( "Timed out waiting for " + strWhat );
         Thread.sleep( 50 );
      }

   } // waitFor()


   // Waits for a showing dialog with this title
   static Dialog waitForDialog( String strTitle ) throws InterruptedException
   {

      Dialog[] found = new Dialog[1];
      waitFor( strTitle, () ->
      {
         for ( Window w : Window.getWindows() )
            if ( w.isShowing() && w instanceof Dialog && strTitle.equals( ((Dialog)w).getTitle() ) )
               found[0] = (Dialog)w;
         return found[0] != null;
      } );
      return found[0];

   } // waitForDialog()


   // Chooses a folder and log name in "Select Target Directory" (a null folder cancels);
   // returns the log name that the dialog offered.
   static String answerTargetDialog( File dir, String strFile ) throws InterruptedException
   {

      FileDialog dlg = (FileDialog)waitForDialog( "Select Target Directory" );
      String strOffered = dlg.getFile();
      dlg.setDirectory( dir == null ? null : dir.getPath() + File.separator );
      dlg.setFile( strFile );
      dlg.setVisible( false );
      return strOffered;

   } // answerTargetDialog()


   // Reads the message of the modal "Bundle Download Error" dialog, then presses Close.
   static String closeErrorDialog() throws InterruptedException
   {

      ErrorDialog dlg = (ErrorDialog)waitForDialog( "Bundle Download Error" );
      assertTrue( dlg.isModal() );
      String strMessage = ((TextArea)dlg.getComponent( 0 )).getText();
      Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent( new ActionEvent( dlg.m_btnClose, ActionEvent.ACTION_PERFORMED, "Close" ) );
      waitFor( "the error dialog to close", () -> !dlg.isShowing() );
      return strMessage;

   } // closeErrorDialog()


   // Serves the files of a folder: .html ones as text/html, those named slow* after a pause and
   // in small delayed pieces, missing ones as 404. Counts the requests.
   static HttpServer serve( File dir, AtomicInteger nRequests ) throws IOException
   {

      HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
      server.createContext( "/", exchange ->
      {
         nRequests.incrementAndGet();
         File f = new File( dir, exchange.getRequestURI().getPath() );
         if ( f.getName().startsWith( "slow" ) )
            LockSupport.parkNanos( 200000000 );
         if ( !f.isFile() )
         {
            exchange.sendResponseHeaders( 404, -1 );
            exchange.close();
            return;
         }
         byte[] abData = Files.readAllBytes( f.toPath() );
         exchange.getResponseHeaders().set( "Content-Type", f.getName().endsWith( ".html" ) ? "text/html" : "application/octet-stream" );
         exchange.sendResponseHeaders( 200, abData.length );
         try ( OutputStream os = exchange.getResponseBody() )
         {
            for ( int nOffset = 0; nOffset < abData.length; nOffset += 4096 )
            {
               os.write( abData, nOffset, Math.min( 4096, abData.length - nOffset ) );
               os.flush();
               if ( f.getName().startsWith( "slow" ) )
                  Thread.sleep( 20 );
            }
         }
         catch ( IOException | InterruptedException e )
         {
            // The applet stopped reading
         }
         exchange.close();
      } );
      server.start();
      return server;

   } // serve()

} // BundleFixture
