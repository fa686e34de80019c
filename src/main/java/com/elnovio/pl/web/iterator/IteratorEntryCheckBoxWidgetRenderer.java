/*
 * Renders the checkbox of an iterator entry through the IteratorEntryCheckBoxWidgetTemplate. The
 * model gets the scope and target from the iterator's client state, the widget's active flags and
 * its checked state. Content is visible only for the first checkbox of the enclosing entry, dirty
 * data is not tracked, and changes are reported to gwListView.checkBoxChanged.
 */
package com.elnovio.pl.web.iterator;

import com.google.common.base.Joiner;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.AbstractFormElementWidgetRenderer;

import gw.api.web.aria.AriaInfo;

import java.util.Optional;

public class IteratorEntryCheckBoxWidgetRenderer<T extends IteratorEntryCheckBoxWidget<?>>
  extends AbstractFormElementWidgetRenderer<T>
{
  public IteratorEntryCheckBoxWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.empty();
  }

  @Override
  protected String getTemplatePath()
  {
    return "listview/IteratorEntryCheckBoxWidgetTemplate";
  }


  @Override
  public boolean hasVisibleContent()
  {
    // Suppresses every checkbox after the first in the same entry; with no enclosing entry
    // renderer, nothing is shown.
    return super.hasVisibleContent() && isFirstCheckBoxInEntry();
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model )
  {
    IteratorCheckBoxClientState clientState = new IteratorCheckBoxClientState(getWidget().getIteratorWidget());

    // Active flags are joined with commas, so the flags "a" and "b" become "a,b".
    model.put("scope", clientState.getScope())
      .put("target", clientState.getTarget())
      .put("flags", Joiner.on(',').join(getWidget().getActiveFlags()))
      .put("checked", getWidget().isChecked() );
  }

  @Override
  protected boolean labelAsEditable()
  {
    return true;
  }

  /**
   * @return the result of {@link DataValueGetSetType#CHECKBOX}
   */
  @Override
  protected DataValueGetSetType getDataValueGetSetType()
  {
    return DataValueGetSetType.CHECKBOX;
  }

  @Override
  protected boolean shouldTrackDirtyData()
  {
    // Checkbox changes do not count as unsaved data changes.
    return false;
  }

  private boolean isFirstCheckBoxInEntry()
  {
    Optional<IteratorEntryWidgetRenderer> entryRenderer = getContext().findEnclosingRenderer( IteratorEntryWidgetRenderer.class );
    // The nearest enclosing IteratorEntryWidgetRenderer decides which checkbox counts as first.
    return entryRenderer.isPresent() && entryRenderer.get().isFirstCheckBox( getWidget() );
  }

  @Override
  protected String getOnChangeMethod()
  {
    return "gwListView.checkBoxChanged";
  }
}
