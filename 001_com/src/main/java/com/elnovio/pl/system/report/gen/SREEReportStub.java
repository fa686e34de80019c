/*
 * Implements the report entity's stored fields on the versionable bean proxy. The description,
 * document report and folder flags, full path and its hash, and the missing and visible flags all
 * go through the codegen field accessors. The ReportGroups array of link rows uses the array add
 * and remove methods. Removal by key loads the element from this bean's bundle first.
 */
package com.elnovio.pl.system.report.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.report.ReportGroupReport;

public abstract class SREEReportStub extends AbstractVersionableBeanProxy
    implements SREEReportStubI {
  public String getDescription() {
    return (String) getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  public void setDescription(String value) {
    setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);
  }

  /**
   * Flags come back as boxed Boolean values cast straight from the field. A caller that unboxes
   * one while the field holds null gets a NullPointerException.
   */
  public Boolean isDocumentReport() {
    return (Boolean) getFieldValueForCodegen(DOCUMENTREPORT_PROP.get());
  }

  public void setDocumentReport(Boolean value) {
    setFieldValueForCodegen(DOCUMENTREPORT_PROP.get(),value);
  }

  public Boolean isFolder() {
    return (Boolean) getFieldValueForCodegen(FOLDER_PROP.get());
  }

  public void setFolder(Boolean value) {
    setFieldValueForCodegen(FOLDER_PROP.get(),value);
  }

  public String getFullPath() {
    return (String) getFieldValueForCodegen(FULLPATH_PROP.get());
  }

  public void setFullPath(String value) {
    setFieldValueForCodegen(FULLPATH_PROP.get(), value);
  }

  /**
   * The hash is stored as its own column beside the full path. The two setters are independent, so
   * nothing here keeps the two values in step.
   */
  public String getHashOfFullPath() {
    return (String) getFieldValueForCodegen(HASHOFFULLPATH_PROP.get());
  }

  public void setHashOfFullPath(String value) {
    setFieldValueForCodegen(HASHOFFULLPATH_PROP.get(), value);
  }

  public Boolean isMissing() {
    return (Boolean) getFieldValueForCodegen(MISSING_PROP.get());
  }

  public void setMissing(Boolean value) {
    setFieldValueForCodegen(MISSING_PROP.get(),value);
  }

  public ReportGroupReport[] getReportGroups() {
    return (ReportGroupReport[]) (ReportGroupReport[]) getFieldValue(REPORTGROUPS_PROP.get());
  }

  public void addToReportGroups(ReportGroupReport element) {
    addArrayElement(REPORTGROUPS_PROP.get(), element);
  }

  public void removeFromReportGroups(Key elementID) {
    removeArrayElement(REPORTGROUPS_PROP.get(), getBundle().loadBean(elementID));
  }

  public void removeFromReportGroups(ReportGroupReport element) {
    removeArrayElement(REPORTGROUPS_PROP.get(), element);
  }

  public Boolean isVisible() {
    return (Boolean) getFieldValueForCodegen(VISIBLE_PROP.get());
  }

  public void setVisible(Boolean value) {
    setFieldValueForCodegen(VISIBLE_PROP.get(),value);
  }
}
