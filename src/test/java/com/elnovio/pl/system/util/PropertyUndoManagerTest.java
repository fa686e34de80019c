/*
 * Sends a change of "Name" to a PropertyUndoManager built with null as its second argument. The
 * test checks that the wrapped UndoManager then has nothing to undo, so no edit was recorded.
 */
package com.elnovio.pl.system.util;

import static org.junit.Assert.assertFalse;

import java.beans.PropertyChangeEvent;

import javax.swing.undo.UndoManager;

import org.junit.Test;

public class PropertyUndoManagerTest {
  @Test
  public void changeOfAnUnregisteredPropertyIsIgnored() {
    Object obj = new Object();
    UndoManager undoMgr = new UndoManager();
    PropertyUndoManager mgr = new PropertyUndoManager(obj, null, undoMgr);
    mgr.propertyChange(new PropertyChangeEvent(obj, "Name", "old", "new"));
    assertFalse(undoMgr.canUndo());
  }
}
