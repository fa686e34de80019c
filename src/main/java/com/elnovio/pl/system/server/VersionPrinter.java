/*
 * Prints, under a banner, every module version group from ModuleVersions.get() to standard output.
 */
package com.elnovio.pl.system.server;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class VersionPrinter {

  /**
   * Writes one line per version/commit group, such as two groups giving "1.0, abc: a, b\n2.0, def:
   * c". Commas and newlines go only between items, so nothing trails. An empty map yields "".
   */
  static String moduleVersionsString(ModuleVersions moduleVersions) {
    StringBuilder sb = new StringBuilder();
    Map<ModuleVersions.Key, Set<ModuleVersion>> groups = moduleVersions.getModuleVersionsGrouped();
    Iterator<ModuleVersions.Key> moduleVersionKeyIterator = groups.keySet().iterator();
    while (moduleVersionKeyIterator.hasNext()) {
      ModuleVersions.Key moduleVersionKey = moduleVersionKeyIterator.next();
      sb.append(moduleVersionKey.getVersion()).append(", ").append(moduleVersionKey.getCommit()).append(": ");
      Iterator<ModuleVersion> moduleVersionsOfGroup = groups.get(moduleVersionKey).iterator();
      while (moduleVersionsOfGroup.hasNext()) {
        sb.append(moduleVersionsOfGroup.next().getModuleName());
        if (moduleVersionsOfGroup.hasNext()) sb.append(", ");
      }
      if (moduleVersionKeyIterator.hasNext()) sb.append("\n");
    }
    return sb.toString();
  }

  public static void printModuleVersions() {
    System.out.println("***** Module versions follow: *****");
    System.out.println(moduleVersionsString(ModuleVersions.get()));
  }
}
