/*
 * Drives CdBundle end to end the way its page would. Each test hosts the applet through
 * BundlePage, queues files with addURL or addFileURL, and starts download or saveAs. It then
 * answers the progress and target dialogs through BundleFixture while the bundle runs. setUp
 * writes seeded random files into a temporary web folder and serves them from a new local HTTP
 * server whose request counter shows whether anything was fetched. Results are judged by the
 * session log's file lines and byte-for-byte comparison of the saved copies.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import com.sun.net.httpserver.HttpServer;

/**************************************************************************************************
 *
 * CdBundleTest
 *
 * The applet's jobs, driven as the page drives them: BundlePage hosts CdBundle, the test
 * answers the dialogs, files come over HTTP from 127.0.0.1 or from file: URLs.
 *
 **************************************************************************************************/

public class CdBundleTest
{

   /**
    * Gives each test fresh web, target and CD folders, so a check that the target folder is empty
    * sees only that test's output.
    */
   @Rule
   public TemporaryFolder m_tmp = new TemporaryFolder();

   /**
    * Caps the whole test; a test may make several 30-second BundleFixture waits in a row, which
    * still fit under 120 seconds.
    */
   @Rule
   public Timeout m_timeout = Timeout.seconds( 120 );

   /**
    * waitForDialog matches this title exactly, so it must stay equal to the progress dialog's
    * title.
    */
   static final String PROGRESS = "Support Pack Download Progress";

   /**
    * Counts every request the server gets, 404s and retries included; it is not reset between
    * bundles within one test.
    */
   AtomicInteger m_nRequests = new AtomicInteger();
   HttpServer m_server;
   File m_dirWeb;
   File m_dirTarget;


   @Before
   public void setUp() throws Exception
   {
      m_dirWeb = m_tmp.newFolder( "web" );
      m_dirTarget = m_tmp.newFolder( "target" );
      write( new File( m_dirWeb, "a.zip" ), 100000 );
      write( new File( m_dirWeb, "b.bin" ), 3000 );
      // slow.bin is sent in 98 pieces of at most 4096 bytes with 20 ms between them, after a 200
      // ms pause: about 2.2 seconds, long enough for a test to cancel it mid-transfer.
      write( new File( m_dirWeb, "slow.bin" ), 400000 );
      // Served as text/html, which aTextHtmlAnswerCountsAsAFailure relies on.
      write( new File( m_dirWeb, "page.html" ), 100 );
      // The server binds port 0, so the system picks a free port; url() reads it back.
      m_server = BundleFixture.serve( m_dirWeb, m_nRequests );
   }


   @After
   public void tearDown()
   {
      m_server.stop( 0 );
      // Disposing every frame also disposes the dialogs it owns, so a dialog left showing by one
      // test cannot be matched by waitForDialog in the next.
      for ( Frame frame : Frame.getFrames() )
         frame.dispose();
   }


   static void write( File f, int nBytes ) throws Exception
   {
      byte[] ab = new byte[nBytes];
      // Seeding with the size makes each file's bytes the same on every run.
      new Random( nBytes ).nextBytes( ab );
      // Creates parent folders so callers can name files such as DATA/d.bin.
      f.getParentFile().mkdirs();
      Files.write( f.toPath(), ab );
   }


   String url( String strName )
   {
      return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/" + strName;
   }


   // The page window with a started applet, as the browser gives it
   static CdBundle host( String strPage, String... astrParams ) throws Exception
   {
      BundlePage page = new BundlePage( strPage );
      for ( String str : astrParams )
         page.addParameter( str );
      // host() has already called init() and start() when it returns, so files are queued on a
      // started applet as the page's script would.
      return page.host();
   }


   // Hosts the page, queues the named files and downloads them
   void downloadFromPage( String... astrNames ) throws Exception
   {
      // index.html is not served; since the cancel test expects zero requests, hosting must fetch
      // nothing from the page address.
      CdBundle applet = host( url( "index.html" ) );
      for ( String strName : astrNames )
         applet.addURL( url( strName ) );
      applet.download();
   }


   // Waits for the progress dialog, then chooses the folder and log name for the bundle
   ProgressDialog chooseTarget( File dir, String strLog ) throws Exception
   {
      // Holds the progress dialog before answering the target dialog; a null folder cancels the
      // bundle.
      ProgressDialog dlg = (ProgressDialog)BundleFixture.waitForDialog( PROGRESS );
      BundleFixture.answerTargetDialog( dir, strLog );
      return dlg;
   }


