/*
 * Holds the database-side description of one physical table column: its name, owning table, data
 * type, nullability, default, and its foreign key, typekey, subtype and denorm attributes. One
 * constructor derives every attribute from column metadata; the other two take the values
 * directly, and all three share init. Most attributes are fixed after construction. The staging
 * column, name, data type and extension flag can be changed later through setters. The class also
 * resolves related objects from its table, such as the table a foreign key points to or the base
 * column of a linguistic denorm, and builds a SQL subtype predicate for columns on subtypes.
 */
package com.elnovio.pl.system.database.datamodel;

import entity.Retireable;
import com.elnovio.commons.metadata.DenormColumnType;
import com.elnovio.pl.system.database.datamodel.consistencychecker.SourceColumnConsistencyCheckerSupport;
import com.elnovio.pl.system.database.datamodel.upgrade.SourceColumnUpgradeSupport;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.ScalarColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.util.Assert;

import gw.datatype.IDataType;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Database Representation of a Database Column.
 *
 */
public class SourceColumn implements DBColumn {
  //----------------------------------------------------------------------
  //----- Fields
  //----------------------------------------------------------------------
  String               _name;
  /**
   * The owning table; getReferencedTable scans its foreign keys and getAssociatedSourceColumn
   * looks up columns on it.
   */
  AbstractDBTable        _table;
  private Object               _defaultValue;
  private boolean              _nullableInDatabase;
  /**
   * No constructor sets this, so it stays null until setStagingColumn is called.
   */
  private AbstractStagingColumn _stagingColumn;
  private IDataType _dataType;
  private boolean              _mapsToRetiredColumn;
  private boolean              _loadable;
  private boolean              _overwrittenInStagingTable;
  private boolean              _createHistogram;
  private ITypeList _associatedTypeList;
  private boolean              _extension;
  private boolean              _dependent;
  private boolean              _isForeignKey;
  private boolean              _isTypeKey;
  private boolean              _isNonVirtualForeignKey;
  /**
   * True when a backing foreign key constraint is requested; this alone does not make the column
   * constraint-backed.
   */
  private boolean			   _isPersistentForeignKey;
  /**
   * Derived as persistent and not effective-dated when built from metadata; supplied directly by
   * the other constructors.
   */
  private boolean              _isConstraintBackedForeignKey;
  private boolean              _isArray;
  private String              _sequenceString;
  /**
   * All entity types owning the column; getSingleOwnerEntityType requires exactly one entry, and
   * the subtype predicate expands every entry.
   */
  private IEntityType[]                _owningType;
  private IEntityType                 _foreignEntity;
  private boolean              _nullOK;
  private String              _foreignTableName;
  private boolean		       _importableAgainstExistingObjects;
  private boolean              _existingReferencesAllowed;
  private boolean              _isOnSubtype = false;
  /**
   * Set only by the metadata constructor, so it is false for columns built by the other
   * constructors.
   */
  private boolean			   _isSharedSubtypeColumn = false;
  private boolean			   _isCreateBackingIndex;
  
  /**
   * Non-null if this is a denorm column. Name of the non-denormed, base column.
   */
  private String _nonDenormColumnName;

  /**
   * Non-null if this is a denorm column: why it is one, and the column (and, for a search denorm,
   * the foreign key column to the source object) that it copies.
   */
  private DenormColumnType _denormColumnType;
  /**
   * Unlike _nonDenormColumnName, these two are stored for every denorm type, not only linguistic
   * ones.
   */
  private String _denormSourceColumnName;
  private String _denormSourceObjectColumnName;
  private boolean _isEffDatedForeignKey;
  private boolean _isIncludeIdInIndex;
  private boolean _shouldBackingIndexOnFkBeUnique;
  private boolean _isLoadedByCallback;
  /**
   * Both flags are set only by the metadata constructor and stay false otherwise.
   */
  private boolean _allowInitialValueForUpgrade;
  private boolean _requiresLinguisticTransform;
  
