/*
 * Declares navigation targets: visit checks, parent, group and root links, and several ways to
 * open one as a Location.
 */
package pcf.api;

public interface Destination {
  boolean canVisit() ;
  boolean canVisitSelf() ;
  Destination getParentDestination();
  Destination getParentGroupDestination();
  Destination getRootGroupDestination();
  boolean leadsTo(Destination destination);
  Location go();
  Location goInMain();
  Location goInWorkspace();
  Location printPage();
  Location push();
  Location drilldown();
  String getLocationId();
}
