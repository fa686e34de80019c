/*
 * Wraps one input widget config and its ancestor chain, and writes generated source text about the
 * widget into a StringBuilder. The text covers a property declaration, accessor methods, a
 * default-initialization line, a set-from-data-set block and a verify block. The append methods
 * other than appendValueExtract write only when the widget has a value expression and
 * isMaybeEditable holds. Every piece is keyed by getPropertyName, so the pieces refer to one
 * another by the same name. How a value is declared, assigned, converted and read back is chosen
 * by the widget's value type: type list, String, entity type, java.util.Date or anything else.
 */
package com.elnovio.pl.web.tools.smoketest;

import com.elnovio.pl.web.detailview.inputs.InputWidgetConfig;
import com.elnovio.pl.web.tools.PCFElementConfigWrapper;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.util.List;

public class InputWidgetInfo extends PCFElementInfo<InputWidgetConfig>
{

  public InputWidgetInfo( InputWidgetConfig element, List<PCFElementConfigWrapper> parents )
  {
    super( element, parents );
  }

  public void writeProperty( StringBuilder sb )
  {
    // Newlines are removed from the label so it stays on one line in the property's comment text,
    // followed by the actual value type name.
    String comment = "Label: \"" + getLabel().replaceAll( "\n", "" ) + "\"\n";
    comment += "Type: " + getRealTypeName();
    GSProperty prop = new GSProperty( getPropertyName(), getElementTypeName(), getPathToElement(), comment );
    prop.printProperty( sb );
  }

  /**
   * Gives the type used in generated accessors, or null without a value expression. Entity-typed
   * values are declared as String, matching appendValueSet, which picks an option by its label.
   * Type lists, primitives and String use the short relative name; any other type uses its full
   * name.
   */
  public String getTypeName()
  {
    if( _element.getValueExpression() == null )
    {
      return null;
    }

    IType type = _element.getValueType();
    if( type instanceof ITypeList )
    {
      return type.getRelativeName();
    }
    else if( type.isPrimitive() || type == IJavaType.STRING )
    {
      return type.getRelativeName();
    }
    else if( type instanceof IEntityType )
    {
      return "String";
    }
    else
    {
      return type.getName();
    }
  }

  /**
   * Unlike getTypeName, reports the real value type's relative name, or "Unknown" without a value
   * expression; it is used only in comment text.
   */
  public String getRealTypeName()
  {
    if( _element.getValueExpression() == null )
    {
      return "Unknown";
    }
    return _element.getValueType().getRelativeName();
  }

  /**
   * Suffix applied to the data-set value in the verify line. Type lists compare by ".Code", while
   * String, entity and Date values are used unchanged. Anything else gets " as String". Callers
   * reach this only when a value expression exists.
   */
  public String getStringConversion()
  {
    IType valueType = _element.getValueType();
    if( valueType instanceof ITypeList )
    {
      return ".Code";
    }
    else if( valueType == IJavaType.STRING || valueType instanceof IEntityType || valueType.getName().equals( "java.util.Date" ) )
    {
      return "";
    }
    return " as String";
  }

  public boolean isMaybeEditable()
  {
    // Counts as possibly editable unless the editable expression is absent or literally "false".
    // Any other expression, such as a condition, returns true.
    return _element.getEditable() != null && !"false".equals( _element.getEditable().getCodeString() );
  }

  public boolean isMaybeRequired()
  {
    // Same rule as isMaybeEditable, but applied to the value widget's required expression.
    return _element.getValueWidgetConfig().getRequired() != null && !"false".equals( _element.getValueWidgetConfig().getRequired().getCodeString() );
  }

  public String getLabel()
  {
    return super.getLabel( _element.getLabel() );
  }

  public String getPropertyName()
  {
    String id = _element.getId();
    // Example: id "Name" under ancestors with modes "a|b" and "c" gives "Name_a_or_b_or_c".
    String modes = getModesInPath();
    if( modes != null )
    {
      id += "_" + modes;
    }
    return id;
  }

