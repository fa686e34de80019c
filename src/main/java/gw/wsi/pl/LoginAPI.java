package gw.wsi.pl;

import gw.api.webservice.exception.LoginException;
import gw.api.webservice.login.LoginAPIHelper;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.Throws;
import gw.lang.Throwses;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

/**
 * The login web service: a caller signs in with a user name and password and gets the session id
 * of its service token, and signs out with that id. The server makes one when it enters DAEMONS.
 */
public class LoginAPI implements IGosuClassObject {

  /**
   * Signs the user in and returns the session id.
   */
  @Throwses(@Throws(ExceptionType = LoginException.class, ExceptionDescription = "if the user name and password are not accepted, or the user is locked or inactive"))
  public String login(String username, String password) {
    return LoginAPIHelper.login(username, password);
  }

  /**
   * Signs out the session with this id.
   */
  public void logout(String sessionID) {
    LoginAPIHelper.logout(sessionID);
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