  //----------------------------------------------------------------------
  //----- Constructors
  //----------------------------------------------------------------------
  public SourceColumn( String name, DBColumnMetadata fieldData, AbstractDBTable table ) {
    // A column on a subtype is nullable in the database even when its metadata says null is not
    // OK, so _nullableInDatabase and _nullOK can differ.
    boolean nullableInDatabase = fieldData.isOnSubtype() || fieldData.isNullOK();
    // Marks the retired column: the table's type must be retireable and the column name must match
    // the retired property's column name, ignoring case.
    boolean mapsToRetiredColumn = fieldData.getTable().getType().isRetireable() &&
                                  Retireable.RETIRED_DYNPROP.getColumnName().equalsIgnoreCase( fieldData.getColumnName() );
    ITypeList associatedTypelist = null;
    // A typelist is recorded only for typekey columns; every other column keeps null.
    if( fieldData.isTypekey() ) {
      associatedTypelist = fieldData.asTypekey().getTypeList();
    }
    IEntityType foreignEntity = null;
    String          foreignTableName = null;
    boolean         importableAgainstExistingObjects = false;
    boolean         existingReferencesAllowed = false;
    boolean         isPersistentForeignKey = false;
    boolean         isConstraintBackedForeignKey = false;
    boolean         isCreateBackingIndex = false;
    boolean         isEffDatedForeignKey = false;
    boolean         isIncludeIdInIndex = false;
    boolean         shouldBackingIndexOnFkBeUnique = false;
    
    // Every foreign key attribute keeps its false or null default unless the metadata describes a
    // link.
    if ( fieldData.isLink() ) {
      foreignEntity = fieldData.asLink().getForeignEntity();
      foreignTableName = TableMetadata.getTableName( foreignEntity );
      importableAgainstExistingObjects = fieldData.asLink().isImportableAgainstExistingObject();
      existingReferencesAllowed = fieldData.asLink().isExistingReferencesAllowed();
      isPersistentForeignKey = fieldData.asLink().isCreateBackingFKConstraint();
      // An effective-dated link can have a persistent backing constraint and still not count as
      // constraint-backed.
      isConstraintBackedForeignKey = isPersistentForeignKey && ! fieldData.asLink().isEffDated();
      isCreateBackingIndex = fieldData.asLink().isCreateBackingIndex();
      isEffDatedForeignKey = fieldData.asLink().isEffDated();
      isIncludeIdInIndex = fieldData.asLink().isIncludeIdInIndex();
      shouldBackingIndexOnFkBeUnique = fieldData.asLink().shouldBackingIndexOnFkBeUnique();
    }
    
    String sequenceName      = null;
    boolean requiresLinguisticTransform = false;
    // Sequence name and linguistic transform come only from scalar metadata; link and typekey
    // columns get null and false.
    if( fieldData.isScalar() ) {
      ScalarColumnMetadata scalarColumnMetadata = fieldData.asScalar();
      sequenceName = scalarColumnMetadata.getSequenceName();
      requiresLinguisticTransform = scalarColumnMetadata.requiresLinguisticTransform();
    }
    // For a linguistic denorm column, records the base column's name so getAssociatedSourceColumn
    // can look it up on the same table; a search denorm copies a column of another table.
    String nonDenormColumnName = DenormColumnType.LINGUISTIC.equals( fieldData.getDenormColumnType() ) ? fieldData.getSourceColumnName() : null;
    // The isLink value is passed as both the foreign key and the non-virtual foreign key flag, so
    // for metadata-built columns the two are always equal.
    init( name,
          table,
          fieldData.getDefaultValue(),
          nullableInDatabase,
          fieldData.getDataType(),
          mapsToRetiredColumn,
          fieldData.isImportable(),
          fieldData.isOverwrittenInStagingTable(),
          fieldData.isCreateHistogram(),
          associatedTypelist,
          fieldData.isExtension(),
          false, // the column metadata has no dependent fields
          fieldData.isLink(),
          fieldData.isTypekey(),
          fieldData.isLink(),
          fieldData.isArray(),
          sequenceName,
          fieldData.getOwnersIntrinsicType(),
          fieldData.isNullOK(),
          foreignEntity,
          foreignTableName,
          importableAgainstExistingObjects,
          existingReferencesAllowed,
          isPersistentForeignKey,
          isConstraintBackedForeignKey,
          fieldData.isOnSubtype(),
          nonDenormColumnName,
          isCreateBackingIndex
      );
    // These fields are not parameters of init, so they have to be assigned after it returns.
    _isSharedSubtypeColumn = fieldData.isSharedSubtypeColumn();
    _denormColumnType = fieldData.getDenormColumnType();
    _denormSourceColumnName = fieldData.getSourceColumnName();
    _denormSourceObjectColumnName = fieldData.getSourceObjectColumnName();
    _isEffDatedForeignKey = isEffDatedForeignKey;
    _isIncludeIdInIndex = isIncludeIdInIndex;
    _shouldBackingIndexOnFkBeUnique = shouldBackingIndexOnFkBeUnique;
    _isLoadedByCallback = fieldData.isLoadbleByCallback();
    _allowInitialValueForUpgrade = fieldData.allowInitialValueForUpgrade();
    _requiresLinguisticTransform = requiresLinguisticTransform;
  }

