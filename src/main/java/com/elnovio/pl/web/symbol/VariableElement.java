/*
 * Runtime variable that keeps its value in a VersionedValue and takes part in its location's edit
 * lifecycle. onEnter registers it as a listener and onLeave removes it. startEditing pushes a
 * version, afterCommit commits the value, and afterCancel rolls back to the pushed version. The
 * name and type come from the config.
 */
package com.elnovio.pl.web.symbol;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.navigation.EditLifecycleListener;
import com.elnovio.pl.web.navigation.Location;

import gw.lang.reflect.IType;

public class VariableElement<T extends VariableElementConfig> extends PCFElement<T> implements EditLifecycleListener {
  
  private VersionedValue _value = new VersionedValue();
  /**
   * Stays -1 until startEditing runs, and afterCancel skips the rollback while it is -1.
   */
  private int _editVersion = -1;

  public VariableElement(T config) {
    super(config);
  }

  /**
   * Register this variable as an EditLifecycleListener of its location
   */
  protected void onEnter() {
    super.onEnter();
    Location parent = getLocation();
    if (parent != null) {
      parent.addEditLifecycleListener(this);
    }
  }

  /**
   * Remove  EditLifecycleListener
   */
  @Override
  protected void onLeave() {
    super.onLeave();
    Location parent = getLocation();
    if (parent != null) {
      parent.removeEditLifecycleListener(this);
    }
  }
  
  /**
   * @param newValue New value of this variable.
   */
  public void setValue(Object newValue) {
    // The location is taken from the parent here, while onEnter and onLeave use this element's own
    // location.
    Location parent = getParent().getLocation();
    if (parent != null) {
      // With a location present, the value is passed through the edit controller's
      // newAddBeanToBundle before it is stored. Without a location, it is stored as given.
      newValue = parent.getEditController().newAddBeanToBundle(newValue);
    }
    _value.setValue(newValue);
  }
  
  /**
   * @return Current value of this variable.
   */
  public final Object getValue() {
    return _value.getValue();
  }
  
  /**
   * Hook with no behaviour at this level.
   */
  public void refreshValue() {
    // nothing by default
  }

  public void startEditing() {
    // Records the version number returned by pushVersion so that a later cancel can roll back to
    // it.
    _editVersion = _value.pushVersion();
  }

  public void beforeCommit() {
  }

  public void afterCommit() {
    _value.commit();
  }

  public void beforeCancel() {
  }

  public void afterCancel() {
    if(_editVersion != -1) {
      _value.rollbackVersion(_editVersion);
    }
  }

  public String getName() {
    return getConfig().getName();
  }

  public IType getType() {
    return getConfig().getType();
  }
}
