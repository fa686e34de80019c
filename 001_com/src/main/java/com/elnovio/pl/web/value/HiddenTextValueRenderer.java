/*
 * Renders a text value widget as a hidden input in both editable and read-only modes, so the value
 * is posted but not shown.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;

/**
 * Generate HTML for a hidden text value entry field.
 */
public class HiddenTextValueRenderer extends TextValueRenderer {

  protected void renderEditableItem(RenderContext context, ValueWidget value) {
    TextValueWidget text = (TextValueWidget) value;
    // onChange stops further handling whenever valueChanged returns false.
    printHiddenTextElement(context, text, "if (EventHandlers.valueChanged(event, this)==false) return false;");
  }

  protected void renderReadOnlyItem(RenderContext context, ValueWidget value, boolean asLink) {
    // Read-only mode reuses the editable hidden input and ignores asLink.
    renderEditableItem(context,value);
  }

  public void printHiddenTextElement(RenderContext context, TextValueWidget value, String valueChangedJS) {
    String renderId = value.getRenderId( context );
    HTMLRenderUtil.printStartTag(context.getOut(), "input",
            new String[][]{
                    {"type", "hidden"},
                    {"name", renderId},
                    {"id", value.getRenderId( context )},
                    {"label", value.getLabel()},
                    {"value", value.getCurrentValueAsString()},
                    {"onChange", valueChangedJS},
                    {"delayOnChange", value.isPostOnChange() ? "true" : "false"}
            }
            );
    // The description is always built as not disabled.
    buildWebInputDescription(context, value, true, false);
  }

}
