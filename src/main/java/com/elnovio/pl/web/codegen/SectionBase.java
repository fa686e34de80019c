/*
 * Implements the Section API by forwarding canChangeSelection and getCurrentLocation to a
 * top-level SectionWidget found among the ancestors of the element passed to __setWidget.
 */
package com.elnovio.pl.web.codegen;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;

import gw.lang.PublishInGosu;

import pcf.api.Location;
import pcf.api.Section;

@PublishInGosu
public class SectionBase extends ScopeBase implements Section
{
  @Override
  public boolean canChangeSelection()
  {
    return _delegate.canChangeSelection();
  }

  @Override
  public Location getCurrentLocation()
  {
    return _delegate.getCurrentLocation();
  }

  private Section _delegate;

  @Override public void __setWidget( PCFElement widget ) {
    super.__setWidget( widget );
    // Only elements that have a parent are tested; each later top-level match replaces the earlier
    // one, so the outermost wins, and with no match the delegate stays null.
    while( widget.getParent() != null ) {
      if( widget instanceof SectionWidget ) {
        SectionWidget section = (SectionWidget)widget;
        if( section.isTopLevel() ) {
          _delegate = section;
        }
      }
      widget = widget.getParent();
    }
  }

  public SectionBase()
  {
    super();
  }
}
