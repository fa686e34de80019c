/*
 * Supplies bodies for InstrumentedMessageStubI's destination id, start time, end time and profiler
 * data accessors on top of AbstractKeyableBeanProxy. Each getter reads the field named by the
 * matching ColumnPropertyInfoCache in the interface and casts it to the declared type. Each setter
 * writes its value back through that same property. The interface constants are therefore the only
 * link between an accessor and its stored field.
 */
package com.elnovio.pl.system.messaging.gen;

import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import gw.lang.Blob;

import java.util.Date;

/**
 * Code generated boilerplate accessor methods for {@link InstrumentedMessageStubI}
 */
public abstract class InstrumentedMessageStub extends AbstractKeyableBeanProxy implements InstrumentedMessageStubI {

  @Override
  public Integer getDestinationID() {
    // The cast throws ClassCastException if the stored value is not an Integer; no conversion is
    // attempted.
    return (Integer) getFieldValueForCodegen(InstrumentedMessageStubI.DESTINATIONID_PROP.get());
  }

  @Override
  public void setDestinationID(Integer value) {
    setFieldValueForCodegen(InstrumentedMessageStubI.DESTINATIONID_PROP.get(), value);
  }

  @Override
  public Date getEndTime() {
    return (Date) getFieldValueForCodegen(InstrumentedMessageStubI.ENDTIME_PROP.get());
  }

  @Override
  public void setEndTime(Date value) {
    setFieldValueForCodegen(InstrumentedMessageStubI.ENDTIME_PROP.get(), value);
  }

  @Override
  public Blob getProfilerData() {
    // The profiler data is returned as the stored Blob object after a cast, with no conversion.
    return (Blob) getFieldValueForCodegen(InstrumentedMessageStubI.PROFILERDATA_PROP.get());
  }

  @Override
  public void setProfilerData(Blob value) {
    // Setters pass the value straight through; the parameter type is the only check made here.
    setFieldValueForCodegen(InstrumentedMessageStubI.PROFILERDATA_PROP.get(), value);
  }

  @Override
  public Date getStartTime() {
    return (Date) getFieldValueForCodegen(InstrumentedMessageStubI.STARTTIME_PROP.get());
  }

  @Override
  public void setStartTime(Date value) {
    setFieldValueForCodegen(InstrumentedMessageStubI.STARTTIME_PROP.get(), value);
  }

}