   // Waits for the bundle to end; returns the log's file lines.
   List<String> logAfterEnd( Dialog dlgProgress, String strLog ) throws Exception
   {
      // Waits on isDisplayable rather than isShowing because the dialog can be hidden while the
      // bundle still runs; it stops being displayable only once disposed.
      BundleFixture.waitFor( "the progress dialog to close", () -> !dlgProgress.isDisplayable() );
      List<String> lines = Files.readAllLines( new File( m_dirTarget, strLog ).toPath() );
      assertTrue( lines.get( 0 ).startsWith( "Download Session Log - " ) );
      // Drops the first two lines and the last, leaving one line per queued file; a two-file log
      // of five lines yields its third and fourth lines.
      return lines.subList( 2, lines.size() - 1 );
   }


   void assertSaved( File fSource ) throws Exception
   {
      // Saved copies keep the source's base name in the target folder.
      assertArrayEquals( Files.readAllBytes( fSource.toPath() ), Files.readAllBytes( new File( m_dirTarget, fSource.getName() ).toPath() ) );
   }


   //==========================================================================================
   // Jobs 1 and 2: hosting and parameter information

   @Test
   public void initColoursTheAppletWithBgcolorOrWhite() throws Exception
   {
      // "#1020a0" gives red 0x10, green 0x20, blue 0xa0; without bgcolor the background is white.
      assertEquals( new Color( 0x10, 0x20, 0xa0 ), host( url( "index.html" ), "bgcolor=#1020a0" ).getBackground() );
      assertEquals( Color.white, host( url( "index.html" ) ).getBackground() );
   }


   @Test
   public void parameterInfoGivesNameTypeAndDescription()
   {
      // Called on an applet that has no stub, so the parameter table needs no page.
      String[][] info = new CdBundle().getParameterInfo();
      assertEquals( 9, info.length );
      assertArrayEquals( new String[] { "bgcolor", "String", "Applet background color, format \"#rrggbb\"" }, info[0] );
      assertArrayEquals( new String[] { "pbbgcolor", "String", "Progress bar background color, format \"#rrggbb\"" }, info[8] );
   }


   //==========================================================================================
   // Jobs 3 and 4: building the bundle

   @Test
   public void malformedURLIsReportedAndClearURLsEmptiesTheQueue() throws Exception
   {
      CdBundle applet = host( url( "index.html" ) );
      applet.addURL( url( "a.zip" ) );
      // The later log lists only b.bin and the server sees one request, so clearing must drop
      // a.zip.
      applet.clearURLs();

      // The error dialog is answered on another thread, started before addURL, so the test holds
      // whether or not addURL returns before Close is pressed.
      CompletableFuture<String> message = CompletableFuture.supplyAsync( () ->
      {
         try
         {
            return BundleFixture.closeErrorDialog();
         }
         catch ( InterruptedException e )
         {
            // The supplier cannot throw the checked exception, so it is wrapped; message.get then
            // fails with an ExecutionException.
            throw new RuntimeException( e );
         }
      } );
      applet.addURL( "bogus://host/c.zip" );
      assertEquals( "A malformed URL is listed in the bundle: bogus://host/c.zip.", message.get( 30, TimeUnit.SECONDS ) );

      applet.addURL( url( "b.bin" ) );
      applet.download();
      Dialog dlg = chooseTarget( m_dirTarget, "web.txt" );
      assertEquals( Arrays.asList( "b.bin" ), logAfterEnd( dlg, "web.txt" ) );
      assertSaved( new File( m_dirWeb, "b.bin" ) );
      // One request: neither the cleared a.zip nor the malformed address is fetched.
      assertEquals( 1, m_nRequests.get() );
   }


   @Test
   public void addFileURLStartsAtThePagesLastHtmlFolderInAnyCase() throws Exception
   {
      File dirRoot = m_tmp.newFolder( "cd", "html" );
      write( new File( dirRoot, "DATA/d.bin" ), 2000 );
      // The page lies at cd/html/Html/index.html; the test expects the root to be the folder above
      // the last folder named html in any case, here cd/html, so /DATA/d.bin resolves to
      // cd/html/DATA/d.bin.
      CdBundle applet = host( "file://" + dirRoot.getPath() + "/Html/index.html" );
      applet.addFileURL( "/DATA/d.bin" );
      applet.download();
      Dialog dlg = chooseTarget( m_dirTarget, "files.txt" );
      assertEquals( Arrays.asList( "d.bin" ), logAfterEnd( dlg, "files.txt" ) );
      assertSaved( new File( dirRoot, "DATA/d.bin" ) );
   }


