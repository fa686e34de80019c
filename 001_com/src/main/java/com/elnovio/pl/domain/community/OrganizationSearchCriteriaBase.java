package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.community.gen.OrganizationSearchCriteriaBaseStubI;
import com.elnovio.pl.system.database.TableObject;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Published to Gosu, but both members below are marked HIDDEN.
 */
@PublishInGosu
public interface OrganizationSearchCriteriaBase extends OrganizationSearchCriteriaBaseStubI {


  /**
   * Tells us if any criteria has been set, even with wildcards 
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isAnyCriteriaSet();

  /**
   *  Add a new criteria to the list of criteria defined
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void addCriteria(TableObject createCriteria);


}
