/*
 * Implements the value update context on top of one WebRequestInfo. Parameters and uploaded files
 * are read from its request wrapper on each call, and the event info is captured once at
 * construction. Widget UI preferences are read and written under RenderContext.UI_PREFS_KEY in the
 * user preferences.
 */
package com.elnovio.pl.web.adaptor.update;

import com.google.common.base.Strings;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.controller.lifecycle.ExecuteEventsStep;
import com.elnovio.pl.web.controller.lifecycle.LifecycleRequestHandler;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.api.web.prefs.PreferenceObject;

import java.util.Collection;
import java.util.List;

import org.apache.commons.fileupload.FileItem;

public class ValueUpdateContextImpl implements ValueUpdateContext
{
  private WebRequestInfo _requestInfo;
  private HttpEventInfo _eventInfo;

  public ValueUpdateContextImpl( WebRequestInfo requestInfo )
  {
    _requestInfo = requestInfo;
    _eventInfo = new HttpEventInfo( _requestInfo.getRequestWrapper() );
  }

  @Override
  public HttpEventInfo getHttpEventInfo()
  {
    return _eventInfo;
  }

  @Override
  public String getParameterValue( String key )
  {
    return _requestInfo.getRequestWrapper().getParameterValue( key );
  }

  @Override
  public List<String> getAllParameterValues( String key )
  {
    return _requestInfo.getRequestWrapper().getAllParameterValues( key );
  }

  @Override
  public Collection<FileItem> getFileItems()
  {
    return _requestInfo.getRequestWrapper().getFileItems();
  }

  @Override
  public void queueEvent( WidgetEvent event )
  {
    // Immediate events skip the lifecycle steps that come before event execution.
    if( event.isImmediate() )
    {
      LifecycleRequestHandler.skipBefore( ExecuteEventsStep.class );

      // Mark the model of every top location as not yet updated.
      PLDependencies.getNavigator().iterateTopLocations().forEachRemaining((location) -> {
        // Only Location instances have their flag cleared; any other item the iterator yields is
        // skipped.
        if( location instanceof Location ) {
          ((Location) location).setModelUpdated( false );
        }
      });
    }

    // Every event is queued, immediate or not, after any skip and reset above.
    _requestInfo.queueEvent( event );
  }

  @Override
  public void resetPreferences( String renderId, String key )
  {
    PreferenceObject preferences = getWidgetUiPreferences();
    // A null or empty key clears the whole entry for renderId. Otherwise only that key inside
    // renderId's sub-object is cleared, and nothing is cleared if that sub-object is absent. For
    // example, ("grid", "") drops all of grid's preferences, while ("grid", "sort") drops only its
    // sort.
    if( Strings.isNullOrEmpty( key ) )
    {
      preferences.putNull( renderId );
    }
    else
    {
      preferences.getSubObject( renderId ).ifPresent( prefObj -> prefObj.putNull( key ) );
    }
    // Preferences are written back even when nothing was cleared.
    savePreferences( preferences );
  }

  @Override
  public void savePreferences( PreferenceObject preferences )
  {
    _requestInfo.getUserPreferences().applyPreferencesForPreferenceKey( RenderContext.UI_PREFS_KEY, preferences );
  }

  private PreferenceObject getWidgetUiPreferences()
  {
    return _requestInfo.getUserPreferences().getPreferences( RenderContext.UI_PREFS_KEY );
  }
}
