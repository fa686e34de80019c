package com.elnovio.pl.perfdownload.platform.analyzer.cli;

import java.io.IOException;

import org.json.simple.parser.ParseException;

/**
 * The command-line driver for {@linkplain PerfDownloadAnalyzer}: builds the AWR, DMV or PostgreSQL
 * report of a PerfDownload zip. Pass no arguments for the list of options.
 */
public final class PerfDownloadAnalyzerMain extends PerfDownloadAnalyzer
{
  private PerfDownloadAnalyzerMain()
  {
  }

  public static void main( String[] args ) throws IOException, ParseException
  {
    new PerfDownloadAnalyzerMain().execute( args );
  }
}
