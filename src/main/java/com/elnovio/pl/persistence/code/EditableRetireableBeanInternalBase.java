package com.elnovio.pl.persistence.code;

import com.elnovio._generated.entity.RetireableInternal;
import com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods;
import com.elnovio.pl.domain.persistence.core.impl.RetireableInternalMethods;

/**
 * The internal view of a generated retireable entity class: as EditableBeanInternalBase, with the
 * retireable internal methods forwarded to the same bean proxy (an
 * AbstractEditableRetireableBeanProxy).
 */
public abstract class EditableRetireableBeanInternalBase extends EditableBeanInternalBase implements RetireableInternal {

  @Override
  public boolean isOkToRetire() {
    return ((RetireableInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).isOkToRetire();
  }

  @Override
  public void setRetired() {
    ((RetireableInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).setRetired();
  }
}
