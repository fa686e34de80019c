/*
 * Answers an AJAX request for a document linked from a note body. It reads the widget id and doc
 * link id from the request JSON, looks the document up by that doc link id, lets
 * DocumentAwareWidgetUtil add display data, and writes the JSON to the render output.
 */
package com.elnovio.pl.web.note;

import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.document.DocumentAwareWidgetUtil;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.value.ValueWidgetConfig;

import java.io.IOException;

import org.json.JSONObject;

public class NoteBodyValueWidget extends ValueWidget {

  public NoteBodyValueWidget(ValueWidgetConfig config) {
    super(config);
  }

  @Override
  public void renderAJAXResponse(RenderContext context, JSONObject viewRootInfo) throws IOException {
    // Render the document contents.
    JSONObject result = new JSONObject();
    result.put("widgetId", viewRootInfo.getString("widgetId"));
    String docLinkId = viewRootInfo.getString("docId");
    DocumentBase document = getDocument(docLinkId);
    DocumentAwareWidgetUtil.displayDocument(document, result);
    // Putting docId after displayDocument means the requested link id is the value sent, whatever
    // that call wrote.
    result.put("docId", docLinkId);
    context.getOut().write(result.toString());
  }

  public DocumentBase getDocument(String docLinkId) {
    return PLDependencies.getDocumentFinder().getDocumentFromDocLinkID(docLinkId);
  }

}
