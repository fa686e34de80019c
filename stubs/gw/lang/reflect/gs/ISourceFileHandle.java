// Stand-in for the scripting-language runtime's handle of a script source file (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

public interface ISourceFileHandle
{
  String getFileName();

  String getResourceName();

  String getFilePath();

  gw.fs.IFile getFile();

  ISource getSource();
}
