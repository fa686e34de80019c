/*
 * Turns four JSON chunks of a snapshot (application version, system properties, system environment
 * and system info) into a "Runtime Info" module with one key/value table page per chunk. analyze
 * creates the module builder and calls each add*Page method in a fixed order, and each of them
 * passes its chunk name constant and page title to addPage. addPage fetches the chunk, converts
 * its JSON object to a SimpleMap and builds the sortable table from the map's entries.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.runtime;

import com.elnovio.pl.perfdownload.platform.analyzer.PDJsonChunkAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.PDSnapshotAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppModule;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppModuleBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPageBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlSimpleTableColumnOperationBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnBuilder;
import com.elnovio.pl.perfdownload.platform.collector.internal.SimpleMap;
import com.elnovio.pl.perfdownload.platform.collector.internal.runtime.SystemEnvironmentSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.runtime.SystemInfoSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.runtime.SystemPropertiesSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.runtime.VersionSnapshotTaker;

import java.util.Map;

public class RuntimeEnvironmentInfoDownloadAnalyzer {
  /**
   * Source of every chunk; it is read again on each analyze call.
   */
  private final PDSnapshotAnalyzeTime _snapshot;

  public RuntimeEnvironmentInfoDownloadAnalyzer(PDSnapshotAnalyzeTime snapshot) {
    _snapshot = snapshot;
  }

  /**
   * Each call builds a new module; pages appear in the order of the calls below.
   */
  public HtmlAppModule analyze() {
    HtmlAppModuleBuilder moduleBuilder = new HtmlAppModuleBuilder();
    moduleBuilder.withName("Runtime Info");
    addApplicationVersionPage(moduleBuilder);
    addSystemPropertiesPage(moduleBuilder);
    addSystemEnvironmentPage(moduleBuilder);
    addSystemInfoPage(moduleBuilder);
    return moduleBuilder.build();
  }
  private void addApplicationVersionPage(HtmlAppModuleBuilder moduleBuilder) {
    addPage(moduleBuilder, VersionSnapshotTaker.CHUNK_NAME, "Application version");
  }
  private void addSystemPropertiesPage(HtmlAppModuleBuilder moduleBuilder) {
    addPage(moduleBuilder, SystemPropertiesSnapshotTaker.CHUNK_NAME, "System properties");
  }
  private void addSystemEnvironmentPage(HtmlAppModuleBuilder moduleBuilder) {
    addPage(moduleBuilder, SystemEnvironmentSnapshotTaker.CHUNK_NAME, "System environment");
  }
  private void addSystemInfoPage(HtmlAppModuleBuilder moduleBuilder) {
    addPage(moduleBuilder, SystemInfoSnapshotTaker.CHUNK_NAME, "System info");
  }

  /**
   * The cast needs the named chunk to be a PDJsonChunkAnalyzeTime; any other chunk type throws
   * ClassCastException.
   */
  private void addPage(HtmlAppModuleBuilder moduleBuilder, String chunkName, String pageName) {
    HtmlPageBuilder pageBuilder = new HtmlPageBuilder();
    PDJsonChunkAnalyzeTime chunk = (PDJsonChunkAnalyzeTime)_snapshot.getChunk(chunkName);
    SimpleMap map = SimpleMap.fromJSONObject(chunk.getObject());
    HtmlTableBuilder<Map.Entry<String, String>> tableBuilder = new HtmlTableBuilder<>();
    HtmlTableColumnBuilder<Map.Entry<String, String>> keyColumnBuilder = new HtmlTableColumnBuilder<>();
    keyColumnBuilder
      .withLabel("Key")
      .withTooltip("This is the key")
      .withOperation(new HtmlSimpleTableColumnOperationBuilder<Map.Entry<String, String>>().withOperation(Map.Entry::getKey).build());
    HtmlTableColumnBuilder<Map.Entry<String, String>> valueColumnBuilder = new HtmlTableColumnBuilder<>();
    // Only the value column turns sorting off; the key column keeps the builder's default.
    valueColumnBuilder
      .withLabel("Value")
      .withTooltip("This is the value")
      .withSortable(false)
      .withOperation(new HtmlSimpleTableColumnOperationBuilder<Map.Entry<String, String>>().withOperation(Map.Entry::getValue).build());
    // Every page's table has the same name "table", no title and a footer. Sorting on load applies
    // only to the sortable key column.
    tableBuilder
      .withName("table")
      .withTitle(false)
      .withSortOnLoad(true)
      .withFooter(true)
      .addColumn(keyColumnBuilder.build())
      .addColumn(valueColumnBuilder.build())
      .withData(map.getMap().entrySet());
    // The page carries the title passed in, e.g. "System properties".
    pageBuilder.withPageName(pageName).withPanel(tableBuilder.build());
    moduleBuilder.addPage(pageBuilder.build());
  }
}
