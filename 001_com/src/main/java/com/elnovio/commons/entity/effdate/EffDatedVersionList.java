/*
 * Holds the versions of one logical entity identified by an EffDatedKey. It answers which version
 * applies at a date and reaches child arrays either as version lists or as entities at a date. It
 * also reports gaps and overlaps, and removes or merges the whole list.
 */
package com.elnovio.commons.entity.effdate;

import gw.entity.IArrayPropertyInfo;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Date;
import java.util.List;

@PublishInGosu
public interface EffDatedVersionList {
  @Scriptable(ScriptabilityModifier.ALL)
  EffDatedKey getKey();

  @Scriptable(ScriptabilityModifier.ALL)
  List<EffDated> getAllVersionsUntyped();

  @Scriptable(ScriptabilityModifier.ALL)
  EffDated getVersionAsOf(Date effectiveDate);

  /**
   * Unlike getArrayAsOf, returns one version list per child rather than the versions effective at
   * a single date.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  List<EffDatedVersionList> getArray(IArrayPropertyInfo arrayPropertyInfo);

  @Scriptable(ScriptabilityModifier.ALL)
  List<EffDated> getArrayAsOf(IArrayPropertyInfo arrayPropertyInfo, Date effectiveDate);

  @Scriptable(ScriptabilityModifier.ALL)
  void addToArray(IArrayPropertyInfo arrayPropertyInfo, EffDated entity);

  @Scriptable(ScriptabilityModifier.ALL)
  boolean hasGaps();

  @Scriptable(ScriptabilityModifier.ALL)
  boolean hasOverlaps();

  @Scriptable(ScriptabilityModifier.ALL)
  void remove();

  @Scriptable(ScriptabilityModifier.ALL)
  void merge(EffDatedVersionList otherVersionList);

  @Scriptable(ScriptabilityModifier.ALL)
  boolean isBasedOn();
}
