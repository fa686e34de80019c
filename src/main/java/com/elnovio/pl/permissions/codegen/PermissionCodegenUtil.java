/*
 * Loads the "permission-codegen" message bundle once, at class initialization, and looks up
 * localized messages by key, passing the arguments on to the bundle. The PropertyKey annotation
 * ties each key to that bundle.
 */
package com.elnovio.pl.permissions.codegen;

import com.elnovio.pl.pli18n.api.PropertiesBundle;
import com.elnovio.pl.pli18n.api.PropertiesBundleFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class PermissionCodegenUtil
{
  public static final String MESSAGE_BUNDLE = "permission-codegen";
  public static final PropertiesBundle PROPERTIES_BUNDLE = PropertiesBundleFactory.loadPropertiesBundle( MESSAGE_BUNDLE );

  public static String getLocalizedMessage( @NotNull @PropertyKey(resourceBundle = MESSAGE_BUNDLE) String key, Object... args)
  {
    return PROPERTIES_BUNDLE.localize( key, args );
  }
}
