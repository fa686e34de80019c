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
import com.elnovio.pl.web.widget.WebMessage;

import java.io.IOException;
import java.util.Comparator;
import java.util.Date;

/**
 * A Worksheet is a Workspace tab, which contains a definitive set of PCF files that are considered a 'worksheet'.
 * Worksheets may be opened, closed, and otherwise manipulated by the user (depending on configuration), and only
 * one worksheet may be 'active' at a time (all form input takes place in PCF elements that are appropriate to the
 * active worksheet).
 *
 */
public class Worksheet extends Popup<WorksheetConfig> implements Comparable
{
  //----------------------------------------------------------------------------
  private boolean _isWorksheetVisible;
  /**
   * The destination of the MAIN frame's top location at the time that this worksheet was last made
   * visible, used to take the user back to the context in which the worksheet was used.
   */
  private Destination _lastScopeDestination;
  /**
   * The last time when this worksheet was viewed.
   */
  private Date _lastViewed;
  //----------------------------------------------------------------------------

  public Worksheet( WorksheetConfig config )
    {
    super( config );
    }

  public Worksheet( WorksheetConfig config, String id )
    {
    // The id is written into the config before delegating, because a this() call has to be the
    // first statement.
    this( setIdOnConfig( config, id ) );
    }

  /**
   * This mutates the passed config itself, so anything else holding the same config sees the new
   * id.
   */
  private static WorksheetConfig setIdOnConfig( WorksheetConfig config, String id )
    {
    config.setId( id );
    return config;
    }

  public WorksheetTabBarWidget getWSTabBar()
    {
    return getChild( WorksheetTabBarWidget.class );
    }

  @Override
  protected void afterCommit()
    {
    super.afterCommit();
    // After a commit the worksheet closes. A subclass override of
    // closeThisWorksheetAndRefreshTopLocation decides whether anything more happens.
    closeThisWorksheetAndRefreshTopLocation();
    }

  @Override
  public void afterCancel()
    {
    super.afterCancel();
    // close the worksheet
    closeThisWorksheet();
    }


  /**
   * Closes this worksheet if it is the active one, via {@link Workspace#closeActiveWorksheet}.
   * Subclasses may override this.
   */
  public void closeThisWorksheetAndRefreshTopLocation()
    {
    closeThisWorksheet();
    }

  private void closeThisWorksheet()
    {
    Workspace workspace = PLDependencies.getNavigator().getWorkspace();
    Location activeWorksheet = workspace.getActiveWorksheet();
    // This is an identity check: only the active worksheet is closed, and an inactive one stays
    // open.
    if( this == activeWorksheet )
      {
      workspace.closeActiveWorksheet();
      }
    }

  /**
   * Checks whether the worksheet is in scope for the given location.
   * <br><br>
   * If the given location is an <i>ExitPoint</i>, then it's <i>containing
   * Location</i> (see <i>INavigationResidenceNode.getContainingLocation()</i>)
   * will be its scope location.
   *
   * @param scopeLocation the location we are to check whether or not 'this'
   * worksheet is in scope
   * @return True if the Worksheet is in scope and false
   * otherwise.
   */
  @SuppressWarnings( { "SimplifiableIfStatement" } )
  public boolean inScope( Location scopeLocation )
    {
    // If the scope location is an ExitPoint then its containing Location is what
    // we are interested in...
    if( scopeLocation instanceof ExitPoint )
      {
      scopeLocation = PLDependencies.getNavigator().getContainingLocation( scopeLocation );
      }

    // If there is no scoped location then there's nothing to match against so we say its in scope.
    if( scopeLocation == null )
      {
      return true;
      }

    final Destination destination = scopeLocation.getDestination();

    // With no Scope children the worksheet is never in scope for a non-null location, because
    // anyMatch on an empty stream is false.
    return childrenOfType( Scope.class ).anyMatch( (s) ->
      {
      if( s.isWildcard() )
        {
        return true;
        }

      PCFLocationReference scopeLocationRef = s.getLocationRef();
      Destination sDestination = PCFTypeUtil.getDestinationImpl( scopeLocationRef.getDestination( s ) );

      if ( sDestination.isEquivalentTo( destination ) )
        {
        return true;
        }
      else
        {
        // The parent and parent-group chains are walked upwards. For example, a destination D with
        // parent P and group parent G checks P and G, then continues from P.
        Destination nextDestination = destination;
        Destination parentDest = nextDestination.getParentDestination();
        Destination parentGroupDest = nextDestination.getParentGroupDestination();

        // Loop thru parent destinations
        while( parentDest != null || parentGroupDest != null )
          {
          if( parentDest != null && sDestination.isEquivalentTo( parentDest ) )
            {
            return true;
            }
          if( parentGroupDest != null && sDestination.isEquivalentTo( parentGroupDest ) )
            {
            return true;
            }

          // Only one branch is climbed per step: the parent if present, otherwise the group
          // parent. A group parent that sits beside a parent is therefore checked but never
          // climbed.
          nextDestination = parentDest == null ? parentGroupDest : parentDest;
          parentDest = nextDestination.getParentDestination();
          parentGroupDest = nextDestination.getParentGroupDestination();
          }

        return false;
        }
      } );
    }


