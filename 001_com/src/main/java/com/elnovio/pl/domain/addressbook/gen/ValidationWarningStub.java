package com.elnovio.pl.domain.addressbook.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.addressbook.UpdateBatch;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

@SuppressWarnings("serial")
public abstract class ValidationWarningStub extends AbstractVersionableBeanProxy
    implements ValidationWarningStubI
{

  // The following entries are used to get the corresponding values from the EntityInfo for UpdateBatch
  public Key getUpdateBatchID() {
    // Returns only the stored key of the linked batch; use getUpdateBatch for the bean itself.
    return (Key) getFieldValue(UPDATEBATCH_PROP.get());
  }

  public UpdateBatch getUpdateBatch() {
    // Unlike getUpdateBatchID, this casts the result to the UpdateBatch bean rather than its Key.
    return (UpdateBatch) getFieldValue(UPDATEBATCH_PROP.get(), true);
  }

  public void setUpdateBatch(UpdateBatch value) {
    setFieldValue(ValidationWarningStubI.UPDATEBATCH_PROP.get(), value, true);
  }

  /**
   * Goes through mergeForeignKeyBean, not setFieldValue as setUpdateBatch does.
   */
  public void mergeImportedUpdateBatch(UpdateBatch value) {
    mergeForeignKeyBean(ValidationWarningStubI.UPDATEBATCH_PROP.get(), value);
  }

  // The following entries are used to get the corresponding values from the EntityInfo for Warning
  public String getWarning() {
    // Warning is a plain column, so it uses the codegen accessors rather than the link path.
    return (String) getFieldValueForCodegen(WARNING_PROP.get());
  }

  public void setWarning(String value) {
    setFieldValueForCodegen(ValidationWarningStubI.WARNING_PROP.get(), value);
  }

}
