/*
 * Runtime toolbar filter that offers a list of filter options, built from child option and
 * option-group elements. The chosen option is stored in each associated iterator's settings under
 * this widget's name. The iterator is either the parent, linked in onEnter, or attached later
 * through setIteratorWidget. All attached iterators must share one config and are kept on the same
 * selection. initTableFilters rebuilds the options, clears a cached selection whose cache key
 * differs, maps the cached selection onto a matching new option, and otherwise falls back to a
 * default. The inner value widget supplies the options and the current filter to the range widget,
 * and it records the user's attempted choice.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.GWConfigurationException;
import com.elnovio.commons.metadata.types.IQuerySelectedFilter;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.RangeValueWidget;
import com.elnovio.pl.web.value.ValueWidget;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public final class ToolbarFilterWidget extends ToolbarRangeInputWidget
{
  /**
   * Visible options in child order. It stays null until rebuildFilterList first runs, and
   * isWidgetVisible treats null the same as an empty list.
   */
  private List<TableFilterWrapper> _tableFilters;
  /**
   * The last visible option marked select-on-enter, or the last group filter implementing
   * IQuerySelectedFilter, in child order. When none is marked, initTableFilters substitutes the
   * first option on a rebuild.
   */
  private TableFilterWrapper _defaultFilter;
  /**
   * Iterators whose settings hold this filter's selection. Index 0 is the one read for the current
   * selection. The list is created in onEnter, so setIteratorWidget and the getters need the
   * widget entered first.
   */
  private List<IteratorWidget> _iteratorWidgets;

  public ToolbarFilterWidget( ToolbarFilterWidgetConfig config )
  {
    super( config );
  }

  @Override
  public ValueWidget createValueWidget( PCFVerificationContext context )
  {
    ToolbarFilterValueWidget valueWidget = new ToolbarFilterValueWidget( getConfig().getRangeValueWidgetConfig() );
    return valueWidget;
  }

  private ToolbarFilterWidgetConfig getConfig()
  {
    return (ToolbarFilterWidgetConfig)getCompiledElement();
  }

  @Override
  protected void onEnter()
  {
    super.onEnter();

    // Recreated on each entry, which discards any iterators attached during an earlier entry.
    _iteratorWidgets = new ArrayList<IteratorWidget>( 1 );
    if( getParent() instanceof IteratorWidget )
    {
      IteratorWidget iterator = (IteratorWidget)getParent();
      _iteratorWidgets.add( iterator );
      // For a parent iterator, clears a selection cached under another key and builds the option
      // list for the first time.
      initTableFilters( iterator, true, true );
    }
  }

  @Override
  protected boolean onPreRender( RenderContext context, boolean visible )
  {
    boolean b = super.onPreRender( context, visible );
    if( getParent() != _iteratorWidgets )
    {
      // Re-evaluates the options from their current expressions before rendering, unless caching
      // of options is switched on.
      refreshBeforeRender();
    }
    return b;
  }

  public void refreshBeforeRender()
  {
    // With caching on, the list built at entry or first attach is reused as is. Otherwise the
    // options are rebuilt once, only for the first iterator, and each iterator's selection is
    // revalidated without the cache-key clearing step.
    if( !isCacheOptions() )
    {
      List<IteratorWidget> iterators = _iteratorWidgets;
      for( int i = 0; i < iterators.size(); i++ )
      {
        IteratorWidget iterator = iterators.get( i );
        initTableFilters( iterator, false, i == 0 );
      }
    }
  }

  private boolean isCacheOptions()
  {
    BaseMethodCall handler = getConfig().getCacheOptions();
    // A missing expression, a null result, or any value other than Boolean.TRUE all count as not
    // caching.
    return handler != null && Boolean.TRUE.equals( handler.invoke( this ) );
  }

  public String getCacheKey()
  {
    return ExpressionUtil.asStringOrNull( getConfig().getCacheKey(), this );
  }

  @Override
  public boolean isWidgetVisible( boolean renderedOnly, RenderContext renderContext, Boolean parentEditable )
  {
    // widget is not visible if it has no options
    return !CollectionUtils.isEmpty( _tableFilters ) &&
           super.isWidgetVisible( renderedOnly, renderContext, parentEditable );
  }

  /**
   * An iterator id found after this widget must be a row iterator under the same toolbar. If
   * nothing is found, or it is another kind of element, the widget is handed to the second-pass
   * context through registerFilterIterator.
   */
  public void secondPassVerify( PCFVerificationContext context )
  {
    super.secondPassVerify( context );

    String iteratorId = getConfig().getIterator();
    if( !StringUtils.isEmpty( iteratorId ) )
    {
      PCFElement iterator = PCFElementFindUtil.findAfter( this, iteratorId );
      if( iterator != null && iterator instanceof RowIteratorWidget )
      {
        // the iterator pointed to by the filter must belong to the same toolbar
        if( PCFElementFindUtil.findBefore( iterator, ToolbarWidget.class ) != getParent() )
        {
          context.addError( this, "Specifies an \"iterator\" which is associated with another toolbar.", null );
        }
      }
      else
      {
        context.getSecondPassContext().registerFilterIterator( this );
      }
    }
  }

  private void rebuildFilterList()
  {
    // Starts from scratch on each call, so options hidden since the last build drop out and the
    // default is worked out again.
    _tableFilters = new ArrayList<TableFilterWrapper>();
    _defaultFilter = null;
    // Evaluated once and stored on every wrapper, so a later initTableFilters can tell whether a
    // cached selection came from the same context.
    String cacheKey = getCacheKey();

    Iterator it = iterateChildren();
    while( it.hasNext() )
    {
      Object child = it.next();
      if( child instanceof ToolbarFilterOptionElement )
      {
        ToolbarFilterOptionElement option = (ToolbarFilterOptionElement) child;
        if( option.isVisible() )
        {
          // An option element gives one wrapper that carries its label expression.
          TableFilterWrapper filterWrapper = new TableFilterWrapper( option.getFilter(), cacheKey, option.getLabel() );
          _tableFilters.add( filterWrapper );
          if( option.isSelectOnEnter() )
          {
            _defaultFilter = filterWrapper;
          }
        }
      }
      else if( child instanceof ToolbarFilterOptionGroupElement )
      {
        ToolbarFilterOptionGroupElement optionGrp = (ToolbarFilterOptionGroupElement) child;
        if( optionGrp.isVisible() )
        {
          BeanBasedQueryFilter[] filters = optionGrp.getFilters();
          for( BeanBasedQueryFilter filter : filters )
          {
            // Group filters are wrapped without a label, so validateFilter matches them by filter
            // class and the label evaluated from the wrapper.
            TableFilterWrapper filterWrapper = new TableFilterWrapper( filter, cacheKey );
            _tableFilters.add( filterWrapper );
            if( filter instanceof IQuerySelectedFilter )
            {
              _defaultFilter = filterWrapper;
            }
          }
        }
      }
    }
  }

  /**
   * Example: on a first attach, with a cached selection stored under key "a" while getCacheKey now
   * returns "b", the selection is cleared. currentFilter is then null, so the marked default, or
   * else the first option, is stored for this iterator.
   */
  private void initTableFilters( IteratorWidget iterator, boolean bClearInvalidSessionCache, boolean bRebuildFilterList )
  {
    if( bRebuildFilterList )
    {
      rebuildFilterList();
    }

    // Make sure the session cache is cleared if we're in a completely different context
    if( bClearInvalidSessionCache )
    {
      TableFilterWrapper lastSelectedOption = getCurrentTableFilter( iterator );
      // Two null cache keys count as equal, so a selection cached without a key survives while no
      // key is configured.
      if( lastSelectedOption != null && !ObjectUtils.equals( lastSelectedOption.getCacheKey(), getCacheKey() ) )
      {
        setCurrentTableFilter( iterator, null );
      }
    }

    TableFilterWrapper currentFilter = getCurrentTableFilter( iterator );
    if( currentFilter != null )
    {
      // Make sure the new options list contains the session cached filter option
      currentFilter = validateFilter( currentFilter );
      setCurrentTableFilter( iterator, currentFilter );
    }

    if( currentFilter == null )
    {
      // The first-option fallback applies only right after a rebuild. Revalidating a later
      // iterator reuses whatever default the rebuild left.
      if( bRebuildFilterList && _defaultFilter == null && _tableFilters.size() > 0 )
      {
        _defaultFilter = _tableFilters.get( 0 );
      }
      setCurrentTableFilter( iterator, _defaultFilter );
    }
  }

  /**
   * Matches by exact filter class and evaluated label string rather than by identity, because a
   * rebuild creates new wrapper objects. Returns the wrapper from the current list, or null.
   */
  private TableFilterWrapper validateFilter( TableFilterWrapper wrapper )
  {
    BeanBasedQueryFilter filter = wrapper.getFilter();
    String label = ExpressionUtil.asStringOrNull( wrapper.getLabel(), this );
    for( TableFilterWrapper item : _tableFilters )
    {
      BeanBasedQueryFilter f = item.getFilter();
      if( f.getClass().equals( filter.getClass() ) &&
          ObjectUtils.equals( ExpressionUtil.asStringOrNull( item.getLabel(), this ), label ) )
      {
        return item;
      }
    }
    return null;
  }

  List<TableFilterWrapper> getTableFilters()
  {
    return _tableFilters;
  }

  TableFilterWrapper getDefaultTableFilter()
  {
    return _defaultFilter;
  }

  protected TableFilterWrapper getCurrentTableFilter()
  {
    TableFilterWrapper currentFilter = null;

    // Only the first iterator is read. The others are compared by assert, which runs only when
    // assertions are enabled. With no iterators the result is null.
    for( int i = 0; i < _iteratorWidgets.size(); i++ )
    {
      IteratorWidget iteratorWidget = _iteratorWidgets.get( i );

      if( i == 0 )
      {
        currentFilter = getCurrentTableFilter( iteratorWidget );
      }
      else
      {
        assert ObjectUtils.equals( currentFilter, getCurrentTableFilter( iteratorWidget ) );
      }
    }

    return currentFilter;
  }

  private TableFilterWrapper getCurrentTableFilter( IteratorWidget iteratorWidget )
  {
    // The selection is keyed by this widget's name inside the iterator settings, so filters
    // sharing one iterator need distinct names.
    return iteratorWidget.getSettings().getFilter( getName() );
  }

  void setCurrentTableFilter( TableFilterWrapper filter )
  {
    // Set the current filter for all iterators associated with this filter
    for( IteratorWidget iteratorWidget : _iteratorWidgets )
    {
      setCurrentTableFilter( iteratorWidget, filter );
    }
  }
  
  void setCurrentTableFilter( IteratorWidget iteratorWidget, TableFilterWrapper filter )
  {
    IteratorWidgetSettings settings = iteratorWidget.getSettings();
    settings.setFilter( getName(), filter, iteratorWidget );
  }

  @Override
  public boolean getEditableValue( Boolean parentEditable )
  {
    // Always editable, whatever the parent's editable state.
    return true;
  }

  List<IteratorWidget> getIteratorWidgets()
  {
    return _iteratorWidgets;
  }

  public String getName()
  {
    return ((ToolbarFilterWidgetConfig)getCompiledElement()).getName();
  }

  /**
   * Builds a key from the short class name, a slash and the label. For example, a filter class
   * OpenFilter with label "Open" gives "OpenFilter/Open". A null wrapper or a null filter gives an
   * empty string.
   */
  private String getFullFilterName( TableFilterWrapper wrapper )
  {
    if( wrapper == null )
    {
      return "";
    }
    BeanBasedQueryFilter filter = wrapper.getFilter();

    return filter == null
      ? ""
      : ClassUtils.getShortClassName( filter.getClass() ) + "/" +
        ExpressionUtil.asStringOrEmpty( wrapper.getLabel(), this );
  }

  public String getIteratorId()
  {
    return getConfig().getIterator();
  }

  public void setIteratorWidget( IteratorWidget iteratorWidget )
  {
    // Requires onEnter to have run, since _iteratorWidgets is created there.
    assert isEntered();
    // A later iterator must share the first one's config. It first receives the current selection,
    // so initTableFilters can keep that selection instead of resetting to the default. Only the
    // first attached iterator triggers a rebuild of the options.
    if( !_iteratorWidgets.isEmpty() )
    {
      // all associated iterators must share one configuration
      if( _iteratorWidgets.get( 0 ).getConfig() != iteratorWidget.getConfig() )
      {
        throw new GWConfigurationException( this + " can't associated with multiple iterator configurations." );
      }
      setCurrentTableFilter( iteratorWidget, getCurrentTableFilter() );
    }
    initTableFilters( iteratorWidget, true, _iteratorWidgets.size() == 0 );
    _iteratorWidgets.add( iteratorWidget );
  }

  public void removeIteratorWidget( IteratorWidget iteratorWidget )
  {
    // Throws when the iterator was never attached, so an unmatched remove fails at once.
    if( !_iteratorWidgets.remove( iteratorWidget ) )
    {
      throw new RuntimeException( iteratorWidget + " is not associated with filter " + this );
    }
  }

  /**
   * Range value widget listing this filter's options. It holds the user's latest choice for the
   * config's change listener until the next pre-render resets it.
   */
  public class ToolbarFilterValueWidget extends RangeValueWidget
  {
    private TableFilterWrapper _attemptedFilterValue;
    private boolean _hasAttemptedFilterValue;

    public ToolbarFilterValueWidget( ToolbarFilterValueWidgetConfig compiledElement )
    {
      super( compiledElement );
    }

    protected List getModelValueRange()
    {
      return getTableFilters();
    }

    public Object innerGetModelValue()
    {
      return getCurrentTableFilter();
    }

    public void setModelValue( Object newValue )
    {
      // A null or unknown choice is logged and replaced by the default filter, which may itself be
      // null. The value is only recorded here; the change listener in the config writes it to the
      // iterators.
      if( newValue == null || validateFilter( (TableFilterWrapper)newValue ) == null )
      {
        PLLoggerCategory.UI.error( "Invalid filter " + newValue + ", setting filter to default filter." );

        _attemptedFilterValue = _defaultFilter;
      }
      else
      {
        _attemptedFilterValue = (TableFilterWrapper)newValue;
      }
      _hasAttemptedFilterValue = true;

      clearValueFromRequest();
    }

    @Override
    protected boolean onPreRender( RenderContext context, boolean visible )
    {
      // Reset on each render so a choice from an earlier request is not reused;
      // getAttemptedFilterValue then falls back to the model value.
      _hasAttemptedFilterValue = false;
      return super.onPreRender( context, visible );
    }

    TableFilterWrapper getAttemptedFilterValue()
    {
      return _hasAttemptedFilterValue ? _attemptedFilterValue : (TableFilterWrapper)getModelValue();
    }

    protected BaseMethodCall getModelValueLabelExpression( Object modelValue )
    {
      return ((TableFilterWrapper)modelValue).getLabel();
    }

    protected String getModelValueKey( Object modelValue )
    {
      // Each option is keyed by its class/label name from getFullFilterName.
      return getFullFilterName( (TableFilterWrapper)modelValue );
    }

    protected boolean shouldHaveValue()
    {
      return false;
    }

    @Override
    public boolean isAvailable()
    {
      // The widget is available only when its change listener also permits it.
      return super.isAvailable() &&
             getOnChangeListener().isPermitted( this );
    }

    public IType getValueType()
    {
      return TypeSystem.get( TableFilterWrapper.class );
    }
  }
}
