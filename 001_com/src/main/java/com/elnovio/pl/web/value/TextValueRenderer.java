/*
 * Renders text widgets as HTML. An editable widget becomes either a single-line input, with its
 * format prefix and suffix escaped around it, or a textarea when it has more than one row or is a
 * TextAreaValueWidget. A read-only textarea takes the same textarea path with the read-only flag
 * set, and any other read-only value goes to the base renderer. Tags are written through
 * HTMLRenderUtil to the context writer, and the CSS class comes from the widget's validity,
 * availability and IME mode. Each rendered input is recorded in the cheat-sheet through
 * buildWebInputDescription. Input masks are added as JavaScript after the single-line input is
 * written.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.smoketest.cheatsheet.WebInputDescription;
import com.elnovio.pl.web.config.types.ImeMode;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.HTMLEscapeUtil;

import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public class TextValueRenderer extends ValueRenderer {

  /**
   * The value is cast to TextValueWidget without a check, so callers must pass one. The
   * encrypted-value registration runs after either branch, whether a textarea or an input was
   * written.
   */
  protected void renderEditableItem(RenderContext context, ValueWidget value) {
    TextValueWidget text = (TextValueWidget) value;
    if (text.getNumRows() > 1 || (text instanceof TextAreaValueWidget)) {
      renderTextArea(context, (TextValueWidget) value, /*readonly*/false);
    } else {
      String prefix = text.getFormatPrefix();
      if (!StringUtils.isEmpty(prefix)) {
        context.writeEscaped(prefix);
      }
      printInputTextElement(context, text);
      String suffix = text.getFormatSuffix();
      if (!StringUtils.isEmpty(suffix)) {
        context.writeEscaped(suffix);
      }
    }
    // With editable set to true, this holds only when the widget is in encryption mode, has not
    // been changed, and the given model value is the same reference as getModelValue().
    if (text.needsToEncryptValue(true, value.getModelValue())) {
      // Register the value shown for this encrypted widget under its render id
      context.registerEncryptedValueWidget(value.getRenderId(context), value.getCurrentValueAsString());
    }
  }

  /**
   * Unlike the editable path, this method checks the type first, so any non-text widget falls back
   * to the base renderer. The asLink flag reaches only the base renderer; a read-only textarea
   * ignores it.
   */
  protected void renderReadOnlyItem(RenderContext context, ValueWidget value, boolean asLink) {
    if (value instanceof TextValueWidget) {
      TextValueWidget text = (TextValueWidget) value;
      if (text.getNumRows() > 1 || (text instanceof TextAreaValueWidget)) {
        renderTextArea(context, (TextValueWidget) value, /*readonly*/true);
      }
      else {
        super.renderReadOnlyItem(context, value, asLink);
      }
    } else {
      super.renderReadOnlyItem(context, value, asLink);
    }
  }

  private void renderTextArea(RenderContext context, TextValueWidget text, boolean isReadOnly) {

    int maxChars;
    boolean isMaxChars;
    // A read-only textarea never gets a length limit, so maxLength, onKeyPress and onPaste are all
    // left out. For example, an editable area with a max of 200 gets maxLength="200" plus both
    // handlers, while the same area rendered read-only gets none of them. A max of
    // UNLIMITED_MAX_CHARS (0) also leaves them out.
    if (isReadOnly) {
      maxChars = 0;
      isMaxChars = false;
    }
    else {
      maxChars = text.getMaxChars();
      isMaxChars = (maxChars != TextValueWidget.UNLIMITED_MAX_CHARS);
    }

    String name = text.getRenderId(context);
    Writer out = context.getOut();

    HTMLRenderUtil.printTagPrefix(out, "textarea");
    HTMLRenderUtil.printAttribute(out, "name", name);
    HTMLRenderUtil.printAttribute(out, "id", text.getRenderId(context));
    HTMLRenderUtil.printAttribute(out, "label", text.getLabel());
    HTMLRenderUtil.printAttribute(out, "class", getTextAreaStyleClass(text, isReadOnly));
    HTMLRenderUtil.printAttribute(out, "disabled", (text.isAvailable() ? null : Boolean.TRUE.toString()));
    HTMLRenderUtil.printAttribute(out, "readonly", (isReadOnly ? Boolean.TRUE.toString() : null));
    HTMLRenderUtil.printAttribute(out, "rows", Integer.toString(text.getNumRows()));
    HTMLRenderUtil.printAttribute(out, "cols", Integer.toString(text.getNumCols()));
    HTMLRenderUtil.printAttribute(out, "onChange", (isReadOnly ? null : prepareChangedEventJS(text, context)));
    HTMLRenderUtil.printAttribute(out, "delayOnChange", (isReadOnly ? null : ( text.isPostOnChange()  ? "true" : "false" )  ));
    HTMLRenderUtil.printAttribute(out, "maxLength", (isMaxChars ? Integer.toString(maxChars) : null));
    HTMLRenderUtil.printAttribute(out, "onKeyPress", (isMaxChars ? getOnKeyPressJS() : null));
    HTMLRenderUtil.printAttribute(out, "onPaste", (isMaxChars ? getOnPasteJS() : null));
    // The shared value attributes are added only to editable textareas, so a read-only area
    // carries only the attributes written above.
    if (!isReadOnly) {
      printCommonValueAttributes(context, text, out);
    }
    HTMLRenderUtil.printTagSuffix(out);

    // The text is escaped here for the textarea body because it is then written with writeVerbatim
    // and not writeEscaped.
    String valueText = HTMLEscapeUtil.escapeForTextArea(text.getCurrentValueAsString());
    context.writeVerbatim(valueText);

    HTMLRenderUtil.printEndTag(context.getOut(), "textarea");

    //make a note for this widget in the cheat-sheet, if it's editable
    buildWebInputDescription(context, text, (!isReadOnly), true, !text.isAvailable());
  }

  /**
   * The base class wins over the widget's own class, and "textBox" is used only when neither is
   * set. The error suffix takes precedence over the disabled suffix, and the IME class is added
   * after a space. For example, a null base, no widget class, an invalid value and ImeMode.ACTIVE
   * give "textBox_error imeActive".
   */
  public static String getTextItemStyleClass(ValueWidget value, String baseStyleClass) {
    StringBuffer styleClass = new StringBuffer();

    if (baseStyleClass != null) {
      styleClass.append(baseStyleClass);
    }
    else if (value.getStyleClass() != null) {
      styleClass.append(value.getStyleClass());
    }
    else {
      styleClass.append("textBox");
    }

    if (!value.isValid(true)) {
      styleClass.append("_error");
    }
    else if (!value.isAvailable()) {
      styleClass.append("_disabled");
    }

    if (value.getImeMode() == ImeMode.ACTIVE) {
      styleClass.append(" imeActive");
    }
    else if (value.getImeMode() == ImeMode.INACTIVE) {
      styleClass.append(" imeInactive");
    }
    return styleClass.toString();
  }

  /**
   * A read-only textarea gets a fixed class, so validity, availability and IME mode play no part
   * in it.
   */
  private static String getTextAreaStyleClass(ValueWidget value, boolean readonly) {
    if (readonly) {
      return "textArea_readOnly";
    } else {
      return getTextItemStyleClass(value, "textArea");
    }
  }

  protected void printInputTextElement(RenderContext context, TextValueWidget value) {
    // Enabled state, change script and width all come from the widget itself.
    printInputTextElement(context, value, isEditable(value), prepareChangedEventJS(value, context), value.getNumCols());
  }

  public final void printInputTextElement(RenderContext context, TextValueWidget value, boolean enabled, String valueChangedJS, int numCols) {
    String id = value.getRenderId(context);

    // The alignment of a parent ValueWrapperWidget overrides the default, but centre alignment is
    // then replaced with left, so the input itself is never centred.
    String style = WidgetAlignment.getDefaultAlignment().getStyleString();
    Widget parent = (Widget) value.getParent();
    if (parent instanceof ValueWrapperWidget) {
      ValueWrapperWidget textAlignableWidget = (ValueWrapperWidget) parent;
      WidgetAlignment align = textAlignableWidget.getAlign();
      style = align.getStyleString();
    }
    if (style.equals(WidgetAlignment.CENTER.getStyleString())) {  // always left-align the <input>
      style = WidgetAlignment.LEFT.getStyleString();
    }

    StringBuffer onkeydownjs =
      new StringBuffer("DHTML.cancelBubbleIfNoAltKeyOrEnter();");

    String acjs = null;
    // Either autocomplete branch replaces the default key-down script that cancels bubbling.
    // Without waitForKeypress, the completer is created on focus and on key-down with a final true
    // argument. With waitForKeypress, it is created only on key-down with false and the number of
    // trigger characters.
    if (value.hasAutoCompleter()) {
      if (!value.getAutoCompleter().waitForKeypress()) {
        acjs = "MakeAutoCompleter('" + id + "','" + id
               + "', false, true)";
        onkeydownjs =
          new StringBuffer(
            "MakeAutoCompleter('" + id + "','" + id
            + "', false, true);");
      } else {
        onkeydownjs =
          new StringBuffer(
            "MakeAutoCompleter('" + id + "','" + id
            + "', false, false, "
            + value.getAutoCompleteTriggerChars() + ");");
      }
    }

    int maxChars = value.getMaxChars();

    Writer out = context.getOut();
    HTMLRenderUtil.printTagPrefix(out, "input");
    HTMLRenderUtil.printAttribute(out, "type", "text");
    HTMLRenderUtil.printAttribute(out, "name", id);
    HTMLRenderUtil.printAttribute(out, "id", value.getRenderId(context));
    HTMLRenderUtil.printAttribute(out, "label", value.getLabel());
    HTMLRenderUtil.printAttribute(out, "value", value.getCurrentValueAsString());
    HTMLRenderUtil.printAttribute(out, "onChange", valueChangedJS);
    HTMLRenderUtil.printAttribute(out, "onKeyDown", onkeydownjs.toString());
    if (acjs != null) {
      HTMLRenderUtil.printAttribute(out, "onFocus", acjs);
    }
    HTMLRenderUtil.printAttribute(out,
                                  "acArgIds",
                                  value.getAutoCompleteArgIds(context));
    HTMLRenderUtil.printAttribute(out, "onClick", "event.cancelBubble = true;");
    HTMLRenderUtil.printAttribute(out, "onKeyPress", value.getOnKeyPressJS());
    // The contenteditable attribute follows the enabled argument, while disabled follows
    // isAvailable(), so the two can differ.
    HTMLRenderUtil.printAttribute(out, "contenteditable",  (enabled ? "true" : "false" ));
    HTMLRenderUtil.printAttribute(out, "delayOnChange",  (value.isPostOnChange()  ? "true" : "false" )  );
    HTMLRenderUtil.printAttribute(out, "class", getTextItemStyleClass(value, null));
    HTMLRenderUtil.printAttribute(out, "disabled", (value.isAvailable() ? null : Boolean.TRUE.toString()));
    HTMLRenderUtil.printAttribute(out, "style", style);
    HTMLRenderUtil.printAttribute(out, "size", Integer.toString(numCols));
    // A max of 0 (unlimited) leaves maxLength out. The number comes from getMaxChars, which may be
    // narrowed by the data type's length.
    HTMLRenderUtil.printAttribute(out, "maxLength", maxChars == 0 ? null : Integer.toString(maxChars));
    // The browser's own autocomplete is turned off only when the widget supplies its own
    // suggestions.
    if (value.hasAutoCompleter()) {
      HTMLRenderUtil.printAttribute(out, "autocomplete", "off");
    }
    printCommonValueAttributes(context, value, out);
    HTMLRenderUtil.printTagSuffix(out);

    //make a note for this widget in the cheat-sheet
    WebInputDescription inputDescription =
      buildWebInputDescription(context, value, true, value.getCurrentValueAsString(), false,
                               !value.isAvailable());
    // In encryption mode, the cheat-sheet entry also records the displayed value as its encrypted
    // value.
    if (value.isInEncryptionMode()) {
      inputDescription.setEncryptedValue(value.getCurrentValueAsString());
    }

    // Add the input mask for this widget, if one has been associated with it
    if (value.hasInputMaskOverride()) {
      String mask = value.getInputMask();
      JavaScriptRenderUtil.addInputMaskJavaScript(mask, (String) null, value.getRenderId(context),
                                                  context);
    }
    else if (value.getPropertyInfo() != null) {
      JavaScriptRenderUtil.addInputMaskJavaScript(value.getValueOwner(),
                                                  value.getPropertyInfo(),
                                                  value.getRenderId(context),
                                                  context);
    }
  }
}
