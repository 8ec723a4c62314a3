// Stand-in for the privilege manager of the Java 1.1 browser that hosted the applet; that
// browser's API is served by no registry.  It grants every target asked for.
package netscape.security;

public class PrivilegeManager
{

   public static void enablePrivilege( String strTarget )
   {
   } // enablePrivilege()

} // PrivilegeManager