  /**
   * Builds a column without denorm type, effective-dating, index-shape or callback information.
   * isDenorm is therefore false, although isDenormColumn is true whenever a non-denorm column name
   * is passed.
   */
  public SourceColumn(
      String           name,
      AbstractDBTable table,
      Object           defaultValue,
      boolean          nullableInDatabase,
      IDataType        dataType,
      boolean          mapsToRetiredColumn,
      boolean          loadable,
      boolean          overwrittenInStagingTable,
      boolean          createHistogram,
      ITypeList associatedTypelist,
      boolean          extension,
      boolean          dependent,
      boolean          isLink,
      boolean          isTypekey,
      boolean          isNonVirtualLink,
      boolean          isArray,
      String           sequenceName,
      IEntityType[]           ownersType,
      boolean          nullOK,
      IEntityType      foreignEntity,
      String           foreignTableName,
      boolean          importableAgainstExistingObjects,
      boolean          existingReferencesAllowed,
      boolean          isPersistentForeignKey,
      boolean          isConstraintBackedForeignKey,
      boolean          isOnSubtype,
      String           nonDenormColumnName,
      boolean          isCreateBackingIndex) {
    init( name, table, defaultValue, nullableInDatabase, dataType, mapsToRetiredColumn, loadable,
          overwrittenInStagingTable, createHistogram, associatedTypelist, extension, dependent,
          isLink, isTypekey, isNonVirtualLink, isArray, sequenceName, ownersType, nullOK, foreignEntity, foreignTableName,
          importableAgainstExistingObjects, existingReferencesAllowed,
          isPersistentForeignKey, isConstraintBackedForeignKey, isOnSubtype, nonDenormColumnName, isCreateBackingIndex);
  }

  /**
   * The caller supplies every attribute directly, including the effective-dated foreign key flag,
   * the denorm attributes and the backing index settings; the shared-subtype flag stays false.
   */
  public SourceColumn(
      String           name,
      AbstractDBTable table,
      Object           defaultValue,
      boolean          nullableInDatabase,
      IDataType        dataType,
      boolean          mapsToRetiredColumn,
      boolean          loadable,
      boolean          overwrittenInStagingTable,
      boolean          createHistogram,
      ITypeList associatedTypelist,
      boolean          extension,
      boolean          dependent,
      boolean          isLink,
      boolean          isTypekey,
      boolean          isNonVirtualLink,
      boolean          isArray,
      String           sequenceName,
      IEntityType[]           ownersType,
      boolean          nullOK,
      IEntityType      foreignEntity,
      String           foreignTableName,
      boolean          importableAgainstExistingObjects,
      boolean          existingReferencesAllowed,
      boolean          isPersistentForeignKey,
      boolean          isConstraintBackedForeignKey,
      boolean          isEffDatedForeignKey,
      boolean          isOnSubtype,
      DenormColumnType denormColumnType,
      boolean          isCreateBackingIndex,
      String           denormSourceColumnName,
      String           denormSourceObjectColumnName,
      boolean          isIncludeIdInIndex,
      boolean          shouldBackingIndexOnFkBeUnique,
      boolean          isLoadedByCallback) {
    // As in the metadata constructor, the base column name is kept only for a linguistic denorm.
    // For example, a search denorm passes null here, so getAssociatedSourceColumn returns the
    // column itself.
    init( name, table, defaultValue, nullableInDatabase, dataType, mapsToRetiredColumn, loadable,
          overwrittenInStagingTable, createHistogram, associatedTypelist, extension, dependent,
          isLink, isTypekey, isNonVirtualLink, isArray, sequenceName, ownersType, nullOK, foreignEntity, foreignTableName,
          importableAgainstExistingObjects, existingReferencesAllowed,
          isPersistentForeignKey, isConstraintBackedForeignKey, isOnSubtype,
          DenormColumnType.LINGUISTIC.equals( denormColumnType ) ? denormSourceColumnName : null, isCreateBackingIndex);
    // Assigned after init because init has no parameters for them; the shared-subtype flag and the
    // two upgrade and linguistic flags are left false.
    _denormColumnType = denormColumnType;
    _denormSourceColumnName = denormSourceColumnName;
    _denormSourceObjectColumnName = denormSourceObjectColumnName;
    _isEffDatedForeignKey = isEffDatedForeignKey;
    _isIncludeIdInIndex = isIncludeIdInIndex;
    _shouldBackingIndexOnFkBeUnique = shouldBackingIndexOnFkBeUnique;
    _isLoadedByCallback = isLoadedByCallback;
  }

