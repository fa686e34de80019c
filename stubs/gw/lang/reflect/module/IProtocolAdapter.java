// Stand-in for the scripting-language runtime's IProtocolAdapter interface (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.module;

import gw.fs.IDirectory;
import gw.fs.IFile;

import java.net.URL;

public interface IProtocolAdapter
{
  String[] getSupportedProtocols();

  IDirectory getIDirectory( URL url );

  IFile getIFile( URL url );
}
