/*
 * Declares hooks for a contact's insert, update, removal and new-instance setup, exposed as a
 * public entity interface.
 */
package gw.api.contact;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

@EntityInterface(InterfaceVisibility.PUBLIC)
public interface ContactLifecycle {

  public void handleBeforeInsert();

  public void handleBeforeUpdate();

  public void handleBeforeRemove();

  public void handleInitNew();
}
