/*
 * Declares serializable group search criteria. UI scripts call performSearch to get a query
 * result, while validate and addCriteria, which takes a TableObject, are hidden from scripts.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.community.gen.GroupSearchCriteriaBaseStubI;
import com.elnovio.pl.system.database.TableObject;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

@PublishInGosu
public interface GroupSearchCriteriaBase extends GroupSearchCriteriaBaseStubI, Serializable
{
  @Scriptable (ScriptabilityModifier.UI)
  public IQueryBeanResult performSearch();

  @Scriptable (ScriptabilityModifier.HIDDEN)
  public boolean validate();

  @Scriptable (ScriptabilityModifier.HIDDEN)
  public void addCriteria( TableObject tableObject );
}
