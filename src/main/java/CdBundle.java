import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.net.MalformedURLException;
import java.util.Vector;

/**************************************************************************************************
 *
 * CdBundle
 *
 * CdBundle is a Java Applet that downloads a bundle of files to a target directory.
 *
 * The CdBundle class, and its sister classes, perform the following functions:
 *    o If necessary, asks the security manager for permission to write files to the
 *      user's disk.
 *    o Displays a multi-file progress dialog, complete with a progress bar,
 *      which is used to keep the user updated as a bundle downloads.
 *    o Files are saved in a user-specified target directory, as they are downloaded.  Until
 *      the user is ready to download and save the bundle, the URLs are stored but not
 *      accessed.
 *
 **************************************************************************************************/

public class CdBundle extends Applet
{

   //==========================================================================================
   // The debugMode boolean is used to conditionally render debug statements to the console
   // via the System.out.println() method.
   static boolean debugMode = false;


   //==========================================================================================
   // Version string
   final private String versionString = "CdBundle v1.0\nBuild: [2002.02.21]";


   //==========================================================================================
   // Legal applet parameter information

   final private String[][] params =
   {
      // Parm        Type      Description                                      Default
      // ----------  --------  ---------------------------------------------  -------------------------------
      {"bgcolor",    "String", "Applet background color, format \"#rrggbb\"",  "#ffffff"},
      {"logfile",    "String", "Name of log file to generate containing names of downloaded files",  "cpqbundl.txt"},
      {"posx",       "Integer", "X coordinate for the progress frame",        "-1"},
      {"posy",       "Integer", "Y coordinate for the progress frame",       "-1"},
      {"dimx",       "Integer", "X dimension for the progress frame",         "520"},
      {"dimy",       "Integer", "Y dimension for the progress frame",         "200"},
      {"bundlename", "String", "Name of the bundle to display in the progress dialog", "Untitled"},
      {"pbfgcolor",  "String", "Progress bar foreground color, format \"#rrggbb\"", "#ffffff"},
      {"pbbgcolor",  "String", "Progress bar background color, format \"#rrggbb\"", "#ffffff"},

   };


   //==========================================================================================
   // References and variables

   private Vector m_vecURLs = new Vector();   // URL queue


   //==========================================================================================
   // init()
   public void init()
   {

      // Applet information
      System.out.println( versionString );
      System.out.println( "Java information: " + System.getProperty("java.version") + ", " +
                                                     System.getProperty("java.vendor") );

      // Defaults
      setBackground( Color.white );
      setSize( 100, 40 );

      // Layout manager
      setLayout( new BorderLayout() );

      // Process the page parameters
      usePageParams();

      // Debug statements
      if ( debugMode )
      {
         System.out.println( ">> DEBUG << CdBundle.init()" );
         System.out.println( ">> DEBUG << Host document protocol: " + getDocumentBase().getProtocol() );
      if (getDocumentBase().getProtocol().equalsIgnoreCase("http"))
         System.out.println( ">> DEBUG << Host document host: " + getDocumentBase().getHost() );
         System.out.println( ">> DEBUG << Host document file: " + getDocumentBase().getFile() );
      }

   } // init()


   //==========================================================================================
   // Parameter-related functions

   private String getParameterValue( String strName )
   {

      String str = null;

      // Scan the supported parameters, via the params array, for a matching name
      for ( int nIndex = 0; nIndex < params.length; nIndex++ )
         if ( params[nIndex][0].equals( strName ) )
         {
            // When the parameter name is found, return the value specified for that
            // parameter, or the default if no value has been set for that parameter
            str = getParameter( strName );
            if ( str == null )
               str = params[nIndex][3];
            break;
         }

      return str;

   } // getParameterValue()



   private void usePageParams()
   {

      // Background color
      String strBackgroundValue = getParameterValue( "bgcolor" );
      setBackground( stringToColor( strBackgroundValue ) );

   } // usePageParams()



   private Color stringToColor( String paramValue )
   {

      int red, green, blue;
      String strHex;

      // Get red, then green, then blue using the format "#nnnnnn" where R=hex nn, G=nn, B=nn
      strHex = "0x" + paramValue.substring( 1, 3 );   // Red component
      red = Integer.decode( strHex ).intValue();
      strHex = "0x" + paramValue.substring( 3, 5 );   // Green component
      green = Integer.decode( strHex ).intValue();
      strHex = "0x" + paramValue.substring( 5, 7 );   // Blue component
      blue = Integer.decode( strHex ).intValue();

      // Create and return the color
      return new Color( red, green, blue );

   } // stringToColor()



