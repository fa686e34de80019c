/*
 * Renders a date value as a text input, and flags the input as date-time, time-only or neither.
 * Children are rendered when the base rule allows them, when the field is editable, or when the
 * Japanese calendar is in use. JavaScript for the Japanese calendar flag and the calendar picker
 * is written to the context's delayed output. The calendar picker is added only for editable
 * fields. Both input and link descriptions are extended with the Japanese imperial flag.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.smoketest.cheatsheet.WebInputDescription;
import com.elnovio.commons.smoketest.cheatsheet.WebLinkDescription;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

/**
 * Renderer for date values.
 */
public class DateValueRenderer extends TextValueRenderer
{
  private static final String MAKE_CALENDAR_PICKER_JS = "makeCalendarPicker";

  /**
   * Render editable date input field
   */
  protected void renderEditableItem(RenderContext ctx, ValueWidget value)
  {
    Writer out = ctx.getOut();
    DateValueWidget date = (DateValueWidget) value;
    // The same render id is used for both the element id and its form name.
    String id = value.getRenderId(ctx);

    HTMLRenderUtil.printStartTag(out, "input", new String[][] {
      {"type",           "text"},
      {"id",             value.getRenderId(ctx)},
      {"name",           id},
      {"label",          value.getLabel()},
      {"value",          value.getCurrentValueAsString()},
      {"onChange",       prepareChangedEventJS(value, ctx)},
      {"delayOnChange",  value.isPostOnChange() ? "true" : "false"},
      {"class",          getTextItemStyleClass(value, null)},
      {"disabled",       value.isAvailable() ? null : Boolean.TRUE.toString()},
      {"isDateTime",     date.isDateAndTime() ? "true" : "false"},
      {"isTimeOnly",     date.isTimeOnly() ? "true" : "false"},
      {"size",           StaticInt.get(date.getNumCols()).toString()},
      {"tabIndex",       value.isFocusable() ? null : "-1"}
      }, prepareCommonValueAttributes(value));

    // The description is built as editable, and it is disabled exactly when the value is not
    // available.
    buildWebInputDescription(ctx, date, true, !value.isAvailable());
  }

  @Override
  protected boolean isRenderChildren(RenderContext ctx, Widget m) {
    // The result is true when any one of the three holds. Without that, renderItemChildren would
    // not run to write the picker or the calendar flag.
    return
            super.isRenderChildren(ctx, m) ||
            isRenderDatePiker(m) ||
            ((DateValueWidget) m).isUseJapaneseCalendar();
  }

  protected void renderItemChildren(RenderContext ctx, Widget m) {
    // The JavaScript expression looks up the rendered input by its render id. The Japanese
    // calendar flag and the picker call are both applied to this element.
    String expr = "DHTML.getElementById('" + m.getRenderId(ctx) + "', true)";
    if (((DateValueWidget) m).isUseJapaneseCalendar()) {
      ctx.writeDelayed(expr + ".isJpImperial=true;\n");
    }
    if (isRenderDatePiker(m)) {
      printDatePicker(ctx, expr);
    }

    super.renderItemChildren(ctx, m);
  }

  /**
   * overriden to handle Japanese calendar
   */
  public WebInputDescription buildWebInputDescription(RenderContext ctx, ValueWidget value, boolean editable, String originalVal, boolean forcePost, boolean disabled) {
    WebInputDescription inputDescription = super.buildWebInputDescription(ctx, value, editable, originalVal, forcePost, disabled);
    inputDescription.setUseJapaneseImperial(((DateValueWidget) value).isUseJapaneseCalendar());
    return inputDescription;
  }

  /**
   * overriden to handle Japanese calendar
   */
  protected WebLinkDescription buildWebLinkDescription(RenderContext inRenderContext, ActionWidget actionWidget) {
    WebLinkDescription webLink = super.buildWebLinkDescription(inRenderContext, actionWidget);
    webLink.setUseJapaneseImperial(((DateValueWidget)actionWidget).isUseJapaneseCalendar());
    return webLink;
  }

  /**
   * Generate javascript for instantiating the calendar picker
   */
  private static void printDatePicker(RenderContext ctx, String elementJS)
  {
    String popupMessage = PLDisplayKeys.Velocity_DatePicker_Help.localize();

    // The pieces combine into makeCalendarPicker(element,'message');, with the localized help text
    // escaped so that it can sit inside single quotes.
    ctx.writeDelayed(MAKE_CALENDAR_PICKER_JS);
    ctx.writeDelayed("(");
    ctx.writeDelayed(elementJS);
    ctx.writeDelayed(",'");
    ctx.writeDelayed(escapeJSString(popupMessage));
    ctx.writeDelayed("');");
  }

  /**
   * Escapes text for use inside a single-quoted javascript string literal.
   */
  private static String escapeJSString(String s)
  {
    // Each character is looked at once, so backslashes added for escaping are never escaped again.
    // For example, it's becomes it\'s, and a line break becomes \n.
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * The picker is tied only to whether the widget is editable.
   */
  private boolean isRenderDatePiker(Widget m) {
    return isEditable(m);
  }
}
