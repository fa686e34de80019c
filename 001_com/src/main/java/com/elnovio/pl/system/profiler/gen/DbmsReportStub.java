/*
 * Typed accessors for a DBMS report's capture date and zipped report blob. Each one reads or
 * writes the proxy's field through the column handle declared in DbmsReportStubI and casts the
 * value to its Java type.
 */
package com.elnovio.pl.system.profiler.gen;

import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import gw.lang.Blob;

import java.util.Date;

public abstract class DbmsReportStub extends AbstractKeyableBeanProxy implements com.elnovio.pl.system.profiler.gen.DbmsReportStubI {

  public Date getCaptureDate() {
    return (Date) getFieldValueForCodegen(CAPTUREDATE_PROP.get());
  }
  
  public void setCaptureDate(Date value) {
    setFieldValueForCodegen(CAPTUREDATE_PROP.get(),value);
  }
  
  public Blob getZippedReport() {
    return (Blob) getFieldValueForCodegen(ZIPPEDREPORT_PROP.get());
  }
  
  public void setZippedReport(Blob value) {
    setFieldValueForCodegen(ZIPPEDREPORT_PROP.get(),value);
  }
  
}
