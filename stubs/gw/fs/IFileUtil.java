// Stand-in for the scripting-language runtime's gw.fs.IFileUtil (not in the repo, no registry serves it): only the members this code calls.
package gw.fs;

/**
 * Name helpers shared by the IFile implementations.
 */
public class IFileUtil {

  private IFileUtil() {
  }

  /** The part of the name after the last dot, without the dot; "" if there is none. */
  public static String getExtension(IFile file) {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1);
  }

  /** The name without its extension and dot. */
  public static String getBaseName(IFile file) {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }
}
