/*
 * State-editable object that is asked to prepare itself before an undo or redo.
 */
package com.elnovio.pl.system.util;

import javax.swing.undo.StateEditable;

public interface IStagedStateEditable extends StateEditable
{
  public boolean prepareForUndo();
  public boolean prepareForRedo();
}
