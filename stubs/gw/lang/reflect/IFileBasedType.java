// Stand-in for the scripting-language runtime's type read from files (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import gw.fs.IFile;

public interface IFileBasedType extends IType
{
  IFile[] NO_FILES = new IFile[0];

  IFile[] getSourceFiles();
}
