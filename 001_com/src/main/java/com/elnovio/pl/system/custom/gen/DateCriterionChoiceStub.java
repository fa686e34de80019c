/*
 * Abstract base implementing the stored properties of a DateCriterionChoice bean: the chosen
 * option string, range choice, date search type, search object type and start and end dates. Each
 * getter fetches the value by its DateCriterionChoiceStubI cache through getFieldValueForCodegen
 * and casts it, and each setter writes through setFieldValueForCodegen. It mirrors
 * DateCriteriaStub except that a ChosenOption string replaces the DateFieldToSearch typekey.
 */
package com.elnovio.pl.system.custom.gen;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.gosu.entity.tl.DateRangeChoiceType;
import com.elnovio.pl.system.gosu.entity.tl.DateSearchType;
import com.elnovio.pl.system.gosu.entity.tl.SearchObjectType;

import java.util.Date;

public abstract class DateCriterionChoiceStub extends AbstractVersionableBeanProxy implements DateCriterionChoiceStubI {

  public String getChosenOption() {
    // Unlike the typed fields, ChosenOption is a plain String column cast back to String.
    return (String)getFieldValueForCodegen(CHOSENOPTION_PROP.get());
  }

  public void setChosenOption(String value) {
    setFieldValueForCodegen(CHOSENOPTION_PROP.get(), value);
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

  public Date getStartDate() {
    // A null stored date casts to null.
    return (Date)getFieldValueForCodegen(STARTDATE_PROP.get());
  }

  public void setStartDate(Date value) {
    setFieldValueForCodegen(STARTDATE_PROP.get(), value);
  }

}
