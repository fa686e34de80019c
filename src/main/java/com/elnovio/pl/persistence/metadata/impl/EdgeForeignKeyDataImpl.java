/*
 * Holds the parsed metadata for an edge foreign key field: a set of boolean behaviour flags plus
 * the names of two entities, the edge foreign key entity and the target entity. Both names are
 * turned into EntityData through the MetadataService passed in at construction. The edge entity's
 * name can be set directly, or it is derived from its table name on first request and then cached.
 * A copy constructor duplicates every field, and makeCopy overrides FieldDataImpl's copy hook with
 * it. isEffDated combines the entity types of the declaring type and the target entity.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.EdgeForeignKeyData;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.HistogramCreatingField;
import com.elnovio.pl.persistence.metadata.MetadataService;
import com.elnovio.pl.persistence.metadata.NullableField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EdgeForeignKeyDataImpl extends FieldDataImpl
    implements EdgeForeignKeyData, HistogramCreatingField, NullableField, WritableEventGenerating,
    WritableExportable, WritableOverwritableInStagingTable, WritableSoapNullable
{
  /**
   * Used to turn the stored entity names into EntityData; the copy constructor gives the copy this
   * same service instance.
   */
  private MetadataService _metadataService;

  /**
   * Plain flags, false until their setters run; none of them is read by any other method in this
   * class.
   */
  private boolean _createHistogram;
  private boolean _deleteFK;
  /**
   * Source for deriving _edgeForeignKeyEntityName when no name has been set explicitly.
   */
  private String _edgeForeignKeyEntityTableName;
  /**
   * Null until it is set, or until getEdgeForeignKeyEntityName derives and caches it.
   */
  private String _edgeForeignKeyEntityName;
  private boolean _exportable;
  private boolean _exportAsID;
  private boolean _extractable;
  private boolean _ignoreForEvents;
  private boolean _importAgainstExisting;
  private boolean _loadable;
  private boolean _nullable;
  private boolean _overwrittenInStagingTable;
  private boolean _soapNullOk;
  private String _targetEntityName;
  private boolean _overlapTable;

  public EdgeForeignKeyDataImpl( MetadataService metadataService )
  {
    _metadataService = metadataService;
  }


  /**
   * Passes basis to FieldDataImpl's copy constructor, then copies every field here, including a
   * cached derived entity name.
   */
  protected EdgeForeignKeyDataImpl( EdgeForeignKeyDataImpl basis )
  {
    super( basis );
    _metadataService = basis._metadataService;
    _createHistogram = basis._createHistogram;
    _deleteFK = basis._deleteFK;
    _edgeForeignKeyEntityName = basis._edgeForeignKeyEntityName;
    _edgeForeignKeyEntityTableName = basis._edgeForeignKeyEntityTableName;
    _exportable = basis._exportable;
    _exportAsID = basis._exportAsID;
    _extractable = basis._extractable;
    _ignoreForEvents = basis._ignoreForEvents;
    _importAgainstExisting = basis._importAgainstExisting;
    _loadable = basis._loadable;
    _nullable = basis._nullable;
    _overlapTable = basis._overlapTable;
    _overwrittenInStagingTable = basis._overwrittenInStagingTable;
    _soapNullOk = basis._soapNullOk;
    _targetEntityName = basis._targetEntityName;
  }


  @Override
  protected FieldDataImpl makeCopy()
  {
    return new EdgeForeignKeyDataImpl( this );
  }


  @NotNull
  public String getFieldElementName()
  {
    // Fixed element name for this field kind; EdgeForeignKeyOverride uses the matching
    // "edgeForeignKey-override" name.
    return "edgeForeignKey";
  }


  public final void setCreateHistogram( boolean createHistogram )
  {
    _createHistogram = createHistogram;
  }


  public final boolean createHistogram()
  {
    return _createHistogram;
  }


  public final void setNullable( boolean nullable )
  {
    _nullable = nullable;
  }


  public final boolean isNullable()
  {
    return _nullable;
  }


  @Nullable
  public String getEdgeForeignKeyEntityTableName()
  {
    return _edgeForeignKeyEntityTableName;
  }


  public void setEdgeForeignKeyEntityTableName( String edgeForeignKeyEntityTableName )
  {
    _edgeForeignKeyEntityTableName = edgeForeignKeyEntityTableName;
  }


  /**
   * Once cached, the derived name is returned even if setEdgeForeignKeyEntityTableName later
   * changes the table name; only setEdgeForeignKeyEntityName replaces it.
   */
  public String getEdgeForeignKeyEntityName()
  {
    // Derived lazily from the table name: the part after the first underscore, capitalized
    if( _edgeForeignKeyEntityName == null && _edgeForeignKeyEntityTableName != null )
    {
      int capitalizationIndex = _edgeForeignKeyEntityTableName.indexOf( '_' );
      // Example: table name "ab_fooBar" has its underscore at index 2, so the character at 3, "f",
      // becomes "F" and the text from index 4 is appended, giving "FooBar". With no underscore,
      // indexOf returns -1 and the whole name is kept with its first letter upper-cased. An empty
      // table name, or one whose first underscore is its last character, makes substring throw
      // StringIndexOutOfBoundsException.
      _edgeForeignKeyEntityName = _edgeForeignKeyEntityTableName.substring( capitalizationIndex + 1, capitalizationIndex + 2 ).toUpperCase() + _edgeForeignKeyEntityTableName.substring( capitalizationIndex + 2 );
    }
    return _edgeForeignKeyEntityName;
  }


  public void setEdgeForeignKeyEntityName( String edgeForeignKeyEntityName )
  {
    _edgeForeignKeyEntityName = edgeForeignKeyEntityName;
  }


  /**
   * Resolves the possibly derived name through the MetadataService on every call, so the result
   * reflects what the service holds at that moment.
   */
  @Nullable
  public EntityData getEdgeForeignKeyEntity()
  {
    return _metadataService.getEntity( getEdgeForeignKeyEntityName() );
  }


  public String getTargetEntityName()
  {
    return _targetEntityName;
  }


  public void setTargetEntityName( String targetEntityName )
  {
    _targetEntityName = targetEntityName;
  }


  /**
   * Looked up by name on every call, in the same way as getEdgeForeignKeyEntity.
   */
  @Nullable
  public EntityData getTargetEntity()
  {
    return _metadataService.getEntity( getTargetEntityName() );
  }


  public boolean isIgnoreForEvents()
  {
    return _ignoreForEvents;
  }


  public void setIgnoreForEvents( boolean ignoreForEvents )
  {
    _ignoreForEvents = ignoreForEvents;
  }


  public boolean isLoadable()
  {
    return _loadable;
  }


  public void setLoadable( boolean loadable )
  {
    _loadable = loadable;
  }


  public boolean isExtractable()
  {
    return _extractable;
  }


  public void setExtractable( boolean extractable )
  {
    _extractable = extractable;
  }


  public boolean deleteFK()
  {
    return _deleteFK;
  }


  public void setDeleteFK( boolean deleteFK )
  {
    _deleteFK = deleteFK;
  }


  public void setExportable( boolean exportable )
  {
    _exportable = exportable;
  }


  public boolean isExportable()
  {
    return _exportable;
  }


  public boolean exportAsID()
  {
    return _exportAsID;
  }


  public void setExportAsID( boolean exportAsID )
  {
    _exportAsID = exportAsID;
  }


  public boolean importAgainstExisting()
  {
    return _importAgainstExisting;
  }


  public void setImportAgainstExisting( boolean importAgainstExisting )
  {
    _importAgainstExisting = importAgainstExisting;
  }


  public boolean overwrittenInStagingTable()
  {
    return _overwrittenInStagingTable;
  }


  public void setOverwrittenInStagingTable( boolean overwrittenInStagingTable )
  {
    _overwrittenInStagingTable = overwrittenInStagingTable;
  }


  public boolean soapNullOk()
  {
    return _soapNullOk;
  }


  public void setSoapNullOk( boolean soapNullOk )
  {
    _soapNullOk = soapNullOk;
  }


  public void setOverlapTable( boolean overlapTable )
  {
    _overlapTable = overlapTable;
  }


  public boolean isOverlapTable()
  {
    return _overlapTable;
  }

  /**
   * True only when the declaring type is effdated or an effdated branch and the target entity is
   * itself effdated. For example, an effdatedbranch declaring type pointing at an effdated target
   * gives true, while an effdated type pointing at an effdatedbranch target gives false. Both
   * objects are cast to BaseEntityDataImpl, so an entity of another class raises
   * ClassCastException. A missing target or declaring type yields false.
   */
  public boolean isEffDated()
  {
    boolean retVal = false;
    BaseEntityDataImpl targetEntity = (BaseEntityDataImpl) getTargetEntity();
    BaseEntityDataImpl declaringType = (BaseEntityDataImpl) getDeclaringType();
    if( targetEntity != null && declaringType != null)
    {
      retVal = ((declaringType.getEntityType().isEffDatedBranch() ||
              declaringType.getEntityType().isEffDated()) &&
              targetEntity.getEntityType().isEffDated());
    }
    return retVal;
  }
}
