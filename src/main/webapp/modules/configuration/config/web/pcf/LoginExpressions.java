/*
 * Serves the sign-in page's expressions from the page element's variables: form() builds a
 * LoginForm from the Destination and EntryPointException arguments, while the other accessors and
 * login() act on the LoginForm stored in the "form" variable.
 */
package pcf;

import com.elnovio.pl.web.config.PCFElement;

import gw.api.util.LoginForm;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

/**
 * The expressions of the sign-in page (Login.txtpb).
 */
public class LoginExpressions implements IGosuClassObject {
  private final PCFElement _element;

  public LoginExpressions(PCFElement element) {
    _element = element;
  }

  /** The page's one constructor: the destination after signing in and the exception that led here. */
  public static Integer __constructorIndex(pcf.api.Destination destination, Exception entryPointException) {
    return 0;
  }

  /**
   * Builds a new LoginForm on every call, reading the two page arguments rather than the stored
   * "form" variable.
   */
  public LoginForm form() {
    return new LoginForm((pcf.api.Destination) _element.getVariableValue("Destination"), (Exception) _element.getVariableValue("EntryPointException"));
  }

  public String message() {
    return form(_element).getMessage();
  }

  public String username() {
    return form(_element).getUsername();
  }

  public void setUsername(String value) {
    form(_element).setUsername(value);
  }

  public String password() {
    return form(_element).getPassword();
  }

  public void setPassword(String value) {
    form(_element).setPassword(value);
  }

  public void login() {
    form(_element).login();
  }

  /**
   * Every accessor below goes through this lookup, so a LoginForm must already be stored under
   * "form". Any other stored type fails the cast with ClassCastException.
   */
  private static LoginForm form(PCFElement element) {
    return (LoginForm) element.getVariableValue("form");
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
