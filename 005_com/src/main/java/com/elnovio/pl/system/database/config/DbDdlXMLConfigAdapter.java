/*
 * Wraps the database-specific DDL sections of the config XML (MSSQL filegroups, Oracle
 * tablespaces, PostgreSQL tablespaces) behind one common view, so that configured default, table
 * and index dataspaces can be compared alike whatever the database type. Each static create
 * overload follows the same pattern. It returns null for a null node. It builds a
 * default-dataspaces adapter only when the default section exists. It eagerly maps every table DDL
 * node, and each of its index nodes, into adapter objects collected into lists. Default-dataspace
 * getters re-read the XML node on every call, while the table and index lists are fixed at
 * creation.
 */
package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.server.config.database.MssqlDbDdlXMLNode;
import com.elnovio.pl.system.server.config.database.MssqlTableFilegroupsXMLNode;
import com.elnovio.pl.system.server.config.database.OraDbDdlXMLNode;
import com.elnovio.pl.system.server.config.database.OraTableTablespacesXMLNode;
import com.elnovio.pl.system.server.config.database.PostgresqlDbDdlXMLNode;
import com.elnovio.pl.system.server.config.database.PostgresqlTableTablespacesXMLNode;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Transform different ddl configurations.xml ({@filegroups} in case MSSQL, ::tablespaces::
 * in case of Oracle ..) to a common Java interface, to compare with, for
 * example, validation sql-results on the database.
 */
interface DbDdlXMLConfigAdapter {

  /**
   * Returns null when the XML has no default dataspace section, so callers must check before
   * reading individual dataspaces.
   */
  DataspacesXMLConfigAdapter getDefaultDataspaces();

  /**
   * One entry per table DDL node, in the order the XML node list returns them; an empty node list
   * gives an empty list.
   */
  List<TableDataspacesXMLConfigAdapter> getTableDataspaces();

