/*
 * Describes one recorded upgrade run: the Pl and app major and minor versions and the extensions
 * version it started from and ended at, with its timing inherited from IStartAndEndTimeProvider.
 */
package com.elnovio.pl.system.database.upgrade.info;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

@EntityInterface(InterfaceVisibility.PUBLIC)
public interface IUpgradeInstanceInfo extends IStartAndEndTimeProvider {
  Integer getSourcePlMajorVersion();

  Integer getSourcePlMinorVersion();

  Integer getSourceAppMajorVersion();

  Integer getSourceAppMinorVersion();

  Integer getSourceExtensionsVersion();

  Integer getTargetPlMajorVersion();

  Integer getTargetPlMinorVersion();

  Integer getTargetAppMajorVersion();

  Integer getTargetAppMinorVersion();

  Integer getTargetExtensionsVersion();
}
