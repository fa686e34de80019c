package gw.api.sree;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.inetsoft.Encode;

import gw.api.system.PLConfigParameters;
import gw.api.system.StringParameterKey;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;

/**
 * A class that contains utility methods for generating SREE URLs.
 */
@PublishInGosu
public class SREEUtil
{
  /**
   * In milliseconds: two minutes between probes while the last result was down, 30 seconds while
   * it was up.
   */
  private static long WAIT_TIME_SERVER_DOWN = 2 * 60 * 1000;
  private static long WAIT_TIME_SERVER_UP = 30 * 1000;
  /**
   * Zero means no probe yet: the first isRunning call always probes, and a failure on that first
   * probe is logged.
   */
  private static long _lastResultTime = 0;
  private static boolean _lastResult = false;

  /**
   * Returns true if there is a running SREE at the SREE URL specified in the
   * config parameters. If the server is up, it will contact the sree url only
   * every 30 seconds. If the server is down it will contact the sree url only
   * every 2 minutes. This is done by storing the time of each result and
   * applying a longer waiting time when the server is down.
   * 
   * @return True if there is a running SREE.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean isRunning()
  {
    if(!isEnabled()) {
      return false;
    }
    
    long now = PLDependencies.getSystemClock().currentTimeMillis();
    // The probe runs inside the lock, so concurrent callers wait for one probe instead of each
    // contacting the server.
    synchronized (SREEUtil.class) {
      long waitTime = _lastResult ? WAIT_TIME_SERVER_UP : WAIT_TIME_SERVER_DOWN;

      if (now > waitTime + _lastResultTime) {
        updateLastResult();
        // Set only after updateLastResult, which reads the previous time to decide whether to log.
        _lastResultTime = now;
      }
    }
    
    return(_lastResult);
  }
  
  /**
   * This method is only called when a certain amount of time has elapsed since the
   * last result. It verifies if the sree url is still available and updates the
   * lastResult accordingly.
   */
  private static void updateLastResult() {
    String sreeURL = getStyleReportURL();
    try {
      // determine that the sreeUrl is available
      _lastResult = urlExists(sreeURL);
    } catch (Exception e) {
      // log only on the first check or when the server has just gone down, not on every failed retry
      if(_lastResult || _lastResultTime == 0) {
        PLLoggerCategory.SERVER.error("Cannot connect to InetSoft at " + sreeURL, e);
      }
      _lastResult = false;
    }
  }

  /**
   * Returns true if the StyleReportURL parameter is set on the server.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean isEnabled()
  {

    String sreeURL = getStyleReportURL();
    // Null and empty both disable; getParam returns null when the lookup fails.
    boolean enabled = !StringUtils.isEmpty(sreeURL);
    
    return enabled;
  }

  /**
   * Returns a SREE repletAuth page for a given repletName.
   * @param repletName The replet to open, or empty for none
   * @return A SREE repletAuth page.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static String getRepletURL(String repletName)
  {
    StringBuffer sreeUrl = new StringBuffer(getStyleReportURL());

    sreeUrl.append("/repletAuth.jsp?");
    
    if (!StringUtils.isEmpty(repletName))
    {
      sreeUrl.append("&repletName=").append(Encode.byteEncode(repletName));
    }

    // get ticket which is the sessionID
    String sessionID = getSessionID();
    sreeUrl.append("&ticket=").append(urlEncode(sessionID));
    
    return sreeUrl.toString();
  }
 
  /**
   * Returns the configured URL to the InetReports instance
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static String getStyleReportURL()
  {
    return getParam(PLConfigParameters.StyleReportURL);
  }
  
  /**
   * Returns the session ID of the current user
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static String getSessionID()
  {
    return(PLDependencies.getCommonDependencies().getServiceToken().getSessionID());
  }
  
  private static String getParam(StringParameterKey inetReportUrl)
  {
    try 
    {
      return inetReportUrl.getValue();
    } catch (AssertionError e)
    {
      return null;
    }
  }

 
 
  // returns true if server responded positively to given url
  private static boolean urlExists(String strURL) throws IOException
  {
    URL url = new URL(strURL);
    // Only plain http URLs are probed; any other protocol, including https, counts as running
    // without a connection.
    if ("http".equals(url.getProtocol())) {
      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
      conn.setConnectTimeout((int) WAIT_TIME_SERVER_UP);
      conn.setReadTimeout((int) WAIT_TIME_SERVER_UP);
      int code = conn.getResponseCode();
      conn.disconnect();
      // Any status other than 200 counts as down; connection errors propagate as IOException to
      // updateLastResult.
      return(code == HttpURLConnection.HTTP_OK);
    } else { 
      return true;
    }
  }
  
  private static String urlEncode(String string)
  {
    try {
      // ISO-8859-1 is a charset every Java platform must support, so the catch is not expected to
      // run.
      return URLEncoder.encode(string, "ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return null;
    }
  }
  
  private SREEUtil()
  {
  }
}
