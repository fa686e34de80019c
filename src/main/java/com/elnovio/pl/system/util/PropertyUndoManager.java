/*
 * Records the property changes of one object as undoable edits in a Swing UndoManager. Registered
 * as a PropertyChangeListener, it keeps a table of writable property infos by name and ignores
 * changes to any name not in it. Each recorded change wraps the old and new values in a StateEdit
 * through the inner PropertyUndoItem. On undo or redo, the item writes the stored value back
 * through the property accessor. While it does so, an in-progress flag is set so that the change
 * event this triggers is not recorded again.
 */
package com.elnovio.pl.system.util;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.PLXMLNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.undo.StateEdit;
import javax.swing.undo.StateEditable;
import javax.swing.undo.UndoManager;

public class PropertyUndoManager implements PropertyChangeListener {

  //==================================  Methods  ============================================


  public PropertyUndoManager(Object obj, UndoManager undoMgr) {
    _obj = obj;
    _undoMgr = undoMgr;

    List<? extends IPropertyInfo> propDesc;

    try {
      ITypeInfo ti = TypeSystem.getFromObject(_obj).getTypeInfo();
      propDesc = ti.getProperties();
    } catch (Throwable e) {
      // Any failure from the type lookup, errors included, is rethrown unchecked, so construction
      // fails.
      throw new RuntimeException(e);
    }
    buildSetterTable(propDesc);
  }

  public PropertyUndoManager(Object obj,
                      List<? extends IPropertyInfo> propDesc,
                      UndoManager undoMgr) {
    _obj = obj;
    _undoMgr = undoMgr;
    buildSetterTable(propDesc);
  }


  private void buildSetterTable(List<? extends IPropertyInfo> piList) {
    _propertyInfoByPropertyName = new HashMap<String, IPropertyInfo>();

    // A null list leaves the table empty, so every later change event is ignored.
    if (piList == null) {
      return;
    }

    for (IPropertyInfo pi : piList) {
      associate(pi.getName(), pi);
    }
  }

  /**
   * A later call with the same name replaces the earlier property info.
   */
  public void associate(String strProp, IPropertyInfo pi) {
    if ((strProp == null)
      || (pi == null)) {
      return;
    }

    // Read-only properties are left out, so changes to them are never recorded.
    if (!pi.isWritable(pi.getOwnersType())) {
      return;
    }

    _propertyInfoByPropertyName.put(strProp, pi);
  }

  private void setInProgress(boolean bInProgress) {
    _bInProgress = bInProgress;
  }

  private boolean isInProgress() {
    return _bInProgress;
  }

  public void propertyChange(PropertyChangeEvent e) {
    // The check runs only with assertions enabled; the event source must equal the watched object.
    assert _obj.equals(e.getSource()) : "Wrong PropertyUndoManager(_obj:" + debugString(_obj) + ") fired for event(source:" + debugString(e.getSource()) + ")";
    // Skips the events fired by our own restore, so an undo does not push a new edit.
    if (isInProgress()) {
      return;
    }
    String strProp = e.getPropertyName();
    if (strProp == null || strProp.length() == 0) {
      return;
    }

    IPropertyInfo propertyInfo = _propertyInfoByPropertyName.get(strProp);
    if (propertyInfo == null) {
      return;
    }
    // The StateEdit constructor stores the item's state while it holds the old value; setting the
    // new value before end() makes end() capture it as the redo state.
    PropertyUndoItem undoItem = new PropertyUndoItem(propertyInfo, e.getOldValue());
    StateEdit transaction = new StateEdit(undoItem, "Property Change");
    undoItem.setValue(e.getNewValue());
    transaction.end();
    _undoMgr.addEdit(transaction);
  }

  private String debugString(Object obj) {
    // Used only for the assertion message; an XML node is described by its location, or by its
    // element name when it has none.
    if (obj instanceof PLXMLNode) {
      PLXMLNode node = (PLXMLNode) obj;
      return node.getLocation() != null ? node.getLocation().toString() : node.getElementName();

    }
    return obj.toString();
  }

  /**
   * Called before each restore writes a value; empty here, so a subclass can override it to act
   * first.
   */
  protected void willRestore(IPropertyInfo propInfo, Object object) {
  }


  class PropertyUndoItem implements StateEditable {

    private IPropertyInfo _propInfo;
     private Object _value;

    public PropertyUndoItem(IPropertyInfo propInfo, Object value) {
      _propInfo = propInfo;
      setValue(value);
    }

    private void setValue(Object value) {
      _value = value;
    }


    public void storeState(Hashtable stateTable) {
      // A null value adds no entry, so on restore state.get returns null and null is written back.
      if (_value != null) {
        stateTable.put(_propInfo, _value);
      }
    }

    public void restoreState(Hashtable state) {
      willRestore(_propInfo, _obj);
      // The finally block clears the flag even when the setter throws, so later changes are still
      // recorded.
      setInProgress(true);
      try {
        _value = state.get(_propInfo);
        _propInfo.getAccessor().setValue(_obj, _value);
      } catch (Exception e) {
        throw new RuntimeException(e);
      } finally {
        setInProgress(false);
      }
    }


  }

//==================================  Variables  ===========================================

  private Object _obj;
  private Map<String, IPropertyInfo> _propertyInfoByPropertyName;
  private boolean _bInProgress;
  private UndoManager _undoMgr;
}
