/*
 * Cluster transport kinds; the prefix is the lower-cased name, e.g. fast_broadcast.
 */
package gw.plugin.cluster;

public enum TransportType {
  UNICAST,
  BROADCAST,
  FAST_BROADCAST;

  public String getTransportPrefix() {
    return this.name().toLowerCase();
  }
}
