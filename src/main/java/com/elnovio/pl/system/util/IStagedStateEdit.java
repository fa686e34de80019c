/*
 * Undoable edit that exposes the staged editable objects used for undo and redo.
 */
package com.elnovio.pl.system.util;

import javax.swing.undo.UndoableEdit;

public interface IStagedStateEdit extends UndoableEdit
{
  IStagedStateEditable getStagedUndoState();
  IStagedStateEditable getStagedRedoState();
}
