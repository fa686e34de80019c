/*
 * Declares the DateCriterionChoice entity's TYPE reference, one property cache per stored field
 * and typed get/set pairs, which DateCriterionChoiceStub implements and DateCriterionChoice
 * extends alongside SearchCriterionChoice. The typelist fields use TypekeyPropertyInfoCache, while
 * ChosenOption, the dates and ID use ColumnPropertyInfoCache. Apart from ChosenOption appearing in
 * place of DateFieldToSearch, the properties match those of DateCriteriaStubI.
 */
package com.elnovio.pl.system.custom.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.system.custom.DateCriterionChoice;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.gosu.entity.tl.DateRangeChoiceType;
import com.elnovio.pl.system.gosu.entity.tl.DateSearchType;
import com.elnovio.pl.system.gosu.entity.tl.SearchObjectType;

import gw.entity.EntityName;

import java.util.Date;

@EntityName(name="entity.DateCriterionChoice")
public interface DateCriterionChoiceStubI extends VersionableBean {

  /**
   * Must precede the caches that read it in their initializers; placing it below them would be an
   * illegal forward reference.
   */
  public static final EntityIntrinsicTypeReference<DateCriterionChoice> TYPE = new EntityIntrinsicTypeReference<DateCriterionChoice>("entity.DateCriterionChoice");

  // Entity Columns
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache CHOSENOPTION_PROP = new ColumnPropertyInfoCache(TYPE, "ChosenOption");
  /**
   * The same "DateRangeChoice" name as in DateCriteriaStubI, but resolved against this entity's
   * TYPE.
   */
  public static final TypekeyPropertyInfoCache DATERANGECHOICE_PROP = new TypekeyPropertyInfoCache(TYPE, "DateRangeChoice");
  public static final TypekeyPropertyInfoCache DATESEARCHTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "DateSearchType");
  public static final ColumnPropertyInfoCache ENDDATE_PROP = new ColumnPropertyInfoCache(TYPE, "EndDate");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * SearchType holds a SearchObjectType; DateSearchType is a separate field.
   */
  public static final TypekeyPropertyInfoCache SEARCHTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "SearchType");
  public static final ColumnPropertyInfoCache STARTDATE_PROP = new ColumnPropertyInfoCache(TYPE, "StartDate");

  public String getChosenOption();

  public void setChosenOption(String value);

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
