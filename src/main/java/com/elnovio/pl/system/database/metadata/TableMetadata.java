package com.elnovio.pl.system.database.metadata;

import com.google.common.collect.Iterables;
import entity.Editable;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.ArrayNode;
import com.elnovio.commons.metadata.schema.dm2.CheckConstraintNode;
import com.elnovio.commons.metadata.schema.dm2.CustomConsistencyCheckNode;
import com.elnovio.commons.metadata.schema.dm2.DBCheckBuilderNode;
import com.elnovio.commons.metadata.schema.dm2.DateTimeOrderingNode;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.IColumnNode;
import com.elnovio.commons.metadata.schema.dm2.ITypekeyNode;
import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.commons.metadata.schema.dm2.JoinTableConsistencyCheckNode;
import com.elnovio.commons.metadata.schema.dm2.Operator;
import com.elnovio.commons.metadata.schema.dm2.TableAugmenterNode;
import com.elnovio.commons.metadata.schema.dm2.ValidateTypekeyInSetNode;
import com.elnovio.commons.metadata.schema.dm2.ValidateTypekeyNotInSetNode;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.entitywriter.TableWriter;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.metadata.builder.TableAugmenter;
import com.elnovio.util.Assert;

import entity.KeyableBean;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.util.CaseInsensitiveHashMap;
import gw.util.CaseInsensitiveSet;
import gw.util.concurrent.LazyVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class encapsulates information about the underlying database table. Clients should use the factory getTableMetadata to instantiate
 * this class.
 */
public class TableMetadata
{     
  public static TableMetadata getTableMetadata( IEntityType iType )
  {
    if( iType != null )
    {
      return DatabaseDependencies.getTableMetadataFactory().getTableMetadata( iType );
    }
    return null;
  }

  public static DBColumnMetadata getColumnMetadata(IPropertyInfo iPropertyInfo) {
    return DatabaseDependencies.getTableMetadataFactory().getColumn(iPropertyInfo);
  }

  public static String getColumnName( final IEntityPropertyInfo iPropertyInfo) {
    final DBColumnMetadata columnMetadata = getColumnMetadata(iPropertyInfo);
    if (columnMetadata == null) {
      throw new IllegalArgumentException("Property " + iPropertyInfo + " does not have an associated column metadata.");
    }
    return columnMetadata.getColumnName();
  }

  /**
   * Returns the name of the table associated with an entity type.
   * @param iType the entity type
   * @return the table name
   */
  public static String getTableName(final IEntityType iType) {
    return getTableMetadata(iType).getTableName();
  }

  private String                        _tableName;
  private TableWriter                   _writer;
  private IEntityTypeInternal                     _type;
  private EntityNode                    _data;
  private Collection<Index>             _indexes;
  private LoaderIntegrityChecks         _loaderIntegrityChecks;
  private ConsistencyChecks             _consistencyChecks;
  private DateTimeOrdering[]            _dateTimeOrdering;
  private CheckConstraintNode[]         _rootTypeCheckConstraints;
  private CheckConstraintNode[]         _subTypeCheckConstraints;
  private DBColumnMetadata              _sequenceColumn;
  private List<DBColumnMetadata>        _uniqueColumns;     

  private Map<String, DBColumnMetadata> _columns = new HashMap<String, DBColumnMetadata>();
  private List<ArrayNode> _flattenedArrays = new ArrayList<ArrayNode>();
  /**
   * Keyed by physical column name and matched without regard to case. _columns is keyed by
   * property name with exact case.
   */
  private Map<String, DBColumnMetadata>  _columnsByColumnName = new CaseInsensitiveHashMap<String, DBColumnMetadata>();
  

  /**
   * Keyed by the type passed in, though the lookup matches on its root type. Two threads missing
   * together both compute the same set and the last put wins.
   */
  private Map<IEntityType, Collection<IEntityPropertyInfo>> _directLinkReferencesToByTypeCache = new ConcurrentHashMap<IEntityType, Collection<IEntityPropertyInfo>>();
  private Collection<IEntityPropertyInfo> _allDirectLinkReferencesToCache = null;