  public void checkWorksheetInScope()
    {
    final Navigator navigator = PLDependencies.getNavigator();
    Location location = navigator.getFrame( FrameId.MAIN ).getTopLocation();

    // Being out of scope only adds a request-scope message here. The worksheet stays open.
    if ( !inScope( location ) )
      {
      // a web message is raised here from business logic
      location.getWebMessageContext().addRequestScopeMessage(
        new WebMessage( null, new UserDisplayableException( new DisplayKey( "Java.UnsavedWork.WorksheetNotInScope" ), getTitle() ) ) );
      }
    }

  /**
   * Indicates to the caller if this Worksheet is currently visible.
   *
   * @return TRUE if this is currently visible.
   */
  boolean isWorksheetVisible()
    {
    return _isWorksheetVisible;
    }

  /**
   * Sets whether or not this Worksheet is currently visible.
   *
   * @param isVisible Set to TRUE if this is currently visible.
   * @param scopeLocation The current top location, whose destination is remembered as the scope to
   *                      restore when this worksheet is made visible.
   *                      <p/>
   *                      If this worksheet's <i>_lastScopeDestination</i>, which is determined here,
   *                      is NULL, then this worksheet does not (yet) have a scope that could be restored.
   */
  void setWorksheetVisible( boolean isVisible, Location scopeLocation )
     {
     // An exit point is replaced by its containing location, in the same way inScope does it.
     if( scopeLocation instanceof ExitPoint )
       {
       scopeLocation = PLDependencies.getNavigator().getContainingLocation( scopeLocation );
       }

     // Hiding only clears the flag. _lastScopeDestination and _lastViewed keep their values, so
     // getLastViewed then returns the stored time.
     _isWorksheetVisible = isVisible;

     if( isVisible )
       {
       // Remember this Workspace's current scope, irrespective of whether
       // it, itself, is in scope (for the location that is passed in)
       //
       // BUT - if the MAIN frame has a content location before the scope
       // location, then set the _lastScopeDestination to NULL so that there
       // is nothing to restore when this worksheet is next displayed.
       if ( scopeLocation != null
            && !PLDependencies.getNavigator().getFrame( FrameId.MAIN ).hasContentLocationBeforeLocation( scopeLocation ) )
         {
         _lastScopeDestination = scopeLocation.getDestination();
         }
       else
         {
         _lastScopeDestination = null;
         }

       // Set the last viewed date to now.
       _lastViewed = DateTimeUtil.getNow();
       }
     }

  /**
   * Restores the last set scope (see <i>setWorksheetVisible</i>, which is where
   * this <i>_lastScopeDestination</i> is set) by navigating the MAIN frame to it,
   * if the worksheet is not in scope of the current top location.
   *
   * @return true if the MAIN frame was navigated to the last scope destination
   */
  public boolean restoreLastScopeLocation()
    {
    Navigator navigator = PLDependencies.getNavigator();

    Location topMainLocation = navigator.getFrame( FrameId.MAIN ).getTopLocation();
    if( !inScope( topMainLocation ) )
      {
      // Nothing is navigated without a remembered destination, even when the worksheet is out of
      // scope.
      if( _lastScopeDestination != null )
        {
        navigator.go( FrameType.MAIN, _lastScopeDestination );
        return true;
        }
      }

    return false;
    }

  /**
   * Returns this worksheets last viewed date.
   *
   * @return The last viewed date for this worksheet, or null while it is visible.
   */
  public Date getLastViewed()
    {
    // Visible worksheets report null, so callers can tell a visible worksheet apart from a hidden
    // one by this value.
    return isWorksheetVisible() ? null : _lastViewed;
    }

  public String getTabLabel()
    {
    // The label expression is evaluated against this worksheet on every call, and the result may
    // be null.
    return ExpressionUtil.asStringOrNull( getWorksheetConfig().getTabLabel(), this );
    }

  public boolean isCloseOnLeaveScope()
    {
    return getWorksheetConfig().isCloseOnLeaveScope();
    }

  public int compareTo( Object o )
    {
    Worksheet otherWorksheet = (Worksheet) o;

    // Tabs sort by label, ignoring case. Equal labels fall back to hash codes so that distinct
    // worksheets rarely compare as equal.
    int compareTabs = Comparator.nullsFirst( String.CASE_INSENSITIVE_ORDER ).compare( getTabLabel(), otherWorksheet.getTabLabel() );
    if ( compareTabs != 0 )
      {
      return compareTabs;
      }
    else
      {
      return hashCode() - otherWorksheet.hashCode();
      }
    }

  public void print( PrintContext ctx ) throws IOException
    {
    // Intentionally left blank.
    }
  public void printHeader( PrintContext ctx ) throws IOException
    {
    // Intentionally left blank.
    }

  protected WorksheetConfig getWorksheetConfig()
    {
    return (WorksheetConfig) getConfig();
    }

  public WorksheetTabWidget getTabForWorksheet( final Location worksheet)
    {
    // The tab is matched by the identity of its worksheet, and the tab bar child must already
    // exist.
    return  (WorksheetTabWidget) getWSTabBar().getChild(pcfElement -> (pcfElement instanceof  WorksheetTabWidget) && ((WorksheetTabWidget) pcfElement).getWorksheet()==worksheet);
    }

  }
