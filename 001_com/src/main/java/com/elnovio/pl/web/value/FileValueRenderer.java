/*
 * Renders a file-upload value widget as a read-only text box showing the current file name,
 * followed by a Browse mini-button. It also takes the uploaded file item back from the request.
 * Clicking the button, or the text box when the widget is available, runs script that writes the
 * widget's render id into a hidden upload frame and clicks that frame's file input. On the update
 * pass, the file item is looked up under that same render id. Read-only rendering as a link opens
 * the event in a new window.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ValueUpdateContext;
import com.elnovio.pl.web.render.html.HTMLAttributeWriteEscape;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;

import gw.api.web.WebFile;

import java.io.Writer;

import org.apache.commons.fileupload.FileItem;

public class FileValueRenderer extends ValueRenderer {

  protected void updateWidgetRequestValue(ValueWidget value, ValueUpdateContext context) {
    FileValueWidget fileValueWidget = (FileValueWidget) value;
    // The file item is keyed by the render id obtained with a null context, matching the id the
    // browse script posts.
    String renderId = fileValueWidget.getRenderId(null);
    FileItem fileItem = context.getFileItem( renderId );
    // When the request has no file for this widget, the value already held is kept.
    if(fileItem != null) {
      fileValueWidget.setFileFromRequest(fileItem);
    }
  }

  protected void renderEditableItem(RenderContext context, ValueWidget value) {
    Writer out = context.getOut();
    FileValueWidget fileValueWidget = (FileValueWidget) value;

    WebFile webFile = (WebFile) fileValueWidget.getModelValue();
    // An empty name is shown when the model holds no file.
    String fileName = "";
    if (webFile != null) {
       fileName = webFile.getName();
    }

    // The same script serves both the text box and the button.
    String eventJS = getBrowseJavaScript(value, context);
    String renderId = value.getRenderId( context);

    // -- begin - render text display & browse button
    HTMLRenderUtil.printStartTag(context.getOut(), "input",
            new String[][]{
                    {"id", renderId + "_txt"},
                    {"type", "text"},
                    {"label", null},
                    {"value", fileName},
                    {"onChange", null},
                    {"onclick", value.isAvailable() ? eventJS : null},
                    {"onFocus", null},
                    {"onBlur", null},
                    {"onKeyDown", null},
                    {"delayOnChange", value.isPostOnChange() ? "true" : "false"},
                    {"class", "textBox"},
                    {"readonly", Boolean.TRUE.toString()},
                    {"style", "center"},
                    {"size", Integer.toString(30)},
                    {"maxLength", Integer.toString(80)}
            },
            prepareCommonValueAttributes(value));

    // get the browse link
    // <span class="miniButton"><span class="miniButton_left"></span><span class="miniButton_link"><a href="javascript:doAction()" class="miniButton">Browse</a></span><span class="miniButton_right"></span></span>
    // open container span
    HTMLRenderUtil.printStartTag(out, "span", "class", "miniButton");

    // open left span
    HTMLRenderUtil.openSpan(out, null, "miniButton_left");
    // The left and right spans are empty; they only frame the button.
    HTMLRenderUtil.closeSpan(out);

    HTMLRenderUtil.openSpan(out, null, "miniButton_link");

    // The anchor uses the bare render id while the text box adds "_txt", so the two elements have
    // distinct ids.
    HTMLRenderUtil.printStartTag(out, "a",
                           new String[][]{{"id", renderId},
                                          {"href", "javascript:void(0)"},
                                          {"onclick", eventJS},
                                          {"class", "miniButton"},
                                          {"onrecordclick", null},
                                          {"disabled", value.isAvailable() ? null : Boolean.TRUE.toString()}
                          });

    // The button label is localized.
    context.write(PLDisplayKeys.Java_FileValue_Browse.localize());
    HTMLRenderUtil.printEndTag(out, "a");

    // close Link span
    HTMLRenderUtil.closeSpan(out);
    // open right span
    HTMLRenderUtil.openSpan(out, null, "miniButton_right");
    HTMLRenderUtil.closeSpan(out);
    // close container span
    HTMLRenderUtil.closeSpan(out);

    // The disabled flag passed here follows the widget's availability.
    buildWebInputDescription(context, fileValueWidget, true, !value.isAvailable());
  }

  /**
   * Works only if the top window has a frame named upload_frame with widgetRenderId and
   * fileContent elements.
   */
  private String getBrowseJavaScript(ValueWidget widget, RenderContext context) {
    StringBuffer sb = new StringBuffer();
    sb.append("window.DocumentUtil.getWindowTop().upload_frame.document.all.widgetRenderId.value = '").append(widget.getRenderId(context)).append("';");
    sb.append("window.DocumentUtil.getWindowTop().upload_frame.document.all.fileContent.click();");
    return sb.toString();
  }

  protected void renderValueLinkBegin(RenderContext context, ValueWidget value) {
    Writer out = context.getOut();
    HTMLRenderUtil.printTagPrefix(out, "a");
    String renderId = value.getRenderId( context );
    context.write(" id=\"" + renderId +"\"");
    context.write(" href=\"javascript:");
    // The invoke script is escaped for use inside the href attribute value.
    writeInvokeEventJS(value, context, HTMLAttributeWriteEscape.INSTANCE, false);
    context.write("\"");
    HTMLRenderUtil.printAttribute(out, "class", "underlined");
    HTMLRenderUtil.printTagSuffix(out);

    buildWebLinkDescription(context, value);
  }

  /**
   * Selects the event function that opens its result in a new window.
   */
  protected String getInvokeEventJSMethodName() {
    return "invokeSpecialEventInNewWindow";
  }
}