  /*
   * NB !!! if you add any more "cached" collections please a) use *ordered* collection and b) check that it's initialized before
   * you lock TypeSystem else you might get NPE in the places which are called by same thread which does lock()
   */


  private final Map<TableMetadata, Boolean> _allDirectArrayReferencesToByTypeCache = new ConcurrentHashMap<TableMetadata, Boolean>();
  /**
   * Volatile because it is read outside the TypeSystem lock and then rechecked inside it. Null
   * means not computed yet.
   */
  private volatile Boolean _hasArrayReferencesToThis = null;
  /**
   * Built on first use, so every column of every table is already in place when the links are
   * walked.
   */
  private LazyVar<List<TableMetadata>> _safeOrderingTables = new LazyVar<List<TableMetadata>>()
  {
    protected List<TableMetadata> init()
    {
      return buildSafeOrderingTableLinks();
    }
  };

  /**
   * This constructor performs the bulk of the work of building up the TableMetadata: columns, indexes,
   * unique columns and the various checks and orderings for the table and its subtypes.
   *
   * @param iType					The EntityType object from the ORM world (i.e. from the entity dictionary.)
   */
  TableMetadata(IEntityType iType)
  {
    _type = (IEntityTypeInternal) iType;

    EntityNodeBase entryData = MetadataLoader.getInstance().getEntity(_type.getRelativeName());
    if( entryData instanceof EntityNode )
      _data = (EntityNode) entryData;
    else
      throw new IllegalArgumentException( "Invalid metadata type: " + _type );

    _tableName = SchemaConstants.getConstants().getTableNameFromNameInDMFiles(_data );
    // Null when no table writer factory is registered.
    _writer = DatabaseDependencies.getTableWriterFactory() == null ? null : DatabaseDependencies.getTableWriterFactory().getTableWriter( this );

    // Both must run before the unique-column choice below, which reads _columns through getColumn
    // and walks _indexes. The date-time orderings also resolve columns through getColumn.
    buildProperties();
    buildIndexes();

    // Keyable types use only the id column. Otherwise the loop keeps overwriting, so the last
    // unique index in _indexes wins. If there is no unique index the list stays empty. Subtype
    // unique indexes without an id column were already made non-unique by buildIndexes and are
    // never picked.
    _uniqueColumns = new ArrayList<DBColumnMetadata>();
    if( getType().isKeyable() )
      _uniqueColumns.add( getColumn( KeyableBean.ID_DYNPROP.getColumnName() ) );
    else
    {
      //No id column: use the columns of the last unique index.
      Index firstUnique = null;
      for( Index index : getIndexes() )
      {
        if( index.isUnique() )
          firstUnique = index;
      }

      if( firstUnique != null )
      {
        for( IndexColumn indexColumn : firstUnique.getColumns() )
        {
          _uniqueColumns.add( indexColumn.getDBColumn() );
        }
      }
    }

    ArrayList<EntityNodeBase> allTypes = new ArrayList<EntityNodeBase>();
    // Every descendant shares this one table, so all the checks below are merged from the whole
    // hierarchy.
    Iterables.addAll(allTypes, _data.getDescendants());

    _loaderIntegrityChecks = constructLoaderValidations( allTypes );
    _consistencyChecks = constructConsistencyChecks( allTypes );
    _dateTimeOrdering = constructDateTimeOrdering( allTypes );
    _rootTypeCheckConstraints = constructCheckConstraints( allTypes, false );
    // Split on whether a type has a super entity. A type with none goes to the root list, every
    // other type to the subtype list.
    _subTypeCheckConstraints = constructCheckConstraints( allTypes, true );
  }

  public String getTableName()
  {
    return _tableName;
  }

  public TableWriter getWriter()
  {
    return _writer;
  }

  public String getEntityName()
  {
    return _data.getEntityName();
  }

  /**
   * Returns whether or not this is an admin table
   * @return true if this is an admin table, false otherwise.
   */
  public boolean isAdminTable()
  {
    return _data.isAdmin();
  }

