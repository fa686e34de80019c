/*
 * Maps one DateBinnedDDValue record to typed properties: its value text and an additional value,
 * minimum and maximum dates, a null-value count, a link to a DateBinnedDataDist, and an array of
 * DateBinnedDDDateBin rows. Scalar properties go through getFieldValueForCodegen and
 * setFieldValueForCodegen. The link and the array use the plain field calls. All of them are keyed
 * by constants from DateBinnedDDValueStubI.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.DateBinnedDDDateBin;
import com.elnovio.pl.system.database.DateBinnedDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import java.util.Date;

/**
 * A single value within a data distribution.
 */
public abstract class DateBinnedDDValueStub extends AbstractKeyableBeanProxy implements DateBinnedDDValueStubI {

    

      public String getAddlValue() {
        return (String) getFieldValueForCodegen(ADDLVALUE_PROP.get());
    }

    public void setAddlValue( String value   ) {
        setFieldValueForCodegen(ADDLVALUE_PROP.get(), value);
    }

  

      /**
       * Returns the key of the linked distribution; getDateBinnedDataDist below passes true to get
       * the bean instead.
       */
      public Key getDateBinnedDataDistID() {
        return (Key) getFieldValue(DATEBINNEDDATADIST_PROP.get());
    }

    public DateBinnedDataDist getDateBinnedDataDist() {
        return (DateBinnedDataDist) getFieldValue(DATEBINNEDDATADIST_PROP.get(),true);
    }

    public void setDateBinnedDataDist( DateBinnedDataDist value   ) {
        setFieldValue(DATEBINNEDDATADIST_PROP.get(), value,true);
    }

    /**
     * Routes the imported distribution through mergeForeignKeyBean rather than through the setter
     * above.
     */
    public void mergeImportedDateBinnedDataDist(DateBinnedDataDist value) {
      mergeForeignKeyBean(DATEBINNEDDATADIST_PROP.get(), value);
    }

  

      /**
       * There is no setter, so bins are added and removed only through the methods below.
       */
      public DateBinnedDDDateBin[] getDateBins() {
        return (DateBinnedDDDateBin[])(DateBinnedDDDateBin[]) getFieldValue(DATEBINS_PROP.get());
    }

    public void addToDateBins( DateBinnedDDDateBin element   ) {
        addArrayElement(DATEBINS_PROP.get(), element);
    }

    /**
     * Loads the bin from the current bundle by its key, then removes it the same way the element
     * overload does.
     */
    public void removeFromDateBins(Key elementID) {
       removeArrayElement(DATEBINS_PROP.get(), getBundle().loadBean(elementID));
    }

    public void removeFromDateBins(DateBinnedDDDateBin element) {
        removeArrayElement(DATEBINS_PROP.get(), element);
    }

  

      public Date getMaximumDate() {
        return (Date) getFieldValueForCodegen(MAXIMUMDATE_PROP.get());
    }

    public void setMaximumDate( Date value   ) {
        setFieldValueForCodegen(MAXIMUMDATE_PROP.get(), value);
    }

  

      public Date getMinimumDate() {
        return (Date) getFieldValueForCodegen(MINIMUMDATE_PROP.get());
    }

    public void setMinimumDate( Date value   ) {
        setFieldValueForCodegen(MINIMUMDATE_PROP.get(), value);
    }

  

      /**
       * Casts the result to Integer, so a caller that unboxes a null result into an int gets a
       * NullPointerException.
       */
      public Integer getNullValues() {
        return (Integer) getFieldValueForCodegen(NULLVALUES_PROP.get());
    }

    /**
   * Sets the count of null values for this field represented by this statistical model.
   */     public void setNullValues( Integer value   ) {
        setFieldValueForCodegen(NULLVALUES_PROP.get(), value);
    }

  

      public String getValue() {
        return (String) getFieldValueForCodegen(VALUE_PROP.get());
    }

    public void setValue( String value   ) {
        setFieldValueForCodegen(VALUE_PROP.get(), value);
    }

  }
