package com.elnovio.pl.system.database.awr;

import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.util.io.CheckedPrintWriter;

import java.io.IOException;

/**
 * Prints one section of a query's report into the writer of a page of its own.
 */
public interface AWRContentCallback {

  void printContent(
      AWRContext context,
      OracleQuery oracleQuery,
      OracleCommonInstrumentationSupport ocis,
      String sqlid,
      CheckedPrintWriter outputFileWriter) throws IOException;
}
