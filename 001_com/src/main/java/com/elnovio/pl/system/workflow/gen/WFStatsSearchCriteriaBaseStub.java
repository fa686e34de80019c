/*
 * Typed accessors for a workflow-statistics search criteria bean: each getter and setter passes
 * the matching property descriptor from WFStatsSearchCriteriaBaseStubI to the generic field store
 * inherited from AbstractVersionableBeanProxy, and each getter casts the stored value back to its
 * declared type.
 */
package com.elnovio.pl.system.workflow.gen;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import java.util.Date;

@SuppressWarnings({"UnusedDeclaration", "RedundantIfStatement", "unchecked", "deprecation", "EqualsWhichDoesntCheckParameterClass"})
public abstract class WFStatsSearchCriteriaBaseStub extends AbstractVersionableBeanProxy implements WFStatsSearchCriteriaBaseStubI {
  public Date getDateFrom() {
    return (Date) getFieldValueForCodegen(WFStatsSearchCriteriaBaseStubI.DATEFROM_PROP.get());
  }

  public void setDateFrom(Date value) {
    setFieldValueForCodegen(WFStatsSearchCriteriaBaseStubI.DATEFROM_PROP.get(), value);
  }

  public Date getDateTo() {
    return (Date) getFieldValueForCodegen(WFStatsSearchCriteriaBaseStubI.DATETO_PROP.get());
  }

  public void setDateTo(Date value) {
    setFieldValueForCodegen(WFStatsSearchCriteriaBaseStubI.DATETO_PROP.get(), value);
  }

  // Type holds a WorkflowIntSubtype typekey, so a stored value of any other class would make this
  // cast throw ClassCastException.
  public WorkflowIntSubtype getType() {
    return (WorkflowIntSubtype) getFieldValueForCodegen(WFStatsSearchCriteriaBaseStubI.TYPE_PROP.get());
  }

  public void setType(WorkflowIntSubtype value) {
    setFieldValueForCodegen(WFStatsSearchCriteriaBaseStubI.TYPE_PROP.get(), value);
  }
}
