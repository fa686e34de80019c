/*
 * Configures a panel iterator entry's checkbox so that, after deserialization, its visibility is
 * computed from the enclosing panel iterator entry. The visibility handle finds that entry each
 * time it is evaluated and asks the entry whether its checkbox is visible.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.JavaMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorCheckBoxBaseWidgetConfig;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;

import java.util.Optional;

public class PanelIteratorEntryCheckBoxWidgetConfig extends IteratorCheckBoxBaseWidgetConfig
{

  @Override
  public void afterDeserialize()
  {
    // Runs before setVisible, so this visibility handle is the one left in place.
    super.afterDeserialize();
    setVisible( new CheckBoxVisible() );
  }

  private class CheckBoxVisible extends JavaMethodHandle
  {
    @Override
    public Object invoke( PCFThisSymbolProvider context, Object... args )
    {
      // The checkbox is hidden when there is no enclosing entry. A null from isCheckboxVisible
      // also yields false, because map turns it into an empty Optional.
      return iteratorEntry( context ).map( IteratorEntryWidget::isCheckboxVisible ).orElse( false );
    }
  }

  private Optional<IteratorEntryWidget> iteratorEntry( PCFThisSymbolProvider context )
  {
    // Resolves the widget for this config in the given context, then searches its ancestors for a
    // panel iterator entry; a null result becomes empty.
    return Optional.ofNullable( PCFElementFindUtil.findAncestorByClass( getCorrespondingWidget( context ), PCFElementByClassCriteria.PANEL_ITERATOR_ENTRY_WIDGET ) );
  }
}
