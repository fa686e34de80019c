// Stand-in for the scripting-language runtime's gw.util.IProgressCallback (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

/**
 * Told how many steps a task has and each step as it is done.
 */
public interface IProgressCallback {

  void setLength(int length);

  void updateProgress(int progress, String message);
}
