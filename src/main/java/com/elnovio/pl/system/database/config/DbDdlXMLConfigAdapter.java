/*
 * Presents the Oracle and SQL Server DDL XML node trees through one vendor-neutral view of
 * default, per-table and per-index dataspaces, so DataspaceConfig reads both the same way. Each
 * create method returns null for a null node and wraps the defaults node only if it is present. It
 * then maps the table and index node lists once into anonymous adapters held in lists. The name
 * getters of the default, table and index adapters read their nodes on every call rather than
 * copying values at creation.
 */
package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.server.config.database.MssqlDbDdlXMLNode;
import com.elnovio.pl.system.server.config.database.MssqlTableFilegroupsXMLNode;
import com.elnovio.pl.system.server.config.database.OraDbDdlXMLNode;
import com.elnovio.pl.system.server.config.database.OraTableTablespacesXMLNode;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Common JavaBean interface produced by either OraDbDdlXMLNode or MssqlDbDdlXMLNode
 */
@SuppressWarnings("WeakerAccess")
interface DbDdlXMLConfigAdapter {
  /**
   * Null means no defaults were configured; DataspaceConfig then turns dataspaces off.
   */
  DataspacesXMLConfigAdapter getDefaultDataspaces();
  /**
   * Each create method builds this list once, so repeated calls return the same list.
   */
  List<TableDataspacesXMLConfigAdapter> getTableDataspaces();


  /**
   * SQL Server variant, in which each dataspace is a filegroup.
   */
  static DbDdlXMLConfigAdapter create(MssqlDbDdlXMLNode dbDdlxmlNode){
    if(dbDdlxmlNode == null){
      return null;
    }
    // The null test runs only here. The getters below fetch the filegroups node again on each call
    // and rely on it still being there.
    DataspacesXMLConfigAdapter dataspacesXMLConfigAdapter = dbDdlxmlNode.getMssqlFilegroupsXMLNode() == null ? null : new DataspacesXMLConfigAdapter() {
      @Override
      public String getOpDataspace() {
        return dbDdlxmlNode.getMssqlFilegroupsXMLNode().getOp();
      }

      @Override
      public String getAdminDataspace() {
        return dbDdlxmlNode.getMssqlFilegroupsXMLNode().getAdmin();
      }

      @Override
      public String getTypelistDataspace() {
        return dbDdlxmlNode.getMssqlFilegroupsXMLNode().getTypelist();
      }

      @Override
      public String getStagingDataspace() {
        return dbDdlxmlNode.getMssqlFilegroupsXMLNode().getStaging();
      }

      @Override
      public String getIndexDataspace() {
        return dbDdlxmlNode.getMssqlFilegroupsXMLNode().getIndex();
      }

      @Override
      public String getLobDataspace() {
        return dbDdlxmlNode.getMssqlFilegroupsXMLNode().getLob();
      }
    };
    // The table node list is streamed without a null check, so the node must supply a list; an
    // empty one gives no overrides.
    List<TableDataspacesXMLConfigAdapter> tableDataspacesXMLConfigAdapters = dbDdlxmlNode.getMssqlTableDdlNodeList().stream().map(tableDdl -> {
      // Index adapters for a table are built here and captured by that table's adapter, which
      // returns the same list on every call.
      List<IndexDataspacesXMLConfigAdapter> indexDataspacesXMLConfigAdapters = tableDdl.getMssqlIndexDdlXmlNodeList().stream().map(indexDdl -> new IndexDataspacesXMLConfigAdapter() {
        @Override
        public String getKeyColumns() {
          return indexDdl.getKeyColumns();
        }

        @Override
        public String getIndexTablespace() {
          // The filegroup is reported under the shared interface's tablespace name.
          return indexDdl.getIndexFilegroup();
        }
      }).collect(Collectors.toList());
      return new TableDataspacesXMLConfigAdapter() {

        @Override
        public String getTableName() {
          return tableDdl.getTableName();
        }

        @Override
        public String getTableDataspace() {
          // The per-table filegroups node is optional. Each of the three getters returns null
          // without it, and DataspaceConfig then stores an entry with no overrides.
          MssqlTableFilegroupsXMLNode tableFilegroups = tableDdl.getMssqlTableFilegroupsXmlNode();
          return tableFilegroups == null ? null : tableFilegroups.getTableFilegroup();
        }

        @Override
        public String getIndexDataspace() {
          MssqlTableFilegroupsXMLNode tableFilegroups = tableDdl.getMssqlTableFilegroupsXmlNode();
          return tableFilegroups == null ? null : tableFilegroups.getIndexFilegroup();
        }

        @Override
        public String getLobDataspace() {
          MssqlTableFilegroupsXMLNode tableFilegroups = tableDdl.getMssqlTableFilegroupsXmlNode();
          return tableFilegroups == null ? null : tableFilegroups.getLobFilegroup();
        }

        @Override
        public List<IndexDataspacesXMLConfigAdapter> getIndexDataspaces() {
          return indexDataspacesXMLConfigAdapters;
        }
      };
    }).collect(Collectors.toList());
    // The returned adapter only hands back the two values prepared above.
    return new DbDdlXMLConfigAdapter() {
      @Override
      public DataspacesXMLConfigAdapter getDefaultDataspaces() {
        return dataspacesXMLConfigAdapter;
      }

      @Override
      public List<TableDataspacesXMLConfigAdapter> getTableDataspaces() {
        return tableDataspacesXMLConfigAdapters;
      }
    };
  }

