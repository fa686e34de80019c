/*
 * Runtime detail view widget. It treats itself as editable whenever its nearest enclosing element
 * that is not a panel container is a search panel, and it reads the column divider flag from its
 * compiled config.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.panel.PanelContainer;
import com.elnovio.pl.web.search.SearchPanelWidget;

/** DetailView run-time widget. */

public class DetailViewWidget extends SectionWidget
{
  public DetailViewWidget( DetailViewWidgetConfig compiledElement )
  {
    super( compiledElement );
  }

  @Override
  public boolean getEditableValue( Boolean parentEditable )
  {
    // A search criteria detail view is always editable, whatever the parent's editability. The
    // parent value is consulted only otherwise.
    return isSearchCriteriaEntryDV() || super.getEditableValue( parentEditable );
  }

  private boolean isSearchCriteriaEntryDV()
  {
    // Walks up the ancestors, skipping panel containers, and stops at the first ancestor of any
    // other kind.
    PCFElement enclosingWidgetSkippingPanelContainer = PCFElementFindUtil.findAncestor( this, new PCFElementFindCriteria()
        {
          public boolean isMatch( PCFElement pcfElement )
          {
            return !(pcfElement instanceof PanelContainer);
          }
        }
    );
    // False when no such ancestor exists, because instanceof on null is false.
    return enclosingWidgetSkippingPanelContainer instanceof SearchPanelWidget;
  }

  public boolean hasColumnDivider()
  {
    return getConfig().hasColumnDivider();
  }

  private DetailViewWidgetConfig getConfig()
  {
    return ( DetailViewWidgetConfig ) getCompiledElement();
  }
}
