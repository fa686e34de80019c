/*
 * A StateEdit whose edited object must be staged-state-editable; the same object is returned for
 * both undo and redo staging.
 */
package com.elnovio.pl.system.util;

import javax.swing.undo.StateEdit;

public class StagedStateEdit extends StateEdit implements IStagedStateEdit {

  public StagedStateEdit (IStagedStateEditable anObject)
  {
    super(anObject);
  }

  public StagedStateEdit (IStagedStateEditable anObject, String name)
  {
    super(anObject, name);
  }

  public IStagedStateEditable getStagedUndoState() {
    // object is the protected StateEdit field set by the constructor, so this cast cannot fail.
    return (IStagedStateEditable) object;
  }

  public IStagedStateEditable getStagedRedoState() {
    return getStagedUndoState();
  }
}
