package com.elnovio.pl.system.custom;

import com.elnovio.pl.system.custom.gen.DateCriterionChoiceStubI;
import com.elnovio.pl.system.gosu.entity.tl.DateRangeChoiceType;
import com.elnovio.pl.system.service.search.SearchCriterionChoice;

import gw.api.database.DBDateRange;
import gw.entity.TypeKey;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Date criterion offered as a SearchCriterionChoice. Most of its date helpers are marked HIDDEN,
 * although DateCriteria declares the same methods with ALL.
 */
@PublishInGosu
public interface DateCriterionChoice extends DateCriterionChoiceStubI, SearchCriterionChoice {

  /**
   * Hidden from Gosu, unlike the same method on DateCriteria.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public DBDateRange getDateRangeToSearch();

  /**
   * @return a list of all possible choices for the date range.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public DateRangeChoiceType[] getDateRangeChoiceList();

  /**
   * @param type
   *          The type key to retrieve the code for.
   * @return The internal code associated with the type key.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String getCodeForTypeKey(TypeKey type);

  /**
   * @param type
   *          The type key to retrieve the name for.
   * @return The name of the type key.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String getNameForTypeKey(TypeKey type);

  /**
   * @return The code of the "from a list" search type.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String getCodeForFromList();

  /**
   * @return True if the search type is from a list of available options.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isFromListSearch();

  /**
   * @return The code of the date range search type.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String getCodeForDateRange();

  /**
   * @return True if the search type is of a date range.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isDateRangeSearch();

  /**
   * One of only two methods here left open to Gosu; the other is getDateRangeChoiceList.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getOptions();

  /**
   * Hidden from Gosu, so scripts cannot set the range through this type.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setFromRange(DBDateRange dateRange);

}
