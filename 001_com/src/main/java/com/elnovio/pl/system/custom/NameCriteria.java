/*
 * Serializable name criteria published to Gosu: scripts read isSet, and Java query code calls
 * addJoin with a criteria table and a link property, receiving the TableObject it returns.
 */
package com.elnovio.pl.system.custom;

import com.elnovio.pl.system.custom.gen.NameCriteriaStubI;
import com.elnovio.pl.system.database.TableObject;

import gw.entity.ILinkPropertyInfo;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

@PublishInGosu
public interface NameCriteria extends NameCriteriaStubI, Serializable {

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isSet();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public TableObject addJoin(TableObject criteriaTable, ILinkPropertyInfo profilePropertyInfo);

}
