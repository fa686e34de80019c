/*
 * Collects event metadata in insertion order; getEvents returns the live list, so changes made
 * through it affect this object.
 */
package com.elnovio.pl.persistence.metadata.impl;

import java.util.ArrayList;
import java.util.List;

public class EventsDataImpl extends WritableMetadataObject
{
  private List<EventDataImpl> _eventDataList = new ArrayList<EventDataImpl>();

  public void addEvent( EventDataImpl eventData )
  {
    _eventDataList.add( eventData );
  }

  public List<EventDataImpl> getEvents()
  {
    return _eventDataList;
  }

}
