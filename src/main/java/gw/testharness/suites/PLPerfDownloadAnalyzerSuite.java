/*
 * Groups eleven analyzer test classes into one JUnit 3 suite, so that a runner can execute them
 * together in a fixed order through the static suite() factory.
 */
package gw.testharness.suites;

import com.elnovio.pl.perfdownload.platform.analyzer.PDTableChunkTest;
import com.elnovio.pl.perfdownload.platform.analyzer.PDZipChunkTest;
import com.elnovio.pl.perfdownload.platform.analyzer.awr.AWRMetaInfoTest;
import com.elnovio.pl.perfdownload.platform.analyzer.dmv.DMVMetaInfoTest;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HtmlGenerationTest;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppBuilderTest;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPieChartTest;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableTest;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv.DMVQueryTest;
import com.elnovio.pl.perfdownload.platform.analyzer.sql.SQLPrettyishPrinterTest;
import com.elnovio.pl.perfdownload.platform.zipalyzer.ZipalyzerTest;

import junit.framework.Test;
import junit.framework.TestSuite;

/** 
 * Simple suite running all PLPerfDownload Analyzer stuff
 */
public class PLPerfDownloadAnalyzerSuite extends TestSuite {

  /**
   * JUnit 3 runners look up a public static method named suite() and run whatever Test it returns.
   */
  public static Test suite() {
    final TestSuite testSuite = new TestSuite();
    // Each addTestSuite call adds every test method of that TestCase class, and the tests run in
    // the order they are added here.
    testSuite.addTestSuite(PDTableChunkTest.class);
    testSuite.addTestSuite(PDZipChunkTest.class);
    testSuite.addTestSuite(AWRMetaInfoTest.class);
    testSuite.addTestSuite(DMVMetaInfoTest.class);
    testSuite.addTestSuite(HtmlGenerationTest.class);
    testSuite.addTestSuite(HtmlAppBuilderTest.class);
    testSuite.addTestSuite(HtmlTableTest.class);
    testSuite.addTestSuite(HtmlPieChartTest.class);
    testSuite.addTestSuite(SQLPrettyishPrinterTest.class);
    testSuite.addTestSuite(ZipalyzerTest.class);
    // A new analyzer test class only runs as part of this suite once it is added to this list.
    testSuite.addTestSuite(DMVQueryTest.class);

    return testSuite;
  }
}
