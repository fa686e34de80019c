/*
 * Read-only string accessors describing one link between entities of two graphs.
 */
package gw.api.importing.graph;

public interface CrossGraphLinkInfo {
  String getSourceEntityName();
  String getLinkName();
  String getCrossDomainPublicIDFieldName();
  String getTargetEntityName();
}
