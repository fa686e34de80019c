/*
 * Configures a toolbar filter that builds its own value widget config during precompile and
 * exposes it as an extra child config. The value widget is required and editable, and carries a
 * post-on-change child. When its value changes, the listener walks each iterator widget of the
 * parent filter widget, stores the attempted filter value as that iterator's current filter, and
 * invalidates its data. After definition compile, verification checks the iterator attribute
 * against where the filter sits in the config tree. onPrecompile must run before
 * getCustomChildConfigs or getRangeValueWidgetConfig, since only it creates the value widget
 * config.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.find.PCFIteratorConfigUtil;
import com.elnovio.pl.web.iterator.ChangeIteratorDisplayEntriesActionListener;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.listview.RowIteratorWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.value.RangeValueWidget;
import com.elnovio.pl.web.value.postonchange.PostOnChangeElementConfig;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Configuration for toolbar filter widgets
 */
public class ToolbarFilterWidgetConfig extends ToolbarRangeInputWidgetConfig {
  /**
   * Name of the filter
   */
  private String _name;
  /**
   * Config element for the filter's value widget
   */
  private ToolbarFilterValueWidgetConfig _rangeValueWidgetConfig;

  /**
   * Held as no-arg expressions read as boolean and string. The setters store the source text, and
   * the getters return the resulting method call.
   */
  private final NoArgExpression _cacheOptions = new NoArgExpressionAsBoolean( this, "cacheOptions" );
  private final NoArgExpression _cacheKey = new NoArgExpressionAsString( this, "cacheKey" );
  /**
   * Id of the iterator this filter drives. When it is null or empty, verifyIterator requires the
   * filter's direct parent to be a row iterator.
   */
  private String _iterator;
  private Integer _width;

  public void setName( String name ) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  public String getIterator() {
    return _iterator;
  }

  public void setIterator( String iterator ) {
    _iterator = iterator;
  }

  public BaseMethodCall getCacheOptions() {
    return _cacheOptions.get();
  }

  public void setCacheOptions( String cacheOptions ) {
    _cacheOptions.set( cacheOptions );
  }

  public BaseMethodCall getCacheKey() {
    return _cacheKey.get();
  }

  public void setCacheKey( String cacheKey ) {
    _cacheKey.set( cacheKey );
  }

  public void setWidth( Integer width ) {
    _width = width;
  }

  public Integer getWidth() {
    return _width;
  }

  @Override
  protected void onPrecompile() {
    // Runs the inherited precompile first, then builds a new value widget config, so each call
    // replaces any earlier one.
    super.onPrecompile();

    // Add the value widget to the config hierarchy.

    _rangeValueWidgetConfig = new ToolbarFilterValueWidgetConfig();
    _rangeValueWidgetConfig.setRequired( true );
    _rangeValueWidgetConfig.setEditable( "true" );

    // Create a postOnChange listener so that the contents of all iterators that
    // depend on this filter get updated whenever the filter value changes.

    PostOnChangeElementConfig pocConfig = new PostOnChangeElementConfig();
    // The post-on-change config is added as a child of the value widget, so it fires on that
    // widget's changes rather than on the filter itself.
    _rangeValueWidgetConfig.addChild( pocConfig );
    pocConfig.setTarget( "DATA_ONLY" );
    pocConfig.setOnChange( new ChangeIteratorDisplayEntriesActionListener() {
      @Override
      @SuppressWarnings( {"unchecked"} )
      public void onAction_impl( SymbolProviderElement eventSource, WidgetEvent event ) {
        // The event source is cast to the filter's value widget and its parent to the filter
        // widget. A source of any other type throws ClassCastException.
        ToolbarFilterWidget.ToolbarFilterValueWidget valueWidget =
          ( ToolbarFilterWidget.ToolbarFilterValueWidget ) eventSource;
        ToolbarFilterWidget filterWidget = ( ToolbarFilterWidget ) eventSource.getParent();
        for( IteratorWidget iteratorWidget : getIteratorWidget( eventSource ) ) {
          // For each iterator, the new filter value is stored before its data is invalidated. If
          // the parent has no iterator widgets, nothing is changed.
          filterWidget.setCurrentTableFilter( iteratorWidget, valueWidget.getAttemptedFilterValue() );
          iteratorWidget.invalidateIteratorData();
        }
      }

      // Supplies the iterator list from the parent filter widget, which both the loop above and
      // the base listener use.
      @Override
      protected List<IteratorWidget> getIteratorWidget( SymbolProviderElement eventSource ) {
        return ( ( ToolbarFilterWidget ) eventSource.getParent() ).getIteratorWidgets();
      }
    } );

    // The value widget takes the filter's name as its id, marked implicit. A null name gives a
    // null id.
    _rangeValueWidgetConfig.setId( getName() );
    _rangeValueWidgetConfig.markImplicitId();
    _rangeValueWidgetConfig.setElementClass( RangeValueWidget.class );
    _rangeValueWidgetConfig.setParent( this );
  }

  public ToolbarFilterValueWidgetConfig getRangeValueWidgetConfig() {
    return _rangeValueWidgetConfig;
  }

  @Override
  public List<PCFElementConfig> getCustomChildConfigs() {
    // Appends to the list returned by the inherited call, changing it in place. Before
    // onPrecompile runs, the appended entry is null.
    List<PCFElementConfig> configs = super.getCustomChildConfigs();
    configs.add( _rangeValueWidgetConfig );
    return configs;
  }

  @Override
  public boolean couldBeEditable() {
    // Always true, matching the value widget, which is built editable.
    return true;
  }

  @Override
  protected void onVerifyAfterDefnCompile( PCFVerificationContextImpl context ) {
    super.onVerifyAfterDefnCompile( context );

    verifyIterator( context );
  }

  private void verifyIterator( PCFVerificationContextImpl context ) {

    // Traced cases: id "x" with an iterator parent gives the IteratorNotNeeded error. Id "x" with
    // another parent, where isRefedId holds, checks that the iterator exists within the boundary
    // config. Null or "" with a parent that is not a row iterator gives the MustSpecifyIterator
    // error.
    String iteratorId = getIterator();
    if( !StringUtils.isEmpty( iteratorId ) ) {
      // iterator id is set, make sure the filter isn't a child of an iterator
      if( getParent() instanceof IteratorWidgetConfig ) {
        context.addError( this, PLDisplayKeys.Java_Web_PCFVerification_ToolbarFilterWidget_IteratorNotNeeded );
      } else if( PCFIteratorConfigUtil.isRefedId( iteratorId ) ) {
        // make sure an iterator with the specified id exists in this panel/page
        PCFIteratorConfigUtil.verifyIteratorExists( getBoundaryConfig(), this, iteratorId );
      }
    } else {
      // we need an iterator for this, but the id is empty, make sure we are in a row iterator
      if( !( getParent() instanceof RowIteratorWidgetConfig ) ) {
        context.addError( this, PLDisplayKeys.Java_Web_PCFVerification_ToolbarFilterWidget_MustSpecifyIterator );
      }
    }
  }

}
