package gw.plugin;

/**
 * Marker interface for a plugin whose calls run in the caller's bundle: the server opens no new
 * bundle around them.
 */
public interface SharedBundlePlugin {
}
