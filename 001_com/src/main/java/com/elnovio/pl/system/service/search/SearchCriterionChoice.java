/*
 * Describes a criterion whose value is one option chosen from a string list, with addToRestriction
 * applying that choice to a query column. setOptions and addToRestriction are the only members
 * without a Scriptable annotation.
 */
package com.elnovio.pl.system.service.search;

import com.elnovio.pl.system.database.Restriction;

import gw.entity.IQueryColumn;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

public interface SearchCriterionChoice {
  public void setOptions(String[] value);

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getOptions();

  @Scriptable(ScriptabilityModifier.ALL)
  public void setChosenOption(String value);

  @Scriptable(ScriptabilityModifier.ALL)
  public String getChosenOption();

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isSet();

  public void addToRestriction(Restriction restriction, IQueryColumn column);

}
