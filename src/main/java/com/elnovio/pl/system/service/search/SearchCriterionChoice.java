package com.elnovio.pl.system.service.search;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.database.Restriction;

import gw.entity.IQueryColumn;

/**
 * Holds a list of string options and at most one chosen option. addToRestriction applies the
 * choice to the given column.
 */
@EntityInterface(InterfaceVisibility.PUBLIC)
public interface SearchCriterionChoice
{
  public void setOptions(String[] options);

  public String[] getOptions();

  /**
   * Sets whatever option was chosen. If no option is chosen, this should be set to null.
   */
  public void setChosenOption(String chosenOption);

  /** @return The chosen option, or null if no option was chosen. */
  public String getChosenOption();

  public boolean isSet();

  public void addToRestriction(Restriction restriction, IQueryColumn column);

}
