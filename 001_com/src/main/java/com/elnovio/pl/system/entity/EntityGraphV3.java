/*
 * Builds a graph of tables from entity table metadata, with one TableInfo per entity name kept in
 * _tableMap. For each table it recursively adds every table whose property links directly to it,
 * and records a reference from that table. It then follows each non-primary link column whose
 * associated property is one-to-one to the table owning that side, and records a reference from
 * the current table to it. addReference updates both ends of each reference. The no-argument
 * constructor gives an empty graph.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EntityGraphV3 {
    private Map _tableMap;

    public EntityGraphV3() {
      _tableMap = new HashMap();
    }

    public EntityGraphV3(IEntityType entityType) {
      this();
      TableMetadata table = TableMetadata.getTableMetadata(entityType);
      buildGraph(table);
    }

    private TableInfo buildGraph(TableMetadata table) {
      String currentEntityName = table.getEntityName();
      TableInfo info = (TableInfo) _tableMap.get(currentEntityName);

      if (info == null) {
        info = new TableInfo(table);
        // Registered before recursion so cyclic links find the existing node and stop.
        _tableMap.put(currentEntityName, info);
        Collection<IEntityPropertyInfo> referenceToTable = table.getDirectLinkReferencesTo();

        for (IEntityPropertyInfo propertyInfo : referenceToTable) {
          TableInfo foreignTableInfo = buildReferenceGraph(propertyInfo);
          // The current table is the target and the linking table is the source.
          addReference(info, foreignTableInfo);
        }

        Collection columns = table.getColumns();
        DBColumnMetadata primaryColumn = table.getPrimaryColumn();
        for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
          DBColumnMetadata columnInfo = (DBColumnMetadata) iterator.next();

          if (columnInfo.isLink()) {
            for(IEntityPropertyInfo entityPropertyInfo : columnInfo.getPropertyInfos()) {
              List<? extends IEntityPropertyInfo> associatedProperties = getAssociatedProperties(entityPropertyInfo);
              for (IEntityPropertyInfo remoteColumn : associatedProperties) {
                // The primary column is excluded; isOneToOne also rejects a null associated
                // property.
                if (isOneToOne(remoteColumn) && !columnInfo.equals(primaryColumn)) {
                  TableMetadata primaryTableMetadata = tableForPropertyInfo(remoteColumn.getOwnersType());
                  System.out.print("pulling in " + primaryTableMetadata.getEntityName() + " from " + info.getName());
                  if (_tableMap.containsKey(primaryTableMetadata.getEntityName())) {
                    System.out.println(" already in graph");
                  } else {
                    System.out.println(" not in graph");
                  }
                  TableInfo primaryTable = buildReferenceGraph(remoteColumn);
                  // The direction is reversed here: the table owning the one-to-one side is the
                  // target and the current table is the source.
                  addReference(primaryTable, info);
                }
              }
            }
          }
        }
      }
      return info;
    }

    private List<? extends IEntityPropertyInfo> getAssociatedProperties(IEntityPropertyInfo property) {
        List<? extends IEntityPropertyInfo> result;
        if (property.isLink()) {
            result = property.asLink().getAssociatedArrays();
        } else if (property.isArray()) {
            IEntityPropertyInfo associated = property.asArray().getAssociatedProperty();
            if (associated == null) {
                result = Collections.emptyList();
            } else {
                result = Collections.singletonList(associated);
            }
        } else {
            result = Collections.emptyList();
        }
        return result;
    }

    private void addReference(TableInfo toTable, TableInfo fromTable) {
      // The target stores the new reference as incoming, and the same reference object is then
      // registered as outgoing on the source.
      TableReference tableReference = toTable.addReferenceToMeFrom(fromTable);
      fromTable.addAReferenceFromMe(tableReference);
    }

    private boolean isOneToOne(IEntityPropertyInfo remoteColumn) {
      if (remoteColumn == null) {
        return false;
      }
      return (remoteColumn.isArray() && remoteColumn.asArray().isOneToOneArray()) ||
             (remoteColumn.isLink() && remoteColumn.asLink().isOneToOneLink());
    }

  private TableInfo buildReferenceGraph(IEntityPropertyInfo propertyInfo) {
    // The node is built for the table of the type that owns the property.
    TableMetadata foreignTable = tableForPropertyInfo(propertyInfo.getOwnersType());
    TableInfo foreignTableInfo = buildGraph(foreignTable);
    return foreignTableInfo;
  }

  private TableMetadata tableForPropertyInfo(IEntityType type) {
    return TableMetadata.getTableMetadata(type);
  }

  public List getAllEdges() {
        ArrayList list = new ArrayList();
        for (Iterator iterator = _tableMap.values().iterator(); iterator.hasNext();) {
            TableInfo tableInfo = (TableInfo) iterator.next();
            // Edges are collected from the incoming side of every table.
            list.addAll(tableInfo.getAllReferencesToMe());
        }
        return list;
    }

    public Collection getDBTablesInGraph() {
      return _tableMap.values();
    }

  /**
   * Looks up by entity name and returns null for a table not in the graph.
   */
  public TableInfo findTableInfoByName(String objectName) {
      return (TableInfo) _tableMap.get(objectName);
    }
}
