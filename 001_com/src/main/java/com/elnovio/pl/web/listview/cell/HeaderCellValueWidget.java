package com.elnovio.pl.web.listview.cell;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.OneArgWithVariablesExpressionMethodCall;
import com.elnovio.pl.web.config.types.WidgetSortDirection;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.settings.ExpressionOrderByColumnSource;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.iterator.settings.OrderByColumnSource;
import com.elnovio.pl.web.iterator.settings.SortSetting;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.datatype.DataTypes;
import gw.datatype.JdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IQueryablePropertyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Header cell of an Iterator. A click on it changes the parent Iterator's sort. Sorting is active
 * only while _canSortOnData is true, and that flag is decided once in onPostCreate.
 */
public class HeaderCellValueWidget extends IteratorFacetValueWidget
{
  public HeaderCellValueWidget(HeaderCellValueWidgetConfig headerCellValueConfig)
  {
    super(headerCellValueConfig);
  }

  private HeaderCellValueWidgetConfig getConfig()
  {
    return (HeaderCellValueWidgetConfig)getCompiledElement();
  }

  /**
   * Override the default isWidgetVisible() such that we look at the parent
   * widget to determine our visibility.
   */
  public boolean isWidgetVisible( boolean checkLocalConstraint, RenderContext rctx, Boolean bWidgetStyleClassEditable )
  {
    // Visibility follows the parent widget. The style-class flag is not passed on; null is sent
    // instead.
    return ((Widget)getParent()).isWidgetVisible( checkLocalConstraint, rctx, null );
  }

  protected void onPostCreate( PCFVerificationContext vctx )
  {
    super.onPostCreate( vctx );

    HeaderCellValueWidgetConfig config = getConfig();

    _sortValues = config.getSortValues();
    _iteratorWidget = getIteratorWidget();
    // With assertions disabled this does not stop anything; the null check below then just leaves
    // sorting off.
    assert _iteratorWidget != null : this + " can not be used outside an Iterator header.";

    // Determine if we can sort on data; we must have both sort values specified and an Iterator widget for a parent
    _canSortOnData = _sortValues.size() > 0 && _iteratorWidget != null;

    // Only query-backed Iterators get the database checks. Other Iterators stay sortable whenever
    // sort values exist.
    if (_canSortOnData && _iteratorWidget.usesQuery()) {
      // This is a Query-based LV; determine if we have a valid sort order specified.
      _orderByColumnSource =
              new ExpressionOrderByColumnSource(
                      getIteratorWidget()
                              .getConfig()
                              .getEntryTypeForCellsReference(),
                      _sortValues);

      // Verify that this is in the database

      try {
        // The direction only affects ordering, so ascending is used just to probe the columns. Any
        // exception while building them is caught below and turns sorting off.
        OrderByColumn[] orderByColumns =
                _orderByColumnSource.getOrderByColumns( WidgetSortDirection.ASCENDING, null );
        if (orderByColumns.length != 0) {
          // We have a valid sort specification with at least one entry
          // If there are multiple entries in the sort, perform validation on each and deactivate sorting if one is invalid
          for (OrderByColumn orderedProperty : orderByColumns) {
            QueryColumnBeanPath bp = orderedProperty.getSortColumn();

            // Validate that the bean path is in the database; check each component of the bean path
            boolean bInDB = true;
            BeanPath.Link[] links = bp.getLinks();
            for (BeanPath.Link link : links) {
              // Every link along the path must be an entity property sortable in the database. One
              // failing hop rules out the whole path.
              if (!(link.getLinkProperty() instanceof IEntityPropertyInfo) ||
                  !((IEntityPropInfoInternal)link.getLinkProperty()).isSortableInDB()) {
                bInDB = false;
                break;
              }
            }

            // Also, verify the leaf column is in db
            bInDB = bInDB &&
                    (bp.getLeafPropertyRaw() instanceof IEntityPropInfoInternal) &&
                    ((IEntityPropInfoInternal)bp.getLeafProperty()).isColumnInDb();

            if (!bInDB) {
              vctx.addError(this, "Cell in a query-based LV is sortable, but has a sort value that specifies sort ordering " +
                                  "with a path [" + bp.getFullPath() + "] that isn't in the database.", null);

              _canSortOnData = false;
            }
            else {
              // Further verify that it doesn't resolve to a CLOB column
              final IQueryablePropertyInfo leafProperty = bp.getQueryableProperty();
              // A column can be in the database and still be rejected, because text (CLOB) columns
              // can't be sorted there.
              if (DataTypes.get(leafProperty).asPersistentDataType().getJdbcType() == JdbcType.CLOB) {
                vctx.addError(this, "Cell in a query-based LV is sortable, but has a sort value that specifies sort ordering " +
                                    "with a path [" + bp.getFullPath() + "] that resolves to a text column.  " +
                                    "Text columns can't be sorted in the database.", null);

                _canSortOnData = false;
              }
              else {
                if (leafProperty.isLink()) {
                  // A leaf that links to an entity is sortable only if that entity type has a
                  // display name.
                  if (PLDependencies.getDisplayNamesLoader().getDisplayNames().getEntity(leafProperty.getFeatureType()) == null) {
                    // Entity without display name can not be sorted.
                    vctx.addError(this, "Cell in a query-based LV is sortable, but has a sort value that specifies sort ordering " +
                                        "with a path [" + bp.getFullPath() + "] that resolves into an entity without a display name. " +
                                        "Entity without display name can not be sorted.", null);

                    _canSortOnData = false;
                  }
                }
              }
            }

            // Stop at the first failing column. Later columns are neither checked nor reported.
            if (!_canSortOnData) {
              break;
            }
          }
        }
        else {
          // Sort values exist but yield no order-by columns, so there is nothing to sort on.
          vctx.addError( this, "Cell in a query-based LV is sortable, but has a sort value that does not specify sorting behavior: " +
                               CollectionUtil.join( getSortValuesStrings(), ", " ), null );

          _canSortOnData = false;
        }
      }
      catch (Exception e) {
        vctx.addError( this,
                       "Cell in a query-based LV is sortable, but threw an exception when getting the sort ordering"
                               + (e.getMessage() == null ? "" : ": " + e.getMessage()) + ".  Sort value: " +
                               CollectionUtil.join( getSortValuesStrings(), ", " ),
                       e );

        _canSortOnData = false;
      }
    }
  }

