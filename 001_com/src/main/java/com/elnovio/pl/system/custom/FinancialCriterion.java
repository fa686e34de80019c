/*
 * Financial search criterion published to Gosu as a SearchCriterionChoice: scripts see its options
 * and whether it is set, while Java code asks it for a range on a given query column.
 */
package com.elnovio.pl.system.custom;

import com.elnovio.pl.system.custom.gen.FinancialCriterionStubI;
import com.elnovio.pl.system.service.search.SearchCriterionChoice;

import gw.api.database.Range;
import gw.entity.IQueryColumn;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface FinancialCriterion extends FinancialCriterionStubI, SearchCriterionChoice {

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getOptions();

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isSet();

  /**
   * Marked HIDDEN, so unlike getOptions and isSet it is left off the scripting surface.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Range<?> getRange(IQueryColumn column);

}
