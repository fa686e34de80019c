package com.elnovio.pl.web.menus;

import com.elnovio.commons.smoketest.cheatsheet.WebLinkDescription;
import com.elnovio.commons.smoketest.cheatsheet.WebRemoveElementCommand;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.web.action.ActionRenderer;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.FrameType;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationGroup;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.navigation.workspace.Worksheet;
import com.elnovio.pl.web.navigation.workspace.WorksheetConfig;
import com.elnovio.pl.web.navigation.workspace.WorksheetTabWidget;
import com.elnovio.pl.web.navigation.workspace.Workspace;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.AJAXResponseUtil;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.ImageConstants;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import gw.i18n.DateTimeFormat;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Provides the link on the toolbar that pops up a panel listing all the unsaved entities.
 */
public class TabBarUnsavedWorkWidget extends TabBarLinkWidget
{
  /**
   * Request key that names an entry to discard. The discard links send it (437, 450), and
   * renderAJAXResponse reads it back.
   */
  private static final String CANCEL_UNSAVE_ENTRY_PARAM = "cancelEntry";

  public TabBarUnsavedWorkWidget( TabBarUnsavedWorkWidgetConfig compiledElement )
  {
    super( compiledElement );
  }

  @Override
  public void renderAJAXResponse( RenderContext context, JSONObject viewRootInfo ) throws IOException
  {
    Navigator navigator = PLDependencies.getNavigator();

    String jsResponse = null;
    // The discard runs before the groups are gathered, so the rendered list already leaves the
    // discarded entry out.
    if( viewRootInfo.has( CANCEL_UNSAVE_ENTRY_PARAM ) )
    {
      String entryToCancel = (String)viewRootInfo.get( CANCEL_UNSAVE_ENTRY_PARAM );
      if( !StringUtils.isEmpty( entryToCancel ) )
      {
        jsResponse = cancelUnsavedEntry( context, navigator, entryToCancel );
      }
    }

    //Get a list of root location groups by which the unsaved work is grouped.
    Map<DestinationWithTS, List<Location>> unsavedWorkGroups = getUnsavedLocationByRootGroup( navigator );

    // When nothing unsaved remains, the popup closes, the before-unload warning is cleared and
    // every logout widget is re-rendered.
    if( unsavedWorkGroups.isEmpty() )
    {
      //Unsaved work has been saved, so remove the popup panel.
      StringBuffer buf = new StringBuffer();

      //evaluate js if exists
      if( jsResponse != null )
      {
        // The tab-removal script from the discard must run before the widget updates that follow.
        buf.append( jsResponse ).append( ';' );
      }

      AJAXResponseUtil.renderUpdateWidgetJSToBuffer( context, this, getRenderId( context ) + "_container", buf );
      buf.append( "DHTML.closePopupPanel();" );
      buf.append( "EventHandlers.setWarnUnsavedWorkBeforeUnload" ).append( "(null);" );

      //Logout widget can be from either the toolbar or a toolbar button.
      List<TabBarLogoutWidget> logoutWidgets = getAllLogoutWidgets( navigator );
      for( TabBarLogoutWidget logoutWidget : logoutWidgets )
      {
        AJAXResponseUtil.renderUpdateWidgetJSToBuffer( context, logoutWidget, null, buf );
      }

      AJAXResponseUtil.renderJavaScriptToEval( context, buf.toString() );
    }
    else
    {
      Writer out = context.getOut();

      //print the container header
      HTMLRenderUtil.printStartTag( out, "div" );
      out.write( PLDisplayKeys.Java_UnsavedWork.localize() );
      HTMLRenderUtil.printEndTag( out, "div" );

      //print the table
      TableRenderUtil.printTableStart( out, null, null, null, "0", "0" );

      //sorted from the latest to earliest.
      DestinationWithTS[] sortedKeys = sortKeySetByTimeStamp( unsavedWorkGroups );
      // The keys are sorted ascending with undated groups last. Walking backwards therefore
      // renders undated groups first, then dated ones from newest to oldest.
      for( int i = sortedKeys.length - 1; i >= 0; i-- )
      {
        DestinationWithTS key = sortedKeys[i];

        renderUnsavedWorkGroupEntry( context, key, i );

        List<Location> locations = unsavedWorkGroups.get( key );
        for( int j = 0; j < locations.size(); j++ )
        {
          // The suffix "group:entry", e.g. "2:0", keeps entry ids unique across groups.
          renderUnsavedWorkEntry( context, locations.get( j ), navigator, "" + i + ':' + j );
        }

        // The divider goes after every group except the last one rendered, which is at index 0.
        if( i > 0 )
        {
          renderDividerRow( out );
        }
      }
      TableRenderUtil.printTableEnd( out );

      //print js from the header
      if( jsResponse != null )
      {
        // Deferred so the tab removal runs after the panel markup is in place.
        out.write( "<script defer=\"true\">" + jsResponse + "</script>" );
      }
    }
  }

