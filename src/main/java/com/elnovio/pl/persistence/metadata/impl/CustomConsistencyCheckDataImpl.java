/*
 * Plain mutable holder for a custom consistency check. It records the class name and static method
 * name that identify the check, a description, and the runAfterPopSourceTables flag.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class CustomConsistencyCheckDataImpl extends WritableMetadataObject
{
  private String _className;
  private String _description;
  private boolean _runAfterPopSourceTables;
  private String _staticMethodName;

  public String getClassName()
  {
    return _className;
  }

  public void setClassName(String className)
  {
    _className = className;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  /**
   * Boolean getter named without an is or get prefix. It is false until setRunAfterPopSourceTables
   * is called.
   */
  public boolean runAfterPopSourceTables()
  {
    return _runAfterPopSourceTables;
  }

  public void setRunAfterPopSourceTables(boolean runAfterPopSourceTables)
  {
    _runAfterPopSourceTables = runAfterPopSourceTables;
  }

  public String getStaticMethodName()
  {
    return _staticMethodName;
  }

  public void setStaticMethodName(String staticMethodName)
  {
    _staticMethodName = staticMethodName;
  }
}
