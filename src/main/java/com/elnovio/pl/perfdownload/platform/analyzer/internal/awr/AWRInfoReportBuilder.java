/*
 * Assembles the Oracle AWR HTML application from a snapshot, its AWR analysis and the raw
 * download, adding three modules in order and then building to the given output handler.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.awr;

import com.elnovio.pl.perfdownload.platform.analyzer.PDSnapshotAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppBuilderOutputHandler;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.runtime.RuntimeEnvironmentInfoDownloadAnalyzer;

import java.io.IOException;
import java.io.InputStream;

import org.json.simple.parser.ParseException;

public class AWRInfoReportBuilder {
  private final PDSnapshotAnalyzeTime _snapshot;
  private final OracleAWRDataAnalyzer _awrData;
  /**
   * Raw download stream, attached to the app as "pd.zip" when build runs.
   */
  private final InputStream _rawPDData;

  public AWRInfoReportBuilder(final PDSnapshotAnalyzeTime snapshot,
                              final OracleAWRDataAnalyzer awrData,
                              final InputStream rawPDData) {
    _snapshot = snapshot;
    _awrData = awrData;
    _rawPDData = rawPDData;
  }

  public void build(final HtmlAppBuilderOutputHandler outputHandler) throws IOException, ParseException {
    HtmlAppBuilder appBuilder = new HtmlAppBuilder().
        withName("Oracle AWR").
        withRawData("pd.zip", _rawPDData).
        withOutputHandler(outputHandler);

    // Modules are added queries first, then runtime environment info, then the old-style pages,
    // which also get the output handler.
    appBuilder.addModule(new QueriesModuleBuilder(_awrData).build());
    appBuilder.addModule(new RuntimeEnvironmentInfoDownloadAnalyzer(_snapshot).analyze());

    appBuilder.addModule(new OldStylePagesModuleBuilder(_snapshot, outputHandler).build());

    // Must run after every addModule call so all three modules are included.
    appBuilder.build();
  }
}
