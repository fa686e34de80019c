package com.elnovio.pl.system.server.config.manager.verifier.config;

import com.elnovio.pl.system.server.config.manager.verifier.ConfigContentVerifier;
import com.elnovio.pl.system.server.config.manager.verifier.SafeToChangeConfigContentVerifier;

import gw.api.system.PLLoggerCategory;

import java.nio.file.FileSystems;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * This class is the model of a Jaxb structure for the XML config for the Rolling Upgrade verifiers.  Specifically, this class reflects the markup like this:
 *
 * <verifiers-configs>
 *   <verifiers-config categoryName="something" configContentVerifierType="com.elnovio.SomeClass">
 *     <pathPattern xmlns="http://elnovio.com/config/rolling-upgrade-config">somePattern</pathPattern>
 *   </verifiers-config>
 * </verifiers-configs>
 */
@XmlAccessorType(XmlAccessType.NONE)
public class RollingUpgradeVerifierConfig {
  @XmlAttribute(name = "categoryName")
  private String categoryName;

  @XmlAttribute(name = "configContentVerifierType")
  private String configContentVerifierTypeString;

  @XmlAttribute(name = "fileDigesterType")
  private String fileDigesterTypeString;

  @XmlElement(name = "pathPattern", namespace = RollingUpgradeVerifierConfigs.XMLNS)
  private List<String> pathPatterns;

  /**
   * This default applies when the XML omits configContentVerifierType.
   */
  private Class<? extends ConfigContentVerifier> configContentVerifierType = SafeToChangeConfigContentVerifier.class;

  public String getCategoryName() {
    return categoryName;
  }

  public Class<? extends ConfigContentVerifier> getConfigContentVerifierType() {
    return configContentVerifierType;
  }

  public List<String> getPathPatterns() {
    return pathPatterns;
  }

  /**
   * Perform intermediate steps after unmarshalling the instance from XML.
   *
   * Currently, this does the following:
   * Link the class identified in the XML string and provide that for later use.
   * Validate the path patterns.
   */
  private void afterUnmarshal(final Unmarshaller u, final Object parent) {
    // JAXB calls this after it fills the fields. At least one pathPattern element is required.
    // Asserts only run with -ea, so without them a missing list fails later in
    // validatePathPatterns.
    assert pathPatterns != null;

    try {
      PLLoggerCategory.CONFIG.debug("Looking up class {} for category '{}'",  configContentVerifierTypeString, categoryName);
      // A null attribute keeps the default verifier type.
      if (configContentVerifierTypeString != null) {
        //noinspection unchecked
        configContentVerifierType = (Class<? extends ConfigContentVerifier>) Class.forName(configContentVerifierTypeString);
        assert configContentVerifierType != null;
      }
    }
    catch (ClassNotFoundException e) {
      PLLoggerCategory.CONFIG.error("Class not found by name {} for category {}", configContentVerifierTypeString, categoryName);
      // An unknown class name fails the whole unmarshal instead of falling back to the default.
      throw new RuntimeException(e);
    }
    // The cast above is unchecked. This assert is the only check that the named class is a
    // ConfigContentVerifier.
    assert ConfigContentVerifier.class.isAssignableFrom(configContentVerifierType);

    validatePathPatterns();
  }

  private void validatePathPatterns() {
    for (final String pathPattern : pathPatterns) {
      try {
        FileSystems.getDefault().getPathMatcher(pathPattern);
      }
      catch (Exception e) {
        PLLoggerCategory.CONFIG.error("Pattern {} is invalid for category {}", pathPattern, categoryName);
      }
    }
  }
}
