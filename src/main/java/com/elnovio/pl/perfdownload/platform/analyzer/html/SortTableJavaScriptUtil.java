/*
 * Copies the sorttable.js resource, bundled on the classpath in this class's package folder,
 * either into a file in a target directory or into an entry of a zip stream. The public overloads
 * only choose a destination; each one ends in the private method, which streams the resource
 * bytes.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import gw.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.io.OutputManager;

public class SortTableJavaScriptUtil {
  public static final String SOURCE_SORTTABLE_JS_FILE_NAME = "sorttable.js";

  /**
   * Only static methods, so no instances are made.
   */
  private SortTableJavaScriptUtil() {
  }

  public static void copyJsFileToTarget(String sTargetDirectory) throws TIoException {
    // Treats the string as a physical directory path on disk.
    copyJsFileToTarget(TFileFactory.physicalDir(sTargetDirectory));
  }

  public static void copyJsFileToTarget(final TDirectory destDir) throws TIoException {
    TFile file = destDir.file(SOURCE_SORTTABLE_JS_FILE_NAME);
    // The file writes through an OutputManager callback, which supplies the stream the resource is
    // copied into.
    file.write((OutputManager outputManager) -> copyJsFileToTarget(outputManager.outputStream()));
  }

  public static void copyJsFileToTarget(ZipOutputStream zos, String relativeTopDirectory) throws IOException {
    // The entry name joins the given folder and the file name; for example, "report" gives
    // "report/sorttable.js". The entry is not closed here, so the caller must follow with
    // closeEntry or the next putNextEntry.
    zos.putNextEntry(new ZipEntry(relativeTopDirectory + "/" + SOURCE_SORTTABLE_JS_FILE_NAME));
    copyJsFileToTarget(zos);
  }

  private static void copyJsFileToTarget(OutputStream outputStream) throws IOException {
    String packageName = SortTableJavaScriptUtil.class.getPackage().getName();
    // Converts the package name to a resource path. For example,
    // com.elnovio.pl.perfdownload.platform.analyzer.html becomes
    // com/elnovio/pl/perfdownload/platform/analyzer/html/sorttable.js.
    packageName = packageName.replace(".", "/");
    // Try-with-resources closes only the resource input stream; the output stream stays open and
    // belongs to the caller.
    try (InputStream stream = SortTableJavaScriptUtil.class.getClassLoader().getResourceAsStream( packageName + "/" + SOURCE_SORTTABLE_JS_FILE_NAME)) {
      StreamUtil.copy( stream, outputStream);
    }
  }


}
