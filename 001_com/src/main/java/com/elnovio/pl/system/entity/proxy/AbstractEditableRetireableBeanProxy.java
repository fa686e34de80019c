package com.elnovio.pl.system.entity.proxy;

import com.elnovio.pl.system.entity.EditableRetireableBean;

import java.util.Set;

/**
 * Template for users to implement EditableRetirable interface
 * 
 */
public abstract class AbstractEditableRetireableBeanProxy extends AbstractEditableBeanProxy implements EditableRetireableBean {
  /**
   * Set in the constructor, so it is non-null before any retire call.
   */
  EditableRetirableProxyDelegate _delegate;

  protected AbstractEditableRetireableBeanProxy() {
    _delegate = new EditableRetirableProxyDelegate(this);
  }

  /**
   * Is this Retirable retired?
   *
   * @return true if is retired
   */
  @Override
  public Boolean isRetired() {
    return _delegate.isRetired();
  }

  /**
   * Get the retired value from this table.
   *
   * @return the value of the retired column
   */
  @Override
  public Integer getRetiredValue() {
    return _delegate.getRetired();
  }

  @Override
  public boolean isOkToRetire() {
    return _delegate.isOkToRetire();
  }

  public void setRetired() {
    _delegate.setRetired();
  }

  @Override
  public void removed() {
    // Removal runs the parent's handling first, then marks the bean retired.
    super.removed();
    setRetired();
  }

  protected Set getOKToRetire() {
    return _delegate.getOKToRetire();
  }

  @Override
  protected void resetFieldsOnClone(EntityRow row) {
    // Audit columns are cleared by the parent, then the delegate clears its own.
    super.resetFieldsOnClone(row);
    _delegate.resetFieldsOnClone(row);
  }
}