  /**
   * Assigns the attributes common to all constructors. Any field it does not assign keeps its Java
   * default unless the calling constructor sets it afterwards.
   */
  private void init( String           name,
                     AbstractDBTable table,
                     Object           defaultValue,
                     boolean          nullableInDatabase,
                     IDataType        dataType,
                     boolean          mapsToRetiredColumn,
                     boolean          loadable,
                     boolean          overwrittenInStagingTable,
                     boolean          createHistogram,
                     ITypeList associatedTypelist,
                     boolean          extension,
                     boolean          dependent,
                     boolean          isForeignKey,
                     boolean          isTypeKey,
                     boolean          isNonVirtualForeignKey,
                     boolean          isArray,
                     String           sequenceString,
                     IEntityType[]           owningType,
                     boolean          nullOK,
                     IEntityType      foreignEntity,
                     String           foreignTableName,
                     boolean          importableAgainstExistingObjects,
                     boolean          existingReferencesAllowed,
                     boolean          isPersistentForeignKey,
                     boolean          isConstraintBackedForeignKey,
                     boolean          isOnSubtype,
                     String           nonDenormColumnName,
                     boolean          isCreateBackingIndex ) {
    _name                  = name;
    _table                 = table;
    _defaultValue          = defaultValue;
    _nullableInDatabase    = nullableInDatabase;
    _dataType              = dataType;
    _mapsToRetiredColumn   = mapsToRetiredColumn;
    _loadable              = loadable;
    _overwrittenInStagingTable = overwrittenInStagingTable;
    _createHistogram = createHistogram;
    _associatedTypeList = associatedTypelist;
    _extension             = extension;
    _dependent             = dependent;
    _isForeignKey          = isForeignKey;
    _isTypeKey             = isTypeKey;
    _isNonVirtualForeignKey = isNonVirtualForeignKey;
    _isArray               = isArray;
    _sequenceString        = sequenceString;
    _owningType             = owningType;
    _nullOK                = nullOK;
    _foreignEntity         = foreignEntity;
    _foreignTableName      = foreignTableName;
    _importableAgainstExistingObjects = importableAgainstExistingObjects;
    _existingReferencesAllowed = existingReferencesAllowed;
    _isPersistentForeignKey = isPersistentForeignKey;
    _isConstraintBackedForeignKey = isConstraintBackedForeignKey;
    _isOnSubtype = isOnSubtype;
    _nonDenormColumnName = nonDenormColumnName;
    _isCreateBackingIndex = isCreateBackingIndex;
  }

  //----------------------------------------------------------------------
  //----- Methods
  //----------------------------------------------------------------------
  public String getName() {
    return _name;
  }
  
  public boolean isNullableInDatabase() {
    return _nullableInDatabase;
  }
  
  /**
   * Source columns are never identity columns; only the row-number staging column can be one.
   */
  public boolean isIdentity() {
    return false;
  }

  public IDataType getDataType() {
    return _dataType;
  }
  
  public boolean isPhysicalColumn() {
    return true;
  }
   
  public boolean isPersistentForeignKey() {
	    return _isPersistentForeignKey;
  }
	  
  public boolean isConstraintBackedForeignKey() {
	  	    return _isConstraintBackedForeignKey;
  }
  
  /**
   * Read from the current data type on every call, so setDataType changes the result; the same
   * holds for isKey.
   */
  public boolean isEncrypted() {
	    return getDataType().asPersistentDataType().isEncrypted();
  }
  