  /**
   * Oracle variant with the same structure, reading tablespace nodes instead of filegroups.
   */
  static DbDdlXMLConfigAdapter create(OraDbDdlXMLNode dbDdlxmlNode){
    if(dbDdlxmlNode == null){
      return null;
    }
    // As in the SQL Server variant, only creation-time presence is checked, and the getters
    // re-read the tablespaces node on each call.
    DataspacesXMLConfigAdapter dataspacesXMLConfigAdapter = dbDdlxmlNode.getTablespaces() == null ? null : new DataspacesXMLConfigAdapter() {
      @Override
      public String getOpDataspace() {
        return dbDdlxmlNode.getTablespaces().getOp();
      }

      @Override
      public String getAdminDataspace() {
        return dbDdlxmlNode.getTablespaces().getAdmin();
      }

      @Override
      public String getTypelistDataspace() {
        return dbDdlxmlNode.getTablespaces().getTypelist();
      }

      @Override
      public String getStagingDataspace() {
        return dbDdlxmlNode.getTablespaces().getStaging();
      }

      @Override
      public String getIndexDataspace() {
        return dbDdlxmlNode.getTablespaces().getIndex();
      }

      @Override
      public String getLobDataspace() {
        return dbDdlxmlNode.getTablespaces().getLob();
      }
    };

    // The Oracle table list is also required to be non-null and is mapped once here.
    List<TableDataspacesXMLConfigAdapter> tableDataspacesXMLConfigAdapters = dbDdlxmlNode.getOraTableDDLNodeList().stream()
        .map(tableDdl -> {
          List<IndexDataspacesXMLConfigAdapter> indexDataspacesXMLConfigAdapters = tableDdl.getOraIndexDdlXMLNodeList().stream().map(indexDdl -> new IndexDataspacesXMLConfigAdapter() {
            @Override
            public String getKeyColumns() {
              return indexDdl.getKeyColumns();
            }

            @Override
            public String getIndexTablespace() {
              return indexDdl.getIndexTablespace();
            }
          }).collect(Collectors.toList());
          return new TableDataspacesXMLConfigAdapter() {

            @Override
            public String getTableName() {
              return tableDdl.getTableName();
            }

            @Override
            public String getTableDataspace() {
              // A missing per-table tablespaces node makes the table, index and LOB getters return
              // null.
              OraTableTablespacesXMLNode tableTablespaces = tableDdl.getTableTablespacesXMLNode();
              return tableTablespaces == null ? null : tableTablespaces.getTableTablespace();
            }

            @Override
            public String getIndexDataspace() {
              OraTableTablespacesXMLNode tableTablespaces = tableDdl.getTableTablespacesXMLNode();
              return tableTablespaces == null ? null : tableTablespaces.getIndexTablespace();
            }

            @Override
            public String getLobDataspace() {
              OraTableTablespacesXMLNode tableTablespaces = tableDdl.getTableTablespacesXMLNode();
              return tableTablespaces == null ? null : tableTablespaces.getLobTablespace();
            }

            @Override
            public List<IndexDataspacesXMLConfigAdapter> getIndexDataspaces() {
              return indexDataspacesXMLConfigAdapters;
            }
          };
        }).collect(Collectors.toList());
    // The returned adapter only hands back the prepared defaults and table list.
    return new DbDdlXMLConfigAdapter() {
      @Override
      public DataspacesXMLConfigAdapter getDefaultDataspaces() {
        return dataspacesXMLConfigAdapter;
      }

      @Override
      public List<TableDataspacesXMLConfigAdapter> getTableDataspaces() {
        return tableDataspacesXMLConfigAdapters;
      }
    };
  }

}
