/*
 * Configures a selector cell inside an iterator entry. During precompile it builds a child link
 * labelled by the selectorLabel expression, and clicking that link calls onSelect on the
 * SelectorCellValueWidget that contains it. The link is returned as a custom child config. The
 * selected value is the pick value of the nearest IteratorEntryWidgetConfig ancestor.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.LinkWidget;
import com.elnovio.pl.web.action.LinkWidgetConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.ProvidesCustomConfigs;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.util.List;

public class SelectorCellValueWidgetConfig extends ValueWidgetConfig implements ProvidesCustomConfigs
{

  /**
   * _selectorLink stays null until this runs, so getCustomChildConfigs and getSelectorLink must be
   * called after it.
   */
  protected void onPrecompile()
  {
    super.onPrecompile();
    _selectorLink = new LinkWidgetConfig();
    _selectorLink.setElementClass( LinkWidget.class );
    _selectorLink.setLabel( getSelectorLabel() );
    _selectorLink.setAction( new AbstractActionListener()
    {
      // The event source is the link widget; its parent is the selector cell widget.
      public void onAction( SymbolProviderElement eventSource, WidgetEvent event )
      {
        ((SelectorCellValueWidget)eventSource.getParent()).onSelect();
      }
    } );
    _selectorLink.setStyleClass( "miniButton" );
    // Every selector link gets the fixed id "_Select", which is marked as implicit.
    _selectorLink.setId( "_Select" );
    _selectorLink.markImplicitId();
    _selectorLink.setParent( this );
  }

  public List<PCFElementConfig> getCustomChildConfigs()
  {
    List<PCFElementConfig> customChildren = super.getCustomChildConfigs();
    customChildren.add( _selectorLink );
    return customChildren;
  }

  public LinkWidgetConfig getSelectorLink()
  {
    return _selectorLink;
  }

  public BaseMethodCall getSelectorLabel()
  {
    return _selectorLabel.get();
  }

  public void setSelectorLabel( String selectorLabel )
  {
    _selectorLabel.set( selectorLabel );
  }

  public BaseMethodCall getSelectorVisible()
  {
    return _selectorVisible.get();
  }

  public void setSelectorVisible( String selectorVisible )
  {
    _selectorVisible.set( selectorVisible );
  }

  public BaseMethodCall getSelectorValue()
  {
    // The value comes from the enclosing iterator entry config, not from this cell.
    return getIteratorEntryConfig().getPickValue();
  }

  private IteratorEntryWidgetConfig getIteratorEntryConfig()
  {
    return PCFElementConfigFindUtil.findAncestor( this, IteratorEntryWidgetConfig.class );
  }

  protected boolean shouldHaveValue()
  {
    return false;
  }

  private NoArgExpression _selectorVisible = new NoArgExpressionAsBoolean( this, "selectorVisible" );
  private NoArgExpression _selectorLabel = new NoArgExpressionAsString( this, "selectorLabel" );
  private LinkWidgetConfig _selectorLink;
}
