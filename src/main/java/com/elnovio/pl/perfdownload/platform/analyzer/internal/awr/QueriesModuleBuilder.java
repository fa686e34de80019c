/*
 * Builds the "Queries" module. For each SqlStat it builds one secondary detail page and stores
 * that page back on the SqlStat. It then adds the all-queries main page.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.awr;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppModule;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppModuleBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;

class QueriesModuleBuilder
{
  private final OracleAWRDataAnalyzer _awrData;

  QueriesModuleBuilder( OracleAWRDataAnalyzer awrData )
  {
    _awrData = awrData;
  }

  public final HtmlAppModule build()
  {
    final HtmlAppModuleBuilder moduleBuilder = new HtmlAppModuleBuilder().withName( "Queries" );

    for ( SqlStat sqlStat : _awrData.getSqlStats() )
    {
      HtmlPage queryDetailPage = new QueryDetailPageBuilder( _awrData, sqlStat ).build();
      moduleBuilder.addSecondaryPage( queryDetailPage );

      // setQueryDetailPage asserts the page was unset, so calling build twice on the same analyzer
      // data fails when assertions are enabled.
      sqlStat.setQueryDetailPage( queryDetailPage );
    }

    // Built after the loop, so every SqlStat already holds its detail page when this page is
    // assembled.
    moduleBuilder.addPage( new AllQueriesPageBuilder( _awrData ).build() );

    return moduleBuilder.build();
  }
}
