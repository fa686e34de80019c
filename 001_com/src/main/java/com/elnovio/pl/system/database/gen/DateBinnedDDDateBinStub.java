/*
 * Maps one DateBinnedDDDateBin record to typed properties: a count, start and end day bounds, and
 * a link to a DateBinnedDDValue. All of them are read and written through the inherited field
 * store, keyed by constants from DateBinnedDDDateBinStubI.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.DateBinnedDDValue;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

/**
 * A single bin from a date binned data distribution
 */
public abstract class DateBinnedDDDateBinStub extends AbstractKeyableBeanProxy implements DateBinnedDDDateBinStubI {

    

      public Integer getCount() {
        return (Integer) getFieldValueForCodegen(COUNT_PROP.get());
    }

    public void setCount(Integer value) {
        setFieldValueForCodegen(COUNT_PROP.get(), value);
    }

  

      /**
       * Reads the link without the extra flag and casts the result to Key, so it gives the
       * referenced record's ID rather than the record.
       */
      public Key getValueID() {
        return (Key) getFieldValue(VALUE_PROP.get());
    }

    /**
     * Passes true to the same read and casts the result to DateBinnedDDValue, so this form yields
     * the linked bean itself.
     */
    public DateBinnedDDValue getValue() {
        return (DateBinnedDDValue) getFieldValue(VALUE_PROP.get(),true);
    }

    public void setValue( DateBinnedDDValue value   ) {
        setFieldValue(VALUE_PROP.get(), value,true);
    }

    /**
     * Delegates to mergeForeignKeyBean for the Value link instead of calling setFieldValue.
     */
    public void mergeImportedValue(DateBinnedDDValue value) {
      mergeForeignKeyBean(VALUE_PROP.get(), value);
    }

  

      public Integer getEndDays() {
        return (Integer) getFieldValueForCodegen(ENDDAYS_PROP.get());
    }

    public void setEndDays( Integer value   ) {
        setFieldValueForCodegen(ENDDAYS_PROP.get(), value);
    }

  

      public Integer getStartDays() {
        return (Integer) getFieldValueForCodegen(STARTDAYS_PROP.get());
    }

    public void setStartDays( Integer value   ) {
        setFieldValueForCodegen(STARTDAYS_PROP.get(), value);
    }

  }
