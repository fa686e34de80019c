/*
 * Builds, once, the detail page for one query. Its title is "Info for query " plus the sql_id. Its
 * single text panel holds a level-2 header with the same title and the pretty-printed SQL text for
 * that id. Later calls return the cached page.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.awr;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlHeaderBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPageBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPanelSetBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTextPanelBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.sql.SQLPrettyPrinterFactory;

class QueryDetailPageBuilder
{
  private final OracleAWRDataAnalyzer _awrData;
  private final SqlStat _sqlStat;
  /**
   * Cached result; null until the first build call.
   */
  private HtmlPage _htmlPage;

  public QueryDetailPageBuilder( OracleAWRDataAnalyzer awrData, SqlStat sqlStat )
  {
    _awrData = awrData;
    _sqlStat = sqlStat;
  }

  public HtmlPage build()
  {
    // Only the first call assembles the page; later calls return the same HtmlPage instance, so
    // repeated builds cost nothing and yield one shared object.
    if ( _htmlPage == null )
    {
      // For sql_id "abc" this gives "Info for query abc", which is used both as the page name and
      // as the header text.
      final String pageTitle = "Info for query " + _sqlStat.getSqlId();

      _htmlPage = new HtmlPageBuilder().
          withPageName( pageTitle ).
          withPanel( new HtmlPanelSetBuilder().
              addPanel( new HtmlTextPanelBuilder().
                  addHeader( new HtmlHeaderBuilder().
                      withHeaderSize( 2 ).
                      withText( pageTitle ).
                      build() ).
                  addRawHtml( SQLPrettyPrinterFactory.getSQLPrettyPrinter().
                      printText( _awrData.getSqlText( _sqlStat.getSqlId() ), true ) ).
                  build() ).
              build() ).
          build();
    }

    // Returns the page from the first build, even if the SQL text or stats have changed since.
    return _htmlPage;
  }
}
