package com.elnovio.pl.web.navigation.workspace;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.ExitPoint;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.FrameType;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.page.Popup;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.util.PCFLocationReference;
import com.elnovio.pl.web.widget.TopLevelPanelName;
import com.elnovio.pl.web.widget.WebMessage;

import java.io.IOException;
import java.util.Comparator;
import java.util.Date;

/**
 * Representation of a Worksheet, which is a multi-location popup window, currently rendered as a bottom panel
 */
public class Worksheet extends Popup<WorksheetConfig> implements Comparable
{
  private boolean _isWorksheetVisible;
  private Destination _lastScopeDestination;
  private Date _lastViewed;

  public Worksheet( WorksheetConfig config )
  {
    super( config );
  }

  /**
   * Sets the id on the passed config itself before the superclass constructor sees it. A static
   * helper is used because no statement may come before this(...).
   */
  public Worksheet(WorksheetConfig config, String pathName) {
    this(setIdOnConfig(config, pathName));
  }

  private static WorksheetConfig setIdOnConfig(WorksheetConfig config, String pathName) {
    config.setId(pathName);
    return config;
  }

  public WorksheetTabBarWidget getWSTabBar()
  {
    return getChild( WorksheetTabBarWidget.class );
  }

  /**
   * Closes the worksheet after a commit.
   */
  @Override
  protected void afterCommit()
  {
    super.afterCommit();
    closeThisWorksheetAndRefreshTopLocation();
  }

  /**
   * Close the worksheet and refresh the top location
   */
  @Override
  public void afterCancel()
  {
    super.afterCancel();
    closeThisWorksheet();
  }

  /**
   * Close the worksheet and refresh the top location
   */
  public void closeThisWorksheetAndRefreshTopLocation()
  {
    closeThisWorksheet();
  }

  /**
   * Closes only when this worksheet is the top location of the active worksheet stack; otherwise
   * nothing happens.
   */
  private void closeThisWorksheet()
  {
    final Workspace workspace = PLDependencies.getNavigator().getWorkspace();
    final Location activeWorksheet = workspace.getActiveWorksheet();
    if(this == activeWorksheet)
    {
      workspace.closeActiveWorksheet();
    }
  }

  /**
   * Returns true if the argument Destination is the same as or contained within the worksheet's scope
   */
  public boolean inScope(final Location location)
  {
    // if the input location is an exit point, then the containing location should be used instead.
    Location actualLocation = location instanceof ExitPoint ? PLDependencies.getNavigator().getContainingLocation( location ) : location;

    // A null location, such as an exit point with no containing location, counts as in scope.
    if(actualLocation == null)
    {
      return true;
    }
    final Destination destination = actualLocation.getDestination();

    // With no Scope children, anyMatch is false, so only a null location can be in scope.
    return childrenOfType( Scope.class)
      .anyMatch( scope -> {
            if( scope.isWildcard() )
            {
              return true;
            }
            else
            {
              final PCFLocationReference scopeLocation = scope.getLocationRef();
              final Destination scopeDestination = PCFTypeUtil.getDestinationImpl(scopeLocation.getDestination(scope));
              if( scopeDestination.isEquivalentTo( destination ) )
              {
                return true;
              }
              // Climbs the ancestors, checking both the parent and the group of each destination,
              // until both are null.
              Destination currentDestination = destination;
              Destination parent = currentDestination.getParentDestination();
              Destination group = currentDestination.getParentGroupDestination();
              while( parent != null|| group != null )
              {
                if( parent != null && scopeDestination.isEquivalentTo( parent ) )
                {
                  return true;
                }
                else if( group != null && scopeDestination.isEquivalentTo( group ) )
                {
                  return true;
                }
                else
                {
                  // Moves up through the parent when there is one, else through the group.
                  // Example: D has parent P and group G, so P and G are checked, then the climb
                  // continues from P.
                  currentDestination = parent == null ? group : parent;
                  parent = currentDestination.getParentDestination();
                  group = currentDestination.getParentGroupDestination();
                }
              }
              return false;
            }
      } );
  }

