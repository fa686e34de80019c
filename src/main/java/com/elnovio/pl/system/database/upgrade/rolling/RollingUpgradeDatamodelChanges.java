/*
 * Decides, once at construction, which entity properties may be written during a rolling upgrade:
 * properties the change tracker reports as newly added are refused, and all others are allowed.
 */
package com.elnovio.pl.system.database.upgrade.rolling;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;

import gw.entity.IEntityPropertyInfo;

import java.util.Collections;
import java.util.Set;
import java.util.function.Supplier;

public class RollingUpgradeDatamodelChanges {
  private final Set<IEntityPropertyInfo> _newlyAddedProperties;

  public RollingUpgradeDatamodelChanges() {
    this(UpgradeStateMachine.getConfigurationType(), DatamodelChangeTracker::readFromDatabase);
  }

  @VisibleForTesting
  RollingUpgradeDatamodelChanges(UpgradeStateMachine.ConfigurationType configurationType,
                                 Supplier<DatamodelChangeTracker> trackedChanges) {
    // With no upgrade in progress, or with the local config equivalent to the source, nothing is
    // blocked and the supplier is never called, so no tracker read happens.
    if (configurationType == UpgradeStateMachine.ConfigurationType.RollingUpgradeProcessNotInProgress
      || configurationType == UpgradeStateMachine.ConfigurationType.RollingUpgradeProcessInProgressAndLocalConfigIsEquivalentToSource) {
      _newlyAddedProperties = Collections.emptySet();
    } else {
      _newlyAddedProperties = ImmutableSet.copyOf(trackedChanges.get().getNewlyAddedPropertyInfos());
    }
  }

  public boolean canWrite(IEntityPropertyInfo propertyInfo) {
    return !_newlyAddedProperties.contains(propertyInfo);
  }
}
