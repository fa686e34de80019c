/*
 * Runs the runtime environment collector through InfoDownloadHelper with an inline callback,
 * writes the zip bytes to a temporary file and runs RuntimeEnvironmentInfoDownloadAnalyzerMain on
 * that file. The checks cover where the index page points, the version and system property pages,
 * and the DataTables script file in the output.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.cli;

import static org.junit.Assert.assertTrue;

import com.elnovio.pl.perfdownload.platform.collector.ClientType;
import com.elnovio.pl.perfdownload.platform.collector.InfoDownloadHelper;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeEnvironmentInfoDownloadClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeInfoEnvironmentCollector;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The runtime-info collector writes a snapshot zip, and the analyzer's main turns it into the
 * "RuntimeInfo" HTML app.
 */
public class RuntimeEnvironmentInfoDownloadAnalyzerMainTest {
  @Rule
  public TemporaryFolder _temp = new TemporaryFolder();

  @Test
  public void collectedZipBecomesHtmlApp() throws Exception {
    // The callback's version map is the value the assertions follow: 7.4.1-test must come back as
    // a table cell on the Applicationversion page.
    byte[] zipBytes = InfoDownloadHelper.takeSnapshot(new RuntimeInfoEnvironmentCollector<>(),
        new RuntimeEnvironmentInfoDownloadClientCallback() {
          public Map<String, String> getClientVersion() {
            return Collections.singletonMap("version", "7.4.1-test");
          }

          public ClientType getClientType() {
            return ClientType.APP;
          }

          public Date getTimeSnapshotTaken() {
            return new Date();
          }
        });
    File zip = _temp.newFile("RuntimeEnvironmentInfo.zip");
    Files.write(zip.toPath(), zipBytes);
    File out = new File(_temp.getRoot(), "report");

    // This command takes -rawzip for the input zip and -o for the output directory, which does not
    // exist yet.
    RuntimeEnvironmentInfoDownloadAnalyzerMain.main(new String[]{"-rawzip", zip.getPath(), "-o", out.getPath()});

    String index = read(new File(out, "index.html"));
    assertTrue(index, index.contains("url=runtimeinfo/Applicationversion.html"));
    String version = read(new File(out, "runtimeinfo/Applicationversion.html"));
    assertTrue(version.contains("<td>7.4.1-test</td>"));
    String properties = read(new File(out, "runtimeinfo/Systemproperties.html"));
    // java.vm.name is set on every running JVM, so it is expected among the collected system
    // properties.
    assertTrue(properties.contains("<td>java.vm.name</td>"));
    assertTrue(new File(out, "datatables/media/js/jquery.dataTables.min.js").isFile());
  }

  private static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}