  private List<TabBarLogoutWidget> getAllLogoutWidgets( Navigator navigator )
  {
    List<TabBarLogoutWidget> logoutWidgets = new ArrayList<TabBarLogoutWidget>();

    //search on all top widgets including buttons
    for( Widget topWidget : navigator.getTopWidgets() )
    {
      logoutWidgets.addAll( PCFElementFindUtil.<TabBarLogoutWidget>findDescendents( topWidget, new PCFElementByClassCriteria( TabBarLogoutWidget.class ) ) );
    }

    //search on the location widgets including the toolbar
    logoutWidgets.addAll( PCFElementFindUtil.<TabBarLogoutWidget>findDescendents( getLocation(), new PCFElementByClassCriteria( TabBarLogoutWidget.class ) ) );
    return logoutWidgets;
  }

  private DestinationWithTS[] sortKeySetByTimeStamp( Map<DestinationWithTS, List<Location>> unsavedWorkGroups )
  {
    DestinationWithTS[] sortedKeys = unsavedWorkGroups.keySet().toArray( new DestinationWithTS[0] );
    // Dated keys sort ascending and undated keys after all of them. For example, timestamps 3,
    // null and 1 become [1, 3, null].
    Arrays.sort( sortedKeys, new Comparator<DestinationWithTS>()
    {
      @Override
      public int compare( DestinationWithTS o1, DestinationWithTS o2 )
      {
        if( o1._timestamp == null && o2._timestamp == null )
        {
          return 0;
        }
        else if( o1._timestamp == null )
        {
          return 1;
        }
        else if( o2._timestamp == null )
        {
          return -1;
        }
        else
        {
          return o1._timestamp.compareTo( o2._timestamp );
        }
      }
    } );
    return sortedKeys;
  }

  //Cancel the unsaves work of the selected root location group or work independent location.
  private String cancelUnsavedEntry( RenderContext context, Navigator navigator, String entryToCancel )
  {
    String js = null;
    // Throws IllegalStateException when the key no longer matches any unsaved work.
    Destination destination = getUnsavedEntry( entryToCancel );
    if( destination.getLocationConfig() instanceof WorksheetConfig )
    {
      Workspace workspace = navigator.getWorkspace();
      FrameId frameId = workspace.getOrCreateFrame( destination );
      LocationStack frame = workspace.getFrame( frameId );

      //The closing tab is the worksheet tab
      Worksheet activeWorksheet = (Worksheet)workspace.getActiveWorksheet();
      if( activeWorksheet != null )
      {
        // The tab is looked up by the frame's base location, so this must happen before
        // frame.clear().
        WorksheetTabWidget tab = activeWorksheet.getTabForWorksheet( frame.getBaseLocation() );
        if( tab != null )
        {
          String tabId = tab.getRenderId( context );
          js = "DHTML.removeElement(" + JavaScriptRenderUtil.stringLiteral( tabId ) + ")";
          context.addElementDescription( new WebRemoveElementCommand( tabId ) );
        }
      }

      frame.clear();
      workspace.removeEmptyWorksheet( frameId );
    }
    else
    {
      navigator.getAutoSaveCache().clear( destination );
    }

    return js;
  }

