package com.elnovio.pl.system.database.config;

import java.util.List;

/**
 * Adapter for supporting the differences in dataspace configuration XML nodes used by MS and Oracle
 */
interface TableDataspacesXMLConfigAdapter {

  String getTableName();

  String getTableDataspace();

  String getIndexDataspace();

  String getLobDataspace();

  /**
   * Per-index entries, each adapting one index node's dataspace configuration.
   */
  List<IndexDataspacesXMLConfigAdapter> getIndexDataspaces();

}
