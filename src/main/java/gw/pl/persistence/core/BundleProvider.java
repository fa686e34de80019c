package gw.pl.persistence.core;

/**
 * Base interface for objects (entity instances) that hold a reference to their containing bundle.
 */
public interface BundleProvider
{
  /**
   * Both Bean and Bundle extend this, so either can be asked for a bundle.
   */
  Bundle getBundle();
}
