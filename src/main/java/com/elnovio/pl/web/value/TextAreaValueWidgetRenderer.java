/*
 * Renders text areas with editable and read-only templates and adds a CSS height derived from the
 * widget's row count.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

public class TextAreaValueWidgetRenderer<T extends TextAreaValueWidget<?>> extends TextValueWidgetRenderer<T> {
  public static int MIN_NUM_ROWS=1;
  public static float DEFAULT_READ_ONLY_NUM_ROWS_EM_MULT = 1.21F; //TODO: update this based on actual min-line-height

  public TextAreaValueWidgetRenderer(RenderContext context, T widget ) {
    super(context, widget);
  }

  @Override
  protected void populateEditableValueModel(HtmlTemplate.Model targetModel) {
    super.populateEditableValueModel(targetModel);
    // Editable text areas always get a fixed height when a row count is set.
    targetModel.putOptional("heightOrMaxHeight", getNumRowsHeight("height") );
  }

  @Override
  protected void populateReadOnlyValueModel(HtmlTemplate.Model targetModel) {
    super.populateReadOnlyValueModel(targetModel);
    // Inside a list cell, the row count only caps the height through max-height, so short content
    // can shrink; elsewhere the height is fixed.
    if ( getWidget().getValueWrapperWidget() instanceof CellWidget ) {
      targetModel.putOptional("heightOrMaxHeight", getNumRowsHeight("max-height") );
    } else {
      targetModel.putOptional("heightOrMaxHeight", getNumRowsHeight("height") );
    }
  }

  private Optional<String> getNumRowsHeight(String propertyName){
    int finalRows = getWidget().getNumRows();
    // Row counts below MIN_NUM_ROWS, that is zero or negative, add no height entry.
    if( finalRows >= MIN_NUM_ROWS ) {
      // The height is rows times 1.21 plus 1 em: 3 rows give about "height:4.63em", and float
      // arithmetic may add trailing digits to that text.
      return Optional.of(propertyName + ":" + (finalRows * DEFAULT_READ_ONLY_NUM_ROWS_EM_MULT + 1) + "em");
    }
    return Optional.empty();
  }

  @Override
  protected String getEditableValueTemplatePath()
  {
    return "value/EditableTextAreaValueWidget";
  }

  @Override
  protected String getReadOnlyValueTemplatePath()
  {
    return "value/ReadOnlyTextAreaValueWidget";
  }
}
