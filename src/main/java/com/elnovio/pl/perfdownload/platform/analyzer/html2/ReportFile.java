/*
 * Base for a report that is saved as a separate file: getRelativePathName puts the subclass's file
 * name under its containing module's qualifier, and save writes the file's contents to a stream.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base class for a report that is not inline in a page.
 */
public abstract class ReportFile implements BaseFile {

  private String _containingModuleName;

  public abstract String getFileName();

  @Override
  public final String getRelativePathName() {
    return HtmlAppModule.getModuleNameQualifier(_containingModuleName) + "/" + getFileName();
  }

  void setContainingModuleName(String moduleName) {
    // The module name is checked with validateAttributeIsNull before it is stored, and
    // getRelativePathName builds the path from it.
    HtmlChunkUtil.validateAttributeIsNull(_containingModuleName, "Containing module name");
    _containingModuleName = moduleName;
  }
  
  public abstract void save(OutputStream os) throws IOException;

  @Override
  public ReportFile getOutputRef() {
    return this;
  }

}
