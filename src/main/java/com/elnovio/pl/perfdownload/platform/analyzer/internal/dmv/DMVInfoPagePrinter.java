/*
 * Builds one HTML page from a MicrosoftDMVData snapshot and writes it to index.html in the given
 * directory. The page has a size-2 heading and a table for OS variables, another pair for
 * performance counters and a third for latch statistics, in that order. Rows follow the iteration
 * order of each data collection. Each call to print rebuilds the page from the current data and
 * writes the file again.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.html.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HtmlTable;

import gw.pl.util.GwOutputProcessor;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import net.sf.cotta.TDirectory;

/**
 * Prints the DMV info report of a SQL Server snapshot as index.html in the given directory: the
 * server's OS information, its performance counters and its latch waits.
 */
class DMVInfoPagePrinter
{
  private final TDirectory _dir;
  private final MicrosoftDMVData _dmvData;

  DMVInfoPagePrinter(TDirectory dir, MicrosoftDMVData dmvData)
  {
    _dir = dir;
    _dmvData = dmvData;
  }

  void print() throws IOException
  {
    // The page and each table below are built with sorting switched off.
    final HtmlPage page = new HtmlPage("index", "DMV Info").withTableSortSupport(false);

    page.addHeader().withHeaderSize(2).withStringText("Operating system");
    HtmlTable osTable = page.addTable().withSortable(false).withTableName("os");
    osTable.addHeaders(null, "Variable", "Value");
    // The map's own iteration order decides the row order of the OS table.
    for (Map.Entry<String, Object> entry : _dmvData.getDmvOSSysInfo().getVariableToValuesMap().entrySet())
    {
      osTable.addDataRow(entry.getKey(), entry.getValue());
    }

    page.addHeader().withHeaderSize(2).withStringText("Performance counters");
    HtmlTable countersTable = page.addTable().withSortable(false).withTableName("counters");
    countersTable.addHeaders(null, "Object", "Counter", "Instance", "Value");
    for (PerformanceCounter counter : _dmvData.getAllPerformanceCounters())
    {
      countersTable.addDataRow(counter.getObjectName(), counter.getCounterName(), counter.getInstanceName(), counter.getCounterValue());
    }

    page.addHeader().withHeaderSize(2).withStringText("Latch waits");
    HtmlTable latchTable = page.addTable().withSortable(false).withTableName("latches");
    latchTable.addHeaders(null, "Latch class", "Waiting requests", "Wait time (ms)", "Max wait time (ms)");
    for (OSLatchStat latchStat : _dmvData.getOsLatchStats())
    {
      latchTable.addDataRow(latchStat.getLatchClass(), latchStat.getWaitingRequestsCount(), latchStat.getWaitTime(), latchStat.getMaxWaitTime());
    }

    // The page is final so the anonymous GwOutputProcessor can reach it; the whole page is
    // rendered to index.html through this callback.
    _dir.file("index.html").write(new GwOutputProcessor()
    {
      public void write(Writer writer) throws IOException
      {
        page.writeAsHtml(writer);
      }
    });
  }
}