  public void checkWorksheetInScope()
  {
    Location topMainLocation = PLDependencies.getNavigator().getFrame( FrameId.MAIN ).getTopLocation();

    if( !inScope( topMainLocation ) )
    {
      topMainLocation.getWebMessageContext().addRequestScopeMessage( new WebMessage( null,
          new UserDisplayableException(
              new DisplayKey( "Java.UnsavedWork.WorksheetNotInScope" ), getTitle() ) ) );
    }
  }

  /**
   * Whether the current worksheet is visible
   */
  boolean isWorksheetVisible()
  {
    return _isWorksheetVisible;
  }

  /**
   * Set whether the current worksheet is visible
   */
  void setWorksheetVisible( boolean worksheetVisible, Location topLocation )
  {
    // if the input location is an exit point, then the containing location should be used instead.
    Location actualTopLoc = topLocation instanceof ExitPoint ? PLDependencies.getNavigator().getContainingLocation(topLocation) : topLocation;

    _isWorksheetVisible = worksheetVisible;

    if ( worksheetVisible )
    {
      // With no usable top location, the recorded destination is cleared, so
      // restoreLastScopeLocation won't navigate.
      if( actualTopLoc != null &&
        // If the exact location is on the stack, we don't want to restore to it.
        PLDependencies.getNavigator().getFrame(FrameId.MAIN).hasContentLocationBeforeLocation(actualTopLoc) == false )
      {
        _lastScopeDestination = actualTopLoc.getDestination();
      }
      else
      {
        _lastScopeDestination = null;
      }

      // Updated only when the worksheet becomes visible; hiding it keeps the earlier time.
      _lastViewed = DateTimeUtil.getNow();
    }
  }

  /**
   * Navigate back to the last place in the main frame that is in scope for the Worksheet.
   */
  public boolean restoreLastScopeLocation()
  {
    Navigator navigator = PLDependencies.getNavigator();
    Location topLocation = navigator.getFrame(FrameId.MAIN).getTopLocation();
    // Navigates only when the main top location is out of scope and a destination was recorded.
    // Returns whether it navigated.
    if( !inScope(topLocation) )
    {
      if(_lastScopeDestination != null)
      {
        navigator.go( FrameType.MAIN, _lastScopeDestination );
        return true;
      }
    }
    return false;
  }


  public Date getLastViewed() {
    // A visible worksheet reports null, and addAllUnsavedWork then uses the current timestamp for
    // it.
    return isWorksheetVisible() ? null : _lastViewed;
  }

  /**
   * The label to display on the Worksheet's tab in the worksheet tab bar
   */
  public String getTabLabel(){
    return ExpressionUtil.asStringOrNull(getWorksheetConfig().getTabLabel(), this);
  }

  /**
   * Whether the Worksheet is closed when it leaves scope.
   */
  public boolean isCloseOnLeaveScope() {
    return getWorksheetConfig().isCloseOnLeaveScope();
  }

  @Override
  public int compareTo(Object o)
  {
    Worksheet otherWorksheet = (Worksheet)o;
    int compareTabs = Comparator.nullsFirst( String.CASE_INSENSITIVE_ORDER ).compare( getTabLabel(), otherWorksheet.getTabLabel() );
    // Labels are compared ignoring case. Equal labels fall back to hashCode, so two different
    // worksheets with the same label don't compare as equal.
    return compareTabs != 0 ? compareTabs : this.hashCode() - otherWorksheet.hashCode();
  }

  protected WorksheetConfig getWorksheetConfig() {
    return getConfig();
  }

  @Override
  public void print( PrintContext context ) throws IOException
  {
         // We don't print worksheets
  }

  @Override
  public void printHeader( PrintContext context ) throws IOException
  {
   // We don't print worksheets
  }

  public WorksheetTabWidget getTabForWorksheet(final Location worksheet)
  {
    // Matches the worksheet by identity, not equality.
    return (WorksheetTabWidget) getWSTabBar().getChild( pcfElement -> pcfElement instanceof WorksheetTabWidget && ((WorksheetTabWidget) pcfElement).getWorksheet() == worksheet );
  }

  @Override
  public TopLevelPanelName getTopLevelPanelName() {
    return TopLevelPanelName.SOUTH;
  }

}
