/*
 * Page settings for a toolbar filter: its name, an optional iterator id, and the cacheOptions and
 * cacheKey expressions that the runtime widget evaluates. Precompiling builds the child value
 * widget config. That config's change listener writes the attempted filter into every associated
 * iterator's settings and invalidates their data, and this config adds it to its custom children.
 * Verification needs either a RowIteratorWidgetConfig parent or an iterator attribute, and it
 * rejects the attribute under any iterator parent.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.iterator.ChangeIteratorDisplayEntriesActionListener;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.listview.RowIteratorWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.value.RangeValueWidget;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * @exclude
 */
public class ToolbarFilterWidgetConfig extends ToolbarRangeInputWidgetConfig
{
  private String _name;
  private ToolbarFilterValueWidgetConfig _rangeValueWidgetConfig;
  /**
   * Evaluated by the widget at each refresh; only a result of Boolean.TRUE keeps the option list
   * from being rebuilt.
   */
  private final NoArgExpression _cacheOptions = new NoArgExpressionAsBoolean( this, "cacheOptions" );
  /**
   * Its string value is stamped on each option wrapper and compared with a cached selection to
   * decide whether to clear it.
   */
  private final NoArgExpression _cacheKey = new NoArgExpressionAsString( this, "cacheKey" );
  private String _iterator;

  public ToolbarFilterWidgetConfig()
  {
  }

  public void setName( String name )
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  public String getIterator()
  {
    return _iterator;
  }

  public void setIterator( String iterator )
  {
    _iterator = iterator;
  }

  public BaseMethodCall getCacheOptions()
  {
    return _cacheOptions.get();
  }

  public void setCacheOptions( String cacheOptions )
  {
    _cacheOptions.set( cacheOptions );
  }

  public BaseMethodCall getCacheKey()
  {
    return _cacheKey.get();
  }

  public void setCacheKey( String cacheKey )
  {
    _cacheKey.set( cacheKey );
  }

  @Override
  protected void onPrecompile()
  {
    super.onPrecompile();
    _rangeValueWidgetConfig = new ToolbarFilterValueWidgetConfig();
    _rangeValueWidgetConfig.setShowNoneSelected( false );
    _rangeValueWidgetConfig.setEditable( "true" );
    _rangeValueWidgetConfig.setPostOnChange( true );
    // On a posted change, the attempted filter is stored for each iterator attached to the parent
    // filter widget, and that iterator's data is invalidated.
    _rangeValueWidgetConfig.setOnChange( new ChangeIteratorDisplayEntriesActionListener()
      {
        public void onAction_impl( SymbolProviderElement eventSource, WidgetEvent event )
        {
          ToolbarFilterWidget.ToolbarFilterValueWidget valueWidget = (ToolbarFilterWidget.ToolbarFilterValueWidget)eventSource;
          // The value widget's parent is the runtime filter widget, which matches setParent(this)
          // below at the config level.
          ToolbarFilterWidget filterWidget = (ToolbarFilterWidget)eventSource.getParent();
          for( IteratorWidget iteratorWidget : getIteratorWidget( eventSource ) )
          {
            filterWidget.setCurrentTableFilter( iteratorWidget, valueWidget.getAttemptedFilterValue() );
            iteratorWidget.invalidateIteratorData();
          }
        }

        protected List<IteratorWidget> getIteratorWidget( SymbolProviderElement eventSource )
        {
          return ((ToolbarFilterWidget)eventSource.getParent()).getIteratorWidgets();
        }
      } );
    // The value widget takes the filter's name as an implicit id, so the name has to be set before
    // onPrecompile.
    _rangeValueWidgetConfig.setId( getName() );
    _rangeValueWidgetConfig.markImplicitId();
    _rangeValueWidgetConfig.setElementClass( RangeValueWidget.class );
    _rangeValueWidgetConfig.setParent( this );
  }

  public ToolbarFilterValueWidgetConfig getRangeValueWidgetConfig()
  {
    return _rangeValueWidgetConfig;
  }

  public List<PCFElementConfig> getCustomChildConfigs()
  {
    List<PCFElementConfig> configs = super.getCustomChildConfigs();
    // Adds the generated value widget config to the list that super returned; that config exists
    // only after onPrecompile.
    configs.add( _rangeValueWidgetConfig );
    return configs;
  }

  public boolean couldBeEditable()
  {
    return true;
  }

  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );
    verifyIterator( context );
  }

  private void verifyIterator( PCFVerificationContextImpl context )
  {
    String iteratorId = getIterator();
    if( !StringUtils.isEmpty( iteratorId ) )
    {
      // The parent checks differ: the attribute is rejected under any IteratorWidgetConfig, while
      // leaving it out is accepted only under a RowIteratorWidgetConfig.
      if( getParent() instanceof IteratorWidgetConfig )
      {
        context.addError( this, "No need to specify \"iterator\" attribute when this filter is a child of an Iterator widget", null );
      }
    }
    else
    {
      if( !(getParent() instanceof RowIteratorWidgetConfig) )
      {
        context.addError( this, "does not specify an \"iterator\" attribute and is not a child of an Iterator widget", null );
      }
    }
  }
}
