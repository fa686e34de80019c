/*
 * Extends the public note methods with an internal-only pair for getting and setting an in-memory
 * container object.
 */
package com.elnovio.pl.domain.note.impl;

import com.elnovio.pl.domain.note.NotePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface NoteInternalMethods extends NotePublicMethods {

  public void setContainer(Object value);

  public Object getContainer();
}
