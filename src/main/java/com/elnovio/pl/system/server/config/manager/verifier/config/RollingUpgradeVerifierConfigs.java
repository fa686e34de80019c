/*
 * JAXB root of the rolling upgrade verifier XML, holding the list of per-category verifier
 * configurations.
 */
package com.elnovio.pl.system.server.config.manager.verifier.config;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "verifiers-configs", namespace = RollingUpgradeVerifierConfigs.XMLNS)
@XmlAccessorType(XmlAccessType.NONE)
public class RollingUpgradeVerifierConfigs {
  /**
   * Namespace shared by the root element, its verifiers-config children and their pathPattern
   * elements.
   */
  public static final String XMLNS = "http://elnovio.com/config/rolling-upgrade-config";

  @XmlElement(name = "verifiers-config", namespace = XMLNS)
  private List<RollingUpgradeVerifierConfig> configList;

  public List<RollingUpgradeVerifierConfig> getConfigList() {
    return configList;
  }
}
