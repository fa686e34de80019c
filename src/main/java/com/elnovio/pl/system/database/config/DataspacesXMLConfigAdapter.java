package com.elnovio.pl.system.database.config;

/**
 * Database-wide default dataspaces, read from the filegroups element on SQL Server or the
 * tablespaces element on Oracle. Only the lob dataspace may be null.
 */
interface DataspacesXMLConfigAdapter {

  String getOpDataspace();

  String getAdminDataspace();

  String getTypelistDataspace();

  String getStagingDataspace();

  String getIndexDataspace();

  String getLobDataspace();

}