  /**
   * Returns whether or not this is a platform table
   * @return true if this is a platform table, false otherwise.
   */
  public Boolean isPlatformTable()
  {
      return _data.isPlatform();
  }
  
  /**
   * Returns whether or not this is a temp table
   * @return true if this is a temp table, false otherwise.
   */
  public boolean isTempTable()
  {
    return _data.isTemporary();
  }

  /**
   * Returns whether or not this is an instrumentation table
   * @return true if this is an instrumentation table, false otherwise.
   */
  public boolean isInstrumentationTable()
  {
    return _data.isInstrumentationTable();
  }

  /**
   * Returns the entity type.
   * @return entity type
   */
  public IEntityTypeInternal getType()
  {
    return _type;
  }

  public List<ArrayNode> getFlattenedArrays() {
    return _flattenedArrays;
  }

  /**
   * Returns the column metadata for the specified property
   * @param iProperty
   * @return column metadata
   */
  public DBColumnMetadata getColumn(IPropertyInfo iProperty)
  {
    return _columns.get(iProperty.getName());
  }

  public DBColumnMetadata getColumnByName(String dbColumnName)
  {
    return _columnsByColumnName.get(dbColumnName);
  }

  DBColumnMetadata getColumn(String dbColumnName)
  {
    // Looks up by property name, since _columns is keyed that way. A miss on a name ending in "id"
    // (any case) retries without those two letters, e.g. "PolicyID" falls back to "Policy". The
    // retry itself is case-sensitive.
    DBColumnMetadata column = _columns.get(dbColumnName);

    // for all Foreign-Key properties name the DynProp after the property, the column after the property itself +"ID"
    if(column == null && dbColumnName.toLowerCase().endsWith( "id" ))
    {
      column = _columns.get( dbColumnName.substring( 0, dbColumnName.length() - 2 ) );
    }
    return column;
  }

  /**
   * Returns all the column metadata for this table.
   * @return column metadata
   */
  public Collection<DBColumnMetadata> getColumns()
  {
    return _columns.values();
  }

  /**
   * Answers with every entity column in this table having a link reference to an entity
   * in the same type hierarchy as the given entity
   *
   * @param referenceType the entity to look for
   * @return a collection of every entity column for the given reference type
   */
  public Collection<IEntityPropertyInfo> getDirectLinkReferencesTo( IEntityType referenceType )
  {
    Collection<IEntityPropertyInfo> ref = _directLinkReferencesToByTypeCache.get( referenceType );
    if ( ref == null )
    {
      Set<IEntityPropertyInfo> references = new HashSet<IEntityPropertyInfo>();
      Collection<DBColumnMetadata> columns = getColumns();
      for( DBColumnMetadata column : columns )
      {
        // Matches on root type, so a link to any subtype of the reference type's hierarchy counts.
        if( column.isLink() && column.asLink().getForeignEntity().getRootType().equals( referenceType.getRootType() ) )
        {
          references.addAll( column.getPropertyInfos() );
        }
      }

      // The result is the cached instance that is handed to every caller, so callers must not
      // modify it. An empty result is the immutable empty set. Otherwise it is a list in the
      // HashSet's order.
      if ( references.size() == 0 )
      {
        ref = Collections.emptySet();
      }
      else
      {
        ref = convertSetToList(references);
      }
      _directLinkReferencesToByTypeCache.put( referenceType, ref );
    }
    return ref;
  }


  /**
   * Answers with every entity column in any root table having a link reference to this table's entity
   *
   * @return the Entity Properties which reference this table
   */
  public Collection<IEntityPropertyInfo> getDirectLinkReferencesTo()
  {
    if ( _allDirectLinkReferencesToCache == null )
    {
      Set<IEntityPropertyInfo> references = new HashSet<IEntityPropertyInfo>();
      for(TableMetadata tm : DatabaseDependencies.getTableMetadataFactory().getRootTables()) {
        // Only root tables are scanned, and each one answers from its own per-type cache.
        references.addAll(tm.getDirectLinkReferencesTo(getType()));
      }

      if( references.size() == 0 )
      {
        _allDirectLinkReferencesToCache = Collections.emptySet();
      }
      else
      {
        _allDirectLinkReferencesToCache = convertSetToList(references);
      }
    }
    return _allDirectLinkReferencesToCache;
  }

