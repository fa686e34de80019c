/*
 * Mutable metadata record for a persistent entity: an entity type, table names, names of
 * effdated-related fields and many independent boolean flags. Each value is set through its own
 * setter and read back unchanged. The only derived values are the registry entity name, built from
 * the entity name, and isPersistent, which is fixed at true. The WritableMetadataService goes
 * straight to PersistentEntityDataImpl.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.EventGenerating;

public class EntityDataImpl extends PersistentEntityDataImpl implements EventGenerating
{
  /**
   * Null until setEntityType runs, so callers that use predicates such as isEffDated on it need it
   * set first.
   */
  private EntityTypeEnum _entityType;
  private String _effDatedBranchTypeName;
  /**
   * Boolean flags default to false, and none of them changes another within this class.
   */
  private boolean _admin;
  private boolean _loadable;
  private boolean _autoSplit;
  private boolean _cacheable;
  private boolean _consistentChildren;
  private boolean _edgeTable;
  /**
   * The three effdated name fields are stored as given; nothing here checks them against the
   * entity type.
   */
  private String _effDatedBranchesFieldName;
  private String _effDatedContainerFieldName;
  private String _effDatedRegistryTableName;
  private boolean _exportable;
  private boolean _extendable;
  private boolean _generateInternallyifAbsent;
  private boolean _ignoreForEvents;
  private boolean _instrumentationTable;
  private boolean _lockable;
  private boolean _overwrittenInStagingTable;
  /**
   * Unlike EntityColumnDataImpl.getColumnName, this has no fallback to the entity name, so it
   * stays null until set.
   */
  private String _tableName;
  private boolean _temporary;
  /**
   * Stored apart from _tableName and never derived from it.
   */
  private String _typelistTableName;
  private boolean _validateOnCommit;

  /**
   * Keeps no reference to the service itself; the service goes only to the superclass.
   */
  public EntityDataImpl( WritableMetadataService metadataService )
  {
    super( metadataService );
  }

  /**
   * Accepts any value, including null, with no check against the branch type name or the effdated
   * field names.
   */
  public void setEntityType( EntityTypeEnum entityType )
  {
    _entityType = entityType;
  }

  public EntityTypeEnum getEntityType()
  {
    return _entityType;
  }

  public void setEffDatedBranchTypeName( String branchTypeName )
  {
    _effDatedBranchTypeName = branchTypeName;
  }

  public String getEffDatedBranchTypeName()
  {
    return _effDatedBranchTypeName;
  }


  public boolean isLoadable()
  {
    return _loadable;
  }


  public void setLoadable( boolean loadable )
  {
    _loadable = loadable;
  }

  public boolean isAdmin()
  {
    return _admin;
  }

  public void setAdmin( boolean admin )
  {
    _admin = admin;
  }

  public boolean isAutoSplit()
  {
    return _autoSplit;
  }


  public void setAutoSplit( boolean autoSplit )
  {
    _autoSplit = autoSplit;
  }


  public boolean isCacheable()
  {
    return _cacheable;
  }


  public void setCacheable( boolean cacheable )
  {
    _cacheable = cacheable;
  }


  public boolean isConsistentChildren()
  {
    return _consistentChildren;
  }


  public void setConsistentChildren( boolean consistentChildren )
  {
    _consistentChildren = consistentChildren;
  }


  public boolean isEdgeTable()
  {
    return _edgeTable;
  }


  public void setEdgeTable( boolean edgeTable )
  {
    _edgeTable = edgeTable;
  }

  public String getEffDatedBranchesFieldName()
  {
    return _effDatedBranchesFieldName;
  }

  public void setEffDatedBranchesFieldName( String effDatedBranchesFieldName )
  {
    _effDatedBranchesFieldName = effDatedBranchesFieldName;
  }

  public String getEffDatedContainerFieldName()
  {
    return _effDatedContainerFieldName;
  }

  public void setEffDatedContainerFieldName( String effDatedContainerFieldName )
  {
    _effDatedContainerFieldName = effDatedContainerFieldName;
  }

  public String getEffDatedRegistryTableName()
  {
    return _effDatedRegistryTableName;
  }

  public void setEffDatedRegistryTableName( String effDatedRegistryTableName )
  {
    _effDatedRegistryTableName = effDatedRegistryTableName;
  }

  /**
   * Built from getName() and not from _effDatedRegistryTableName, so the two can differ; an entity
   * named "Policy" gives "PolicyEffDatedRegistry".
   */
  public String getEffDatedRegistryEntityName()
  {
    return getName() + "EffDatedRegistry";
  }

  public boolean isExportable()
  {
    return _exportable;
  }


  public void setExportable( boolean exportable )
  {
    _exportable = exportable;
  }

  public boolean isExtendable()
  {
    return _extendable;
  }

  public void setExtendable( boolean extendable )
  {
    _extendable = extendable;
  }

  public boolean isGenerateInternallyifAbsent()
  {
    return _generateInternallyifAbsent;
  }

  public void setGenerateInternallyifAbsent( boolean generateInternallyifAbsent )
  {
    _generateInternallyifAbsent = generateInternallyifAbsent;
  }


  public boolean isIgnoreForEvents()
  {
    return _ignoreForEvents;
  }


  public void setIgnoreForEvents( boolean ignoreForEvents )
  {
    _ignoreForEvents = ignoreForEvents;
  }


  public boolean isInstrumentationTable()
  {
    return _instrumentationTable;
  }


  public void setInstrumentationTable( boolean instrumentationTable )
  {
    _instrumentationTable = instrumentationTable;
  }


  public boolean isLockable()
  {
    return _lockable;
  }


  public void setLockable( boolean lockable )
  {
    _lockable = lockable;
  }


  public boolean isOverwrittenInStagingTable()
  {
    return _overwrittenInStagingTable;
  }


  public void setOverwrittenInStagingTable( boolean overwrittenInStagingTable )
  {
    _overwrittenInStagingTable = overwrittenInStagingTable;
  }


  public String getTableName()
  {
    return _tableName;
  }


  public void setTableName( String tableName )
  {
    _tableName = tableName;
  }


  public boolean isTemporary()
  {
    return _temporary;
  }


  public void setTemporary( boolean temporary )
  {
    _temporary = temporary;
  }


  public String getTypelistTableName()
  {
    return _typelistTableName;
  }


  public void setTypelistTableName( String typelistTableName )
  {
    _typelistTableName = typelistTableName;
  }


  public boolean isValidateOnCommit()
  {
    return _validateOnCommit;
  }


  public void setValidateOnCommit( boolean validateOnCommit )
  {
    _validateOnCommit = validateOnCommit;
  }

  /**
   * Always true for this class, whatever the temporary flag or any other setting holds.
   */
  public boolean isPersistent()
  {
    return true;
  }
}
