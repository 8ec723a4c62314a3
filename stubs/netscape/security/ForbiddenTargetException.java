// Stand-in for the browser's refusal of a privilege target (see PrivilegeManager); unchecked,
// so that DownloadFrame11's catches compile as written.
package netscape.security;

public class ForbiddenTargetException extends RuntimeException
{
} // ForbiddenTargetException
