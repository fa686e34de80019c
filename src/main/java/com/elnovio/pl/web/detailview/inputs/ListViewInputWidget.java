/*
 * Places a referenced list view inside a detail view as an input. Label, bold-label and
 * label-above settings come from its config. The label-above flag decides whether the label is
 * offered as the list view's title. Bold value, empty-label suppression and value-section widths
 * are fixed off, so a renderer receives no width styles for it. The referenced element must be a
 * ListViewWidget.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.listview.TitledListViewContainer;
import com.elnovio.pl.web.panel.AbstractRefWidget;
import com.elnovio.pl.web.widget.ListViewStyleEnum;

import java.util.Optional;

public class ListViewInputWidget<T extends ListViewInputWidgetConfig> extends AbstractRefWidget<T> implements IInput, TitledListViewContainer
{
  public ListViewInputWidget(T config)
  {
    super( config );
  }

  @Override
  protected Class<? extends ListViewWidget> getReferenceType()
  {
    return ListViewWidget.class;
  }

  public boolean isDisableUserCustomizations() {
    return getConfig().isDisableUserCustomization();
  }

  public Optional<ListViewStyleEnum> getListViewStyle() {
    return getConfig().getListViewStyle();
  }

  @Override
  public Optional<String> getListViewTitle() {
    if( isLabelAbove() )
    {
      // When the label sits above, the evaluated label text is returned as the list view title,
      // even if it evaluates to an empty string.
      return Optional.of( getLabel() );
    }
    else return Optional.empty();
  }

  @Override
  public PCFElement getPcfElement() {
    return this;
  }

  @Override
  public String getLabel() {
    return ExpressionUtil.asStringOrEmpty(getConfig().getLabel(), this);
  }

  @Override
  public String getLabelStyleClass() { return getConfig().getLabelStyleClass(); }

  @Override
  public boolean isBoldLabel()
  {
    return getConfig().isBoldLabel();
  }

  @Override
  public boolean isBoldValue() {
    // List values are never shown bold, whatever the config says.
    return false;
  }

  @Override
  public boolean isSuppressEmptyLabel()
  {
    return false;
  }

  @Override
  public boolean isLabelAbove() {
    IMethodHandle labelAboveExpression = getConfig().isLabelAbove();
    // A missing handle, or a result other than Boolean.TRUE, means the label is placed beside the
    // list.
    return (labelAboveExpression != null && Boolean.TRUE.equals(labelAboveExpression.invoke(this)));
  }

  @Override
  public Optional<String> getValueSectionWidth()
  {
    // All three value-section widths are empty, so a renderer adds no min, max or width styles for
    // the list's value area.
    return Optional.empty();
  }

  @Override
  public Optional<String> getValueSectionMinWidth()
  {
    return Optional.empty();
  }

  @Override
  public Optional<String> getValueSectionMaxWidth()
  {
    return Optional.empty();
  }
}
