package com.elnovio.pl.web.listview.cell;

import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.expression.SortMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.types.WidgetHeaderActionType;
import com.elnovio.pl.web.config.types.WidgetSortDirection;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.iterator.settings.ExpressionOrderByColumnSource;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.iterator.settings.OrderByColumnSource;
import com.elnovio.pl.web.iterator.settings.SortSetting;
import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.listview.RowTreeWidget;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.datatype.DataTypes;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IPropertyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Value widget that displays the text of the header cell and sorts when the cell is clicked.
 */
public class HeaderCellValueWidget<T extends HeaderCellValueWidgetConfig> extends IteratorFacetValueWidget<T>
    implements IMinimizableWidgetWithIcon<T>
{
  /**
   * Set in onPostCreate; true only when sort values exist and an iterator was found, and cleared
   * by any failed verification. Every sort and group change checks it first.
   */
  private boolean _canSortOnData;
  private IteratorWidget _iteratorWidget;
  private OrderByColumnSource _orderByColumnSource;
  private List<SortMethodHandle> _sortValues;
  private boolean _hideable;
  private boolean _parentLVAllowsCustomization;

  public HeaderCellValueWidget( T compiledElement )
  {
    super( compiledElement );
  }

  /**
   * Overridden because HeaderCellWidget defines the optional logic for column visibility.
   */
  @Override
  public boolean isWidgetVisible( final boolean renderedOnly, final RenderContext renderContext, Boolean parentEditable )
  {
    // Visibility comes from the parent header cell. null is passed for parentEditable.
    return ((Widget) getParent()).isWidgetVisible( renderedOnly, renderContext, null );
  }

  @Override
  protected void onPostCreate( PCFVerificationContext context )
  {
    super.onPostCreate( context );

    HeaderCellValueWidgetConfig config = getConfig();
    _sortValues = config.getSortValues();
    _iteratorWidget = getIteratorWidget();
    assert _iteratorWidget != null : this + " cannot be used outside an Iterator header.";
    // Assertions may be off at runtime, so the null check here still keeps sorting off without an
    // iterator.
    _canSortOnData = _sortValues.size() > 0 && _iteratorWidget != null;


    // Database checks apply only to query-backed iterators; otherwise sorting stays as computed
    // above.
    if( _canSortOnData && _iteratorWidget.usesQuery() )
    {
      //noinspection unchecked
      _orderByColumnSource = new ExpressionOrderByColumnSource( (IteratorWidgetConfig) getIteratorWidget().getConfig(), _sortValues );

      try
      {
        // Sort fields must meet several conditions to be used in a sort against the data.
        // the column has to be in the DB for sorting.
        OrderByColumn[] columns = _orderByColumnSource.getOrderByColumns( WidgetSortDirection.ASCENDING, null);
        if( columns.length != 0 )
        {
          for( OrderByColumn column: columns )
          {
            QueryColumnBeanPath sortColumn = column.getSortColumn();
            boolean bInDB = true;
            BeanPath.Link[] links = sortColumn.getLinks();
            // Every link in the path must be an entity property that is sortable in the database.
            // One failing link marks the whole column as not in the DB.
            for( BeanPath.Link link: links )
            {
              if( !(link.getLinkProperty() instanceof IEntityPropertyInfo) || !InternalMethods.asIEntityPropInfoInternal( (IEntityPropertyInfo) link.getLinkProperty() ).isSortableInDB() )
              {
                bInDB = false;
                break;
              }
            }

            // The leaf must also be a database column or a monetary amount property.
            bInDB = bInDB && isLeafPropertySortable( sortColumn.getLeafPropertyRaw() );

            if( !bInDB )
            {
              // Error if one of the links is not stored in the DB, or not a monetary amount.
              context.addError( this, new DisplayKey( "Java.Web.PCFVerification.HeaderCellValueWidget.SortValueNotInDB" ), sortColumn.getFullPath() );
              _canSortOnData = false;
            }
            else
            {
              IQueryablePropertyInfo leafProperty = sortColumn.getQueryableProperty();
              IDataType dataType = DataTypes.get( leafProperty );
              // CLOB-backed columns are rejected.
              if( dataType != null && dataType.asPersistentDataType().getJdbcType() == GWJdbcType.CLOB )
              {
                // Error if the column data type is text.
                context.addError( this, new DisplayKey( "Java.Web.PCFVerification.HeaderCellValueWidget.TextColumnsNotSortable" ), sortColumn.getFullPath() );
                _canSortOnData = false;
              }
              else if( InternalMethods.asIQueryablePropertyInfoInternal( leafProperty ).isLink() && PLDependencies.getDisplayNamesLoader().getEntity( leafProperty.getFeatureType() ) == null )
              {
                // Error if the column has a bean path that leads to a entity that does not have a "sort by" name defined.
                context.addError( this, new DisplayKey( "Java.Web.PCFVerification.HeaderCellValueWidget.EntityWithNoDisplayNameNotSortable" ), sortColumn.getFullPath() );
                _canSortOnData = false;
              }
            }

            // If anything fails, stop all verification.
            if( !_canSortOnData )
            {
              // The first failing column stops the loop, so at most one column error is reported
              // per widget.
              break;
            }
          }
        }
        else
        {
          // No order-by columns at all: the error lists the sort values joined by ",".
          context.addError( this, new DisplayKey( "Java.Web.PCFVerification.HeaderCellValueWidget.QueryCellNotSortable" ), CollectionUtil.join( getSortValuesStrings(), "," ) );
          _canSortOnData = false;
        }
      }
      catch( Exception e )
      {
        // Any exception while checking is reported as a verification error instead of propagating,
        // and sorting is turned off.
        context.addError( this, e, new DisplayKey( "Java.Web.PCFVerification.HeaderCellValueWidget.SortingThrewException" ), CollectionUtil.join( getSortValuesStrings(), ", " ), e );
        _canSortOnData = false;
      }
    }
  }

  private boolean isLeafPropertySortable( IPropertyInfo leafProperty )
  {
    return leafProperty instanceof IEntityPropertyInfo && (InternalMethods.asIEntityPropInfoInternal( (IEntityPropertyInfo) leafProperty ).isColumnInDb() || leafProperty instanceof IMonetaryAmountPropertyInfo);
  }

  private List<String> getSortValuesStrings()
  {
    List<String> sortValuesStr = new ArrayList<>();
    for( SortMethodHandle sortValue : _sortValues )
    {
      sortValuesStr.add( sortValue.getOriginalSortValue() );
    }
    return sortValuesStr;
  }

  @Override
  protected void onEnter()
  {
    super.onEnter();
    ListViewWidget containingLV = PCFElementFindUtil.findAncestorByClass( this, PCFElementByClassCriteria.LIST_VIEW_WIDGET );
    _parentLVAllowsCustomization = containingLV.isAllowUserCustomization();
    // Headers are not hideable or draggable when the list view has column-spanning cells, or for
    // the first header of a row tree.
    _hideable = !containingLV.hasCellWithColSpan() && !isFirstHeaderOfRowtree();

    if( _canSortOnData )
    {
      IteratorWidgetSettings settings = _iteratorWidget.getSettings();
      // Settings restored from cache keep their existing sort; the configured sort is applied only
      // to fresh settings.
      if ( !settings.isFromCache() )
      {
        setSortFromConfig();
      }
    }
  }

  /**
   * For rowtrees, we don't allow moving the expand icon column.
   */
  private boolean isFirstHeaderOfRowtree()
  {
    if (getIteratorWidget() instanceof RowTreeWidget)
    {
      PCFElement parent = getParent();
      if (parent instanceof HeaderCellWidget)
      {
        return ((HeaderCellWidget) parent).isFirstNonImplicitCell();
      }
    }
    return false;
  }

  /**
   * Modifies the settings on the cached iterator widget settings object to
   * set a sort with the values defined in the config.
   */
  protected void setSortFromConfig()
  {
    HeaderCellValueWidgetConfig config = (HeaderCellValueWidgetConfig) getConfig();
    int sortOrder = config.getSortOrder();

    IteratorWidgetSettings settings = _iteratorWidget.getSettings();
    // Sort order is 1-based and 0 means unsorted, so sortOrder 2 goes into slot 1.
    if( sortOrder > 0 )
    {
      settings.setSortSetting( sortOrder - 1, new SortSetting( _sortValues, config.getSortDirection(), _orderByColumnSource, getId() ), true );
    }

    // If the list is being grouped, add the appropriate group by settings to the iterator.
    // Only one grouping is allowed.
    if( isGroupedOnEnter() && isVisible() && ((HeaderCellValueWidgetConfig) getConfig()).getCellValueWidgetConfig().canBeGroupedBy() )
    {
      // A second grouped-on-enter header clears the existing group and throws, so at most one
      // grouping is ever set.
      if( settings.getGroupSettings().length > 0 )
      {
        settings.clearGroups();
        throw new RuntimeException( "More than one grouping defined" );
      }
      settings.addGroupSetting( new SortSetting( _sortValues, WidgetSortDirection.ASCENDING, _orderByColumnSource, getId() ) );
    }
  }

  /**
   * Updates the sort defined by this widget based on the sort type defined by the HeaderCellActionType actionType.
   */
  private void sortBasedOnActionType( WidgetHeaderActionType type )
  {
    if ( !_canSortOnData )
    {
      return; // do nothing, cannot sort
    }

    // The new direction depends on both the action and the current direction, which is null when
    // sorting is disabled.
    final WidgetSortDirection targetType = type.getSortDirectionForType( getSortDirection() );
    switch( targetType )
    {
      case ASCENDING:
      case DESCENDING:
        _iteratorWidget.getSettings().userSelectedPrimarySort( _sortValues, _orderByColumnSource, targetType );
        break;
      case NULL:
        // Null is the "default" sort, which we implement by restoring the config-defined sort.
        _iteratorWidget.getSettings().setConfiguredSort();
        break;
      default:
        throw new IllegalArgumentException( "Unknown WidgetHeaderActionType: " + type );
    }
    // Forces the iterator to reload its rows under the new sort.
    _iteratorWidget.invalidateIteratorData();
  }

  public void processCommandFromClient( WidgetHeaderActionType type )
  {
    switch( type )
    {
      case GROUP_GROUP:
        // Group actions move focus to the row of the wrapping cell, if there is one; sort actions
        // focus the header itself.
        getCellWrapperWidget().ifPresent( cell ->
            getLocation().setFocusedId( cell.getRow().getRenderId(), Location.FocusOriginType.GROUP_BY_COLUMN_ACTION ) );
        // Clearing before adding keeps exactly one group.
        clearGroups();
        addGroup();
        break;
      case GROUP_UNGROUP:
        getCellWrapperWidget().ifPresent( cell ->
            getLocation().setFocusedId( cell.getRow().getRenderId(), Location.FocusOriginType.GROUP_BY_COLUMN_ACTION ) );
        clearGroups();
        break;
      default:
        getLocation().setFocusedId( getRenderId(), Location.FocusOriginType.SORT_BY_COLUMN_ACTION );
        sortBasedOnActionType( type );
        break;
    }
  }

  /**
   * Adds a group by to by settings stored in the cached settings.
   */
  public void addGroup()
  {
    if( _canSortOnData )
    {
      _iteratorWidget.getSettings().addGroupSetting( new SortSetting( _sortValues, WidgetSortDirection.ASCENDING, _orderByColumnSource, getId() ) );
      _iteratorWidget.invalidateIteratorData();
    }
  }

  /**
   * Clears the group by settings.
   */
  public void clearGroups()
  {
    if( _canSortOnData )
    {
      _iteratorWidget.getSettings().clearGroups();
      _iteratorWidget.invalidateIteratorData();
    }
  }

  /**
   * Returns whether the column can be grouped by.
   */
  public boolean groupingMenuEnabled()
  {
    // Grouping is offered only for row iterators with grouping enabled that are not editable.
    return _canSortOnData && _iteratorWidget instanceof RowIteratorWidget && ((RowIteratorWidget) _iteratorWidget).isGroupingEnabled() && !_iteratorWidget.isEditable( null );
  }

  /**
   * Returns whether the column is grouped, based on the setting stored in the cached iterator widget.
   */
  public boolean isGrouped()
  {
    for (SortSetting currentSetting : _iteratorWidget.getSettings().getGroupSettings())
    {
      // Group settings are matched to this header by widget id.
      if( currentSetting.getId().equals(getId()) )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the direction of the sort, based on the the setting stored in the cached iterator widget.
   */
  public WidgetSortDirection getSortDirection()
  {
    // null when sorting is disabled; the renderer then adds no sorted class.
    return _canSortOnData ? _iteratorWidget.getSettings().getSortDirection( _sortValues ) : null;
  }

  @Override
  public boolean isValueActionAvailable()
  {
    // Use the available state to determine if the "sort by" events should be hooked up.
    return super.isValueActionAvailable() && _canSortOnData;
  }

  /**
   * Determines if the column will start the iterator grouped, by invoking the configured GroupedOnEnter handle.
   */
  public boolean isGroupedOnEnter()
  {
    return ((HeaderCellValueWidgetConfig) getConfig()).getGroupedOnEnter() != null ? (Boolean) ((HeaderCellValueWidgetConfig) getConfig()).getGroupedOnEnter().invoke( this ) : false;
  }

  public boolean isUsingUserDefinedSort()
  {
    return _iteratorWidget.getSettings().isUsingUserDefinedSortSettings();
  }

  public boolean isHideable()
  {
    return _hideable && _parentLVAllowsCustomization;
  }

  public boolean isDraggable()
  {
    return _hideable && _parentLVAllowsCustomization;
  }

  public boolean isSortable()
  {
   // Depends on the action state and the configured sort values, not on _canSortOnData.
   return isActionEnabled() && !(getConfig()).getSortValues().isEmpty();
  }

  @Override
  public boolean isRequired()
  {
    return false;
  }
}
