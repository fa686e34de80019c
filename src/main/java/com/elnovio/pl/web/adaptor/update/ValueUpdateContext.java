package com.elnovio.pl.web.adaptor.update;

import com.elnovio.pl.web.widget.WidgetEvent;

import gw.api.web.prefs.PreferenceObject;

import java.util.Collection;
import java.util.List;

import org.apache.commons.fileupload.FileItem;

/**
 * Gives access to the parameters, uploaded files, events and UI preferences of the current web request
 * while widget updates are handled.
 */
public interface ValueUpdateContext
{
  HttpEventInfo getHttpEventInfo();

  String getParameterValue( String key );

  List<String> getAllParameterValues( String key );

  Collection<FileItem> getFileItems();

  /**
   * May change which request lifecycle steps run, besides queuing the event.
   */
  void queueEvent( WidgetEvent event );

  /**
   * Clears a widget's stored UI preferences, either all of them or one key.
   */
  void resetPreferences( String renderId, String key );

  void savePreferences( PreferenceObject preferences );
}
