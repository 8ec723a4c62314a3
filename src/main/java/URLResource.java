/*
 * Holds a parsed URL and an expected content length, which stays -1 until set. Construction throws
 * MalformedURLException for a string that cannot be parsed.
 */
import java.net.MalformedURLException;
import java.net.URL;

class URLResource
{
	URL m_url;
	int m_nExpectedContentLength = -1;

	
	URLResource(String strURL) throws MalformedURLException
	{
		m_url = new URL (strURL);
	}

	
	public int getExpectedContentLength()
	{
		return m_nExpectedContentLength;
	}

	
	public void setExpectedContentLength(int nLength)
	{
		m_nExpectedContentLength = nLength;
	}

	
	public URL getURL()
	{
		return m_url;
	}
}
