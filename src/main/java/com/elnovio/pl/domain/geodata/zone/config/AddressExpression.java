package com.elnovio.pl.domain.geodata.zone.config;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.SymbolSet;

import entity.AddressAutofillable;

import gw.api.address.AddressFillable;
import gw.lang.parser.ScriptabilityModifiers;

import java.util.HashSet;

import org.apache.commons.lang.StringUtils;

/**
 * The address expression is a language used to define how we map fields on an address to a zone value.
 */
public class AddressExpression extends GosuExpression
{
  AddressExpression(final String expression, final Zone def)
  {
    super(expression, ScriptabilityModifiers.SCRIPTABLE);

  }

  private static final String ADDRESS = "Address.";
  private HashSet<String> propertyNames = null;
  /**
   * Lazily collects the names that follow each "Address." in the expression text and caches them,
   * so later text changes are not seen. For example, "Address.City + Address.State" gives {"City",
   * "State"}.
   */
  public HashSet<String> getPropertyNames()
  {
    if (propertyNames == null)
    {
      HashSet<String> props = new HashSet<String>();
      boolean done = false;
      int i=0;
      String expr = this.getExpressionString();
      // Reads at most 100 references, so any references after the hundredth are ignored.
      while (!done && i < 100) //stop after at most 100 lookups
      {
        int idx = expr.indexOf(ADDRESS);
        if (idx == -1) done = true;
        else
        {
          i++;
          expr = expr.substring(idx+ADDRESS.length());
          //If the address is like 'String name = Address.City + " suffix"' we want the name to be "City" not "City + ..."
          int endIdx = StringUtils.indexOfAny(expr, ".,()+"); 
          String propName;
          // With no delimiter left, the rest of the text is the name and the scan stops.
          if (endIdx == -1)
          {
            propName = expr.substring(0);
            done = true;
          }
          else
          {
            propName = expr.substring(0,endIdx);
          }
          props.add(propName.trim());
        }
      }
      propertyNames = props;
    }
    return propertyNames;
  }


  /**
   * Evaluates the expression with the given address bound to the "Address" symbol.
   *
   * @param address - Reference to address to get value from.
   * @return String value, or null if the evaluation fails
   */
  public String getValue(final AddressFillable address)
  {
    SymbolSet symbols = new SymbolSet();

    symbols.add("Address", AddressAutofillable.TYPE.get(), address);

    // Any failure gives null, including a result that is not a String.
    try
    {
      return (String) getValue(symbols.getSymbols());
    }
    catch (Exception e)
    {
      return null;
    }

  }


}
