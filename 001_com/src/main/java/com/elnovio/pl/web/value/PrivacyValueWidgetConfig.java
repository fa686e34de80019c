/*
 * Configures a text value widget whose value passes through a one-argument encryption expression,
 * and rejects output conversion for it.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.OneArgExpression;

import gw.lang.parser.StandardSymbolTable;

/**
 * Text value widget config with an encryption expression applied to the value.
 */
public class PrivacyValueWidgetConfig
    extends TextValueWidgetConfig
{
  private final OneArgExpression _encryptionExpression = new OneArgExpression( this, "encryptionExpression", "String" );

  @Override
  public void onPopulateTypes( StandardSymbolTable kidMap )
  {
    super.onPopulateTypes( kidMap );
    // After the parent populates types, the argument is exposed as VALUE and typed after the
    // widget's value type, or as Object when there is none.
    _encryptionExpression.setArgName( "VALUE" );

    if( getValueType() != null )
    {
      _encryptionExpression.setArgType( getValueType().getName() );
    }
    else
    {
      _encryptionExpression.setArgType( "Object" );
    }
  }

  @Override
  public BaseMethodCall getEncryptionExpression()
  {
    return _encryptionExpression.get();
  }

  public void setEncryptionExpression( String encryptionExpression )
  {
    _encryptionExpression.set( encryptionExpression );
  }

  /**
   * Disable outputConversion on this widget.
   *
   * @param outputConversion the conversion code
   */
  @Override
  public void setOutputConversion( String outputConversion )
  {
    // Always throws, so any config that sets outputConversion on this widget is rejected.
    throw new UnsupportedOperationException( "\"outputConversion\" not supported for encrypted value" );
  }
}