  public boolean hasArrayReferencesTo( TableMetadata tm )
  {
    Boolean ref = _allDirectArrayReferencesToByTypeCache.get( tm );
    if ( ref == null )
    {
      TypeSystem.lock();
      try
      {
        // Re-read under the lock so that only one thread computes and stores a given entry.
        ref = _allDirectArrayReferencesToByTypeCache.get( tm );
        if ( ref == null )
        {
          ref = false;

          for( ArrayNode propertyInfo : _flattenedArrays )
          {
            // True when the array's target is this table's type or one of its subtypes.
            if ( tm.getType().getMetadataNode().isAssignableFrom(propertyInfo.getTargetEntity() ) )
            {
              ref = true;
              break;
            }
          }
          // False is cached as well, so a table with no such arrays is not rescanned.
          _allDirectArrayReferencesToByTypeCache.put( tm, ref );
        }
      }
      finally
      {
        TypeSystem.unlock();
      }
    }
    return ref;
  }

  public boolean hasArrayReferencesToThis() {
    if( _hasArrayReferencesToThis == null ) {
      TypeSystem.lock();
      try {
        if( _hasArrayReferencesToThis == null ) {
          // Collected in a local and published once, so the volatile field never holds a partial
          // answer.
          boolean hasArrayReferencesToThis = false;
          for(TableMetadata tm : DatabaseDependencies.getTableMetadataFactory().getRootTables()) {
            if( tm.hasArrayReferencesTo(this) ) {
              hasArrayReferencesToThis = true;
              break;
            }
          }
          _hasArrayReferencesToThis = hasArrayReferencesToThis;
        }
      }
      finally {
        TypeSystem.unlock();
      }
    }

    return _hasArrayReferencesToThis;
  }

  public List<TableMetadata> getSafeOrderingTables()
  {
    return _safeOrderingTables.get();
  }

  /**
   * Returns the collection of indexes for this entity.
   * @return indexes
   */
  public Collection<Index> getIndexes()
  {
    return _indexes;
  }

  /**
   * Returns loader integrity checks for this table. Don't call this or modify the resulting object
   * unless you know what you are doing!
   */
  public LoaderIntegrityChecks getLoaderIntegrityChecks()
  {
    return _loaderIntegrityChecks;
  }

  public ConsistencyChecks getConsistencyChecks()
  {
    return _consistencyChecks;
  }

  /**
   * Return all check constraints defined for a root type
   *
   * @return the check constraints defined for a root type
   */
  public CheckConstraintNode[] getRootTypeCheckConstraints()
  {
    return _rootTypeCheckConstraints;
  }

  /**
   * Return all check constraints defined only for a subtype
   *
   * @return the check constraints defined only for a subtype
   */
  public CheckConstraintNode[] getSubTypeCheckConstraints()
  {
    return _subTypeCheckConstraints;
  }

  /**
   * Return all the DateTimeOrdering metadata for this table
   *
   * @return DateTimeOrdering. Will not return null
   */

  public DateTimeOrdering[] getDateTimeOrderings()
  {
    return _dateTimeOrdering;
  }

  public boolean isLockable()
  {
    return _data.isLockable();
  }

  public boolean isLoadable() {
    return _data.isLoadable();
  }

  public boolean isGenerateInternallyIfAbsent() {
    return _data.isGenerateInternallyIfAbsent();
  }

  public boolean isOverwrittenInStagingTable() {
    return _data.isOverwrittenInStagingTable();
  }
  
  /**
   * Always false for this class.
   */
  public boolean isExtendable()
  {
    return false;
  }

  public boolean hasSequenceColumn()
  {
    return _sequenceColumn != null;
  }

  public DBColumnMetadata getSequenceColumn()
  {
    return _sequenceColumn;
  }

  public boolean hasConsistentChildren()
  {
    return _data.isConsistentChildren();
  }

  public boolean hasSubtypes()
  {
    return !_type.getSubtypes(false).isEmpty();
  }