  public void appendPropertyManipulationMethods( StringBuilder sb )
  {
    //TODO: What about ListViews?

    if( _element.getValueExpression() != null &&
        isMaybeEditable() )
    {
      sb.append( "  /**\n" );
      sb.append( "   * Path to Field: " ).append( getCanonicalPathToElement() ).append( "<br>\n" );
      sb.append( "   * Label: \"" ).append( getLabel().replaceAll( "\n", "" ) ).append( "\"<br>\n" );
      sb.append( "   * Type: " ).append( getRealTypeName() ).append( "\n" );
      sb.append( "   */\n" );

      // The getter, setter, has- and clear- methods all delegate to value calls keyed by the
      // property name string, and the getter casts to getTypeName.
      sb.append( "  property get " ).append( getPropertyName() ).append( "() : " ).append( getTypeName() ).append( " { " );
      sb.append( "return getValue(\"" ).append( getPropertyName() ).append( "\") as " ).append( getTypeName() );
      sb.append( " }\n" );
      sb.append( "  property set " ).append( getPropertyName() ).append( "(value : " ).append( getTypeName() ).append( ") { " );
      sb.append( "setValue(\"" ).append( getPropertyName() ).append( "\", value)" );
      sb.append( " }\n" );
      sb.append( "  function has" ).append( getPropertyName() ).append( "() : boolean { " );
      sb.append( "return hasValue(\"" ).append( getPropertyName() ).append( "\")" );
      sb.append( " }\n" );
      sb.append( "  function clear" ).append( getPropertyName() ).append( "() { " );
      sb.append( "clearValue(\"" ).append( getPropertyName() ).append( "\")" );
      sb.append( " }\n" );

      sb.append( "\n" );
    }
  }

  public void appendVariableInitialization( StringBuilder sb )
  {
    //TODO: What about ListViews?

    if( _element.getValueExpression() != null &&
        isMaybeEditable() )
    {
      // The generated initializer leaves the default as null, with a placeholder note for the
      // value.
      sb.append( "    " ).append( getPropertyName() ).append( " = null // " ).append( " TODO supply default" ).append( "\n" );
    }
  }

  public void appendValueSet( StringBuilder sb )
  {
    //TODO: What about ListViews?

    if( _element.getValueExpression() != null &&
        isMaybeEditable() )
    {
      // The generated assignment runs only when the data set holds a value for this property.
      sb.append( "    if(dataSet.has" ).append( getPropertyName() ).append( "()) {\n" );
      sb.append( "      " );
      IType valueType = _element.getValueType();
      // Type lists assign the code, and String or DirectCovTerm values assign directly. Entity
      // types click the option whose label equals the data-set value. Dates go through DateValue,
      // and any other type is cast to String.
      if( valueType instanceof ITypeList )
      {
        sb.append( "this." ).append( getPropertyName() ).append( ".Value = dataSet." ).append( getPropertyName() ).append( ".Code" );
      }
      else if( valueType == IJavaType.STRING || valueType.getRelativeName().equals( "DirectCovTerm" ) )
      {
        sb.append( "this." ).append( getPropertyName() ).append( ".Value = dataSet." ).append( getPropertyName() );
      }
      else if( valueType instanceof IEntityType )
      {
        sb.append( "this." ).append( getPropertyName() ).append( ".getOptionByLabel(" ).append( "dataSet." ).append( getPropertyName() ).append( ")" ).append( ".click()" );
      }
      else if( valueType.getName().equals( "java.util.Date" ) )
      {
        sb.append( "this." ).append( getPropertyName() ).append( ".DateValue = dataSet." ).append( getPropertyName() );
      }
      else
      {
        sb.append( "this." ).append( getPropertyName() ).append( ".Value = dataSet." ).append( getPropertyName() ).append( " as String" );
      }
      sb.append( "\n" );
      sb.append( "    }\n" );
    }
  }

  public void appendValueVerify( StringBuilder sb )
  {
    //TODO: What about ListViews?

    if( _element.getValueExpression() != null &&
        isMaybeEditable() )
    {
      sb.append( "    if(dataSet.has" ).append( getPropertyName() ).append( "()) {\n" );
      // The generated check passes the label, the expected data-set value converted by
      // getStringConversion, and the widget's shown value. That value is text for entities,
      // DateValue for dates and Value otherwise.
      sb.append( "      verifier.verifyEquals(\"" ).append( getLabel().replaceAll( "\n", "" ) ).append( "\", dataSet." );
      sb.append( getPropertyName() ).append( getStringConversion() ).append( ", this." ).append( getPropertyName() );

      IType valueType = _element.getValueType();
      if( valueType instanceof IEntityType )
      {
        sb.append( ".text)" );
      }
      else if( valueType.getName().equals( "java.util.Date" ) )
      {
        sb.append( ".DateValue)" );
      }
      else
      {
        sb.append( ".Value)" );
      }
      sb.append( "\n" );
      sb.append( "    }\n" );
    }
  }

  public void appendValueExtract( StringBuilder sb )
  {
    //TODO: What about ListViews?

    if( _element.getValueExpression() != null &&
        isMaybeEditable() )
    {
    }
  }

}
