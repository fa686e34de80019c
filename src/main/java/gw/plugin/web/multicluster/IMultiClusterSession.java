/*
 * Empty marker type passed to and returned by IMultiClusterSessionPlugin methods.
 */
package gw.plugin.web.multicluster;

public interface IMultiClusterSession {
}
