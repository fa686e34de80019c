package com.elnovio.pl.system.custom;

import com.elnovio.pl.system.custom.gen.DateCriteriaStubI;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.gosu.entity.tl.DateFieldsToSearchType;
import com.elnovio.pl.system.gosu.entity.tl.DateRangeChoiceType;

import gw.api.database.DBDateRange;
import gw.entity.IEntityPropertyInfo;
import gw.entity.TypeKey;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * The DateCriteria is a bean used for searching by dates. There are two
 * components;
 * <ul>
 * <li>The list of dates to search (@See {@link DateFieldsToSearchType})
 * <li>The choice of what to use as a date range (@See {@link DateRangeChoiceType}).
 * </ul>
 */
@PublishInGosu
public interface DateCriteria extends DateCriteriaStubI {

  /**
   * @return a list of all DateFieldsToSearchType that can be searched.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public DateFieldsToSearchType[] getDateFieldToSearchList();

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
  @Scriptable(ScriptabilityModifier.ALL)
  public String getCodeForTypeKey(TypeKey type);

  /**
   * @param type
   *          The type key to retrieve the name for.
   * @return The name of the type key.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getNameForTypeKey(TypeKey type);

  /**
   * @return The code of the "from a list" search type.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getCodeForFromList();

  /**
   * @return True if the search type is from a list of available options.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isFromListSearch();

  /**
   * @return The code of the date range search type.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getCodeForDateRange();

  /**
   * @return True if the search type is of a date range.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isDateRangeSearch();

  /**
   * @return True if the criteria has been set.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isSet();

  /**
   * Add the current settings for this object to the specified restriction.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void addToRestriction(Restriction queryRestriction, IEntityPropertyInfo propertyInfo);

  /**
   * Fills this criteria from an existing DBDateRange. It is open to Gosu here, while the same
   * method on DateCriterionChoice is marked HIDDEN.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setFromRange(DBDateRange dateRange);

  /**
   * Gives the range to search as a DBDateRange. It stays visible to Gosu here, while
   * DateCriterionChoice hides its own getDateRangeToSearch. The date helpers above are likewise
   * ALL here but HIDDEN on DateCriterionChoice.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public DBDateRange getDateRangeToSearch();

}
