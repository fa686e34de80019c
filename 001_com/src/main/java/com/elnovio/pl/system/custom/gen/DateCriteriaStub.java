/*
 * Abstract base holding the six stored properties of a DateCriteria bean: the date field to
 * search, the range choice, the date search type, the search object type and the start and end
 * dates. Every getter reads the value through getFieldValueForCodegen with the property from the
 * matching DateCriteriaStubI cache and casts it to the declared type; every setter writes through
 * setFieldValueForCodegen with the same property.
 */
package com.elnovio.pl.system.custom.gen;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.gosu.entity.tl.DateFieldsToSearchType;
import com.elnovio.pl.system.gosu.entity.tl.DateRangeChoiceType;
import com.elnovio.pl.system.gosu.entity.tl.DateSearchType;
import com.elnovio.pl.system.gosu.entity.tl.SearchObjectType;

import java.util.Date;

public abstract class DateCriteriaStub extends AbstractVersionableBeanProxy implements DateCriteriaStubI {

  public DateFieldsToSearchType getDateFieldToSearch() {
    // The cast assumes the stored value is a DateFieldsToSearchType; null passes through as null.
    return (DateFieldsToSearchType)getFieldValueForCodegen(DATEFIELDTOSEARCH_PROP.get());
  }

  public void setDateFieldToSearch(DateFieldsToSearchType value) {
    setFieldValueForCodegen(DATEFIELDTOSEARCH_PROP.get(), value);
  }

  public DateRangeChoiceType getDateRangeChoice() {
    return (DateRangeChoiceType)getFieldValueForCodegen(DATERANGECHOICE_PROP.get());
  }

  public void setDateRangeChoice(DateRangeChoiceType value) {
    setFieldValueForCodegen(DATERANGECHOICE_PROP.get(), value);
  }

  public DateSearchType getDateSearchType() {
    return (DateSearchType)getFieldValueForCodegen(DATESEARCHTYPE_PROP.get());
  }

  public void setDateSearchType(DateSearchType value) {
    setFieldValueForCodegen(DATESEARCHTYPE_PROP.get(), value);
  }

  public Date getEndDate() {
    return (Date)getFieldValueForCodegen(ENDDATE_PROP.get());
  }

  public void setEndDate(Date value) {
    setFieldValueForCodegen(ENDDATE_PROP.get(), value);
  }

  public SearchObjectType getSearchType() {
    return (SearchObjectType)getFieldValueForCodegen(SEARCHTYPE_PROP.get());
  }

  public void setSearchType(SearchObjectType value) {
    setFieldValueForCodegen(SEARCHTYPE_PROP.get(), value);
  }

  /**
   * StartDate and EndDate are independent fields; nothing here checks that the start precedes the
   * end.
   */
  public Date getStartDate() {
    return (Date)getFieldValueForCodegen(STARTDATE_PROP.get());
  }

  public void setStartDate(Date value) {
    setFieldValueForCodegen(STARTDATE_PROP.get(), value);
  }

}