  public List<DBColumnMetadata> getUniqueColumns() {
    return _uniqueColumns;
  }

  /**
   * Null for non-keyable types, which have no id column.
   */
  public DBColumnMetadata getPrimaryColumn() {
    if(getType().isKeyable()) {
      return getColumn( KeyableBean.ID_DYNPROP.getColumnName() );
    } else {
      return null;
    }
  }


  public String toString() {
    return super.toString() + ":" + getEntityName();
  }

  private void buildProperties() {
    // Rebuilt from scratch on every call. _columnsByColumnName is not cleared here.
    _columns = new HashMap<String, DBColumnMetadata>();
    _flattenedArrays = new ArrayList<ArrayNode>();
    for(EntityNodeBase entity : _data.getDescendants()) {
      addColumns(entity, entity.getDeclaredFields());
      for(DelegateNode delegateNode : entity.getDelegates()) {
        // A delegate that the super entity also has was already added when the super entity was
        // visited. Skipping it stops the same fields from being merged twice.
        if(entity.getSuperEntity() != null && entity.getSuperEntity().getDelegates().contains(delegateNode)) {
          continue;
        }
        addColumns(entity, delegateNode.getDeclaredFields());
      }
    }
  }

  private void addColumns(EntityNodeBase entity, Collection<? extends FieldNodeBase> columns) {
    for(FieldNodeBase fieldNodeBase : columns) {
      if (fieldNodeBase.isColumnInDb()) {
        DBColumnMetadata dbcm = _columns.get(fieldNodeBase.getName());
        // A field of the same name in another type of the hierarchy joins the existing column.
        // Only the first occurrence registers the physical name and goes through the sequence
        // check.
        if (dbcm != null) {
          dbcm.addDBColumn(entity, fieldNodeBase);
        } else {
          DBColumnMetadata value = createColumnMetadata(entity, fieldNodeBase);
          _columns.put(fieldNodeBase.getName(), value);
          _columnsByColumnName.put(value.getColumnName(), value);
          if (value.isAutoIncrement()) {
            // A table may have at most one auto-increment column, counted across all of its
            // subtypes.
            if (_sequenceColumn != null) {
              throw new IllegalStateException(String.format("Table %s already has auto-increment column %s. " +
                      "Cannot have more than one (%s)", getTableName(), _sequenceColumn.getColumnName(), value.getColumnName()));
            }
            _sequenceColumn = value;
          }
        }
      } else if(fieldNodeBase.isArray()) {
        EntityNodeBase targetEntity = ((ArrayNode) fieldNodeBase).getTargetEntity();
        if( targetEntity == null )
          throw new IllegalStateException( DisplayKey.get( "Java.Metadata.Validation.NotValidArrayEntity", fieldNodeBase.getName(), entity.getEntityName() ) );
        if (targetEntity.isPersistent()) {
          _flattenedArrays.add(((ArrayNode) fieldNodeBase));
        }
      }
    }
  }

  private DBColumnMetadata createColumnMetadata(EntityNodeBase entity, FieldNodeBase fieldNode) {
    if (fieldNode.isLink()) {
      return new LinkColumnMetadata(this, entity, (ForeignKeyNode) fieldNode);
    } else if(fieldNode instanceof ITypekeyNode) {
      return new TypekeyColumnMetadata(this, entity, (ITypekeyNode) fieldNode);
    } else if(fieldNode instanceof IColumnNode) {
      return new ScalarColumnMetadata(this, entity, (IColumnNode) fieldNode);
    } else {
      throw new IllegalArgumentException("Unknown property type " + fieldNode.getClass());
    }
  }

  /**
   * Java deserialization swaps the restored object for the factory's instance for the same type.
   */
  private Object readResolve() {
    return DatabaseDependencies.getTableMetadataFactory().getTableMetadata(_type);
  }

  private void buildIndexes()
  {
    _indexes = new ArrayList<Index>();

    // Names are tracked separately from nodes. Seeing the same node again is skipped, but a
    // different node reusing a name fails.
    Set<String> indexNames = new HashSet<String>();   // used to track if a name has been used
    Set<IndexNode> indexes = new HashSet<IndexNode>();  // used to track if an index has been defined

    for(EntityNodeBase subtype : _data.getDescendants()) {
      addIndexesForObjectData(subtype, indexNames, indexes);
    }
  }

