/*
 * Gives scripts a type's display name, preferring the current locale provider's localized name and
 * falling back to the type info's own display name when that lookup returns null.
 */
package gw.api.util;

import com.elnovio.commons.metadata.MetadataDependencies;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IType;

@PublishInGosu
public class TypeUtil
{
  private TypeUtil()
  {
    // Utility class
  }

  @gw.lang.Deprecated(value = "Use type.TypeInfo.DisplayName instead. " +
    "This will use localization, if it exists, for typekey and entity types.")
  @Scriptable(ScriptabilityModifier.ALL)
  public static String toDisplayName( IType type )
  {
    String displayName = MetadataDependencies.getCurrentLocaleProvider().getLocalizedName( type );
    if( displayName == null )
    {
      displayName = type.getTypeInfo().getDisplayName();
    }
    return displayName;
  }
}