  /**
   * Create a DbDdlXMLConfigAdapter for the database config.xml.
   * @param dbDdlxmlNode fileGroups from config.xml.
   * @return the adapter, or null if dbDdlxmlNode is null.
   */
  static DbDdlXMLConfigAdapter create(final MssqlDbDdlXMLNode dbDdlxmlNode) {

    // A missing DDL section yields no adapter at all rather than an empty one, so callers must
    // handle null.
    if (dbDdlxmlNode == null) {
      return null;
    }

    // The filegroups node is tested for null only here, and each getter below fetches it again
    // from dbDdlxmlNode. The values therefore reflect the node at call time, not at creation.
    final DataspacesXMLConfigAdapter dataspacesXMLConfigAdapter = dbDdlxmlNode.getMssqlFilegroupsXMLNode() == null ? null : new DataspacesXMLConfigAdapter() {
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

    // The table node list is streamed without a null check, so getMssqlTableDdlNodeList must
    // return a list. Each table's index adapters are collected once here, and the same list is
    // handed out by every getIndexDataspaces call. For example, a table with two index nodes
    // yields a two-element list built a single time.
    final List<TableDataspacesXMLConfigAdapter> tableDataspacesXMLConfigAdapters = dbDdlxmlNode.getMssqlTableDdlNodeList().stream().map(tableDdl -> {
      final List<IndexDataspacesXMLConfigAdapter> indexDataspacesXMLConfigAdapters = tableDdl.getMssqlIndexDdlXmlNodeList().stream().map(indexDdl -> new IndexDataspacesXMLConfigAdapter() {
        @Override
        public String getKeyColumns() {
          return indexDdl.getKeyColumns();
        }

        @Override
        public String getIndexTablespace() {
          // The MSSQL index filegroup is exposed under the common tablespace name. This lets
          // callers compare it with Oracle and PostgreSQL tablespaces through one method.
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

          // The per-table filegroups element is optional. When it is absent, the table, index and
          // LOB dataspace getters each return null instead of failing.
          final MssqlTableFilegroupsXMLNode tableFilegroups = tableDdl.getMssqlTableFilegroupsXmlNode();
          return tableFilegroups == null ? null : tableFilegroups.getTableFilegroup();
        }

        @Override
        public String getIndexDataspace() {

          final MssqlTableFilegroupsXMLNode tableFilegroups = tableDdl.getMssqlTableFilegroupsXmlNode();
          return tableFilegroups == null ? null : tableFilegroups.getIndexFilegroup();
        }

        @Override
        public String getLobDataspace() {
          final MssqlTableFilegroupsXMLNode tableFilegroups = tableDdl.getMssqlTableFilegroupsXmlNode();
          return tableFilegroups == null ? null : tableFilegroups.getLobFilegroup();
        }

        @Override
        public List<IndexDataspacesXMLConfigAdapter> getIndexDataspaces() {
          // Returns the list captured when this table adapter was created, not a fresh copy.
          return indexDataspacesXMLConfigAdapters;
        }
      };
    }).collect(Collectors.toList());

    // The result only hands back the values captured above. Later changes to the node's table
    // lists are not seen, although default dataspaces are still read live.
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
   * Create a DbDdlXMLConfigAdapter for the database config.xml.
   * @param dbDdlxmlNode tablespaces from config.xml.
   * @return the adapter, or null if dbDdlxmlNode is null.
   */
  static DbDdlXMLConfigAdapter create(final OraDbDdlXMLNode dbDdlxmlNode) {

    if (dbDdlxmlNode == null) {
      return null;
    }

    // Same lazy pattern as the MSSQL overload. getTablespaces() is tested once here and called
    // again inside every getter.
    final DataspacesXMLConfigAdapter dataspacesXMLConfigAdapter = dbDdlxmlNode.getTablespaces() == null ? null : new DataspacesXMLConfigAdapter() {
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

    // getOraTableDDLNodeList must not return null; an empty list gives an adapter with no tables.
    final List<TableDataspacesXMLConfigAdapter> tableDataspacesXMLConfigAdapters = dbDdlxmlNode.getOraTableDDLNodeList().stream().map(tableDdl -> {
      final List<IndexDataspacesXMLConfigAdapter> indexDataspacesXMLConfigAdapters = tableDdl.getOraIndexDdlXMLNodeList().stream().map(indexDdl -> new IndexDataspacesXMLConfigAdapter() {
        @Override
        public String getKeyColumns() {
          return indexDdl.getKeyColumns();
        }

        @Override
        public String getIndexTablespace() {
          // The Oracle index node already names its value a tablespace, so it maps directly to the
          // common getter.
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

          // The per-table tablespaces element is optional. Without it, all three table-level
          // dataspace getters return null.
          final OraTableTablespacesXMLNode tableTablespaces = tableDdl.getTableTablespacesXMLNode();
          return tableTablespaces == null ? null : tableTablespaces.getTableTablespace();
        }

        @Override
        public String getIndexDataspace() {

          final OraTableTablespacesXMLNode tableTablespaces = tableDdl.getTableTablespacesXMLNode();
          return tableTablespaces == null ? null : tableTablespaces.getIndexTablespace();
        }

        @Override
        public String getLobDataspace() {
          final OraTableTablespacesXMLNode tableTablespaces = tableDdl.getTableTablespacesXMLNode();
          return tableTablespaces == null ? null : tableTablespaces.getLobTablespace();
        }

        @Override
        public List<IndexDataspacesXMLConfigAdapter> getIndexDataspaces() {
          return indexDataspacesXMLConfigAdapters;
        }
      };
    }).collect(Collectors.toList());

    // As in the other overloads, the table list is fixed at creation while default dataspaces come
    // from the live node.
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
   * Create a DbDdlXMLConfigAdapter for the database config.xml.
   * @param dbDdlxmlNode tablespaces from config.xml.
   * @return the adapter, or null if dbDdlxmlNode is null.
   */
  static DbDdlXMLConfigAdapter create(final PostgresqlDbDdlXMLNode dbDdlxmlNode) {

    if (dbDdlxmlNode == null) {
      return null;
    }

    // Same lazy pattern, reading the PostgreSQL tablespaces node on each getter call.
    final DataspacesXMLConfigAdapter dataspacesXMLConfigAdapter = dbDdlxmlNode.getPgTablespacesXMLNode() == null ? null : new DataspacesXMLConfigAdapter() {
      @Override
      public String getOpDataspace() {
        return dbDdlxmlNode.getPgTablespacesXMLNode().getOp();
      }

      @Override
      public String getAdminDataspace() {
        return dbDdlxmlNode.getPgTablespacesXMLNode().getAdmin();
      }

      @Override
      public String getTypelistDataspace() {
        return dbDdlxmlNode.getPgTablespacesXMLNode().getTypelist();
      }

      @Override
      public String getStagingDataspace() {
        return dbDdlxmlNode.getPgTablespacesXMLNode().getStaging();
      }

      @Override
      public String getIndexDataspace() {
        return dbDdlxmlNode.getPgTablespacesXMLNode().getIndex();
      }

      @Override
      public String getLobDataspace() {
        // This adapter has no LOB source in the PostgreSQL defaults, so the result is always null
        // whatever the XML contains.
        return null;
      }

    };

    // getPgTableDdlNodeList must return a list; each table's index adapters are built once and
    // shared by every call.
    final List<TableDataspacesXMLConfigAdapter> tableDataspacesXMLConfigAdapters = dbDdlxmlNode.getPgTableDdlNodeList().stream().map(tableDdl -> {
      final List<IndexDataspacesXMLConfigAdapter> indexDataspacesXMLConfigAdapters = tableDdl.getPgIndexDdlXmlNodeList().stream().map(indexDdl -> new IndexDataspacesXMLConfigAdapter() {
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

          // A table without its own tablespaces element reports null for table and index
          // dataspaces.
          final PostgresqlTableTablespacesXMLNode tableTablespaces = tableDdl.getPgTableTablespacesXmlNode();
          return tableTablespaces == null ? null : tableTablespaces.getTableTablespace();
        }

        @Override
        public String getIndexDataspace() {

          final PostgresqlTableTablespacesXMLNode tableTablespaces = tableDdl.getPgTableTablespacesXmlNode();
          return tableTablespaces == null ? null : tableTablespaces.getIndexTablespace();
        }

        @Override
        public String getLobDataspace() {
          // The PostgreSQL table-level LOB dataspace is always null, matching the default-level
          // getter above.
          return null;
        }

        @Override
        public List<IndexDataspacesXMLConfigAdapter> getIndexDataspaces() {
          return indexDataspacesXMLConfigAdapters;
        }
      };
    }).collect(Collectors.toList());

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