   //==========================================================================================
   // Jobs 5 and 6: downloading and copying

   @Test
   public void downloadSavesEachFileAndLogsIt() throws Exception
   {
      // Names before "download" become page parameters; the addresses after it are queued.
      BundlePage.main( new String[] { url( "index.html" ), "bundlename=Drivers", "logfile=drivers.txt", "posx=10", "posy=20", "dimy=230",
                                      "download", url( "a.zip" ), url( "b.bin" ) } );
      ProgressDialog dlg = (ProgressDialog)BundleFixture.waitForDialog( PROGRESS );
      assertTrue( dlg.getOwner() instanceof DownloadFrame12 );
      assertEquals( "Drivers", dlg.m_labelBundleName.getText() );
      // posx and posy set the dialog's location to (10, 20), and dimy its height of 230.
      assertEquals( new Point( 10, 20 ), dlg.getLocation() );
      assertEquals( 230, dlg.getHeight() );

      // The target dialog offers the logfile parameter as its default name.
      assertEquals( "drivers.txt", BundleFixture.answerTargetDialog( m_dirTarget, "drivers.txt" ) );
      assertEquals( Arrays.asList( "a.zip", "b.bin" ), logAfterEnd( dlg, "drivers.txt" ) );
      assertSaved( new File( m_dirWeb, "a.zip" ) );
      assertSaved( new File( m_dirWeb, "b.bin" ) );
      // After the bundle, the target label shows the full path of the last file saved.
      assertEquals( new File( m_dirTarget, "b.bin" ).getPath(), dlg.m_labelTargetFile.getText() );
   }


   @Test
   public void downloadFrame11SavesThroughThePrivilegeRequest() throws Exception
   {
      Vector vecURLs = new Vector();
      vecURLs.addElement( new URLResource( url( "a.zip" ) ) );
      // Built directly from a ready-made list and run on its own thread; the test then answers its
      // dialogs as it would the applet's.
      new Thread( new DownloadFrame11( false, vecURLs, "log11.txt", "Java 1.1", new Point( -1, -1 ), new Dimension( 520, 200 ) ) ).start();
      Dialog dlg = chooseTarget( m_dirTarget, "log11.txt" );
      assertEquals( Arrays.asList( "a.zip" ), logAfterEnd( dlg, "log11.txt" ) );
      assertSaved( new File( m_dirWeb, "a.zip" ) );
   }


   @Test
   public void saveAsCopiesTheCDFiles() throws Exception
   {
      File dirCD = m_tmp.newFolder( "CD-ROOT" );
      write( new File( dirCD, "DRIVERS/d1.zip" ), 70000 );
      write( new File( dirCD, "DRIVERS/d2.bin" ), 3000 );
      // The page sits in CD-ROOT/HTML, so the saveAs paths resolve under CD-ROOT.
      BundlePage.main( new String[] { "file://" + dirCD.getPath() + "/HTML/index.html", "bundlename=CD", "saveAs", "/DRIVERS/d1.zip", "/DRIVERS/d2.bin" } );
      Dialog dlg = chooseTarget( m_dirTarget, "cdlog.txt" );
      assertEquals( Arrays.asList( "d1.zip", "d2.bin" ), logAfterEnd( dlg, "cdlog.txt" ) );
      assertSaved( new File( dirCD, "DRIVERS/d1.zip" ) );
      assertSaved( new File( dirCD, "DRIVERS/d2.bin" ) );
   }


   //==========================================================================================
   // Job 7: cancelling

   @Test
   public void cancellingTheTargetDialogWritesNothing() throws Exception
   {
      downloadFromPage( "a.zip" );
      Dialog dlg = chooseTarget( null, null );
      BundleFixture.waitFor( "the progress dialog to close", () -> !dlg.isDisplayable() );
      // Zero requests and an empty folder: cancelling the target dialog writes no log and fetches
      // no file.
      assertEquals( 0, m_nRequests.get() );
      assertEquals( 0, m_dirTarget.list().length );
   }


