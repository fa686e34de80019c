/*
 * Describes one input widget for generating Gosu smoke-test enhancement source, choosing from the
 * widget's value type how generated code reads, writes, fills from a data set and verifies the
 * field. The property-accessor, initialisation, value-set and verify emitters write only when the
 * widget has a value expression and isMaybeEditable is true. Read-only or value-less inputs
 * therefore produce no code there. All generated members are keyed on getPropertyName, the widget
 * id plus the modes of its ancestors. writeProperty instead emits a single GSProperty whose
 * comment carries the label and the real type.
 */
package com.elnovio.pl.web.tools.smoketest;

import com.elnovio.pl.web.config.expression.BooleanMethodHandle;
import com.elnovio.pl.web.detailview.inputs.InputWidgetConfig;
import com.elnovio.pl.web.tools.PCFElementConfigWrapper;
import com.elnovio.pl.web.value.ValueWidgetConfig;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

import java.util.List;

public class InputWidgetInfo extends PCFElementInfo<InputWidgetConfig>
{

  public InputWidgetInfo(InputWidgetConfig element, List<PCFElementConfigWrapper> parents)
  {
    super(element, parents);
  }

  public void writeProperty(StringBuilder sb)
  {
    // Newlines are stripped so the label stays on one comment line; getLabel gives "Unknown" when
    // the label is not a display key.
    String comment = "Label: \"" + getLabel().replaceAll("\n", "") + "\"\n";
    comment = comment + "Type: " + getRealTypeName();
    new GSProperty(getPropertyName(), getElementTypeName(), getPathToElement(), comment).printProperty(sb);
  }

  /**
   * Typelists, primitives and String use their short name, entity types become "String" because
   * they are driven by option label, and anything else uses the fully qualified name; null when
   * there is no value expression.
   */
  public String getTypeName()
  {
    if (_element.getValueExpression() == null)
    {
      return null;
    }

    IType valueType = _element.getValueType();
    if (valueType instanceof ITypeList)
    {
      return valueType.getRelativeName();
    }
    else if (valueType.isPrimitive() || valueType == JavaTypes.STRING())
    {
      return valueType.getRelativeName();
    }
    else if (valueType instanceof IEntityType)
    {
      return "String";
    }
    else
    {
      return valueType.getName();
    }
  }

  /**
   * Unlike getTypeName, this reports the actual short type name, entities included, and "Unknown"
   * rather than null when there is no value expression.
   */
  public String getRealTypeName()
  {
    if (_element.getValueExpression() == null)
    {
      return "Unknown";
    }
    return _element.getValueType().getRelativeName();
  }

  /**
   * Suffix applied to the data-set value in verify code: an int field yields "dataSet.X as
   * String", a typelist yields "dataSet.X.Code", and String, entity or Date values are compared
   * unchanged.
   */
  public String getStringConversion()
  {
    IType valueType = _element.getValueType();
    if (valueType instanceof ITypeList)
    {
      return ".Code";
    }
    else if (valueType == JavaTypes.STRING() || ((valueType instanceof IEntityType) || valueType.getName().equals("java.util.Date")))
    {
      return "";
    }
    else
    {
      return " as String";
    }
  }

  public boolean isMaybeEditable()
  {
    // A missing editable expression means not editable; any present expression counts unless it is
    // a constant false, hence "maybe".
    return _element.getEditable() != null && !BooleanMethodHandle.isFalse(_element.getEditable());
  }

  public boolean isMaybeRequired()
  {
    ValueWidgetConfig valueWidgetConfig = _element.getValueWidgetConfig();
    // Same rule as isMaybeEditable, applied to the value widget's required expression, with a
    // missing value widget meaning not required.
    return valueWidgetConfig != null && valueWidgetConfig.getRequired() != null && !BooleanMethodHandle.isFalse(_element.getValueWidgetConfig().getRequired());
  }

  public String getLabel()
  {
    return getLabel(_element.getLabel());
  }

  public String getPropertyName()
  {
    // Example: id "Name" under ancestors with modes "A|B" and "C" yields "Name_A_or_B_or_C"; with
    // no modes the bare id is used.
    String name = _element.getId();
    String modes = getModesInPath();
    if (modes != null)
    {
      name = name + "_" + modes;
    }
    return name;
  }

