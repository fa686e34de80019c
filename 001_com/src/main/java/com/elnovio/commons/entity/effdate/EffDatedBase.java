/*
 * Members common to single effective-dated versions and to branches, since both EffDated and
 * EffDatedBranch extend it: promotion and lock status, slicing by date, and access to version
 * lists and the logical EffDatedKey.
 */
package com.elnovio.commons.entity.effdate;

import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;
import com.elnovio.pl.system.entity.EditableBean;

import gw.entity.EntityName;
import gw.entity.ILinkPropertyInfo;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Date;

@PublishInGosu
@EntityName(name = "entity.EffDatedBase")
public interface EffDatedBase extends EditableBean {
  LinkDynPropertyInfo BASEDONID_DYNPROP = new LinkDynPropertyInfo("BasedOnValue", "BasedOnID");

  @Scriptable(ScriptabilityModifier.ALL)
  boolean isPromoted();

  /**
   * Returns a boxed Boolean, unlike the primitive isPromoted, so unboxing a null result would
   * throw NullPointerException.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  Boolean isLocked();

  @Scriptable(ScriptabilityModifier.ALL)
  Date getSliceDate();

  @Scriptable(ScriptabilityModifier.ALL)
  boolean isSlice();

  @Scriptable(ScriptabilityModifier.ALL)
  EffDatedVersionList getVersionList();

  @Scriptable(ScriptabilityModifier.ALL)
  EffDatedVersionList getLinkVersionList(ILinkPropertyInfo linkInfo);

  /**
   * Takes a key rather than a version list, pairing with the getter that reads the list for the
   * same link.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void setLinkVersionList(ILinkPropertyInfo linkInfo, EffDatedKey key);
  
  @Scriptable(ScriptabilityModifier.ALL)
  EffDatedBase getSliceUntyped(Date sliceDate);
  
  @Scriptable(ScriptabilityModifier.ALL)
  EffDatedKey getEffDatedKey();
}
