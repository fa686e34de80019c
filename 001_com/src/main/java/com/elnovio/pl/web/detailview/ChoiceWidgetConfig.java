/*
 * Configures a choice input that owns a radio button child config. Setters store the value and
 * option expressions. onPrecompile then builds the radio button config from those expressions and
 * parents it to this config, and getCustomChildConfigs exposes that generated child. Verification
 * requires at least one input child, which holds the radio button.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.ProvidesCustomConfigs;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsObject;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.detailview.inputs.InputWidgetConfig;
import com.elnovio.pl.web.value.ChoiceRadioButtonValueWidget;
import com.elnovio.pl.web.value.ChoiceRadioButtonValueWidgetConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import java.util.Collections;
import java.util.List;

/**
 * Creates an input that represents a choice, in combination with
 * the ChoiceRadioButtonValueWidgetConfig.
 *
 */
public class ChoiceWidgetConfig extends WidgetConfig implements ProvidesCustomConfigs
{
  /**
   * Both expressions are stored as object-typed no-argument expressions and are copied to the
   * radio button config during precompile.
   */
  private NoArgExpression _value = new NoArgExpressionAsObject( this, "value" );
  private NoArgExpression _option = new NoArgExpressionAsObject( this, "option" );

  /**
   * Stays null until onPrecompile runs, so getRadioButtonConfig and getCustomChildConfigs return
   * or wrap null before then.
   */
  private ChoiceRadioButtonValueWidgetConfig _radioButtonConfig;

  public ChoiceWidgetConfig()
  {
    setElementClass( ChoiceWidget.class );
  }

  public void setValue( String value )
  {
    _value.set( value );
  }

  public void setOption( String option )
  {
    _option.set( option );
  }

  /**
   * super.onPrecompile runs first. A new radio button config is built on every call and replaces
   * any earlier one.
   */
  protected void onPrecompile()
  {
    super.onPrecompile();

    // Create custom child config
    _radioButtonConfig = new ChoiceRadioButtonValueWidgetConfig();
    // Copy over essential param(s)
    _radioButtonConfig.setOption( getOption() );
    // The radio button shares the same option and value expressions objects that this config
    // holds.
    _radioButtonConfig.setValue( getValue() );
    // Set additional param(s) used for rendering the radio button
    _radioButtonConfig.setEditable( "true" ); // Always allow the radio button to be editable so that it can be clicked on.
    // The radio button posts when it changes and is hidden when read-only.
    _radioButtonConfig.setPostOnChange( true );
    _radioButtonConfig.setHideIfReadOnly( true );
    // Parent of new custom child is set to this choice widget
    _radioButtonConfig.setParent( this );
    _radioButtonConfig.setElementClass( ChoiceRadioButtonValueWidget.class );
    // The child id is derived only when this config has one, for example "Pay" becomes
    // "Pay_Choice". Otherwise the child's id is left unset.
    if( getId() != null )
    {
      _radioButtonConfig.setId( getId() + "_Choice" );
    }
  }

  public ChoiceRadioButtonValueWidgetConfig getRadioButtonConfig()
  {
    return _radioButtonConfig;
  }

  public BaseMethodCall getValue()
  {
    return _value.get();
  }

  public BaseMethodCall getOption()
  {
    return _option.get();
  }

  public List<PCFElementConfig> getCustomChildConfigs()
  {
    // Always a one-element list, even when the element is still null.
    return Collections.singletonList( (PCFElementConfig)_radioButtonConfig );
  }

  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl ctx )
  {
    super.onVerifyWithTypesPopulated( ctx );

    // Only the first matching input child is looked up, so a single input is enough to pass.
    if( getFirstRadioButtonContainerWidget() == null )
    {
      ctx.addError( this, "must include at least one input to contain the radio button", null );
    }
  }

  private InputWidgetConfig getFirstRadioButtonContainerWidget()
  {
    return PCFElementConfigFindUtil.findChild( this, InputWidgetConfig.class );
  }
}