  private List<String> getSortValuesStrings()
  {
    // Used in an error message; get the String source values of the sort
    List<String> sortValuesStr = new ArrayList<String>();
    for (OneArgWithVariablesExpressionMethodCall sortValue : _sortValues) {
      sortValuesStr.add( sortValue.getCodeString() );
    }
    return sortValuesStr;
  }

  protected void onEnter()
  {
    // We override onEnter here so that we can get this HeaderCellValueWidget to automatically initialize
    // the parent Iterator Widget's settings when re-rendered if (a) it is sortable and (b)
    // it has a sort order specified in the configuration.

    super.onEnter();

    if (_canSortOnData) {
      IteratorWidgetSettings iteratorSettings = _iteratorWidget.getSettings();

      // The configured default sort is applied only to fresh settings. Settings restored from
      // cache keep the sort the user last chose.
      if (!iteratorSettings.isFromCache()) {
        HeaderCellValueWidgetConfig cfg = getConfig();

        // The Iterator widget's settings are not being restored from cache.
        // Check to see if the sort settings were explicitly specified in this widget's configuration and, if
        // so, update the parent Iterator widget's settings to use them.

        int sortOrder = cfg.getSortOrder();
        // sortOrder is 1-based and 0 or less means no default sort. For example, sortOrder 2 fills
        // sort slot 1.
        if (sortOrder > 0) {
          iteratorSettings.setSortSetting( sortOrder - 1,
                  new SortSetting( _sortValues, cfg.getSortDirection(), _orderByColumnSource ) );
        }
      }
    }
  }

  protected void sortData( WidgetEvent event )
  {
    // This method is called during the onAction_impl() callback from the HeaderCellValueWidgetConfig object's
    // ChangeIteratorDisplayEntriesActionListener class.
    if (_canSortOnData) {

      IteratorWidgetSettings iteratorSettings = _iteratorWidget.getSettings();

      // The event is assumed to be an ActionEvent. Shift-click adds a secondary sort instead of
      // replacing the primary one.
      if (((ActionEvent)event).isShiftKeyPressed()) {
        // Shift key is down; this is a secondary sort.
        iteratorSettings.selectSecondarySort( _sortValues, _orderByColumnSource );
      }
      else {
        // Shift key not down; this is a primary sort.
        iteratorSettings.selectPrimarySort( _sortValues, _orderByColumnSource );
      }

      // Drop the current data so it is fetched again in the new order.
      _iteratorWidget.invalidateIteratorData();
    }

    // Set whether or not a sort was applied.
    RequestAttributeUtil.setRestoreClientScrollPosition();
  }

  public WebImage getSortIcon()
  {
    // No icon is shown for a column that can't sort.
    if (_canSortOnData) {
      IteratorWidget iw = _iteratorWidget;
      return iw.getSettings().getSortIcon( _sortValues );
    }
    else {
      return null;
    }
  }

  public String getTooltip()
  {
    return ExpressionUtil.asStringOrNull(getConfig().getTooltip(), this);
  }

  public boolean isActionEnabled()
  {
    // The header click stays disabled when sorting is off, even if the base class allows it.
    return super.isActionEnabled() && _canSortOnData;
  }

  private OrderByColumnSource _orderByColumnSource;
  private List<OneArgWithVariablesExpressionMethodCall> _sortValues;
  private boolean _canSortOnData;
  private IteratorWidget _iteratorWidget;
}
