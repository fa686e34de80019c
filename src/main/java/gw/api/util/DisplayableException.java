/*
 * Exposes to Gosu scripts an exception built from plain message strings or from display keys with
 * optional arguments and a cause; every constructor passes its arguments unchanged to the matching
 * UserDisplayableException constructor.
 */
package gw.api.util;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class DisplayableException
                extends UserDisplayableException {

  @Scriptable(ScriptabilityModifier.ALL)
  public DisplayableException(String message) {
    super(message);
  }

  /**
   * Accepts several messages at once as an array instead of a single string.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public DisplayableException(String[] messages) {
    super(messages);
  }


  @Scriptable(ScriptabilityModifier.ALL)
  public DisplayableException(String message, Throwable cause) {
    super(message, cause);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public DisplayableException(DisplayKey message) {
    super(message);
  }

  /**
   * The msgArgs array is handed to the superclass together with the key, which decides how the
   * arguments are used.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public DisplayableException(DisplayKey message, Object[] msgArgs) {
    super(message, msgArgs);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public DisplayableException(DisplayKey message, Throwable cause) {
    super(message, cause);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public DisplayableException(DisplayKey message, Object[] msgArgs, Throwable cause) {
    super(message, msgArgs, cause);
  }
}
