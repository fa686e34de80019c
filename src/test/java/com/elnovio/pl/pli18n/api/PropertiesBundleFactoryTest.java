package com.elnovio.pl.pli18n.api;

import static org.junit.Assert.assertEquals;

import com.ibm.icu.util.ULocale;

import org.junit.Test;

/**
 * A message of a bundle shipped with the tools, loaded for a locale that has no file of its
 * own and formatted with arguments.
 */
public class PropertiesBundleFactoryTest {

  @Test
  public void formatsMessageFromShippedBundle() {
    PropertiesBundle bundle = PropertiesBundleFactory.loadPropertiesBundle("permission-codegen", new ULocale("fr_FR"));

    assertEquals("config/security/security-config-app.xml was found, but config/security/security-config-pl.xml was not.",
        bundle.localize("Java.PermissionsCodegen.Validation.OneOfTwoFound",
            "config/security/security-config-app.xml", "config/security/security-config-pl.xml"));
    assertEquals("No.Such.Key(12)", bundle.localize("No.Such.Key", 12));
  }
}
