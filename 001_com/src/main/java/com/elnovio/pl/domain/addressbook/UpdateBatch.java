package com.elnovio.pl.domain.addressbook;

import com.elnovio.pl.domain.addressbook.gen.UpdateBatchStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * An update to add to the address book to update the linked remote contact.
 * It ensures that
 * <ol>
 * <li> A remote contact for T exists.</li>
 * <li> The data in the remote contact for T is a faithful reflection of the data in T.</li>
 * <li> Related entities T1, T2, ... are generated as required.</li>
 * <li> Relationships for T, T1, T2, ... are generated.</li>
 * <li> Relationships that should no longer be present for T, T1, ... are removed.</li>
 * <li> Related remote contacts for T1, T2, ... are modified as required.</li>
 * <li> Remote contacts for T1, T2, ... are removed if required.</li>
 * </ol>
 */
@PublishInGosu
public interface UpdateBatch extends UpdateBatchStubI {

  /**
   * Adds a create object update operation to this updateBatch.
   *
   * @param className the name of the class mapped to the remote domain that has been created in the local domain.
   * @return a reference to the local object
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  String addCreateObjectUpdateOperation(String className);

  /**
   * Adds an update field change operation to this updateBatch.
   *
   * @param localObjectId a reference to the local object (or something that identifies the object)
   * @param fieldName     the fieldName that has changed
   * @param oldValue      a String representation of the old value being replaced
   * @param newValue      a String representation of the new value taking the place of the old value
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  void addFieldChangeUpdateOperation(String localObjectId, String fieldName, String oldValue, String newValue);

  /**
   * Adds a remove object update operation to this updateBatch.
   *
   * @param localObjectId       a reference to the local object (or something that identifies the object)
   * @param remoteClassIdentity the identity of the remote class that has been mapped.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  void addRemoveObjectUpdateOperation(String localObjectId, String remoteClassIdentity);

  /**
   * Creates a text representation of the batch for debugging.
   *
   * @return a String representation of the batch.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  String toDebugString();

}
