/*
 * Holds the text of a zone's address expression, which addText gathers in pieces. validate
 * compiles it into the AddressExpression that Zone exposes, and compile failures become messages
 * in the shared error list.
 */
package com.elnovio.pl.domain.geodata.zone.config;

import com.elnovio.pl.system.expression.InvalidExpressionException;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import entity.AddressAutofillable;

import gw.xml.TextNode;
import gw.xml.parser2.BaseAbstractNode;

import java.util.List;

/**
 * The address zone value expression defines how an address is mapped to the value of a zone
 */
public class AddressZoneValue extends AbstractNode implements TextNode
{

  String _value;
  AddressExpression _expression;
  Zone _zone;


  @Override
  public void setParent(BaseAbstractNode parent) {_zone = (Zone) parent;}

  public void addText(String text){
    if(_value == null)
      _value = text;
    else
      _value += text;
  }

  public void trimText(){
    _value = _value.trim();
  }


  public void validate(List<String> errors)
  {
    // The expression is built here rather than in addText, so it exists only after validate has
    // run.
    _expression = new AddressExpression(_value,_zone);
    SymbolSet symbols = new SymbolSet();
    // Address is bound with its type but no value, so verify checks the expression against the
    // type without evaluating any address.
    symbols.add("Address",AddressAutofillable.TYPE.get(),null);

    try
    {
      _expression.verify(symbols.getSymbols());
    }
    catch (InvalidExpressionException e)
    {
      errors.add("Error validating expression " + _value);
    }
  }
}
