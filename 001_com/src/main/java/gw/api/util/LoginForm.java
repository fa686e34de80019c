/*
 * Backs the login page: it holds the entered credentials and message, runs the login, and then
 * sends the user on to the requested destination. checkDirectHTTPLogin takes credentials from
 * request parameters or, failing that, from a remember-me cookie. That cookie holds the user name
 * and password as a JSON array, encrypted with a static DES key and then Base64 and URL encoded.
 * If the key cannot be built, remember-me is disabled and every encode or decode returns null.
 * Login failures are turned into localized messages by exception type.
 */
package gw.api.util;

import gw.plugin.security.InactiveUserException;
import gw.plugin.security.LockedCredentialException;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.auth.LoginHelper;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.widget.WebMessage;

import gw.api.system.PLConfigParameters;
import gw.util.StreamUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * A "back-end" for the login page.
 */
public class LoginForm {

  /**
   * Request parameter names read by checkDirectHTTPLogin for direct login.
   */
  private static final String HTTP_REQUEST_PARAM_LOGIN_NAME = "loginName";
  private static final String HTTP_REQUEST_PARAM_LOGIN_PASSWORD = "loginPassword";

  private String _username;
  private String _password;
  /**
   * Set by the page; a cookie is written only when this is true and login succeeds.
   */
  private boolean _rememberMe;
  private String _message;
  private Destination _target;
  private Exception _entryException;
  private LoginHelper _helper = new LoginHelper();

  private static final String REMEMBER_ME_COOKIE_NAME = "RememberMe";
  private static final String UTF_8 = "UTF-8";


  /**
   * The entry exception's localized message is shown at once, before any login attempt.
   */
  public LoginForm(Destination target, Exception entryException) {
    _target = target;
    _entryException = entryException;
    if (_entryException != null) {
      _message = _entryException.getLocalizedMessage();
    }
  }

  /**
   * Handles auto-login via HTTP parameter or cookie
   */
  public void checkDirectHTTPLogin() {
    final WebRequestWrapper externalRequest = PLDependencies.getWebController().getRequest();
    String userName = externalRequest.getParameterValue(HTTP_REQUEST_PARAM_LOGIN_NAME);
    String password = externalRequest.getParameterValue(HTTP_REQUEST_PARAM_LOGIN_PASSWORD);
    // The cookie is read only when the loginName parameter is absent; an empty parameter still
    // blocks it.
    if (userName == null) {
      String[] fromCookie = decodeLogin(getLoginCookie());
      if (fromCookie != null) {
        userName = fromCookie[0];
        password = fromCookie[1];
      }
    }

    setUsername(userName);
    setPassword(password);
    // Login is attempted only when both values are non-empty, so a bare user name never triggers
    // an automatic failure message.
    if (!StringUtils.isEmpty(getUsername()) && !StringUtils.isEmpty(getPassword())) {
      login();
    }
  }

  public Destination getTarget() {
    return _target;
  }

  public Exception getEntryException() {
    return _entryException;
  }

  public void login() {
    // An empty user name is rejected without calling the helper; a null password is passed on as
    // is.
    if (StringUtils.isEmpty(getUsername())) {
      setMessage(PLDisplayKeys.Web_Login_InvalidUsernamePassword.localize());
    } else {
      try {
        // If this throws, the navigation, history clearing and cookie writing below are all
        // skipped.
        _helper.login(getUsername(), getPassword());
        Navigator navigator = PLDependencies.getNavigator();
        navigator.go(getTarget());
        PLDependencies.getBrowserHistory().clear();

        // any exception thrown on entry to the destination should be added as a response message.
        // InsufficientPermissionException should not be displayed for logged-in users, since it is the basis
        // for deciding which users should be sent to the login page.
        // during login, we can forget about it.
        if (getEntryException() != null && !(getEntryException() instanceof InsufficientPermissionException)) {
          //force this to the top location of the main frame
          navigator.getTopLocation().getWebMessageContext().addMessage(new WebMessage(null, getEntryException()));
        }

        // Placed after a successful login, so a failed attempt never stores credentials.
        if (isRememberMe()) {
          addCookie(REMEMBER_ME_COOKIE_NAME, encodeLogin(getUsername(), getPassword()));
        }
      } catch (LoginException e) {
        setMessage(getLoginExceptionMessage(e));
      }
    }
  }

  public static void clearLoginCookies() {
    removeCookie(REMEMBER_ME_COOKIE_NAME);
  }

  private String getLoginCookie() {
    HttpServletRequest httpRequest = PLDependencies.getWebController().getRequest().getRequest();
    Cookie[] cookies = httpRequest.getCookies();
    if (cookies != null) {
      for (Cookie c : cookies) {
        if (REMEMBER_ME_COOKIE_NAME.equals(c.getName())) {
          return c.getValue();
        }
      }
    }
    return null;
  }

  /**
   * Built once when the class loads; null means remember-me is unavailable.
   */
  private static final SecretKey SECRET_KEY = generateKey();

  /* try to set up a secret key for cookie encryption */
  private static SecretKey generateKey() {
    // Any failure is logged at debug level and yields null rather than breaking class loading.
    try {
      DESKeySpec key = new DESKeySpec(StreamUtil.toBytes("CHANGEME"));
      return SecretKeyFactory.getInstance("DES").generateSecret(key);
    } catch (Throwable e) {
      PLLoggerCategory.UI.debug("encoding error", e);
    }
    return null;
  }

