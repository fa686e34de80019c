/*
 * Declares the DateCriteria entity's property surface: the TYPE reference, one property cache per
 * stored field and typed get/set pairs for each. Typelist-valued fields (DateFieldToSearch,
 * DateRangeChoice, DateSearchType, SearchType) use TypekeyPropertyInfoCache, while the dates and
 * ID use ColumnPropertyInfoCache. DateCriteriaStub turns these caches into field reads and writes,
 * and DateCriteria extends this interface with its search helpers.
 */
package com.elnovio.pl.system.custom.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.system.custom.DateCriteria;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.gosu.entity.tl.DateFieldsToSearchType;
import com.elnovio.pl.system.gosu.entity.tl.DateRangeChoiceType;
import com.elnovio.pl.system.gosu.entity.tl.DateSearchType;
import com.elnovio.pl.system.gosu.entity.tl.SearchObjectType;

import gw.entity.EntityName;

import java.util.Date;

@EntityName(name="entity.DateCriteria")
public interface DateCriteriaStubI extends VersionableBean {

  /**
   * Declared ahead of the caches, whose initializers pass it along; Java initializes interface
   * constants in textual order.
   */
  public static final EntityIntrinsicTypeReference<DateCriteria> TYPE = new EntityIntrinsicTypeReference<DateCriteria>("entity.DateCriteria");

  // Entity Columns
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * The property name is singular, "DateFieldToSearch", though its typelist is
   * DateFieldsToSearchType; the accessors follow the property name.
   */
  public static final TypekeyPropertyInfoCache DATEFIELDTOSEARCH_PROP = new TypekeyPropertyInfoCache(TYPE, "DateFieldToSearch");
  public static final TypekeyPropertyInfoCache DATERANGECHOICE_PROP = new TypekeyPropertyInfoCache(TYPE, "DateRangeChoice");
  public static final TypekeyPropertyInfoCache DATESEARCHTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "DateSearchType");
  public static final ColumnPropertyInfoCache ENDDATE_PROP = new ColumnPropertyInfoCache(TYPE, "EndDate");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * SearchType holds a SearchObjectType, separate from DateSearchType above.
   */
  public static final TypekeyPropertyInfoCache SEARCHTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "SearchType");
  public static final ColumnPropertyInfoCache STARTDATE_PROP = new ColumnPropertyInfoCache(TYPE, "StartDate");

  public DateFieldsToSearchType getDateFieldToSearch();

  public void setDateFieldToSearch(DateFieldsToSearchType value);

  public DateRangeChoiceType getDateRangeChoice();

  public void setDateRangeChoice(DateRangeChoiceType value);

  public DateSearchType getDateSearchType();

  public void setDateSearchType(DateSearchType value);

  public Date getEndDate();

  public void setEndDate(Date value);

  public SearchObjectType getSearchType();

  public void setSearchType(SearchObjectType value);

  public Date getStartDate();

  public void setStartDate(Date value);

}