  private void addIndexesForObjectData(EntityNodeBase pod, Set<String> indexNames, Set<IndexNode> indexes) {

    // Local to one type, so the superset checks below only compare indexes declared on, or added
    // by augmenters of, the same type.
    List<Index> uniqueIndexes = new ArrayList<Index>();

        for( IndexNode indexData : pod.getIndexes() )
        {
          // Walk through all the indexes for this entity
          // and build up an in-memory representation

      if (indexes.add(indexData)) {
        // not seen, look for duplicate name
        if (indexNames.contains(indexData.getName())) {
          throw new IllegalStateException("Duplicate index named " + indexData.getName() + " found on table " + getTableName());
        }
        
        // Unique indexes declared on a subtype are made non-unique unless they include a column
        // named "id" (any case), because this one table also holds the rows of the other types.
        // This changes the shared IndexNode itself.
        boolean isSubtype = (pod.getSuperEntity() != null);
        if (isSubtype && indexData.isUnique()) {
          List<IndexColNode> indexCols = indexData.getColumns();
          boolean leaveUnique = false;
          for (IndexColNode indexcol : indexCols) {
            if (indexcol.getName().equalsIgnoreCase("id")) {
              leaveUnique = true;
              break;
            }
          }
          if (!leaveUnique) {
            indexData.setUnique(false);
          }
        }

          	Index index = new Index(this, indexData);
          	_indexes.add(index);
        indexNames.add(indexData.getName());
        if(indexData.isUnique())
          uniqueIndexes.add( index );
          }
        }

        for( TableAugmenterNode augmenterData : pod.getTableAugmenters() )
        {
          Class<? extends TableAugmenter> userClass = getTableAugmenterClass(augmenterData);
          TableAugmenter tableAugmenter = null;
          try
          {
            // Each augmenter class is created through its no-argument constructor.
            tableAugmenter = userClass.newInstance();
          }
          catch(Throwable t)
          {
            Assert.check( t );
          }

          for( IndexNode indexData : tableAugmenter.getIndexes() )
          {
            // Augmenter index names must differ from every name seen so far, including names from
            // earlier types in this hierarchy.
            if( indexNames.contains( indexData.getName() ) )
            {
              throw new IllegalStateException( "Index name," + indexData.getName() + ", specified by TableAugmenter," + tableAugmenter.getName() + ",  matches name of index specified in base metadata" );
            }
            indexNames.add( indexData.getName() );
            Index index = new Index( this, indexData );
            _indexes.add( index );

            if(indexData.isUnique())
            {
              uniqueIndexes.add( index );
            }
          }
        }

    // Now do pair-wise comparisons on unique index column lists to see if
    // we have a case where one set is a superset of the other. In case where the two sets
    // of key columns are equal, tag the second one and leave the first one untagged.
    if(uniqueIndexes.size() > 1)
    {
      int outerCtr=0;
      while(outerCtr < uniqueIndexes.size())
      {
        Index outerIndex = uniqueIndexes.get(outerCtr);
        if(!outerIndex.isSupersetOfUniqueIndex())
        {
          Set<String> outerKeyColumnNames = getKeyColumnNames(outerIndex);
          int innerCtr=outerCtr+1;
          while(innerCtr < uniqueIndexes.size())
          {
            Index innerIndex = uniqueIndexes.get(innerCtr);
            if(!innerIndex.isSupersetOfUniqueIndex())
            {
              Set<String> innerKeyColumnNames = getKeyColumnNames( innerIndex );
              if( outerKeyColumnNames.equals( innerKeyColumnNames ) )
              {
                // Indices on same set of unique columns, tag second one
                innerIndex.setSupersetOfUniqueIndex( true );
              }
              //check if set "A" ("outerKeyColumnNames") is a superset of set "B"
              // ("innerKeyColumnNames"); if so, tag "A" and stop comparing it.
              else if( outerKeyColumnNames.containsAll( innerKeyColumnNames ) )
              {
                outerIndex.setSupersetOfUniqueIndex( true );
                break;  // break out of inner loop, the outer index is already tagged
              }
              //... otherwise check if set "B" ("innerKeyColumnNames") is a superset of set "A" ("outerKeyColumnNames")
              // and tag "B" if so.
              else if( innerKeyColumnNames.containsAll( outerKeyColumnNames ) )
              {
                innerIndex.setSupersetOfUniqueIndex( true );
              }
            }
            innerCtr++;
          }
        }
        outerCtr++;
      }
    }
  }

