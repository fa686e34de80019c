// Stand-in for the scripting-language runtime's gw.internal.xml.gx.GxArrayWrapper (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.gx;

/**
 * The entries of an array property, with those added and removed since it was loaded.
 */
public interface GxArrayWrapper extends Iterable<Object> {

  Iterable<Object> getAddedEntries();

  Iterable<Object> getRemovedEntries();
}
