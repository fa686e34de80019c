/*
 * Stands in for the script host service by keeping the last arguments passed and echoing input
 * back. evaluate returns a one-element array holding the expression, while executeTemplate returns
 * the template unchanged and keeps it for getExecuatedTemplate. removeSymbol does nothing.
 */
package com.elnovio.pl.system.service;

import com.elnovio.commons.entity.Key;

public class RemoteScriptHostServiceMock implements RemoteScriptHostService {

  private String _execuatedTemplate = null;
  private Key[] _entities = null;
  private Object[] _entityValues = null;

  public void addEntitySymbols( Key[] entity )
  {
    _entities = entity;
  }

  public String[] evaluate( String strExpression )
  {
    return new String[] {strExpression};
  }

  public String executeTemplate( String readerTemplate )
  {
    _execuatedTemplate = readerTemplate;
    return readerTemplate;
  }

  public void addEntitySymbols( Object[] values )
  {
    _entityValues = values;
  }

  public void removeSymbol( String strName )
  {
          // stub   
  }

  public String getExecuatedTemplate()
  {
    return _execuatedTemplate;
  }

  public Key[] getEntities()
  {
    return _entities;
  }

  public Object[] getEntityValues()
  {
    return _entityValues;
  }
}
