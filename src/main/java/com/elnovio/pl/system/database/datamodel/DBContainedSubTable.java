/*
 * Models a subtype whose rows are stored in its supertype's physical table, and builds the SQL
 * predicates that pick out those rows. The constructor takes the super table's column metadata,
 * keeps only the columns that RegularColumnsForTypePredicate accepts for the subtype, and splits
 * them into subtype-specific and shared-subtype columns. It then joins the supertype columns, the
 * specific columns and the shared columns into one applicable list. The SQL helpers gather the
 * concrete subtypes, which are the non-abstract descendants plus this type when it is not
 * abstract. They map each one to a typekey ID through the resolver and render an equality, an IN
 * list, or an always-true or always-false test.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.type.predicate.AbstractEntityPredicate;
import com.elnovio.commons.typelist.SubtypeKeyUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.predicate.RegularColumnsForTypePredicate;
import com.elnovio.pl.system.entity.Subtype;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.functors.NotPredicate;
import org.apache.commons.collections.iterators.FilterIterator;
import gw.lang.reflect.IType;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A class representing subtables held in the same physical database table as their 'super' entity.
 * The subtypes stores data for a set of applicable source columns from the supertype table.
 */
public class DBContainedSubTable {
  private DBTable _superTable;

  // the set of 'subtype specific' columns that will exist in this table in addition to the naturally
  // inherited superset-based columns.
  private SourceColumn[] _subTableSpecificColumns;

  // all columns that are applicable to data in the sub-table
  private SourceColumn[] _applicableColumns;

  /**
   * Holds the columns whose SourceColumn reports isSharedSubtypeColumn; they are kept apart from
   * the specific columns and placed last in _applicableColumns.
   */
  private SourceColumn[] _sharedSubtypeColumns;

  private IEntityType _subTypeData;
  /**
   * A TreeSet keeps the names sorted and removes duplicates, so a name that comes from the
   * hierarchy and is added again as Loadable or Lockable appears only once.
   */
  private Set<String> _interfaceNames = new TreeSet<>();


  DBContainedSubTable( DBTable superTable, IEntityType subTypeData, SourceColumn[] superTypeColumns ) {
    _superTable = superTable;
    _subTypeData = subTypeData;

    // Every type in the subtype's hierarchy adds its relative name; the two names after this loop
    // depend on flags of the super table, not of the subtype.
    for ( IType interfaceType : subTypeData.getAllTypesInHierarchy() ) {
      _interfaceNames.add( interfaceType.getRelativeName());
    }

    if ( _superTable.isLoadable() ) {
      _interfaceNames.add( "Loadable" );
    }

    if ( _superTable.getTableMetadata().isLockable() ) {
      _interfaceNames.add( "Lockable" );
    }

    // Only columns accepted by RegularColumnsForTypePredicate for this subtype reach the loop;
    // each one is wrapped in a SourceColumn that is tied to the super table.
    Iterator it = new FilterIterator( superTable.getTableMetadata().getColumns().iterator(),new RegularColumnsForTypePredicate( subTypeData ) );
    List subTableColumns = new ArrayList();
    List sharedSubTypeColumns = new ArrayList();

    while ( it.hasNext() ) {
      DBColumnMetadata fieldData = (DBColumnMetadata) it.next();
      SourceColumn column = new SourceColumn( fieldData.getColumnName(), fieldData, superTable );
      if(column.isSharedSubtypeColumn()){
        sharedSubTypeColumns.add( column );
      } else {
        subTableColumns.add( column );
      }
    }

    _subTableSpecificColumns = (SourceColumn[]) subTableColumns.toArray( new SourceColumn[subTableColumns.size()] );
    _sharedSubtypeColumns = (SourceColumn[]) sharedSubTypeColumns.toArray( new SourceColumn[sharedSubTypeColumns.size()] );

    // now, build the combined list
    _applicableColumns = new SourceColumn[superTypeColumns.length + _subTableSpecificColumns.length +_sharedSubtypeColumns.length];
    // The layout is supertype columns, then specific columns, then shared columns; with 3, 2 and 1
    // of each, they take indexes 0-2, 3-4 and 5.
    for ( int index = 0; index < superTypeColumns.length; index++ ) {
      _applicableColumns[index] = superTypeColumns[index];
    }

    for ( int index = 0; index < _subTableSpecificColumns.length; index++ ) {
      _applicableColumns[superTypeColumns.length + index] = _subTableSpecificColumns[index];
    }

    int base = superTypeColumns.length + _subTableSpecificColumns.length;
    for ( int index = 0; index < _sharedSubtypeColumns.length; index++ ) {
      _applicableColumns[base + index] =  _sharedSubtypeColumns[index];
    }
  }

  public Set<String> getInterfaceNames() {
    return _interfaceNames;
  }

  public SourceColumn[] getApplicableSourceColumns() {
    return _applicableColumns;
  }

