/*
 * Captures a download frame and the three arguments of one physicalDownload call, then makes that
 * call when run is invoked, in the form a PrivilegedAction takes.
 */
import java.security.PrivilegedAction;

class PrivilegedDownload implements PrivilegedAction
{
	private DownloadFrame downloadFrame;
	private String        strPath;
	private String        strInfoFile;
	private boolean       fFromCD;


	public PrivilegedDownload (DownloadFrame downloadFrame, String strPath, String strInfoFile, boolean fFromCD)
	{
		this.downloadFrame = downloadFrame;
		this.strPath = strPath;
		this.strInfoFile = strInfoFile;
		this.fFromCD = fFromCD;
	}

	public Object run ()
	{
		if (CdBundle.debugMode)
			System.out.println (">> DEBUG << PrivilegedDownload.run");

		downloadFrame.physicalDownload (strPath, strInfoFile, fFromCD);
		// The action yields no value, so run returns null however the download went.
		return null;
	}
}