   public String[][] getParameterInfo()
   {

      // Returntype:
      String[][] info = new String[params.length][3];

      // Copy the values into the array
      for ( int nIndex = 0; nIndex < params.length; nIndex++ )
      {
         info[nIndex][0] = params[nIndex][0];
         info[nIndex][1] = params[nIndex][1];
         info[nIndex][2] = params[nIndex][2];
      }

      return info;

   } // getParameterInfo()



   //==========================================================================================
   // Bundle manipulation functions


   public void clearURLs()
   {

      m_vecURLs.removeAllElements();

   } // clearURLs()



   // Allows the caller to add a URL resource to an internal list.
   // Each URL is wrapped by a URLResource object.
   public void addURL( String strURL )
   {

      // The error dialogs belong to the nearest Frame that holds the applet
      Container owner = getParent();
      while ( owner != null && !(owner instanceof Frame) )
         owner = owner.getParent();

      try
      {
         m_vecURLs.addElement( new URLResource( strURL ) );
      }
      catch ( MalformedURLException e )
      {
         // Raise a general error dialog; the URL is not added to the bundle.
         new ErrorDialog( (Frame)owner, "Bundle Download Error", "A malformed URL is listed in the bundle: " + strURL + "." );
      }
      catch ( NullPointerException e )
      {
         // If something's gone wrong, but not so wrong that it should kill the app,
         // raise a modal dialog box.
         new ErrorDialog( (Frame)owner, "Bundle Download Error", "An internal error occurred." );
      }

   } // addURL()


   // Performs an addURL type of 'file://'.  The url contained within the fileURL parameter
   // should always be relative.  That is, it shouldn't contain a "file://" prefix.
   public void addFileURL( String fileURL )
   {

      String prefix = "file://";

      // Build the new filename:
      // Get the full document path and strip off everything on and after "/HTML" (not case sensitive)
      String docPath = getDocumentBase().getFile();
      String subDocPath = docPath.substring( 0, docPath.toLowerCase().lastIndexOf( "/html" ) );

      // Build the whole URL and add it to the list.
      String strURL = prefix + subDocPath + fileURL;
      addURL( strURL );

   } // addFileURL()


   public void download()
   {

      String javaVersion = System.getProperty("java.version").trim();
      String javaMajorVersion = javaVersion.substring(0, Math.min(3, javaVersion.length()));
      System.out.println("Java Major Version=" + javaMajorVersion);

      // Set up some default dimensions for the progress dialog
      Point pt = new Point(new Integer(getParameterValue("posx")).intValue(), new Integer(getParameterValue("posy")).intValue());
      Dimension dim = new Dimension(new Integer(getParameterValue("dimx")).intValue(), new Integer(getParameterValue("dimy")).intValue());

      // Pick the download frame matching the Java version
      DownloadFrame frame = null;

      if ( debugMode )
         System.out.println( ">> DEBUG << CdBundle.download: before creating the download frame" );

      if (javaMajorVersion.equals("1.1"))
      {
         frame = new DownloadFrame11( false, m_vecURLs, getParameterValue("logfile"), getParameterValue("bundlename"), pt, dim );
      }
      else
      {
         frame = new DownloadFrame12( false, m_vecURLs, getParameterValue("logfile"), getParameterValue("bundlename"), pt, dim );
      }

      if ( debugMode )
         System.out.println( ">> DEBUG << CdBundle.download: after creating the download frame" );

      new Thread( frame ).start();   // Runs the download frame in its own thread

   } // download()


   public void saveAs()
   {

      // Set up some default dimensions for the progress dialog
      Point pt = new Point(new Integer(getParameterValue("posx")).intValue(), new Integer(getParameterValue("posy")).intValue());
      Dimension dim = new Dimension(new Integer(getParameterValue("dimx")).intValue(), new Integer(getParameterValue("dimy")).intValue());

      DownloadFrame frame = new DownloadFrame( true, m_vecURLs, getParameterValue("logfile"), getParameterValue("bundlename"), pt, dim );
      new Thread( frame ).start();   // Runs the download frame in its own thread

   } // saveAs()


} // CdBundle
