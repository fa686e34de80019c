/*
 * Collects file mismatch entries from a profiler frame's properties and keeps them, sorted by
 * index, in a read-only list.
 */
package com.elnovio.pl.system.database.upgrade.info;

import gw.api.profiler.ProfilerFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class UpgradeFileMismatchesInfo {

  private final List<UpgradeFileMismatchInfo> _fileMismatchInfos;

  public UpgradeFileMismatchesInfo(ProfilerFrame frame) {
    List<UpgradeFileMismatchInfo> fileMismatchInfos = new ArrayList<UpgradeFileMismatchInfo>();
    final Map<String, Object> propertiesAndCounters = frame.getPropertiesAndCounters();
    // A key such as Filename3 gives index 3 and takes its message from Message3, which is null
    // when that key is absent. A suffix that isn't an integer makes parseInt throw, and a
    // non-String value fails the cast.
    propertiesAndCounters.entrySet().stream().filter(e -> e.getKey().startsWith("Filename")).forEach(e -> {
      String propertyKey = e.getKey();
      String suffix = propertyKey.substring("Filename".length());
      String fileName = (String)e.getValue();
      String message = (String)propertiesAndCounters.get("Message" + suffix);
      fileMismatchInfos.add(new UpgradeFileMismatchInfo(Integer.parseInt(suffix), fileName, message));
    });
    // Sorting by index gives numeric order whatever order the map yields its entries in.
    Collections.sort(fileMismatchInfos);
    _fileMismatchInfos = Collections.unmodifiableList(fileMismatchInfos);
  }

  public List<UpgradeFileMismatchInfo> getFileMismatchInfos() {
    return _fileMismatchInfos;
  }
}
