package gw.servlet;

/**
 * A servlet annotation object implements this interface
 * in order to determine whether it matches the path of a
 * request.
 */
public interface IServletAnnotation
{
  /**
   * @param path the path to check
   *
   * @return true if this annotation matches the path, false otherwise.
   */
  boolean matchesPath( String path );
}