  private Set<String> getKeyColumnNames(Index index)
  {
    // Case-insensitive, so "ID" and "id" count as the same key column.
    Set<String> keyColumnNames = new CaseInsensitiveSet<String>();
    List<IndexColumn> keyColumns = index.getColumns();
    for( IndexColumn  keyColumn: keyColumns )
    {
      keyColumnNames.add( keyColumn.getName() );
    }
    return keyColumnNames;
  }

  private List<TableMetadata> buildSafeOrderingTableLinks()
  {
    List<TableMetadata> safeOrderingTables = new ArrayList<TableMetadata>();

    HashSet<String> tableNames = new HashSet<String>();

    for( DBColumnMetadata column : getColumns() )
    {
      // Only links backed by an FK constraint to a different root type count. Self-hierarchy links
      // and the CreateUser and UpdateUser columns are left out. Each foreign table appears once,
      // and the order follows the iteration of _columns.
      if( column.isLink() &&
              column.asLink().isCreateBackingFKConstraint() &&
              column.asLink().getForeignEntity().getRootType() != getType().getRootType() &&
              !Editable.UPDATEUSER_DYNPROP.getColumnName().equalsIgnoreCase(column.getColumnName()) &&
              !Editable.CREATEUSER_DYNPROP.getColumnName().equalsIgnoreCase(column.getColumnName()))
      {
        TableMetadata linkTable = TableMetadata.getTableMetadata( column.asLink().getForeignEntity() );
        if( !tableNames.contains( linkTable.getEntityName() ) )
        {
          safeOrderingTables.add( linkTable );
          tableNames.add( linkTable.getEntityName() );
        }
      }
    }

    return safeOrderingTables;
  }

  private LoaderIntegrityChecks constructLoaderValidations( List<EntityNodeBase> allTypes ) {
    List<ValidateTypekeyInSetNode> inSet = new ArrayList<ValidateTypekeyInSetNode>();
    List<ValidateTypekeyNotInSetNode> notInSet = new ArrayList<ValidateTypekeyNotInSetNode>();
    List<DBCheckBuilderNode> dbCheck = new ArrayList<DBCheckBuilderNode>();

    for(EntityNodeBase data: allTypes)
    {
      inSet.addAll(data.getValidateTypekeyInSets());
      notInSet.addAll(data.getValidateTypekeyNotInSets());
      // The same DB check builders also go into the consistency checks built below.
      dbCheck.addAll(data.getDBCheckBuilders());
    }

    return new LoaderIntegrityChecks( inSet.toArray(new ValidateTypekeyInSetNode[inSet.size()]),
            notInSet.toArray(new ValidateTypekeyNotInSetNode[notInSet.size()] ),
            dbCheck.toArray(new DBCheckBuilderNode[dbCheck.size()] ));
  }

  private ConsistencyChecks constructConsistencyChecks( List<EntityNodeBase> allTypes ) {
    List<JoinTableConsistencyCheckNode> joinTable = new ArrayList<JoinTableConsistencyCheckNode>();
    List<CustomConsistencyCheckNode> custom = new ArrayList<CustomConsistencyCheckNode>();
    List<DBCheckBuilderNode> dbCheck = new ArrayList<DBCheckBuilderNode>();

    for( EntityNodeBase data : allTypes)
    {
      joinTable.addAll(data.getJoinTableConsistencyChecks());
      custom.addAll(data.getCustomConsistencyChecks());
      dbCheck.addAll(data.getDBCheckBuilders());
    }
    return new ConsistencyChecks( joinTable.toArray(new JoinTableConsistencyCheckNode[joinTable.size()]),
            custom.toArray(new CustomConsistencyCheckNode[custom.size()] ),
            dbCheck.toArray(new DBCheckBuilderNode[dbCheck.size()] ));
  }

