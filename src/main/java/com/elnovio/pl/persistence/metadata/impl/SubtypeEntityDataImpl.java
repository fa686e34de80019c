/*
 * Entity metadata for a subtype, which keeps few table-level settings of its own and reads them
 * from its supertype instead. Extendability is resolved up the supertype chain. Table name, entity
 * type, loadability, staging-table overwrite and effective-dated branch type come from the
 * supertype only when a supertype exists and this entity is persistent. Temporariness instead
 * requires the supertype itself to be persistent. In every other case a fixed null or false is
 * returned.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class SubtypeEntityDataImpl extends PersistentEntityDataImpl {
  public SubtypeEntityDataImpl(WritableMetadataService metadataService) {
    super(metadataService);
  }

  @Override
  public boolean isExtendable() {
    // With no supertype the entity counts as extendable; otherwise the answer recurses up the
    // chain, so a subtype of a non-extendable root is not extendable.
    return getSupertype() == null || ((BaseEntityDataImpl)getSupertype()).isExtendable();
  }

  @Override
  public boolean isTemporary() {
      boolean retVal = false;
      // Unlike the other overrides, this checks the supertype's persistence rather than this
      // entity's before the cast to PersistentEntityDataImpl.
      if (getSupertype() != null && getSupertype().isPersistent()) {
          retVal = ((PersistentEntityDataImpl)getSupertype()).isTemporary();
      }
      return retVal;
  }

  public void setSupertypeName(String supertypeName) {
    // Writes the inherited name field directly; only the name is stored here.
    _supertypeName = supertypeName;
  }

  @Override
  public String getEffDatedBranchTypeName() {
    String retVal = null;
    if(isPersistent() && getSupertype() != null)
      retVal = ((PersistentEntityDataImpl)getSupertype()).getEffDatedBranchTypeName();
    return retVal;
  }

  @Override
  public EntityTypeEnum getEntityType() {
    EntityTypeEnum retVal = null;
    if(isPersistent() && getSupertype() != null)
      retVal = ((PersistentEntityDataImpl)getSupertype()).getEntityType();
    return retVal;
  }

  @Override
  public boolean isLoadable() {
    boolean retVal = false;
    if(isPersistent() && getSupertype() != null)
      retVal = ((PersistentEntityDataImpl)getSupertype()).isLoadable();
    return retVal;
  }

  @Override
  public boolean isOverwrittenInStagingTable() {
    boolean retVal = false;
    if(isPersistent() && getSupertype() != null)
      retVal = ((PersistentEntityDataImpl)getSupertype()).isOverwrittenInStagingTable();
    return retVal;
  }

  @Override
  public String getTableName() {
    String retVal = null;
    if(isPersistent() && getSupertype() != null)
      retVal = ((PersistentEntityDataImpl)getSupertype()).getTableName();
    return retVal;
  }

}