  public Object getDefaultValue() {
    return _defaultValue;
  }
  
  public boolean mapsToRetiredColumn() {
    return _mapsToRetiredColumn;
  }
  
  public boolean isOverwrittenInStagingTable() {
    return _overwrittenInStagingTable;
  }
  
  public boolean isKey() {
    return getDataType().asPersistentDataType().isPrimaryKey();
  }
  
  /**
   * Always null; the sequence is exposed only by name through getSequenceString.
   */
  public DBSequence getSequence() {
    return null;
  }
  
  public boolean isLoadable() {
    return _loadable;
  }
  
  public boolean isOnSubtype() {
    return _isOnSubtype;
  }

  public AbstractStagingColumn getStagingColumn() {
    return _stagingColumn;
  }
  
  public void setStagingColumn( AbstractStagingColumn stagingColumn ) {
    _stagingColumn = stagingColumn;
  }
  public boolean createHistogram() {
    // The retired column always reports true, whatever flag was configured.
    if ( mapsToRetiredColumn() ) { // we always create histograms for the 'retired' column.
      return true;
    }
    return _createHistogram;
  }
  
  public ITypeList getAssociatedTypeList() {
    return _associatedTypeList;
  }
  
 public AbstractDBTable getTable() {
    return _table;
  }
  
  /**
   * Resolves the referenced table by finding the table's foreign key whose referencing column is
   * this column, and returns that key's primary key table. Columns that are not foreign keys
   * return null directly.
   */
  public AbstractTable getReferencedTable() {
		if( isForeignKey() ) {
			DBForeignKey[] fks = _table.getAllForeignKeys();
			for (DBForeignKey fk : fks) {
				// SourceColumn does not override equals, so this matches only this very instance.
				if( fk.getReferencingColumn().equals(this) ) {
					return fk.getPrimaryKey().getTable();
				}
			}
        // Reached only when no foreign key matched; after the assertion call the method falls
        // through and returns null.
        Assert.check( "No matching DBForeignKey found for " + _name );
      }
    return null;
  }

  public SourceColumnConsistencyCheckerSupport getConsistencyCheckerSupport() {
    // A new support object is created on every call, so it holds no state between calls; the same
    // applies to getUpgradeSupport.
    return new SourceColumnConsistencyCheckerSupport( this );
  }
  
  /**
   * Returns the column itself unless it is a linguistic denorm. In that case it returns the base
   * column with the stored name, found on the same table.
   */
  public SourceColumn getAssociatedSourceColumn() {
    if ( _nonDenormColumnName == null ) {
      return this;
    }
    return getTable().getPhysicalColumn( _nonDenormColumnName );
  }
  
  public SourceColumnUpgradeSupport getUpgradeSupport() {
    return new SourceColumnUpgradeSupport( this );
  }
  
  //----------------------------------------------------------------------
  //----- Properties
  //----------------------------------------------------------------------
  public boolean isExtension() {
    return _extension;
  }
  
  public boolean isDependent() {
    return _dependent;
  }
  
  public boolean isForeignKey() {
    return _isForeignKey;
  }
  
  public boolean isNonVirtualForeignKey() {
    return _isNonVirtualForeignKey;
  }
  
  public boolean isTypeKey() {
    return _isTypeKey;
  }
  
  public boolean isArray() {
    return _isArray;
  }

  public boolean isSharedSubtypeColumn() {
	return _isSharedSubtypeColumn;
  }
  
  public String getSequenceString() {
    return _sequenceString;
  }
  
  /**
   * Throws unless there is exactly one owner, so zero owners fail as well as several.
   */
  public IEntityType getSingleOwnerEntityType() {
    if ( _owningType.length != 1 ) {
      throw new IllegalStateException(
          "getSingleOwnerEntityType() called on column with more than one owner. Name: "
              + _name
              + ", owner types: "
              + Arrays.asList( _owningType ) );
    }
    return _owningType[ 0 ];
  }

  public IEntityType[] getOwnerEntityTypes() {
    return _owningType;
  }

