package gw.api.util;

import com.elnovio.util.ArgCheck;

import gw.entity.TypeKey;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class TypeKeyUtil
{
  private TypeKeyUtil()
  {
    // Utility class
  }

  /**
   * Returns the display name for the given type key.  Use TypeKey.getDisplayName instead.
   *
   * @return the name that should be displayed for the type
   */
  @Scriptable( ScriptabilityModifier.ALL )
  @gw.lang.Deprecated( value = "TypeKey display names are localized by default, according to " +
    "the localizations defined in the typecode definition.")
  public static String toDisplayName( TypeKey typeKey ) {
    // Rejects a null typeKey up front. Otherwise this is the same as TypeKey.getDisplayName().
    ArgCheck.nonNull( typeKey, "typeKey" );
    return typeKey.getDisplayName();
  }

}