  /**
   * Get a list of root location groups by which the unsaved work is grouped. The work independent locations are
   * grouped into one "root group".
   */
  private Map<DestinationWithTS, List<Location>> getUnsavedLocationByRootGroup( Navigator navigator )
  {
    LocationStack mainFrame = navigator.getFrame( FrameId.MAIN );
    Map<Location, Date> unsavedWork = getAllUnsavedWork( navigator );

    //group unsave work by the root location group.
    Map<DestinationWithTS, List<Location>> unsavedWorkGroups = new HashMap<DestinationWithTS, List<Location>>();
    for( Map.Entry<Location, Date> entry : unsavedWork.entrySet() )
    {
      Location location = entry.getKey();
      Destination rootGroupDest = getRootLGDestination( location );

      //If the location is in the main stack and the unsaved location doesn't have a root location group,
      //then group to the base location, which doesn't have a root location group either.
      if( rootGroupDest == null && mainFrame.containsLocation( location ) )
      {
        Location baseLocation = mainFrame.getBaseLocation();
        if( baseLocation instanceof LocationGroup )
        {
          // Only a LocationGroup base becomes the key. Otherwise the location stays in the
          // null-destination group.
          rootGroupDest = baseLocation.getDestination();
        }
      }

      //add the unsaved location to the group key
      DestinationWithTS destWts = new DestinationWithTS( rootGroupDest );

      // A key equal to destWts may already be in the map with a different timestamp, since
      // timestamps take no part in equality.
      List<Location> unsavedWorkInGroup = unsavedWorkGroups.get( destWts );
      if( unsavedWorkInGroup == null )
      {
        unsavedWorkInGroup = new ArrayList<Location>();
        unsavedWorkGroups.put( destWts, unsavedWorkInGroup );
      }
      else
      {
        //use the key already stored in the map, so the timestamp is set on that key
        for( DestinationWithTS key : unsavedWorkGroups.keySet() )
        {
          if( destWts.equals( key ) )
          {
            destWts = key;
            break;
          }
        }
      }
      unsavedWorkInGroup.add( location );

      //set the timestamp for the group key
      if( mainFrame.get( rootGroupDest ) == null )
      {
        //if the location is not on the main stack, then set the timestamp
        //It's a "drifted away" unsave location, or a work independent unsave location.
        destWts._timestamp = entry.getValue();
      }
    }
    return unsavedWorkGroups;
  }

  /**
   * Falls back to the location's own destination for a group or wizard with no root group.
   * Otherwise the result may be null.
   */
  private Destination getRootLGDestination( Location location )
  {
    //A location group or wizard without a root location group is treated as the root group itself.
    Destination rootLGDest = location.getDestination().getRootGroupDestination();
    if( rootLGDest == null && (location instanceof LocationGroup || location instanceof Wizard) )
    {
      rootLGDest = location.getDestination();
    }

    return rootLGDest;
  }

  private void renderDividerRow( Writer out )
  {
    TableRenderUtil.printTableRowStart( out );
    TableRenderUtil.printTableCellStart( out, 2, getStyleClass() + "_divider" );
    HTMLRenderUtil.printSpacer( out, "1px", "1px" );
    TableRenderUtil.printTableCellEnd( out );
    TableRenderUtil.printTableRowEnd( out );
  }

  /**
   * Keys are unsaved locations. A date of null marks the main-stack entry, and the auto-save cache
   * and workspace add their own entries.
   */
  private Map<Location, Date> getAllUnsavedWork( Navigator navigator )
  {
    Map<Location, Date> unsavedWork = new HashMap<Location, Date>();

    //add the top-most location with unsaved work from the main stack.
    LocationStack mainStack = navigator.getFrame( FrameId.MAIN );
    // Only the topmost main-stack location with unsaved work is listed, scanning from the top
    // down.
    for( int i = mainStack.size() - 1; i >= 0; i-- )
    {
      Location location = mainStack.get( i );
      if( location.hasUnsavedWork() )
      {
        unsavedWork.put( location, null );
        break;
      }
    }

    navigator.getAutoSaveCache().addAllUnsavedWork( unsavedWork );
    navigator.getWorkspace().addAllUnsavedWork( unsavedWork );

    return unsavedWork;
  }

  private void renderUnsavedWorkGroupEntry( RenderContext context, DestinationWithTS rootLG, int index )
  {
    // The undated null-destination group gets no header row. A null-destination group that has a
    // timestamp still gets a row, with a blank title.
    if( rootLG == null || (rootLG._destination == null && rootLG._timestamp == null) )
    {
      //this is the "root group" for the work independent locations which don't have a time stamp, so do not render that row in the table.
      return;
    }

    Writer out = context.getOut();

    String group_title_style = getStyleClass() + "_g";
    TableRenderUtil.printTableRowStart( out, group_title_style );

    TableRenderUtil.printTableCellStart( out, group_title_style );
    String title = rootLG._destination == null ? null : rootLG._destination.getTitle();
    if( !StringUtils.isEmpty( title ) )
    {
      // This string is the key that getUnsavedEntry must match when the link is clicked.
      String rootKey = rootLG._destination.toString();
      String groupRenderId = getRenderId( null ) + '_' + index;
      HTMLRenderUtil.printStartTag( out, "a", "id", groupRenderId, "href", getEntryEventJS( rootKey ) );
      context.writeEscaped( title );
      HTMLRenderUtil.printEndTag( out, "a" );

      buildWebLinkDescription( context, groupRenderId, rootKey, title );
    }
    else
    {
      context.writeEscaped( "  " );
    }
    TableRenderUtil.printTableCellEnd( out );

    //print the time stamp, or a spacer if null.
    TableRenderUtil.printTableCell( out, (String[][])null, rootLG._timestamp == null ? "  " : DateFormatUtil.getOutputDateFormat( null, DateTimeFormat.SHORT ).format( rootLG._timestamp ) );

    TableRenderUtil.printTableRowEnd( out );
  }