  /**
   * Builds a SQL predicate limiting the given subtype column to the type codes of every owner and
   * all of their subtypes. Only allowed when the column is on a subtype.
   */
  public String getInOwnersSubtypeRestrictionByCode( String subtypeColumnName ) {
    if ( ! isOnSubtype() ) {
      throw new IllegalStateException(
          "Cannot call this method if the owning entity is not a sub type. owner: "
              + Arrays.asList( _owningType )
              + ", columnName: "
              + subtypeColumnName );
    }
    // Each owner contributes its subtypes, then itself. For example, owner A with subtypes B and C
    // gives B, C, A. Duplicates across owners are not removed.
    List<IEntityType> allValidTypes = new ArrayList<IEntityType>();
    for( IEntityType oType : _owningType ) {
      allValidTypes.addAll( oType.getAllSubtypes() );
      allValidTypes.add( oType );
    }
    // A single owner with no subtypes yields, for example, "Subtype = 'A'".
    if ( allValidTypes.size() == 1 ) {
      // don't need to use the 'in' operator if there's only one entity type in the list
      return subtypeColumnName + " = '" + ((IType) allValidTypes.get( 0 )).getRelativeName() + "'";
    }

    // For the list B, C, A this builds "Subtype IN ( 'B', 'C', 'A' )". Separators go only between
    // entries, so there is no trailing comma.
    String subTypePred = subtypeColumnName + " IN ( ";
    for ( int i = 0; i < allValidTypes.size(); i++ ) {
      subTypePred += "'" + allValidTypes.get( i ).getRelativeName() + "'";
      if ( i < allValidTypes.size()-1 ) {
        subTypePred += ", ";
      }
    }
    subTypePred += " )";
    return subTypePred;
  }

  public IEntityType getForeignEntity() {
    return _foreignEntity;
  }
  
  public boolean isNullOK() {
    return _nullOK;
  }
  
  public String getForeignTable() {
    return _foreignTableName;
  }
  
  public boolean isLoadableAgainstExistingObject() {
    return _importableAgainstExistingObjects;
  }

  public boolean isExistingReferencesAllowed() {
    return _existingReferencesAllowed;
  }

  public boolean isCreateBackingIndex() {
    return _isCreateBackingIndex;
  }

  public boolean isEffDatedForeignKey() {
    return _isEffDatedForeignKey;
  }

  /**
   * Whether the backing index of this foreign key also holds the ID column.
   */
  public boolean isIncludeIdInIndex() {
    return _isIncludeIdInIndex;
  }

  public boolean shouldBackingIndexOnFkBeUnique() {
    return _shouldBackingIndexOnFkBeUnique;
  }

  public boolean isLoadedByCallback() {
    return _isLoadedByCallback;
  }

  public boolean allowInitialValueForUpgrade() {
    return _allowInitialValueForUpgrade;
  }

  /**
   * Whether values are transformed for linguistic search before they are stored in this column.
   */
  public boolean requiresLinguisticTransform() {
    return _requiresLinguisticTransform;
  }

  /**
   * A column is a denorm column exactly when it has a denorm column type.
   */
  public boolean isDenorm() {
    // Based on the denorm type, which covers every denorm kind. isDenormColumn checks only the
    // base column name, which is set just for linguistic denorms.
    return _denormColumnType != null;
  }

  public DenormColumnType getDenormColumnType() {
    return _denormColumnType;
  }

  /**
   * The name of the column this denorm column copies; for a search denorm it is a column of the
   * table that getDenormSourceObjectColumnName points to.
   */
  public String getDenormSourceColumnName() {
    return _denormSourceColumnName;
  }

  public String getDenormSourceObjectColumnName() {
    return _denormSourceObjectColumnName;
  }
  //----------------------------------------------------------------------
  //----- Set Methods
  //----------------------------------------------------------------------
  public void setExtension( boolean extension ) {
    _extension = extension;
  }
  
  /**
   * Replacing the data type also changes isEncrypted and isKey, because both read it on each call.
   */
  public void setDataType( IDataType dataType ) {
    _dataType = dataType;
  }
  
  /**
   * Renaming affects toString, error messages and the lookups other columns make through
   * getPhysicalColumn.
   */
  public void setName( String name ) {
    _name = name;
  }

  public boolean isDenormColumn() {
    return _nonDenormColumnName != null;
  }
  
  public String getNonDenormColumnName() {
    return _nonDenormColumnName;
  }
  
  public String toString() {
    // Returns the text "null" rather than null, so a column without a name can still be printed.
    return _name != null ? _name : "null";
  }
}
