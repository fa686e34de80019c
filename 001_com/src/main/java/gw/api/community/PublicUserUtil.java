package gw.api.community;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.domain.community.UserBase;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

/**
 * Public API for User Utility Functions
 */
@PublishInGosu
public interface PublicUserUtil
{
  /**
   * Returns the currently logged-in user.
   *
   * @return the currently logged-in user
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UserBase getCurrentUser(); 

  /**
   * Returns a raw List, so callers must cast its elements. Which users belong to the current
   * user's group is decided by the implementation.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public List getUsersInCurrentUsersGroup();

  /**
   * Returns the platform's GWLocale type, not java.util.Locale.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public GWLocale getCurrentLocale();

  /**
   * Returns an unrestricted version of the currently logged-in user. This method is allowed to
   * load the user out of the cache if they already exist in the cache, which is otherwise
   * disallowed.
   * 
   * <p>This method should only be used when you need to run in "root" mode, and should not be
   * needed in the typical case. By using this, you are essentially turning off the security
   * checking that should prevent access to rows based on certain anchor points.</p>
   *
   * @return the user
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UserBase getUnrestrictedUser();
}