  private void renderUnsavedWorkEntry( RenderContext context, Location unsavedLocation, Navigator navigator, String idSuffix ) throws IOException
  {
    Writer out = context.getOut();

    //render differently for the worksheet tab and work saved in the locaiton stack.
    if( navigator.getWorkspace().getBaseActiveWorksheet() == unsavedLocation )
    {
      renderUnsavedWorkEntry( context, ((Worksheet)unsavedLocation).getTabLabel() );
    }
    else if( navigator.getFrame( FrameId.MAIN ).containsLocation( unsavedLocation ) )
    {
      renderUnsavedWorkEntry( context, unsavedLocation.getTitle() );
    }
    else
    {
      TableRenderUtil.printTableRowStart( out );
      String locationKey = unsavedLocation.getDestination().toString();
      //If unsaveLocation is the top tab of Worksheet
      //its label is the top tab title of Worksheet
      String entryLabel = unsavedLocation instanceof Worksheet ? ((Worksheet)unsavedLocation).getTabLabel() : navigator.getAutoSaveCache().getTopWorkLabelInEntry( unsavedLocation );

      TableRenderUtil.printTableCellStart( out, getStyleClass() );
      String entryRenderId = getRenderId( null ) + '_' + idSuffix;
      HTMLRenderUtil.printStartTag( out, "a", "id", entryRenderId, "href", getEntryEventJS( locationKey ) );
      context.writeEscaped( entryLabel );
      HTMLRenderUtil.printEndTag( out, "a" );

      TableRenderUtil.printTableCellEnd( out );

      buildWebLinkDescription( context, entryRenderId, locationKey, entryLabel );

      TableRenderUtil.printTableCellStart( out );
      String discardEntryId = entryRenderId + "_discard";

      //render the discard icon
      String confirmMsg = PLDisplayKeys.Java_UnsavedWork_ConfirmDiscard.localize( entryLabel );
      // After confirmation, the popup is reopened with this entry as the cancel parameter.
      // renderAJAXResponse then discards the entry and redraws the list.
      HTMLRenderUtil.printStartTag( out, "a", "id", discardEntryId, "href", "javascript:if (DHTML.confirm(" + JavaScriptRenderUtil.stringLiteral( confirmMsg ) + ")) " + getShowUnsavedWorkJS( context, locationKey ) );
      ImageConstants.TRASH_ICON.printTag( out, PLDisplayKeys.Java_UnsavedWork_Discard.localize(), null );
      HTMLRenderUtil.printEndTag( out, "a" );

      TableRenderUtil.printTableCellEnd( out );

      // Smoke-test description mirroring the discard link, carrying the same cancel parameter.
      buildAJAXWebLinkDescription( context, true, discardEntryId, locationKey, confirmMsg );
      
      TableRenderUtil.printTableRowEnd( out );
    }
  }

  private void renderUnsavedWorkEntry( RenderContext context, String label ) throws IOException
  {
    Writer out = context.getOut();
    TableRenderUtil.printTableRowStart( out );
    TableRenderUtil.printTableCellStart( out, 2, getStyleClass() );
    context.writeEscaped( label );
    TableRenderUtil.printTableCellEnd( out );
    TableRenderUtil.printTableRowEnd( out );
  }

  //method to open up the destination of the unsave entry when user clicks on the link of the entry.
  private String getEntryEventJS( String eventParam )
  {
    // Fires the "_act" event with the entry key. The config's listener passes the key to
    // gotoUnsavedWorkEntry.
    return "javascript:Events.invokeEvent(" + JavaScriptRenderUtil.stringLiteral( getRenderId( null ) + '_' + "act" ) + ", true, " + JavaScriptRenderUtil.stringLiteral( eventParam ) + ")";
  }

  private void buildWebLinkDescription( RenderContext context, String renderId, String eventParam, String label )
  {
    WebLinkDescription webLinkDescription = new WebLinkDescription( renderId, "act" );
    webLinkDescription.setEventIdOverride( getRenderId( context ) );
    webLinkDescription.setUserValue( label );
    webLinkDescription.setEventParam( eventParam );
    context.addElementDescription( webLinkDescription );
  }

