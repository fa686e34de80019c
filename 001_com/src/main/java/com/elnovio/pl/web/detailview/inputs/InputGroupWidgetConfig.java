/*
 * Configures an input group. At precompile it moves every child widget config into a new input set
 * config and adds a generated checkbox config that carries the toggle attributes. Those attribute
 * strings are held raw until then and handed to the checkbox. getMethod then redirects those
 * attribute names to the matching checkbox attributes, so it relies on precompile having run
 * first. Verification checks the id suffix "InputGroup", and the group acts as a naming container
 * only when an id is set.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethod;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.value.BooleanCheckboxValueWidgetConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class InputGroupWidgetConfig extends WidgetConfig
{
  private final NoArgExpression _label = new NoArgExpression(this, "label", "Object");
  private String _childrenVisible;
  private String _allowToggle;
  private String _onToggle;
  private final NoArgExpression _compressIfSingleChild = new NoArgExpressionAsBoolean(this, "compressIfSingleChild");
  private final NoArgExpression _icon = new NoArgExpressionAsString(this, "icon");
  private String _confirmMessage;
  private String _showConfirmMessage;
  private boolean _postOnChange;
  private String _onChange;
  private BooleanCheckboxValueWidgetConfig _checkbox;

  protected void onPrecompile()
  {
    super.onPrecompile();

    // The list is taken before the children are removed, so the same configs can be re-added under
    // the input set.
    List<WidgetConfig> childWidgetConfigs = getChildren(WidgetConfig.class);
    
    // Remove all the child configs from the input group
    for (WidgetConfig child : childWidgetConfigs)
    {
      removeChild(child);
    }

    InputSetWidgetConfig inputSet = new InputSetWidgetConfig();
    inputSet.setElementClass(InputSetWidget.class);
    // The same childrenVisible text becomes both the input set's visibility and, below, the
    // checkbox's value.
    inputSet.setVisible(_childrenVisible);
    addChild( inputSet );
    
    // Children are re-added in their original order.
    for (Iterator childIterator = childWidgetConfigs.iterator(); childIterator.hasNext();)
    {
      final PCFElementConfig child = (WidgetConfig) childIterator.next();
      inputSet.addChild( child );
    }

    _checkbox = new BooleanCheckboxValueWidgetConfig();
    _checkbox.setElementClass(InputGroupCheckboxValueWidget.class);
    // The checkbox always gets the fixed id "_checkbox", marked implicit.
    _checkbox.setId("_checkbox");
    _checkbox.markImplicitId();
    _checkbox.setValue(_childrenVisible);
    _checkbox.setSetter(_onToggle);
    _checkbox.setLabel(getLabel());
    _checkbox.setEditable("true");
    _checkbox.setHideIfReadOnly(true);
    // allowToggle becomes the checkbox's available attribute, and onToggle (above) becomes its
    // setter.
    _checkbox.setAvailable(_allowToggle);
    _checkbox.setConfirmMessage(_confirmMessage);
    _checkbox.setShowConfirmMessage(_showConfirmMessage);
    _checkbox.setPostOnChange(_postOnChange);
    _checkbox.setOnChange(_onChange);
    addChild( _checkbox );
  }

  /**
   * Each toggle attribute name maps to the checkbox attribute that received its text; for example,
   * "childrenVisible" resolves to the checkbox's "value". These names dereference _checkbox, so
   * they need onPrecompile first, while any other name falls through to the superclass.
   */
  public BaseMethod getMethod(String attributeName)
  {
    if ("childrenVisible".equals(attributeName))
    {
      return _checkbox.getMethod("value");
    }
    else if ("onToggle".equals(attributeName))
    {
      return _checkbox.getMethod("setter");
    }
    else if ("allowToggle".equals(attributeName))
    {
      return _checkbox.getMethod("available");
    }
    else if ("confirmMessage".equals(attributeName))
    {
      return _checkbox.getMethod("confirmMessage");
    }
    else if ("showConfirmMessage".equals(attributeName))
    {
      return _checkbox.getMethod("showConfirmMessage" );
    }
    else if ("postOnChange".equals( attributeName))
    {
      return _checkbox.getMethod("postOnChange");
    }
    else if ("onChange".equals( attributeName))
    {
      return _checkbox.getMethod("onChange");
    }
    else
    {
      return super.getMethod(attributeName);
    }
  }

  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context)
  {
    super.onVerifyWithTypesPopulated(context);
    // The suffix checked here is the same string that getIdSuffix returns.
    verifyIdSuffix("InputGroup" );
  }

  protected String getIdSuffix()
  {
    return "InputGroup";
  }

  public BaseMethodCall getLabel()
  {
    return _label.get();
  }

  public void setLabel(String label)
  {
    _label.set(label);
  }

  public void setChildrenVisible(String childrenVisible)
  {
    _childrenVisible = childrenVisible;
  }

  public void setAllowToggle(String allowToggle)
  {
    _allowToggle = allowToggle;
  }

  public void setOnToggle(String onToggle)
  {
    _onToggle = onToggle;
  }

  public BaseMethodCall getCompressIfSingleChild()
  {
    return _compressIfSingleChild.get();
  }

  public void setCompressIfSingleChild(String compressIfSingleChild)
  {
    _compressIfSingleChild.set(compressIfSingleChild);
  }


  public BaseMethodCall getIcon()
  {
    return _icon.get();
  }
  
  public void setIcon(String icon)
  {
    _icon.set(icon);
  }
  
  public void setConfirmMessage(String confirmMessage)
  {
    _confirmMessage = confirmMessage;
  }
  
  public void setShowConfirmMessage(String showConfirmMessage)
  {
    _showConfirmMessage = showConfirmMessage;
  }
  
  public void setPostOnChange( boolean postOnChange )
  {
    _postOnChange = postOnChange;
  }
  
  public void setOnChange( String onChange )
  {
    _onChange = onChange;
  }

  /**
   * The argument is ignored; the result is true for any non-empty id and false for a null or empty
   * one.
   */
  public boolean isNamingContainer( final PCFElement pcfElement )
  {
    return !StringUtils.isEmpty( getId() );
  }


}
