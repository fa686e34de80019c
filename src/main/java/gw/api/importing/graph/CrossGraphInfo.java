package gw.api.importing.graph;

import gw.util.Pair;

import java.util.List;
import java.util.Map;

/**
 * A CrossGraphInfo is data about links between entities of different graphs. If you use it, you need to be
 * aware that you'll be looking at data from two versions of the application, not just one.
 */
public interface CrossGraphInfo {
  /**
   * Each lookup reports links where the given element is the owner or the target, and each link is
   * described through CrossGraphLinkInfo.
   */
  boolean hasCrossGraphLinks();
  @Deprecated
  Map<String, Pair<String,String>> getCrossGraphLinksByOwner(String owningElementId);
  List< CrossGraphLinkInfo > getCrossGraphLinkInfoByOwner(String owningElementId);
  @Deprecated
  List<Pair<String, Pair<String,String>>> getCrossGraphLinksByTarget(String targetElementId);
  List<CrossGraphLinkInfo> getCrossGraphLinkInfoByTarget(String targetElementId);
}