   @Test
   public void closingTheProgressDialogStopsTheBundle() throws Exception
   {
      // b.bin ends quickly and slow.bin takes seconds, so closing while the label shows slow.bin
      // lands mid-transfer.
      downloadFromPage( "b.bin", "slow.bin", "a.zip" );
      ProgressDialog dlg = chooseTarget( m_dirTarget, "cancel.txt" );
      BundleFixture.waitFor( "slow.bin to transfer", () -> "slow.bin".equals( dlg.m_labelSourceFile.getText() ) );
      // Posting WINDOW_CLOSING acts as the user closing the dialog.
      Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent( new WindowEvent( dlg, WindowEvent.WINDOW_CLOSING ) );

      assertEquals( Arrays.asList( "b.bin",
                                   "slow.bin (user cancellation, the contents of this file are not complete)",
                                   "a.zip (due to user cancellation, download of this file was not attempted)" ), logAfterEnd( dlg, "cancel.txt" ) );
      assertFalse( new File( m_dirTarget, "a.zip" ).exists() );

      // Closed while a failed file waits for its retry, that file is marked failed
      downloadFromPage( "slowgone.bin", "b.bin" );
      ProgressDialog dlgRetry = chooseTarget( m_dirTarget, "retry.txt" );
      BundleFixture.waitFor( "a retry", () -> dlgRetry.m_labelSourceFile.getText().endsWith( "retrying..." ) );
      Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent( new WindowEvent( dlgRetry, WindowEvent.WINDOW_CLOSING ) );
      assertEquals( Arrays.asList( "slowgone.bin (download failed)", "b.bin (due to user cancellation, download of this file was not attempted)" ),
                    logAfterEnd( dlgRetry, "retry.txt" ) );

      // Hidden in mid-transfer, the dialog stops the bundle and the cut file is marked failed
      downloadFromPage( "slow.bin", "a.zip" );
      ProgressDialog dlgHidden = chooseTarget( m_dirTarget, "hidden.txt" );
      BundleFixture.waitFor( "slow.bin to transfer", () -> "slow.bin".equals( dlgHidden.m_labelSourceFile.getText() ) );
      // Hiding is done on the event thread; the log then reads as a failure with later files
      // skipped for prior errors, not as a user cancellation.
      EventQueue.invokeAndWait( () -> dlgHidden.setVisible( false ) );
      assertEquals( Arrays.asList( "slow.bin (download failed)", "a.zip (due to prior errors, download of this file was not attempted)" ),
                    logAfterEnd( dlgHidden, "hidden.txt" ) );
   }


   //==========================================================================================
   // Job 8: errors

   @Test
   public void aMissingFileFailsAfterTheRetriesAndStopsTheBundle() throws Exception
   {
      downloadFromPage( "missing.bin", "a.zip" );
      Dialog dlg = chooseTarget( m_dirTarget, "errors.txt" );
      assertEquals( "An error occurred connecting to: " + url( "missing.bin" ) + ".  The download will stop now.", BundleFixture.closeErrorDialog() );
      assertEquals( Arrays.asList( "missing.bin (download failed)", "a.zip (due to prior errors, download of this file was not attempted)" ),
                    logAfterEnd( dlg, "errors.txt" ) );
      // All 15 requests go to missing.bin, since hosting fetches nothing and a.zip is never
      // attempted.
      assertEquals( 15, m_nRequests.get() );
      assertFalse( new File( m_dirTarget, "a.zip" ).exists() );
   }


   @Test
   public void aTextHtmlAnswerCountsAsAFailure() throws Exception
   {
      downloadFromPage( "page.html" );
      Dialog dlg = chooseTarget( m_dirTarget, "html.txt" );
      assertTrue( BundleFixture.closeErrorDialog().contains( url( "page.html" ) ) );
      assertEquals( Arrays.asList( "page.html (download failed)" ), logAfterEnd( dlg, "html.txt" ) );
      // A text/html answer is neither saved nor accepted as the file.
      assertFalse( new File( m_dirTarget, "page.html" ).exists() );
   }


   @Test
   public void aLogThatCannotBeCreatedStopsTheBundle() throws Exception
   {
      // A folder named log.txt keeps the log file from being created.
      new File( m_dirTarget, "log.txt" ).mkdir();
      downloadFromPage( "a.zip" );
      Dialog dlg = chooseTarget( m_dirTarget, "log.txt" );
      assertTrue( BundleFixture.closeErrorDialog().startsWith( "Access to the disk was either denied" ) );
      BundleFixture.waitFor( "the progress dialog to close", () -> !dlg.isDisplayable() );
      // No request is made, so the log is created before any download starts.
      assertEquals( 0, m_nRequests.get() );
      assertFalse( new File( m_dirTarget, "a.zip" ).exists() );
   }

} // CdBundleTest