  public void appendPropertyManipulationMethods(StringBuilder sb)
  {
    if (_element.getValueExpression() != null && isMaybeEditable())
    {
      sb.append("  /**\n");
      sb.append("   * Path to Field: ").append(getCanonicalPathToElement()).append("<br>\n");
      sb.append("   * Label: \"").append(getLabel().replaceAll("\n", "")).append("\"<br>\n");
      sb.append("   * Type: ").append(getRealTypeName()).append("\n");
      sb.append("   */\n");
      // The getter casts the stored value to getTypeName's type, so entity fields are read and
      // written as String labels.
      sb.append("  property get ").append(getPropertyName()).append("() : ").append(getTypeName()).append(" { ");
      sb.append("return getValue(\"").append(getPropertyName()).append("\") as ").append(getTypeName());
      sb.append(" }\n");

      sb.append("  property set ").append(getPropertyName()).append("(value : ").append(getTypeName()).append(") { ");
      sb.append("setValue(\"").append(getPropertyName()).append("\", value)");
      sb.append(" }\n");

      sb.append("  function has").append(getPropertyName()).append("() : boolean { ");
      sb.append("return hasValue(\"").append(getPropertyName()).append("\")");
      sb.append(" }\n");

      sb.append("  function clear").append(getPropertyName()).append("() { ");
      sb.append("clearValue(\"").append(getPropertyName()).append("\")");
      sb.append(" }\n");

      sb.append("\n");
    }
  }

  public void appendVariableInitialization(StringBuilder sb)
  {
    if (_element.getValueExpression() != null && isMaybeEditable())
    {
      // Every editable field starts at null in the generated initialiser, leaving a placeholder to
      // supply a default.
      sb.append("    ").append(getPropertyName()).append(" = null // ");
      sb.append(" TODO supply default").append("\n");
    }
  }

  public void appendValueSet(StringBuilder sb)
  {
    if (_element.getValueExpression() != null && isMaybeEditable())
    {
      sb.append("    if(dataSet.has").append(getPropertyName()).append("()) {\n");
      sb.append("      ");
      IType valueType = _element.getValueType();
      // Typelist fields store the code in the data set and assign it to the widget's Value.
      if (valueType instanceof ITypeList)
      {
        sb.append("this.").append(getPropertyName()).append(".Value = dataSet.").append(getPropertyName()).append(".Code");
      }
      else
      {
        // A value type whose short name is DirectCovTerm takes the same plain Value assignment as
        // String.
        if (valueType != JavaTypes.STRING() && !valueType.getRelativeName().equals("DirectCovTerm"))
        {
          if (valueType instanceof IEntityType)
          {
            // The data set holds the option label for entity fields, so generated code selects the
            // option with that label and clicks it.
            sb.append("this.").append(getPropertyName()).append(".getOptionByLabel(dataSet.").append(getPropertyName()).append(").click()");
          }
          else if (valueType.getName().equals("java.util.Date"))
          {
            sb.append("this.").append(getPropertyName()).append(".DateValue = dataSet.").append(getPropertyName());
          }
          else
          {
            sb.append("this.").append(getPropertyName()).append(".Value = dataSet.").append(getPropertyName()).append(" as String");
          }
        }
        else
        {
          //todo otherwise assume strings? or Value?
          sb.append("this.").append(getPropertyName()).append(".Value = dataSet.").append(getPropertyName());
        }
      }
      sb.append("\n");
      sb.append("    }\n");
    }
  }

  public void appendValueVerify(StringBuilder sb)
  {
    if (_element.getValueExpression() != null && isMaybeEditable())
    {
      sb.append("    if(dataSet.has").append(getPropertyName()).append("()) {\n");
      // Combined with the accessor chosen below: a Date compares dataSet.X with this.X.DateValue,
      // an entity compares with this.X.text, and anything else compares with this.X.Value.
      sb.append("      verifier.verifyEquals(\"").append(getLabel().replaceAll("\n", "")).append("\", dataSet.").append(getPropertyName()).append(getStringConversion()).append(", this.").append(getPropertyName());
      IType valueType = _element.getValueType();
      if (valueType instanceof IEntityType)
      {
        sb.append(".text)");
      }
      else if (valueType.getName().equals("java.util.Date"))
      {
        sb.append(".DateValue)");
      }
      else
      {
        sb.append(".Value)");
      }
      sb.append("\n");
      sb.append("    }\n");
    }
  }

  public void appendValueExtract(StringBuilder sb)
  {
    if (_element.getValueExpression() != null && isMaybeEditable())
    {
    }
  }
}
