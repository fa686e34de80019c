/*
 * Group search criterion published to Gosu: scripts can test isSet, while Java query code calls
 * addCriteria with the parent property and a table alias to add its conditions.
 */
package com.elnovio.pl.system.custom;

import com.elnovio.pl.system.custom.gen.GroupSearchCriterionStubI;
import com.elnovio.pl.system.database.TableObject;

import gw.entity.IEntityPropertyInfo;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface GroupSearchCriterion extends GroupSearchCriterionStubI {

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void addCriteria(IEntityPropertyInfo propertyOnParent, TableObject tableAlias);

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isSet();

}
