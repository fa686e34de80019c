// Stand-in for the scripting-language runtime's gw.fs.IFile (not in the repo, no registry serves it): only the members this code calls.
package gw.fs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file of some file system.
 */
public interface IFile extends IResource {

  InputStream openInputStream() throws IOException;

  OutputStream openOutputStream() throws IOException;

  OutputStream openOutputStreamForAppend() throws IOException;

  /** The part of the name after the last dot, without the dot; "" if there is none. */
  String getExtension();

  /** The name without its extension and dot. */
  String getBaseName();
}
