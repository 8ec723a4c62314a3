import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**************************************************************************************************
 *
 * BundlePage
 *
 * BundlePage does the part of the web page that hosts CdBundle, as a browser with a Java plug-in
 * would: it hands the applet its page address and parameters, calls init() and start(), then
 * makes the calls of the page's script.
 *
 *    java BundlePage PAGE-ADDRESS [name=value ...] download URL ...
 *    java BundlePage PAGE-ADDRESS [name=value ...] saveAs PATH-UNDER-CD-ROOT ...
 *
 **************************************************************************************************/

public class BundlePage implements AppletStub
{

   //==========================================================================================
   // References and variables

   URL m_urlPage;                             // Address of the page
   Hashtable m_hashParams = new Hashtable();  // The page's applet parameters


   //==========================================================================================
   // Constructor
   BundlePage( String strPage ) throws MalformedURLException
   {

      m_urlPage = new URL( strPage );

   } // BundlePage()


   // Sets a page parameter given as "name=value"
   void addParameter( String strNameValue )
   {

      int nEquals = strNameValue.indexOf( '=' );
      m_hashParams.put( strNameValue.substring( 0, nEquals ), strNameValue.substring( nEquals + 1 ) );

   } // addParameter()


   //==========================================================================================
   // AppletStub

   public boolean isActive()
   {
      return true;
   } // isActive()


   public URL getDocumentBase()
   {
      return m_urlPage;
   } // getDocumentBase()


   public URL getCodeBase()
   {
      return m_urlPage;
   } // getCodeBase()


   public String getParameter( String strName )
   {
      return (String)m_hashParams.get( strName );
   } // getParameter()


   public AppletContext getAppletContext()
   {
      return null;
   } // getAppletContext()


   public void appletResize( int nWidth, int nHeight )
   {
   } // appletResize()


   //==========================================================================================
   // Shows the page window holding a new applet, started as the browser starts it.
   CdBundle host()
   {

      Frame frame = new Frame( "Bundle Page - " + m_urlPage );
      frame.addWindowListener( new WindowAdapter()
      {
         public void windowClosing( WindowEvent e )
         {
            System.exit( 0 );
         }
      } );

      CdBundle applet = new CdBundle();
      frame.add( applet );
      applet.setStub( this );
      applet.init();
      frame.setSize( 320, 120 );
      frame.setVisible( true );
      applet.start();
      return applet;

   } // host()


   //==========================================================================================
   // main(): the page's script
   public static void main( String[] args ) throws MalformedURLException
   {

      BundlePage page = new BundlePage( args[0] );
      int nIndex = 1;
      for ( ; !args[nIndex].equals( "download" ) && !args[nIndex].equals( "saveAs" ); nIndex++ )
         page.addParameter( args[nIndex] );
      boolean fFromCD = args[nIndex].equals( "saveAs" );

      CdBundle applet = page.host();
      applet.clearURLs();
      for ( nIndex++; nIndex < args.length; nIndex++ )
      {
         if ( fFromCD )
            applet.addFileURL( args[nIndex] );
         else
            applet.addURL( args[nIndex] );
      }

      if ( fFromCD )
         applet.saveAs();
      else
         applet.download();

   } // main()

} // BundlePage
