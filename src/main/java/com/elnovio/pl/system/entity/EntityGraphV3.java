package com.elnovio.pl.system.entity;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A collection of {@link TableInfo}s indexed by entity name, representing
 * a graph.  Each TableInfo contains graph edge information pointing towards other
 * TableInfos (i.e. the other end of a t1 -> t2 foreign key relationship).
 */
public class EntityGraphV3
{
  /**
   * Keyed by entity name, not type, which lets findTableInfoByName look nodes up by name.
   */
  private Map _tableMap = new HashMap();

  /**
   * Leaves the graph empty.
   */
  public EntityGraphV3() {}

  public EntityGraphV3( IEntityType entityType )
  {
    TableMetadata table = TableMetadata.getTableMetadata( entityType );
    buildGraph( table );
  }

  /**
   * Adds the TableInfo for the given table to the graph, if not already there, and
   * follows its link edges (not arrays).
   *
   * @param table A TableMetadata representing a table
   * @return the {@link TableInfo} for the table
   */
  private TableInfo buildGraph( TableMetadata table )
  {
    String currentEntityName = table.getEntityName();
    TableInfo info = (TableInfo) _tableMap.get( currentEntityName );
    if( info == null )
    {
      info = new TableInfo( table );
      // Put before following references so cycles between tables terminate.
      _tableMap.put( currentEntityName, info );

      // Each table owning a direct link to this one becomes a node with an edge into this table.
      Collection<IEntityPropertyInfo> referenceToTable = table.getDirectLinkReferencesTo();
      for( IEntityPropertyInfo propertyInfo : referenceToTable )
      {
        TableInfo foreignTableInfo = buildReferenceGraph( propertyInfo );
        addReference( info, foreignTableInfo );
      }

      // the direct link references can miss a 1-1 foreign key referenced in the direction of the
      // foreign key, so also pull in tables on the other side of one to one links from this table
      Collection columns = table.getColumns();
      DBColumnMetadata primaryColumn = table.getPrimaryColumn();
      for( Iterator iterator = columns.iterator(); iterator.hasNext(); )
      {
        DBColumnMetadata columnInfo = (DBColumnMetadata) iterator.next();
        if( columnInfo.isLink() )
        {
          for( IEntityPropertyInfo entityPropertyInfo : columnInfo.getPropertyInfos() )
          {
            List<? extends IEntityPropertyInfo> associatedProperties = getAssociatedProperties( entityPropertyInfo );
            for( IEntityPropertyInfo remoteColumn : associatedProperties )
            {
              // The primary column is skipped. Only a link column whose associated property is
              // one-to-one pulls in that property's owner.
              if( isOneToOne( remoteColumn ) && !columnInfo.equals( primaryColumn ) )
              {
                //remote column is oneToOne so the current column will always have a reference
                //to this table.
                TableMetadata primaryTableMetadata = tableForPropertyInfo( remoteColumn.getOwnersType_Entity() );

                System.out.print( "pulling in " + primaryTableMetadata.getEntityName() + " from " + info.getName() );
                if( _tableMap.containsKey( primaryTableMetadata.getEntityName() ) )
                {
                  System.out.println( " already in graph" );
                }
                else
                {
                  System.out.println( " not in graph" );
                }

                TableInfo primaryTable = buildReferenceGraph( remoteColumn );
                // The edge runs the opposite way from the loop above: here this table is the
                // referencing side.
                addReference( primaryTable, info );
              }
            }
          }
        }
      }
    }
    return info;
  }

//--> associate properties from EntityPropertyInfo
  private List<? extends IEntityPropertyInfo> getAssociatedProperties( IEntityPropertyInfo property )
  {
    List<? extends IEntityPropertyInfo> result;

      //--> link - the arrays on the other side associated with it (if any)
      if( InternalMethods.asIQueryablePropertyInfoInternal( property ).isLink() )
      {
        result = InternalMethods.asIEntityPropInfoInternal( property ).asLink().getAssociatedArrays();
      }

      //--> array - its associated property (if any)
      else if( InternalMethods.asIQueryablePropertyInfoInternal( property ).isArray() )
      {
        IEntityPropertyInfo associated = InternalMethods.asIEntityPropInfoInternal( property ).asArray().getAssociatedProperty();

        if( associated == null )
        {
          result = Collections.emptyList();
        }
        else
        {
          result = Collections.singletonList( associated );
        }
      }
      else
      {
        result = Collections.emptyList();
      }
    return result;
  }

  /**
   * Records the edge on both ends, incoming on toTable and outgoing on fromTable, sharing one
   * TableReference.
   */
  private void addReference( TableInfo toTable, TableInfo fromTable )
  {
    TableReference tableReference = toTable.addReferenceToMeFrom( fromTable );
    fromTable.addAReferenceFromMe( tableReference );
  }

  private boolean isOneToOne( IEntityPropertyInfo remoteColumn )
  {
    // Null entries from the associated list are treated as not one-to-one.
    if( remoteColumn == null )
    {
      return false;
    }
    return (InternalMethods.asIQueryablePropertyInfoInternal( remoteColumn ).isArray() &&
            InternalMethods.asIEntityPropInfoInternal( remoteColumn ).asArray().isOneToOneArray()) ||
           (InternalMethods.asIQueryablePropertyInfoInternal( remoteColumn ).isLink() &&
            InternalMethods.asIEntityPropInfoInternal( remoteColumn ).asLink().isOneToOneLink());
  }

  private TableInfo buildReferenceGraph( IEntityPropertyInfo propertyInfo )
  {
    // Resolves to the table of the entity that owns the property.
    TableMetadata foreignTable = tableForPropertyInfo( propertyInfo.getOwnersType_Entity() );
    return buildGraph( foreignTable );
  }

  private TableMetadata tableForPropertyInfo( IEntityType type )
  {
    return TableMetadata.getTableMetadata( type );
  }

  /**
   * Builds up a list of the references to every table in the graph
   *
   * @return A mutable list of references
   */
  public List getAllEdges()
  {
    // A new list on each call; only the references inside it are shared with the graph.
    ArrayList list = new ArrayList();
    for( Iterator iterator = _tableMap.values().iterator(); iterator.hasNext(); )
    {
      TableInfo tableInfo = (TableInfo) iterator.next();
      list.addAll( tableInfo.getAllReferencesToMe() );
    }
    return list;
  }

  public Collection getDBTablesInGraph()
  {
    // A live view of the map's values, not a copy.
    return _tableMap.values();
  }

  public TableInfo findTableInfoByName( String objectName )
  {
    return (TableInfo) _tableMap.get( objectName );
  }
}
