/*
 * Builds ForeignKeyNode instances in code by setting one attribute declaration at a time; each
 * with-method hands the value to the base class set and returns this builder type, so calls can be
 * chained before the node is created.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;

public class ForeignKeyNodeBuilder extends FieldNodeBuilderBase<ForeignKeyNode, ForeignKeyNodeBuilder> {
  public ForeignKeyNodeBuilder() {
    super(ForeignKeyNode.class);
  }

  public ForeignKeyNodeBuilder withColumnName(String columnName) {
    return set(ForeignKeyNode.COLUMN_NAME, columnName);
  }

  public ForeignKeyNodeBuilder withFKEntity(String fkEntity) {
    return set(ForeignKeyNode.FKENTITY, fkEntity);
  }

  public ForeignKeyNodeBuilder withNullOK(boolean nullOK) {
    return set(ForeignKeyNode.NULLOK, nullOK);
  }

  /**
   * The stored value is only part of the answer: ForeignKeyNode.isCreateConstraint still returns
   * false when the owner is effdated and the target is an effdated branch.
   */
  public ForeignKeyNodeBuilder withCreateConstraint(boolean createConstraint) {
    return set(ForeignKeyNode.CREATE_CONSTRAINT, createConstraint);
  }

  public ForeignKeyNodeBuilder withIgnoreForEvents(boolean ignoreForEvents) {
    return set(ForeignKeyNode.IGNOREFOREVENTS, ignoreForEvents);
  }

  public ForeignKeyNodeBuilder withLoadable(boolean loadable) {
    return set(ForeignKeyNode.LOADABLE, loadable);
  }

  /**
   * Setting true makes ForeignKeyNode.isEffDated return false whatever the base class reports.
   */
  public ForeignKeyNodeBuilder withNonEffDated(boolean nonEffDated) {
    return set(ForeignKeyNode.NON_EFF_DATED, nonEffDated);
  }

  public ForeignKeyNodeBuilder withCreateBackingIndex(boolean createBackingIndex) {
    return set(ForeignKeyNode.CREATE_BACKING_INDEX, createBackingIndex);
  }

  /**
   * Left unset, the declaration's default of target applies when the node reads it back.
   */
  public ForeignKeyNodeBuilder withArchivingOwner(ArchivingOwner owner) {
    return set(ForeignKeyNode.ARCHIVING_OWNER, owner);
  }

  public ForeignKeyNodeBuilder withExportable(boolean exportable) {
    return set(ForeignKeyNode.EXPORTABLE, exportable);
  }
  
  public ForeignKeyNodeBuilder withGetterScriptability(ScriptabilityType scriptabilityType) {
    return set(ForeignKeyNode.GETTER_SCRIPTABILITY, scriptabilityType);
  }
  
  public ForeignKeyNodeBuilder withSetterScriptability(ScriptabilityType scriptabilityType) {
    return set(ForeignKeyNode.SETTER_SCRIPTABILITY, scriptabilityType);
  }
}
