/*
 * Provides a text value widget for passwords that never shows the stored value. Display is a fixed
 * mask of asterisks, and the string value stays empty unless the user typed one into the request.
 * The typed value survives ordinary clearing and is dropped only after cancel or commit. Input is
 * checked first by an optional configured expression and then by the parent. On conversion, an
 * empty entry keeps the model value and a non-empty one is hashed when the config asks for it.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.elnovio.commons.util.CryptUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.value.reflect.ReflectionDetails;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class PasswordValueWidget<T extends PasswordValueWidgetConfig> extends TextValueWidget<T>
{
  private static final int NUM_ASTERISKS = 12;

  public PasswordValueWidget( T compiledElement )
  {
    super(compiledElement);
  }

  @Override
  public void clearValueFromRequest()
  {
    // No-op: the request value is only cleared on cancel and after committing changes
  }

  /**
   * @return a fixed mask of asterisks
   */
  @Override
  public String getCurrentValueForDisplay()
  {
   return Strings.repeat("*", NUM_ASTERISKS);
  }

  @Override
  protected void onPreCancel()
  {
    super.onPreCancel();
    // The call goes to super on purpose, because this class's own clearValueFromRequest does
    // nothing and would leave the typed password in place.
    super.clearValueFromRequest();
  }

  @Override
  public void onPostCommitChanges()
  {
    super.onPostCommitChanges();
    super.clearValueFromRequest();
  }

  @Override
  public String getCurrentValueAsString()
  {
    // Without a typed value this returns "", so the stored password or hash never reaches the
    // form; a typed "abc" is returned as "abc".
    if( isValueFromRequestSet() )
    {
      return super.getCurrentValueAsString();
    }
    else
    {
      return "";
    }
  }

  @Override
  public void validateValue( String currentValueAsString ) throws UserDisplayableException
  {
    if ( getConfig().getPasswordValidationExpression() != null )
    {
      Object errors = null;
      try
      {
        errors = getConfig().getPasswordValidationExpression().invoke( this, currentValueAsString );
      }
      catch ( Exception e )
      { // suppress this exception
      }

      // Any non-null result from the expression counts as a failure, and its toString becomes the
      // message shown to the user.
      if ( errors != null )
      {
        throw new UserDisplayableException( errors.toString() );
      }
    }

    super.validateValue( currentValueAsString );
  }

  // An empty request value keeps the model value; otherwise the password is hashed if configured
  @Override
  public Object convertValueFromString( String requestValue )
  {
    if ( StringUtils.isEmpty( requestValue ) )
    {
      return getModelValue();
    }

    if ( getConfig().shouldApplyHash() )
    {
      // hashPassword works on a char array, and its result is turned back into a String that
      // replaces the plain text as the converted value.
      char[] hashedPassword = CryptUtil.getSharedInstance()
        .hashPassword( requestValue.toCharArray() );
      requestValue = new String( hashedPassword );
    }
    return requestValue;
  }

  @Override
  public Optional<ReflectionDetails> calcReflectionDetails()
  {
    // Returning empty gives this widget no reflection details.
    return Optional.empty();
  }
}