  public SourceColumn[]  getSharedSubtypeColumns() {
    return _sharedSubtypeColumns;
  }

  /**
   * Names are collected into a HashSet, so any name that occurs in more than one column group is
   * counted once.
   */
  public Set getApplicableSourceColumnNameSet() {
    Set set = new HashSet();
    for( int ctr = 0; ctr < _applicableColumns.length; ctr++ ) {
      set.add( _applicableColumns[ctr].getName() );
    }
    return set;
  }

  public SourceColumn[] getSubTableSpecificColumns() {
    return _subTableSpecificColumns;
  }

  public int getSubTableIdValue() {
    // The subtype key is found by relative name in the typelist behind the Subtype property of
    // this entity type. Assert.check is passed null when the key exists and the subtype name when
    // it does not.
    final ITypeList typeList = InternalMethods.asITypekeyPropInfoInternal( Subtype.SUBTYPE_DYNPROP.get( _subTypeData ) ).getTypeList();
    final TypeKey subtypeKey = typeList.getTypeKey( _subTypeData.getRelativeName() );
    Assert.check( subtypeKey != null ? null : _subTypeData.getRelativeName() );
    final Integer typeKeyID = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID( subtypeKey );
    return typeKeyID;
  }

  /**
   *
   * @return true if the entity that this subtable represents is flagged abstract, false otherwise
   */
  public boolean isSubTypeAbstract() {
    return _subTypeData.isAbstract();
  }

  public String getSubTypeName() {
    return _subTypeData.getRelativeName();
  }

  /**
   * With no concrete subtypes the result is " 1 = 1 ", which excludes nothing, and with one
   * subtype it uses "<>". For IDs 4 and 7 and the ref "t.Subtype", the result is " t.Subtype NOT
   * IN (4, 7)".
   */
  public String getNotInSubtypeSQL( String subtypeColumnRef ) {
    List<IEntityType> subtypes = getConcreteSubtypes();
    String sql;
    if ( subtypes.isEmpty() ) {
      sql = " 1 = 1 ";
    } else if ( subtypes.size() == 1 ) {
      sql = " " + subtypeColumnRef + " <> " + getIntForSubtype(subtypes.get( 0 ) );
    } else {
      sql = " " + subtypeColumnRef + " NOT IN (";
      for ( int i = 0; i < subtypes.size(); i++ ) {
        IEntityType subType = subtypes.get( i ); //subTable's context, not the super
        sql+=getIntForSubtype( subType );
        if ( i < subtypes.size() - 1 ) {
          sql+= ", ";
        }
      }
      sql+= ")";
    }
    return sql;
  }

  /**
   * This mirrors getNotInSubtypeSQL; with no concrete subtypes it yields " 1 <> 1 ", which matches
   * no rows.
   */
  public String getInSubtypeSQL( String subtypeColumnRef ) {
    List<IEntityType> subtypes = getConcreteSubtypes();
    String sql;
    if ( subtypes.isEmpty() ) {
      sql = " 1 <> 1 ";
    } else if ( subtypes.size() == 1 ) {
      sql = " " + subtypeColumnRef + " = " + getIntForSubtype(subtypes.get( 0 ) );
    } else {
      sql = " " + subtypeColumnRef + " IN (";
      for ( int i = 0; i < subtypes.size(); i++ ) {
        IEntityType subType = subtypes.get( i ); //subTable's context, not the super
        sql += getIntForSubtype( subType );
        if ( i < subtypes.size() - 1 ) {
          sql+=", ";
        }
      }
      sql+=")";
    }
    return sql;
  }

  /**
   * Get the concrete subtypes for this subtable.
   */
  private List<IEntityType> getConcreteSubtypes() {
    ArrayList<IEntityType> result = new ArrayList<>();
    // Non-abstract descendants are added first; this type is appended last, and only when it is
    // concrete.
    CollectionUtils.select( _subTypeData.getAllSubtypes(), NotPredicate.getInstance(AbstractEntityPredicate.INSTANCE), result );
    if ( !_subTypeData.isAbstract() ) {
      result.add( _subTypeData );
    }
    return result;
  }

  private Integer getIntForSubtype( IEntityType subtype ) {
    TypeKey key = SubtypeKeyUtil.getSubtypeKeyForSubType( subtype );
    return DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID( key );
  }

  /**
   * IDs come back in the same order as getConcreteSubtypes; when there are no concrete subtypes,
   * the shared empty list from Collections.emptyList is returned.
   */
  public List<Integer> getSubtypeIDs() {
    List<IEntityType> subtypes = getConcreteSubtypes();
    if (subtypes.isEmpty()) {
      return Collections.emptyList();
    }
    List<Integer> subtypeIDs = new ArrayList<>();
    for (int ctr = 0; ctr < subtypes.size(); ctr++){
      subtypeIDs.add( getIntForSubtype( subtypes.get( ctr ) ));
    }
    return subtypeIDs;
  }

}
