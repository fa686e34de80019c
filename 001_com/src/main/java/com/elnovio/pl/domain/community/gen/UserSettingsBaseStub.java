/*
 * Gives typed getters and setters for a user settings bean. Each one casts or passes a value
 * through getFieldValueForCodegen or setFieldValueForCodegen, inherited from
 * AbstractEditableRetireableBeanProxy, keyed by a property constant from UserSettingsBaseStubI. No
 * field here links to another bean, so there are no ID, bean or merge accessors.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.pl.domain.community.tl.StartupPage;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;

import java.math.BigDecimal;
import java.util.Date;

abstract public class UserSettingsBaseStub
    extends AbstractEditableRetireableBeanProxy implements UserSettingsBaseStubI
{
  
  public Date getCancelAlertDismiss() {
    return (Date)getFieldValueForCodegen(CANCELALERTDISMISS_PROP.get());
  }
  
  public void setCancelAlertDismiss(Date param) {
    setFieldValueForCodegen(CANCELALERTDISMISS_PROP.get(), param);
  }

  public Integer getLoadCommandID() {
    return (Integer)getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }

  /**
   * UserSettingsBaseStubI declares only the getter for this property, so this setter is reachable
   * only through this class or a subclass.
   */
  public void setLoadCommandID(Integer param) {
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), param);
  }

  public BigDecimal getPrintMargins() {
    return (BigDecimal)getFieldValueForCodegen(PRINTMARGINS_PROP.get());
  }
  
  public void setPrintMargins(BigDecimal param) {
    setFieldValueForCodegen(PRINTMARGINS_PROP.get(), param);
  }

  /**
   * The Boolean getters return the wrapper, so unboxing fails with NullPointerException when no
   * value is stored.
   */
  public Boolean isPrintPageNums() {
    return (Boolean)getFieldValueForCodegen(PRINTPAGENUMS_PROP.get());
  }
  
  public void setPrintPageNums(Boolean param) {
    setFieldValueForCodegen(PRINTPAGENUMS_PROP.get(), param);
  }

  public Boolean isRotateTables() {
    return (Boolean)getFieldValueForCodegen(ROTATETABLES_PROP.get());
  }
  
  public void setRotateTables(Boolean param) {
    setFieldValueForCodegen(ROTATETABLES_PROP.get(), param);
  }

  public Boolean isShowPrintPreview() {
    return (Boolean)getFieldValueForCodegen(SHOWPRINTPREVIEW_PROP.get());
  }
  
  public void setShowPrintPreview(Boolean param) {
    setFieldValueForCodegen(SHOWPRINTPREVIEW_PROP.get(), param);
  }

  /**
   * StartupPage is a typekey property, but it uses the same codegen call as the plain columns.
   */
  public StartupPage getStartupPage() {
    return (StartupPage)getFieldValueForCodegen(STARTUPPAGE_PROP.get());
  }

  public void setStartupPage(StartupPage param) {
    setFieldValueForCodegen(STARTUPPAGE_PROP.get(), param);
  }
}
