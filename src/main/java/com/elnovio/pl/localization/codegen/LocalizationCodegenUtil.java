/*
 * Holds the localization-codegen message bundle, loaded once at class initialization, a helper
 * that localizes keys with arguments through it, and the fully qualified name of the annotation
 * marking generated sources.
 */
package com.elnovio.pl.localization.codegen;

import com.elnovio.pl.pli18n.api.PropertiesBundle;
import com.elnovio.pl.pli18n.api.PropertiesBundleFactory;

public class LocalizationCodegenUtil
{
  public static final String MESSAGE_BUNDLE = "localization-codegen";
  public static final PropertiesBundle PROPERTIES_BUNDLE = PropertiesBundleFactory.loadPropertiesBundle(MESSAGE_BUNDLE);

  public static String getLocalizedMessage( String key, Object... args )
  {
    return PROPERTIES_BUNDLE.localize( key, args );
  }

  private static String chooseGeneratedAnnotationFQName()
  {
    return "javax.annotation.Generated";
  }

  public static final String GENERATED_ANNOTATION_FQNAME = chooseGeneratedAnnotationFQName();
}
