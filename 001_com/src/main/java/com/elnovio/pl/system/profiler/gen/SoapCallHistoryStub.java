/*
 * Extends InboundHistoryImpl, inheriting its dates, profiler data and event handling, and adds
 * operation, server and service name strings. Each one is stored through the inherited codegen
 * field accessors using a handle from SoapCallHistoryStubI.
 */
package com.elnovio.pl.system.profiler.gen;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.profiler.SoapCallHistory;
import com.elnovio.pl.system.profiler.impl.InboundHistoryImpl;

public abstract class SoapCallHistoryStub extends InboundHistoryImpl implements com.elnovio.pl.system.profiler.gen.SoapCallHistoryStubI {

  public String getOperationName() {
    return (String) getFieldValueForCodegen(OPERATIONNAME_PROP.get());
  }
  
  public void setOperationName(String value) {
    setFieldValueForCodegen(OPERATIONNAME_PROP.get(),value);
  }
  
  public String getServerName() {
    return (String) getFieldValueForCodegen(SERVERNAME_PROP.get());
  }
  
  public void setServerName(String value) {
    setFieldValueForCodegen(SERVERNAME_PROP.get(),value);
  }
  
  public String getServiceName() {
    return (String) getFieldValueForCodegen(SERVICENAME_PROP.get());
  }
  
  public void setServiceName(String value) {
    setFieldValueForCodegen(SERVICENAME_PROP.get(),value);
  }
  
  /**
   * The subtype handle is resolved for the SoapCallHistory type instead of InboundHistory, so this
   * subtype's own property is used.
   */
  public SubtypeKey getSubtype() {
    return (SubtypeKey) getFieldValue(SUBTYPE_DYNPROP.get(SoapCallHistory.TYPE.get()));
  }
  
  public void setSubtype(SubtypeKey value) {
    setFieldValue(SUBTYPE_DYNPROP.get(SoapCallHistory.TYPE.get()),value);
  }
  
}
