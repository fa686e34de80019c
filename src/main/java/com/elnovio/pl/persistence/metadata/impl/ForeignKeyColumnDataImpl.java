/*
 * Models a foreign-key column: a field that names a target entity and carries flags for events,
 * validation, staging, export and import, constraint creation and backing-index creation. The
 * target is stored as a name and looked up on every call through the MetadataService given at
 * construction, so getTargetEntity always reflects the service's current contents. isEffDated and
 * linkFromBeanToBranch combine the looked-up target with the declaring type's entity type to
 * classify the link. Both return false unless the target and the declarer are
 * PersistentEntityDataImpl. The copy constructor shares the service and the delegate with its
 * basis.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.ForeignKeyColumnData;
import com.elnovio.pl.persistence.metadata.MetadataService;
import com.elnovio.pl.persistence.metadata.PersistentEntityData;
import com.elnovio.pl.persistence.metadata.ValidationTriggerField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ForeignKeyColumnDataImpl extends EntityColumnDataImpl implements ForeignKeyColumnData,
ValidationTriggerField, DelegateContainedField, WritableEventGenerating,WritableSoapNullable, WritableOverwritableInStagingTable,
WritableExportable {

  private String _targetEntityName;
  /**
   * Used only to look up _targetEntityName; copies share this same instance.
   */
  private MetadataService _service;
  private boolean _nonEffDated;
  private boolean _triggersValidation;
  private boolean _ignoreForEvents;
  private DelegateDataImpl _delegateData;
  private boolean _loadable;
  private boolean _soapNullOk;
  private boolean _overwrittenInStagingTable;
  private boolean _createConstraint;
  private boolean _createBackingIndex;
  private boolean _existingReferencesAllowed;
  private boolean _exportable;
  private boolean _exportAsId;
  private boolean _importableAgainstExistingObject;
  private boolean _includeIdInIndex;


  /**
   * Every flag starts false, and the target name and delegate stay null until set.
   */
  public ForeignKeyColumnDataImpl( MetadataService service ) {
    _service = service;
  }

  /**
   * Copies the target as a name rather than as a looked-up entity, so the copy finds it through
   * the same shared service.
   */
  public ForeignKeyColumnDataImpl( ForeignKeyColumnDataImpl basis ) {
    super( basis );
    _targetEntityName = basis._targetEntityName;
    _service = basis._service;
    _nonEffDated = basis._nonEffDated;
    _triggersValidation = basis._triggersValidation;
    _ignoreForEvents = basis._ignoreForEvents;
    _delegateData = basis._delegateData;
    _loadable = basis._loadable;
    _soapNullOk = basis._soapNullOk;
    _overwrittenInStagingTable = basis._overwrittenInStagingTable;
    _createBackingIndex = basis._createBackingIndex;
    _createConstraint = basis._createConstraint;
    _existingReferencesAllowed = basis._existingReferencesAllowed;
    _exportable = basis._exportable;
    _exportAsId = basis._exportAsId;
    _importableAgainstExistingObject = basis._importableAgainstExistingObject;
    _includeIdInIndex = basis._includeIdInIndex;
  }

  /**
   * Fulfils FieldDataImpl.makeCopy through the copy constructor, so the copy keeps this field's
   * name and cannot be renamed.
   */
  protected ForeignKeyColumnDataImpl makeCopy() {
    return new ForeignKeyColumnDataImpl( this );
  }

  @NotNull
  public String getFieldElementName() {
    return "foreignkey";
  }


  public String getTargetEntityName() {
    return _targetEntityName;
  }

  public void setTargetEntityName( String targetEntityName ) {
    _targetEntityName = targetEntityName;
  }


  /**
   * Looked up again on every call, so the result depends on the service at that moment; it is
   * marked nullable, for example when no entity matches the name.
   */
  @Nullable
  public EntityData getTargetEntity() {
    return _service.getEntity( _targetEntityName );
  }

  public void setNonEffDated( boolean nonEffDated ) {
    _nonEffDated = nonEffDated;
  }

  public boolean isNonEffDated() {
    return _nonEffDated;
  }

  /**
   * True only if nonEffDated is false, both target and declarer are PersistentEntityDataImpl, the
   * declarer's type isEffDated or isEffDatedBranch, and the target's type isEffDated. Example:
   * nonEffDated false, declarer isEffDatedBranch true and target isEffDated true gives true;
   * setting nonEffDated to true gives false whatever the types are.
   */
  public boolean isEffDated() {
    boolean retVal = false;
    if( !isNonEffDated() ) {
      PersistentEntityDataImpl target = null;
      // A missing target, or one of another EntityData class, leaves target null, so the result
      // stays false.
      if( getTargetEntity() instanceof PersistentEntityDataImpl ) {
        target = (PersistentEntityDataImpl)getTargetEntity();
      }

      PersistentEntityDataImpl declarer = null;
      if( getDeclaringType() instanceof PersistentEntityDataImpl ) {
        declarer = (PersistentEntityDataImpl)getDeclaringType();
      }
      if( target != null && declarer != null ) {
        retVal = (( declarer.getEntityType().isEffDatedBranch() || declarer.getEntityType().isEffDated() ) && target.getEntityType().isEffDated() );
      }
    }
    return retVal;
  }

  public boolean triggersValidation() {
    return _triggersValidation;
  }

  public void setTriggersValidation( boolean triggersValidation ) {
    _triggersValidation = triggersValidation;
  }

  public boolean isIgnoreForEvents() {
    return _ignoreForEvents;
  }

  public void setIgnoreForEvents( boolean ignoreForEvents ) {
    _ignoreForEvents = ignoreForEvents;
  }

  public DelegateData getDelegate() {
    return _delegateData;
  }

  /**
   * Takes the concrete DelegateDataImpl while getDelegate returns it as DelegateData; the
   * reference is stored as given, and copies share it.
   */
  public void setDelegate( DelegateDataImpl delegateData ) {
    _delegateData = delegateData;
  }

  public boolean isLoadable() {
    return _loadable;
  }

  public void setLoadable( boolean loadable ) {
    _loadable = loadable;
  }

  public boolean soapNullOk() {
    return _soapNullOk;
  }

  public void setSoapNullOk( boolean soapNullOk ) {
    _soapNullOk = soapNullOk;
  }

  public boolean overwrittenInStagingTable() {
    return _overwrittenInStagingTable;
  }

  public void setOverwrittenInStagingTable( boolean overwrittenInStagingTable ) {
    _overwrittenInStagingTable = overwrittenInStagingTable;
  }

  public boolean createConstraint() {
    return _createConstraint;
  }

  public void setCreateConstraint( boolean createConstraint ) {
    _createConstraint = createConstraint;
  }

  public boolean createBackingIndex() {
    return _createBackingIndex;
  }

  public void setCreateBackingIndex( boolean createBackingIndex ) {
    _createBackingIndex = createBackingIndex;
  }

  public boolean existingReferencesAllowed() {
    return _existingReferencesAllowed;
  }

  public void setExistingReferencesAllowed( boolean existingReferencesAllowed ) {
    _existingReferencesAllowed = existingReferencesAllowed;
  }

  public boolean isExportable() {
    return _exportable;
  }

  public void setExportable(boolean exportable) {
    _exportable = exportable;
  }

  public boolean exportAsId() {
    return _exportAsId;
  }

  public void setExportAsId(boolean exportAsId) {
    _exportAsId = exportAsId;
  }

  public boolean isImportableAgainstExistingObject() {
    return _importableAgainstExistingObject;
  }

  public void setImportableAgainstExistingObject( boolean importableAgainstExistingObject ) {
    _importableAgainstExistingObject = importableAgainstExistingObject;
  }

  public boolean includeIdInIndex() {
    return _includeIdInIndex;
  }

  public void setIncludeIdInIndex( boolean includeIndex ) {
    _includeIdInIndex = includeIndex;
  }

  /**
   * True when the declarer's type isEffDated and the target's type isEffDatedBranch. Unlike
   * isEffDated, this ignores the nonEffDated flag.
   */
  public boolean linkFromBeanToBranch() {
    boolean retVal = false;
    PersistentEntityDataImpl link = null;
    if( getTargetEntity() instanceof PersistentEntityData ) {
      link = (PersistentEntityDataImpl)getTargetEntity();
    }

    PersistentEntityDataImpl declarer = null;
    if( getDeclaringType() instanceof PersistentEntityDataImpl ) {
      declarer = (PersistentEntityDataImpl)getDeclaringType();
    }

    if( link != null && declarer != null ) {
      retVal = declarer.getEntityType().isEffDated() && link.getEntityType().isEffDatedBranch();
    }
    return retVal;
  }

}
