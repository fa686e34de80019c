// Stand-in for the scripting-language runtime's gw.fs.IDirectoryUtil (not in the repo, no registry serves it): only the members this code calls.
package gw.fs;

/**
 * Path helpers shared by the IDirectory implementations.
 */
public class IDirectoryUtil {

  private IDirectoryUtil() {
  }

  /**
   * The "/"-separated path of the resource relative to the directory ("" for the directory itself),
   * or null if the resource is not below it.
   */
  public static String relativePath(IDirectory root, IResource resource) {
    String rootPath = root.getPath().getPathString();
    String path = resource.getPath().getPathString();
    if (path.equals(rootPath)) {
      return "";
    }
    String prefix = rootPath.endsWith("/") ? rootPath : rootPath + "/";
    return path.startsWith(prefix) ? path.substring(prefix.length()) : null;
  }
}