  /**
   * Encoding runs string, bytes, encrypt, Base64, URL-encode; decoding reverses the same steps.
   * Returns null when no key exists or any step throws.
   */
  private String encodeCookieValue(String str, boolean encode) {
    if (SECRET_KEY != null) {
      try {
        Cipher cipher = Cipher.getInstance(SECRET_KEY.getAlgorithm());
        if (!encode) str = URLDecoder.decode(str, UTF_8);
        byte[] bytes = StreamUtil.toBytes(str);
        if (!encode) bytes = Base64.decodeBase64(bytes);
        cipher.init(encode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, SECRET_KEY);
        byte[] result = cipher.doFinal(bytes);
        if (encode) result = Base64.encodeBase64(result);
        String resultStr = StreamUtil.toString(result);
        if (encode) resultStr = URLEncoder.encode(resultStr, UTF_8);
        return resultStr;
      } catch (Throwable e) {
        PLLoggerCategory.UI.debug("encoding error", e);
      }
    }
    return null;
  }

  /* if cookie encryption is available, encode the login values (which are also stored in cookies) */
  private String encodeLogin(String username, String password) {
    // For user "u" and password "p" this encrypts the text ["u","p"]; returns null if either value
    // is empty.
    if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
      JSONArray array = new JSONArray();
      array.put(username);
      array.put(password);
      return encodeCookieValue(array.toString(), true);
    }
    return null;
  }

  /* if cookie encryption is available, decode the login values (which may have come from a cookie) */
  private String[] decodeLogin(String cookieValue) {
    if (SECRET_KEY != null && !StringUtils.isEmpty(cookieValue)) {
      String str = encodeCookieValue(cookieValue, false);
      if (str == null) return null;
      try {
        JSONArray array = new JSONArray(str);
        // Anything other than exactly two elements is treated as an unusable cookie.
        if (array.length() != 2) return null;
        return new String[]{array.getString(0), array.getString(1)};
      } catch (JSONException e) {
        PLLoggerCategory.UI.debug("encoding error", e);
      }
    }
    return null;
  }

  /**
   * Expires every request cookie with this name by sending a same-named empty cookie with max age
   * zero.
   */
  private static void removeCookie(String name) {
    HttpServletRequest httpRequest = PLDependencies.getWebController().getRequest().getRequest();
    Cookie[] cookies = httpRequest.getCookies();
    if (cookies != null) {
      for (Cookie c : cookies) {
        if (name.equals(c.getName())) {
          c.setValue("");
          HttpServletResponse response = PLDependencies.getWebController().getResponse();
          Cookie cookie = new Cookie(name, "");
          cookie.setMaxAge(0);
          response.addCookie(cookie);
        }
      }
    }
  }


  private void addCookie(String name, String value) {
    // An empty value, as when encoding failed, writes no cookie at all.
    if (!StringUtils.isEmpty(value)) {
      HttpServletResponse response = PLDependencies.getWebController().getResponse();
      Cookie cookie = new Cookie(name, value);
      // Set a lifespan of 604800 seconds (7 days)
      cookie.setMaxAge(604800);
      response.addCookie(cookie);
    }
  }

  private String getLoginExceptionMessage(LoginException exception) {
    // The subclass checks must come before the final fallback, which handles every other
    // LoginException.
    if (exception instanceof LockedCredentialException) {
      return getLockoutMessage();
    } else if (exception instanceof InactiveUserException) {
      return PLDisplayKeys.Java_Login_InactiveUser.localize();
    } else if (exception instanceof FailedLoginException) {
      return PLDisplayKeys.Web_Login_InvalidUsernamePassword.localize();
    } else if (exception instanceof DisplayableLoginException) {
      return exception.getLocalizedMessage();
    } else {
      return getSpecialLoginExceptionMessage(exception);
    }
  }

  private String getLockoutMessage() {
    int lockoutTime = PLConfigParameters.LockoutPeriod.getValue().intValue();
    // A lockout period of -1 selects the manual-unlock message; any other value, such as 30, is
    // passed into the timed message.
    if (lockoutTime == -1) {
      return PLDisplayKeys.Java_Login_CredentialLocked_Manual.localize();
    } else {
      return PLDisplayKeys.Java_Login_CredentialLocked_Temp.localize(Integer.valueOf(lockoutTime));
    }
  }

  /**
   * Subclasses may override this to map other login exceptions; by default it reuses the
   * invalid-credentials message.
   */
  protected String getSpecialLoginExceptionMessage(LoginException exception) {
    return PLDisplayKeys.Web_Login_InvalidUsernamePassword.localize();
  }

  public String getUsername() {
    return _username;
  }

  public void setUsername(String username) {
    _username = username;
  }

  public String getPassword() {
    return _password;
  }

  public void setPassword(String password) {
    _password = password;
  }

  public boolean isEnableRememberMe() {
    // The page can use this to hide the remember-me option when no key could be built.
    return SECRET_KEY != null;
  }

  public boolean isRememberMe() {
    return _rememberMe;
  }

  public void setRememberMe(boolean rememberMe) {
    _rememberMe = rememberMe;
  }

  public String getMessage() {
    return _message;
  }

  public void setMessage(String message) {
    this._message = message;
  }

}
