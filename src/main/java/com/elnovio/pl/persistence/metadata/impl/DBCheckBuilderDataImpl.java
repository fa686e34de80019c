/*
 * Mutable holder for one check builder's class name as a string; the name is null until set.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class DBCheckBuilderDataImpl extends WritableMetadataObject
{
  private String _checkBuilderClassName;

  public String getCheckBuilderClassName()
  {
    return _checkBuilderClassName;
  }

  public void setCheckBuilderClassName(String checkBuilderClassName)
  {
    _checkBuilderClassName = checkBuilderClassName;
  }
}
