/*
 * Chooses the icon for a document value widget from the document's MIME type and uses the MIME
 * description as the tooltip. When the widget has no "Document" variable, it falls back to the
 * inherited boolean icon.
 */
package com.elnovio.pl.web.document;

import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.value.BooleanValueRenderer;
import com.elnovio.pl.web.value.ValueWidget;

public class DocumentIconRenderer extends BooleanValueRenderer {

  @Override
  protected WebImage getIcon(final ValueWidget value) {
    DocumentBase document = (DocumentBase) value.getVariableValue("Document");
    return document != null ? getDocIcon(document) : super.getIcon(value);

  }

  private WebImage getDocIcon(DocumentBase document) {
    WebImage icon = null;
    String strIcon = PLDependencies.getMimeTypeManager().getIcon(document.getMimeType());
    String tooltip = PLDependencies.getMimeTypeManager().getDescription(document.getMimeType());
    // An unknown MIME type with no mapped icon falls back to "document.gif".
    if (strIcon == null) {
      strIcon = "document.gif";
    }
    icon = WebImage.get(strIcon, tooltip);
    return icon;
  }
}