  String getShowUnsavedWorkJS( RenderContext context, String unsavedEntryToCancel )
  {
    // A null entry is sent as "", which renderAJAXResponse treats as nothing to cancel.
    String params = "{'" + CANCEL_UNSAVE_ENTRY_PARAM + "' : " + JavaScriptRenderUtil.stringLiteral( unsavedEntryToCancel == null ? "" : unsavedEntryToCancel ) + "}";
    return AJAXResponseUtil.getOpenPopupPanelJS( getRenderId( context ), params, getStyleClass(), false );
  }

  WebLinkDescription buildAJAXWebLinkDescription( RenderContext context, boolean available, String renderId, String entryToDiscard, String confirmMessage )
  {
    WebLinkDescription webLinkDescription = new WebLinkDescription( renderId, "act" );
    String idOverride = getRenderId( context );
    webLinkDescription.setEventIdOverride( idOverride );
    webLinkDescription.setDisabled( !available );
    webLinkDescription.setConfirmMessage( confirmMessage );
    // Confirmation is required only when a message is given.
    webLinkDescription.setRequiresConfirmation( confirmMessage != null );

    ActionRenderer.setViewRootParam( webLinkDescription, idOverride, true, new JSONObject().put( CANCEL_UNSAVE_ENTRY_PARAM, entryToDiscard ) );
    context.addElementDescription( webLinkDescription );

    return webLinkDescription;
  }

  @Override
  public boolean hasPromptQuestion()
  {
    return true;
  }

  /**
   * @param entryKey the key of the unsave entry, either the base destination of the root location group for location group or
   *                 location's destination work independent locations.
   */
  public void gotoUnsavedWorkEntry( String entryKey )
  {
    Navigator navigator = PLDependencies.getNavigator();
    Destination destination = getUnsavedEntry( entryKey );
    boolean isInWorkspace = destination.getLocationConfig() instanceof WorksheetConfig;
    Location location = navigator.go( isInWorkspace ? FrameType.WORKSPACE : FrameType.MAIN, destination );
    if( isInWorkspace )
    {
      Worksheet worksheet = (Worksheet)navigator.getFrame( location.getWindow() ).getBaseLocation();
      if( worksheet.restoreLastScopeLocation() )
      {
        navigator.getWorkspace().refreshVisibleWorksheetList();
      }
      worksheet.checkWorksheetInScope();
    }
  }

  /**
   * Keys are Destination.toString() values, matched either on a location's own destination or on
   * its root group. Main-stack locations with no root group fall back to the main base location.
   * The first match in HashMap order wins.
   */
  private Destination getUnsavedEntry( String key )
  {
    Navigator navigator = PLDependencies.getNavigator();
    Map<Location, Date> unsavedWork = getAllUnsavedWork( navigator );
    for( Map.Entry<Location, Date> entry : unsavedWork.entrySet() )
    {
      Location location = entry.getKey();
      Destination destination = location.getDestination();
      if( destination.toString().equals( key ) )
      {
        return destination;
      }
      else
      {
        Destination rootLGDestination = destination.getRootGroupDestination();

        //the unsave location doesn't have a root group, but it's on the main stack, so get that root group destination.
        if( rootLGDestination == null && navigator.containsLocation( location ) )
        {
          rootLGDestination = navigator.getFrame( FrameId.MAIN ).getBaseLocation().getDestination();
        }

        if( rootLGDestination != null && rootLGDestination.toString().equals( key ) )
        {
          return rootLGDestination;
        }
      }
    }

    // The key may be stale if the work was saved or discarded after the panel was rendered.
    throw new IllegalStateException( "No unsaved work entry found: " + key );
  }

  /**
   * Equality and hashCode use only the destination. The timestamp can change while the object is a
   * map key without breaking lookups.
   */
  private class DestinationWithTS
  {
    private final Destination _destination;
    private Date _timestamp;

    public DestinationWithTS( Destination destination )
    {
      _destination = destination;
    }

    @Override
    public boolean equals( Object o )
    {
      if( this == o )
      {
        return true;
      }
      if( o == null || getClass() != o.getClass() )
      {
        return false;
      }

      DestinationWithTS that = (DestinationWithTS)o;

      if( _destination != null ? !_destination.equals( that._destination ) : that._destination != null )
      {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode()
    {
      return _destination != null ? _destination.hashCode() : 0;
    }
  }
}
