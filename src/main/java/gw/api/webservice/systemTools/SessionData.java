/*
 * Holds a read-only snapshot of one active session (user ID, user name and session ID) for remote
 * callers.
 */
package gw.api.webservice.systemTools;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class SessionData implements GWRemotable
{

  private String _userName;
  private String _userId;
  private String _sessionId;

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public SessionData()
  {
  }

  /**
   * The argument order is user ID, then user name, then session ID, which differs from the order
   * of the fields.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public SessionData(String userId, String userName, String sessionId)
  {
    _userId = userId;
    _userName = userName;
    _sessionId = sessionId;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getUserId()
  {
    return _userId;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getUserName()
  {
    return _userName;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getSessionId()
  {
    return _sessionId;
  }

}
