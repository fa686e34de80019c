/*
 * Holds the text of a zone's code expression and turns it into a ZoneCodeExpression, lazily in
 * getExpression or afresh in validate. Validation declares each zone code of the parent's Zones as
 * a String variable, so the expression may refer to other zones of the same country by their
 * codes.
 */
package com.elnovio.pl.domain.geodata.zone.config;

import com.elnovio.pl.system.expression.InvalidExpressionException;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import gw.lang.reflect.java.IJavaType;
import gw.xml.TextNode;
import gw.xml.parser2.BaseAbstractNode;

import java.util.List;

/**
 * ZoneCode object
 */

public class ZoneCode extends AbstractNode implements TextNode
{
  private String _expression = null;
  private ZoneCodeExpression _exprObj;
  private Zone _def;

  public void addText(String text){
    if(_expression == null)
      _expression = text;
    else
      _expression += text;
  }

  public void trimText()
  {
    _expression = _expression.trim();
  }

  public ZoneCodeExpression getExpression()
  {
    if (_exprObj == null)
      _exprObj = new ZoneCodeExpression(_expression);
    return _exprObj;
  }


  public void validate(List<String> errors)
  {
    // Any cached object is replaced here, so the verified expression is the one getExpression
    // returns afterwards.
    _exprObj = new ZoneCodeExpression(_expression);
    SymbolSet symbols = new SymbolSet();
    for (Zone zoneDef : _def.getZones().getZoneDefs()) {
      symbols.add(zoneDef.getCode(), IJavaType.STRING,null);
    }
    try
    {
      _exprObj.verify(symbols.getSymbols());
    }
    catch (InvalidExpressionException e)
    {
      // A failure becomes a message carrying the verifier's text rather than an exception.
      errors.add("Invalid zone code expression " + e.getMessage());
    }

  }

  public void setParent(BaseAbstractNode parent)
  {
    _def = (Zone)parent;
  }

}
