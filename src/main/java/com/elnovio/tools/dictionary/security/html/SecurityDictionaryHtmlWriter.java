/*
 * Drives generation of the whole security dictionary: copies the stylesheet and arrow images into
 * the output root, writes a frameset index.html, then runs four section writers that each fill
 * their own subdirectory. The navigation frame opens on keys/list.html, and the section indexes
 * target detailFrame, so the frame names here must match those links.
 */
package com.elnovio.tools.dictionary.security.html;

import com.google.common.collect.ImmutableList;
import com.elnovio.tools.dictionary.images.StaticResource;
import com.elnovio.tools.dictionary.security.model.SecurityDictionary;
import com.elnovio.util.io.CheckedPrintWriter;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SecurityDictionaryHtmlWriter extends AbstractHtmlWriter {
  public SecurityDictionaryHtmlWriter(SecurityDictionary securityDictionary, File outputDir) {
    super(securityDictionary, outputDir);
  }

  public void writeContent() throws IOException {
    copyStaticResources();
    printMainIndex();

    // All four writers are constructed before any of them writes; SystemPermissionsHtmlWriter
    // builds its lookup maps in its constructor, from the same dictionary.
    List<AbstractHtmlWriter> writers =
        ImmutableList.of(new SystemPermissionsHtmlWriter(_securityDictionary, _outputDir),
            new PermissionKeysHtmlWriter(_securityDictionary, _outputDir),
            new RolesHtmlWriter(_securityDictionary, _outputDir),
            new PagesHtmlWriter(_securityDictionary, _outputDir));

    for (AbstractHtmlWriter writer : writers) {
      writer.writeContent();
    }
  }

  private void copyStaticResources() throws IOException {
    copyResourceToFile(getClass(), "static/securitydictionary.css", _outputDir);
    StaticResource.DOWN_ARROW.copyTo(_outputDir);
    StaticResource.UP_ARROW.copyTo(_outputDir);
  }

  private void printMainIndex() throws IOException {
    try (CheckedPrintWriter pw = newPrintWriter(new File(_outputDir, "index.html"))) {
      pw.println("<HTML>");
      printTitle(pw, "Security Information");
      // The left 20% column holds navigation and the right 80% shows the selected detail page.
      pw.println("<FRAMESET cols='20%,80%'>");
      pw.println("<FRAME src='keys/list.html' name='navFrame'>");
      pw.println("<FRAME name='detailFrame'>");
      pw.println("</FRAMESET>");
      pw.println("</HTML>");
    }
  }
}
