/*
 * Gives read access to a parsed import graph: its element ids, lookup of each element by id, a
 * display name, five version numbers and cross-graph info.
 */
package gw.api.importing.graph;

import java.util.Collection;

public interface Graph {
  public String getDisplayName();
  public Collection<String> getElementIds();
  public Element getElement(String id);
  public int getApplicationMajorVersion();
  public int getApplicationMinorVersion();
  public int getPlatformMajorVersion();
  public int getPlatformMinorVersion();
  public int getExtensionVersion();
  public CrossGraphInfo getCrossGraphInfo();
}
