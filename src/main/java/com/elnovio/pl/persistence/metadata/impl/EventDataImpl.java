/*
 * Mutable holder with no checks: name and description stay null until set, and each setter accepts
 * any value, null included.
 */
package com.elnovio.pl.persistence.metadata.impl;

/**
 * One event an entity declares: its name and description.
 */
public class EventDataImpl extends WritableMetadataObject
{
  private String _name;
  private String _description;

  public String getName()
  {
    return _name;
  }

  public void setName( String name )
  {
    _name = name;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription( String description )
  {
    _description = description;
  }
}