  private CheckConstraintNode[] constructCheckConstraints( List<EntityNodeBase> allTypes,
                                                           boolean subtypes )
  {
    List<CheckConstraintNode> checkConstraints = new ArrayList<CheckConstraintNode>();

    for( EntityNodeBase od : allTypes )
    {
      boolean isSubtype = od.getSuperEntity() != null;

      if( isSubtype == subtypes )
      {

          checkConstraints.addAll(od.getCheckConstraints());
      }
    }

    return checkConstraints.toArray(new CheckConstraintNode[checkConstraints.size()]);
  }

  private DateTimeOrdering[] constructDateTimeOrdering( List<EntityNodeBase> allTypes )
  {
    List<DateTimeOrdering> orderings = new ArrayList<DateTimeOrdering>();

    for( int i = 0; i < allTypes.size(); i++ )
    {
      EntityNodeBase pod = allTypes.get( i );
      // Only the first entry in descendant order gets the implicit CreateTime/UpdateTime ordering,
      // so it is added once per table and not once per subtype.
      addDateTimeOrderings(pod, orderings, i == 0);
    }

    return orderings.toArray( new DateTimeOrdering[orderings.size()] );
  }

  private void addDateTimeOrderings(EntityNodeBase data, List<DateTimeOrdering> orderings, boolean addEditable)
  {
    for( DateTimeOrderingNode tableDTO : data.getDateTimeOrderings() )
    {
      DBColumnMetadata firstColumn = getColumn( tableDTO.getFirstColumnName() );
      DBColumnMetadata secondColumn = getColumn( tableDTO.getSecondColumnName() );

      // A found column yields null and a missing one yields the message.
      Assert.check( firstColumn != null ? null : "Couldn't find field for - " + tableDTO.getFirstColumnName() );
      Assert.check( secondColumn != null ? null : "Couldn't find field for - " + tableDTO.getSecondColumnName() );

      Operator operator = tableDTO.getOperator();
      // Only LT and LE are handled. Any other operator goes to the default branch.
      switch( operator )
      {
        case LT:
          // it's less than, so sort order is "less than" - for example A.createTime < B.updateTime
          orderings.add( new DateTimeOrdering( firstColumn, "LT", secondColumn ) );
          break;
        case LE:
          orderings.add( new DateTimeOrdering( firstColumn, "LE", secondColumn ) );
          break;
        default:
          Assert.check( "Unexpected value for operator - " + operator.toString() );
      }
    }

    // Editable types get CreateTime <= UpdateTime in addition to any declared orderings.
    if( data.getEntityType().isEditable() && addEditable )
    {
      DBColumnMetadata createTimeFD = getColumn( Editable.CREATETIME_DYNPROP.getColumnName() );
      DBColumnMetadata updateTimeFD =  getColumn( Editable.UPDATETIME_DYNPROP.getColumnName() );

      Assert.check( createTimeFD != null ? null : "Couldn't find field for CreateTime" );
      Assert.check( updateTimeFD != null ? null : "Couldn't find field for UpdateTime" );

      orderings.add( new DateTimeOrdering( createTimeFD, "LE", updateTimeFD ) );
    }
  }

  /**
   * Copies into a list sized to the set, so the cached result does not share the set's storage.
   */
  private <T> List<T> convertSetToList(Set<T> s) {
    List<T> l = new ArrayList<T>(s.size());
    l.addAll(s);
    return l;
  }

  /**
   * Loads the class named by the tableAugmenter element's className attribute.
   */
  private static Class<? extends TableAugmenter> getTableAugmenterClass(TableAugmenterNode augmenterData) {
    try {
      return Class.forName(augmenterData.getClassName()).asSubclass(TableAugmenter.class);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException("TableAugmenter class " + augmenterData.getClassName() + " not found", e);
    }
  }
}
