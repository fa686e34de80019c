/*
 * Represents failed REST authentication as HTTP 401 and converts session, credential-data and
 * login failures into it. The localized messages are looked up under the Java.REST.Runtime.Auth.
 * key prefix, with the original exception message passed as the display key argument.
 */
package gw.api.rest.exceptions;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InvalidSessionException;

import gw.api.locale.DisplayKey;
import gw.plugin.security.InvalidAuthenticationSourceData;

import java.util.Collections;

import javax.security.auth.login.LoginException;

public class RestAuthenticationException extends RestExceptionWithErrorInfo {
  private static final String DISPLAY_KEY_PREFIX = "Java.REST.Runtime.Auth.";

  public RestAuthenticationException(String userMessage, String developerMessage) {
    super(401, userMessage, developerMessage, Collections.emptyList());
  }

  /**
   * Maps an expired or invalid session to the InvalidSessionException message keys.
   */
  public static RestAuthenticationException translateException(InvalidSessionException e) {
    return new RestAuthenticationException(
        DisplayKey.get(DISPLAY_KEY_PREFIX + "InvalidSessionException.UserMessage", e.getMessage()),
        DisplayKey.get(DISPLAY_KEY_PREFIX + "InvalidSessionException.DeveloperMessage", e.getMessage())
    );
  }

  /**
   * Maps credentials the plugin could not read from the request to the
   * InvalidAuthenticationSourceData keys.
   */
  public static RestAuthenticationException translateException(InvalidAuthenticationSourceData e) {
    return new RestAuthenticationException(
        DisplayKey.get(DISPLAY_KEY_PREFIX + "InvalidAuthenticationSourceData.UserMessage", e.getMessage()),
        DisplayKey.get(DISPLAY_KEY_PREFIX + "InvalidAuthenticationSourceData.DeveloperMessage", e.getMessage())
    );
  }

  /**
   * Picks keys from the exception's simple class name, so a FailedLoginException looks up
   * Java.REST.Runtime.Auth.FailedLoginException.UserMessage. Each message falls back separately to
   * the OtherAuthFailure key when its own key is absent, so one message can be specific while the
   * other is generic.
   */
  public static RestAuthenticationException translateException(LoginException e) {
    String className = e.getClass().getSimpleName();
    String userMessageKey = DISPLAY_KEY_PREFIX + className + ".UserMessage";
    String devMessageKey = DISPLAY_KEY_PREFIX + className + ".DeveloperMessage";

    String userMessage = PLDependencies.getLanguages().hasProperty(userMessageKey) ?
        DisplayKey.get(userMessageKey, e.getMessage()) :
        DisplayKey.get(DISPLAY_KEY_PREFIX + "OtherAuthFailure.UserMessage", e.getMessage());

    String devMessage = PLDependencies.getLanguages().hasProperty(devMessageKey) ?
        DisplayKey.get(devMessageKey, e.getMessage()) :
        DisplayKey.get(DISPLAY_KEY_PREFIX + "OtherAuthFailure.DeveloperMessage", e.getMessage());

    return new RestAuthenticationException(userMessage, devMessage);
  }
}
