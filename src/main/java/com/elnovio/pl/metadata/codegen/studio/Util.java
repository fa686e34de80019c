/*
 * Registers a named folder under a module's first content root as a source folder inside a write
 * action, creating the directory if needed. Failures inside the action are rethrown to the caller:
 * an IOException unchanged, anything else through Throwables.propagate.
 */
package com.elnovio.pl.metadata.codegen.studio;

import com.google.common.base.Throwables;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.RunResult;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;

public class Util {
  public static VirtualFile createSourceFolder(final Object requestor, final Module module, final String folder)
    throws IOException
  {
    final ModuleRootManager rootManager = ModuleRootManager.getInstance(module);

    RunResult<VirtualFile> result = new WriteAction<VirtualFile>() {
      @Override
      protected void run(Result<VirtualFile> result) throws Throwable {
        ModifiableRootModel model = rootManager.getModifiableModel();

        // The module must have a content root; with none, this index throws and the error surfaces
        // through the checks below.
        VirtualFile root = model.getContentRoots()[0];
        VirtualFile file = root.findChild(folder);
        if (file == null) {
          file = root.createChildDirectory(requestor, folder);
        }

        ContentEntry entry = model.getContentEntries()[0];
        // The false argument registers the folder as a production source folder, not a test one.
        entry.addSourceFolder(file, false);

        // Without the commit the folder would exist on disk but would not become a source root of
        // the module.
        model.commit();
        result.setResult(file);
      }
    }.executeSilently();

    // executeSilently captures a failure in the result instead of throwing it, so it is inspected
    // here.
    if (result.hasException()) {
      if (result.getThrowable() instanceof IOException) {
        throw (IOException) result.getThrowable();
      } else {
        throw Throwables.propagate(result.getThrowable());
      }
    }

    return result.getResultObject();
  }
}
