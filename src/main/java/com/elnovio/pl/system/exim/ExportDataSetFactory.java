package com.elnovio.pl.system.exim;

import java.util.List;

/**
 * Gives the data sets that can be exported, held in PLDependencies.
 */
public interface ExportDataSetFactory
{
  ExportDataSet getExportDataSet(String name);

  List getAllDataSets();
}
