/*
 * Forwards the list-detail editing calls to a top-level ListDetailPanelWidget found among the
 * ancestors of the element passed to __setWidget; until that call _delegate is null, and each
 * forwarding method throws NullPointerException.
 */
package com.elnovio.pl.web.codegen;

import com.elnovio.pl.system.expression.WebImmediate;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;

import gw.lang.PublishInGosu;

import pcf.api.ListDetail;

@PublishInGosu
public class ListDetailBase extends SectionBase implements ListDetail
{
  @Override
  public void startEditing()
  {
    _delegate.startEditing();
  }

  @Override
  public void commit()
  {
    _delegate.commit();
  }

  @Override
  @WebImmediate
  public void cancel()
  {
    _delegate.cancel();
  }

  @Override
  public Object loadFromDB(Object bean)
  {
    return _delegate.loadFromDB( bean );
  }

  private ListDetail _delegate;

  @Override public void __setWidget( PCFElement widget ) {
    super.__setWidget( widget );
    // Only elements that have a parent are tested, and a later match overwrites an earlier one, so
    // the outermost top-level panel wins.
    while( widget.getParent() != null ) {
      if( widget instanceof ListDetailPanelWidget ) {
        ListDetailPanelWidget section = (ListDetailPanelWidget)widget;
        if( section.isTopLevel() ) {
          _delegate = section;
        }
      }
      widget = widget.getParent();
    }
  }
}
