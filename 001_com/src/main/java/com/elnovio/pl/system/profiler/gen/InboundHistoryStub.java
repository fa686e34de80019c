/*
 * Base class for InboundHistory entities. It has typed getters and setters for the start and
 * complete dates, the profiler data blob and the subtype, each stored through the proxy's field
 * accessors using handles from InboundHistoryStubI. Every event method forwards to one
 * EventAwareBeanImpl that wraps this bean.
 */
package com.elnovio.pl.system.profiler.gen;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.entity.EventAwareBean;
import com.elnovio.pl.system.entity.impl.EventAwareBeanImpl;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.profiler.InboundHistory;

import gw.lang.Blob;

import java.util.Date;
import java.util.List;

public abstract class InboundHistoryStub extends AbstractKeyableBeanProxy implements com.elnovio.pl.system.profiler.gen.InboundHistoryStubI {

  /**
   * Built on first use by getEventAwareBeanDelegate rather than at construction. Every event
   * method reads it only through that getter.
   */
  private EventAwareBean _eventAwareBean;

  public EventAwareBean getEventAwareBeanDelegate() {
    // The delegate is created once and then reused, so every later event call works on the same
    // instance.
    if( _eventAwareBean == null ) {
      _eventAwareBean = new EventAwareBeanImpl(this);
    }
    return _eventAwareBean;
  }

  public void addEvent(BeanEvent event) {
    getEventAwareBeanDelegate().addEvent(event);
  }

  public void addEvent(String eventName) {
    getEventAwareBeanDelegate().addEvent(eventName);
  }

  public List generateInsertEvents() {
    return getEventAwareBeanDelegate().generateInsertEvents();
  }

  public List generateRemoveEvents() {
    return getEventAwareBeanDelegate().generateRemoveEvents();
  }

  public List generateUpdateEvents() {
    return getEventAwareBeanDelegate().generateUpdateEvents();
  }

  public BeanEvent[] getEvents() {
    return getEventAwareBeanDelegate().getEvents();
  }
  
  public Date getCompleteDate() {
    return (Date) getFieldValueForCodegen(COMPLETEDATE_PROP.get());
  }
  
  public void setCompleteDate(Date value) {
    setFieldValueForCodegen(COMPLETEDATE_PROP.get(),value);
  }
  
  public Blob getProfilerData() {
    return (Blob) getFieldValueForCodegen(PROFILERDATA_PROP.get());
  }
  
  public void setProfilerData(Blob value) {
    setFieldValueForCodegen(PROFILERDATA_PROP.get(),value);
  }
  
  public Date getStartDate() {
    return (Date) getFieldValueForCodegen(STARTDATE_PROP.get());
  }
  
  public void setStartDate(Date value) {
    setFieldValueForCodegen(STARTDATE_PROP.get(),value);
  }
  
  public SubtypeKey getSubtype() {
    // Unlike the column properties, the subtype goes through getFieldValue, with its handle
    // resolved for the InboundHistory entity type.
    return (SubtypeKey) getFieldValue(SUBTYPE_DYNPROP.get(InboundHistory.TYPE.get()));
  }
  
  public void setSubtype(SubtypeKey value) {
    setFieldValue(SUBTYPE_DYNPROP.get(InboundHistory.TYPE.get()),value);
  }
  
}
