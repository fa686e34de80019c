/*
 * Export data set that merges an array of others: bean iterators are concatenated in array order,
 * the whole set counts as possibly very large if any member does, and the short name is built from
 * product code, data set name, server id and the current time. setDataSets must be called before
 * getBeanIterators or couldBeRidiculouslyLarge, as both stream over the array.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exim.beaniterator.BeanIterator;

import gw.api.locale.DisplayKey;
import gw.api.system.server.ServerUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Composite ExportDataSet, in other words, that takes an array of individual ExportDataSets
 * and combines them into a single export dataset.
 */
public class CombinedExportDataSet implements ExportDataSet
{
  public static final String DATA_SET_NAME = "AdminData";

  private ExportDataSet[] _dataSets;

  public void setDataSets(ExportDataSet[] sets)
  {
    _dataSets = sets;
  }

  public ExportDataSet[] getDataSets()
  {
    return _dataSets;
  }

  @Override
  public List<BeanIterator> getBeanIterators()
  {
    return Arrays.stream(_dataSets)
                 .flatMap(dataSet -> dataSet.getBeanIterators().stream())
                 .collect(Collectors.toList());
  }

  @Override
  public boolean couldBeRidiculouslyLarge()
  {
    // An empty array gives false.
    return Arrays.stream(_dataSets).anyMatch(dataSet -> dataSet.couldBeRidiculouslyLarge());
  }

  @Override
  public String getDisplayName()
  {
    return DisplayKey.get ( "Java.Export.CombinedExportDataSet" );
  }

  @Override
  public String getShortName()
  {
    // The yyyyMMdd-HHmmss pattern adds a 15-character timestamp in the default time zone, so names
    // from successive calls change once per second.
    StringBuilder nameBuilder = new StringBuilder()
            .append(ServerUtil.getProduct().getProductCode())
            .append("_")
            .append(DATA_SET_NAME)
            .append("_")
            .append(PLDependencies.getEnvironment().getServerId())
            .append("_")
            .append(new SimpleDateFormat("yyyyMMdd-HHmmss").format(PLDependencies.getSystemClock().currentTimeMillis()));

    return nameBuilder.toString();
  }
}
