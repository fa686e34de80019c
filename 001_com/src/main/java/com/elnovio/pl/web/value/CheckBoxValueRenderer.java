/*
 * Reads and renders checkbox values for value widgets. When a request is processed, updateValue
 * turns the posted parameter into "true" or "false" on the widget and then checks for events. When
 * rendering, both the read-only and the editable path go through renderCheckbox, which writes
 * either an input tag or a read-only span. It then records a smoke-test description of the
 * checkbox in the render context, labelled from the nearest input or cell ancestor. Subclasses can
 * add click script through getExtraCheckBoxJS and change the description's refresh flag.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.smoketest.cheatsheet.WebCheckBoxDescription;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.detailview.inputs.InputWidget;
import com.elnovio.pl.web.iterator.IteratorEntryCheckBoxWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ValueUpdateContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.StringUtil;

import java.io.Writer;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CheckBoxValueRenderer extends ValueRenderer
{
  public void updateValue(ValueUpdateContext context, Widget widget, Boolean parentEditable)
  {
    // The cast assumes only value widgets reach this renderer; any other widget throws a
    // ClassCastException here.
    ValueWidget checkBox = (ValueWidget) widget;
    String id = checkBox.getRenderId( null );
    // Read-only or unavailable checkboxes keep their current value; only editable, available ones
    // are written from the request.
    if(checkBox.isEditable( parentEditable ) && checkBox.isAvailable())
    {
      String value = context.getParameterValue( id );
      // A browser leaves unchecked checkboxes out of a submitted form, so a missing parameter
      // (null) falls to the else branch and sets "false". Only the exact string "true", the
      // input's value attribute, counts as checked.
      if("true".equals( value ))
      {
        checkBox.setValueFromRequest( "true", context );
      }
      else
      {
        checkBox.setValueFromRequest( "false", context );
      }
    }
    // Events are checked even when the value was not written from the request.
    checkForEvents( checkBox, context );
  }

  protected void renderReadOnlyItem( RenderContext context, ValueWidget value, boolean asLink )
  {
    renderCheckbox( context, value, false, null );
  }

  protected void renderEditableItem( RenderContext context, ValueWidget value )
  {
    renderCheckbox( context, value, true, null );
  }

  protected void renderCheckbox( RenderContext context, ValueWidget value, boolean isEditable, String className )
  {
    String id = value.getRenderId( context );
    Writer out = context.getOut();
    boolean checked;
    String groupId = "";
    String valueLabel = null;

    // Only these two widget kinds are supported. Boolean checkboxes supply a label and keep the
    // empty groupId; group checkboxes supply a groupId and leave the label null.
    if( value instanceof BooleanCheckboxValueWidget )
    {
      BooleanCheckboxValueWidget checkbox = (BooleanCheckboxValueWidget) value;
      checked = checkbox.getBooleanValue();
      valueLabel = checkbox.getValueLabel();
    }
    else if( value instanceof CheckBoxValueWidget )
    {
      CheckBoxValueWidget checkbox = (CheckBoxValueWidget) value;
      checked = checkbox.isChecked();
      groupId = checkbox.getGroupId( context );
    }
    else
    {
      throw new IllegalStateException( "Unsupported widget type: " + value.getClass() );
    }

    String refreshJavaScript = prepareChangedEventJS( value, context );
    // The subclass's extra script is appended only when the widget does not post on change.
    if( !value.isPostOnChange() )
    {
      refreshJavaScript += getExtraCheckBoxJS( value, context );
    }
    // Checkboxes in a sync group of an iterator skip the smoke-test description built at the end.
    boolean isSyncGroupCheckbox = value instanceof IteratorEntryCheckBoxWidget && ((IteratorEntryCheckBoxWidget)value).isSyncGroup();

    if( !value.isValid( true ) )
    {
      // The error class is appended after a space, so it joins any class name passed in rather
      // than replacing it.
      className = StringUtil.asStringOrEmpty( className) + " " + "checkBox_error";
    }

    boolean available = value.isAvailable();

    if( isEditable )
    {
      HTMLRenderUtil.printTagPrefix( out, "input" );
      HTMLRenderUtil.printAttribute( out, "type", "checkbox" );
      HTMLRenderUtil.printAttribute( out, "value", "true" );
      HTMLRenderUtil.printAttribute( out, "name", id );
      HTMLRenderUtil.printAttribute( out, "id", id );
      HTMLRenderUtil.printAttribute( out, "class", className );
      HTMLRenderUtil.printAttribute( out, "groupId", groupId );
      HTMLRenderUtil.printAttribute( out, "onClick", refreshJavaScript );
      // Available checkboxes pass null for the disabled attribute; unavailable ones pass "true".
      HTMLRenderUtil.printAttribute( out, "disabled", available ? null : Boolean.TRUE.toString() );
      // A non-null value is passed only when checked; unchecked passes null, as disabled does
      // above.
      HTMLRenderUtil.printAttribute( out, "checked", checked ? "\0" : null );
      printCommonValueAttributes(context, value, out);
      HTMLRenderUtil.printTagSuffix( out );
      // Only boolean checkbox widgets have a label, so group checkboxes render the bare input.
      if (valueLabel != null) {
        // If we have a valueLabel to use, then we render it as a span next to the checkbox (e.g., a label next to the checkbox)
        renderReadOnlySpan(context, value, valueLabel, id, true, false, null);
      }
    }
    else
    {
      // The localized default also becomes the display text handed to the description below.
      if (valueLabel == null) {
        // if we don't have a valueLabel set, then use the default "True" label; unchecked renders empty.
        valueLabel = PLDisplayKeys.Java_NameValueView_Boolean_True.localize();
      }
      if (checked) {
        renderReadOnlySpan(context, value, valueLabel, id, false, false, null);
      } else {
        renderReadOnlySpan(context, value, "", id, false, false, null);
      }
    }
    if( !isSyncGroupCheckbox )
    {
      // The description needs the final label, so it runs after the read-only default has been
      // filled in.
      buildCheckboxDescription(context, value, checked, valueLabel, available);
    }
  }

  protected String getExtraCheckBoxJS( ValueWidget checkbox, RenderContext context )
  {
    return "";
  }

  /**
   * Walks up from the checkbox itself through widget parents, stopping at a screen widget or the
   * first non-widget, and returns the first non-empty id. For example, a checkbox with no id
   * inside a cell that has one yields the cell's id.
   */
  protected String getCheckBoxSmokeTestId(ValueWidget checkBox) {
    PCFElement codeGenerator;
    for (codeGenerator = checkBox;
         codeGenerator instanceof Widget && !(codeGenerator instanceof ScreenWidget); // Find an ancestor widget below the screen that has an id
         codeGenerator = ((Widget)codeGenerator).getParent()) {
      if (!StringUtils.isEmpty(((Widget) codeGenerator).getId()))  {
      return ((Widget) codeGenerator).getId();
    }
    }
    // Fall-back is the ID "checkBox"
    return "checkBox";
  }

  private void buildCheckboxDescription(RenderContext context, ValueWidget checkBox,
                                        boolean checked, String displayText,
                                        boolean available)
  {
    // The description is keyed by the same render id as the input or span.
    WebCheckBoxDescription checkBoxDesc = new WebCheckBoxDescription(checkBox.getRenderId( context ));
    checkBoxDesc.setRefreshes(isCheckboxDescriptionRefreshOnChange(checkBox));
    // An unchecked box is described with an empty value and an empty user value; a checked one
    // with "true" and its display text.
    checkBoxDesc.setValue(checked ? "true" : "");
    checkBoxDesc.setUserValue(checked ? displayText : "");
    checkBoxDesc.setConfirmMessage(checkBox.getConfirmMessage());
    // An input ancestor's label wins over a cell ancestor's; with neither, no label is set.
    InputWidget inputAncestor = PCFElementFindUtil.findAncestor(checkBox, InputWidget.class);
    if (inputAncestor != null) {
      checkBoxDesc.setLabel(inputAncestor.getLabel());
    }
    else
    {
      CellWidget cellAncestor = PCFElementFindUtil.findAncestor(checkBox, CellWidget.class);
      if (cellAncestor != null) {
        checkBoxDesc.setLabel(cellAncestor.getLabel());
      }
    }
    checkBoxDesc.setDisabled(available ? false : true);
    if (checkBox instanceof IteratorEntryCheckBoxWidget)
    {
      List<String> flags = ((IteratorEntryCheckBoxWidget) checkBox).getActiveFlags(context);
      // Flags are joined with commas, so ["a", "b"] becomes "a,b"; an empty list sets no flags at
      // all.
      if (!flags.isEmpty())
      {
        checkBoxDesc.setActiveFlags(CollectionUtil.join(flags, ","));
      }
    }
    context.addElementDescription(checkBoxDesc);
  }

  /**
   * Defaults to the widget's post-on-change setting; subclasses may override.
   */
  protected boolean isCheckboxDescriptionRefreshOnChange(ValueWidget checkBox) {
    return checkBox.isPostOnChange(); 
  }
}
