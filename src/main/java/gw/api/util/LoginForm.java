/*
 * Holds the state of a login page (username, password, extra factor values and a status message)
 * and performs the login. Factors added with withFactor are copied into servlet request attributes
 * just before LoginHelper.login runs. On success the navigator goes to the target destination,
 * browser history is cleared, and a non-permission entry exception is shown on the new page. On a
 * LoginException the password is blanked and a message chosen by the exception's type is stored
 * for the page to display.
 */
package gw.api.util;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.web.auth.LoginHelper;
import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.widget.WebMessage;

import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.plugin.security.InactiveUserException;
import gw.plugin.security.LockedCredentialException;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

import pcf.api.Destination;

public class LoginForm
{
  @NonNls
  public static final String BUNDLE = "locale.display";

  private static final String HTTP_REQUEST_PARAM_LOGIN_NAME = "loginName";
  private static final String HTTP_REQUEST_PARAM_LOGIN_PASSWORD = "loginPassword";

  /**
   * An extra login input: the label is a display key resolved on every getLabel call, and the
   * value is sent as the request attribute named by attributeName.
   */
  public static class Factor {
    private final String _attributeName;
    private final String _label;
    private String _value;

    @DisplayKey.ResolveKeyMethod
    private Factor(@NotNull @PropertyKey(resourceBundle = BUNDLE) String label, String attributeName) {
      _attributeName = attributeName;
      _label = label;
    }

    private String getAttributeName() {
      return _attributeName;
    }

    public String getLabel() {
      return DisplayKey.get(_label);
    }

    public String getValue() {
      return _value;
    }

    public void setValue(String value) {
      _value = value;
    }
  }

  private final LoginHelper _helper = new LoginHelper();
  private final Destination _target;
  private final Exception _entryException;

  /**
   * Kept in the order they were added; getAdditionalFactors hands out a new array built from this
   * list.
   */
  private final List<Factor> _factors = new ArrayList<>();

  private String _username;
  private String _password;
  private String _message;

  /**
   * When entryException is non-null, its localized message becomes the initial page message; a
   * null exception leaves the message null.
   */
  public LoginForm(Destination target, Exception entryException)
  {
    _target = target;
    _entryException = entryException;
    if (_entryException != null) {
      _message = _entryException.getLocalizedMessage();
    }
  }

  /**
   * Returns this so calls chain, e.g. new LoginForm(target, null).withFactor(k1,
   * a1).withFactor(k2, a2) yields two factors in that order.
   */
  public LoginForm withFactor(
      @NotNull @PropertyKey(resourceBundle = BUNDLE) String labelDisplayKey,
      @NotNull String attributeName)
  {
    _factors.add(new Factor(labelDisplayKey, attributeName));
    return this;
  }

  /**
   * Both setters run even when the parameters are absent, so any earlier username or password is
   * overwritten with what the request holds, possibly null.
   */
  public void checkDirectHTTPLogin() {
    WebRequestWrapper externalRequest = PLDependencies.getWebController().getRequest();
    String userName = externalRequest.getParameterValue(HTTP_REQUEST_PARAM_LOGIN_NAME);
    String password = externalRequest.getParameterValue(HTTP_REQUEST_PARAM_LOGIN_PASSWORD);
    setUsername(userName);
    setPassword(password);
    if (!StringUtils.isEmpty(getUsername()) && !StringUtils.isEmpty(getPassword())) {
      login();
    }
  }

  protected HttpServletRequest getRequest()
  {
    return PLDependencies.getWebController().getRequest().getRequest();
  }

  public Destination getTarget()
  {
    return _target;
  }

  public Exception getEntryException()
  {
    return _entryException;
  }

  public Factor[] getAdditionalFactors()
  {
    return _factors.toArray(new Factor[_factors.size()]);
  }

  public void login()
  {
    // A null or empty username sets the invalid-credentials message without calling the helper;
    // the password is not checked here.
    if (StringUtils.isEmpty(getUsername()))
    {
      setMessage(DisplayKey.get("Web.Login.InvalidUsernamePassword"));
    }
    else
    {
      try
      {
        // Attributes are set before the helper login so they are present on the same request it
        // handles.
        for (Factor factor : _factors) {
          getRequest().setAttribute(factor.getAttributeName(), factor.getValue());
        }
        _helper.login(getUsername(), getPassword());

        Navigator navigator = PLDependencies.getNavigator();
        navigator.go(PCFTypeUtil.getDestinationImpl(getTarget()));
        PLDependencies.getBrowserHistory().clear();
          
        // An InsufficientPermissionException entry exception is not shown again on the target
        // page; any other one is added as a message there.
        if (getEntryException() != null && !(getEntryException() instanceof InsufficientPermissionException))
          navigator.getTopLocation().getWebMessageContext().addMessage(new WebMessage(null, getEntryException()));
      }
      catch (LoginException ex)
      {
        // Only the password is cleared; the username stays filled in for the next attempt.
        setPassword("");
        setMessage(getLoginExceptionMessage(ex));
      }
    }
  }

  private String getLoginExceptionMessage(LoginException ex) {
    // Checks run in order and the first matching type wins; a LoginException matching none of them
    // goes to the overridable getSpecialLoginExceptionMessage.
    if ((Object) ex instanceof LockedCredentialException)
    {
      return getLockoutMessage();
    }
    else if ((Object) ex instanceof InactiveUserException)
    {
      return DisplayKey.get("Java.Login.InactiveUser");
    }
    else if (ex instanceof FailedLoginException)
    {
      return DisplayKey.get("Web.Login.InvalidUsernamePassword");
    }
    else if (ex instanceof DisplayableLoginException)
    {
      return ex.getLocalizedMessage();
    }
    else
    {
      return getSpecialLoginExceptionMessage(ex);
    }
  }

  private String getLockoutMessage()
  {
    int lockoutTime =  PLConfigParameters.LockoutPeriod.getValue();
    // A LockoutPeriod of -1 selects the manual-unlock message; any other value, e.g. 30, is passed
    // as the argument of the temporary-lock message.
    if (lockoutTime == -1)
    {
      return DisplayKey.get("Java.Login.CredentialLocked.Manual"); 
    }
    return DisplayKey.get("Java.Login.CredentialLocked.Temp", lockoutTime);
  }

  /**
   * Subclasses may override this to word other LoginException types; the default reuses the
   * invalid-credentials message.
   */
  protected String getSpecialLoginExceptionMessage(LoginException ex) {
    return DisplayKey.get("Web.Login.InvalidUsernamePassword");
  }

  public String getUsername()
  {
    return _username;
  }

  public void setUsername(String username)
  {
    _username = username;
  }

  public String getPassword()
  {
    return _password;
  }

  public void setPassword(String password)
  {
    _password = password;
  }

  public String getMessage()
  {
    return _message;
  }

  public void setMessage(String message)
  {
    _message = message;
  }
}
