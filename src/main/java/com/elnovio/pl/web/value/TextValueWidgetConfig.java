package com.elnovio.pl.web.value;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.UserInputRestrictionType;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LocklessLazyVar;

import java.util.Optional;

public class TextValueWidgetConfig extends ValueWidgetConfig {
  protected int _numRows;
  private int _maxChars;
  protected int _numEntries;

  private IMethodHandle _inputMask;
  private UserInputRestrictionType _userInputRestriction;

  private IMethodHandle _regex;
  private boolean _enableAutoCompleteMarkup;

  private int _autocompleteChars;

  /**
   * Lazily computed flag telling whether this field is in encryption mode.
   */
  private transient LocklessLazyVar<Boolean> _isInEncryptionMode = new LocklessLazyVar<>()
  {
    @Override
    protected Boolean init()
    {
      return computeIsInEncryptionMode();
    }
  };

  /**
   * Gets the expression to call that will encrypt this field
   *
   * @return The expression
   */
  public IMethodHandle getEncryptionExpression() {
    // Always null here, so TextValueWidget renders DEFAULT_ENCRYPTION_STRING for a non-null value
    // unless a subclass supplies an expression.
    return null;
  }

  private IMethodHandle _autoComplete;

  private String [] _autoCompleteArgIds;


  /**
   * The event handler to call for Text auto complete.
   */
  public IMethodHandle getAutoComplete()
  {
    return _autoComplete;
  }

  /**
   * Returns the ids of the widgets whose values are passed to the autocomplete handler
   */
  public String [] getAutoCompleteArgIds()
  {
    return _autoCompleteArgIds;
  }

  /**
   * True if markup in autocomplete list items is enabled.
   */
  public boolean isEnableAutoCompleteMarkup() {
    return _enableAutoCompleteMarkup;
  }

  /**
   * The number of entries to show in the box
   */
  public int getNumEntries()
  {
    return _numEntries;
  }

  /**
   * The height of the text area of this widget (an HTML size measurement).
   */
  @Override
  public Optional<String> getHeight() {
    return super.getHeight();
  }

  /**
   * The maximum number of characters allowed in this text area.  If is 0 then the default max chars for the data type
   * is used.  This is the default, but then the min of this value and the data type max chars is used.
   */
  public int getMaxChars()
  {
    // 0 (UNLIMITED_MAX_CHARS) means the widget sets no limit of its own.
    return _maxChars;
  }

  /**
   * Returns the mask that the value string must match.
   */
  public IMethodHandle getInputMask() {
    return _inputMask;
  }

  /**
   * Returns the UserInputRestrictionType, which restricts the set of allowable input.
   */
  public UserInputRestrictionType getUserInputRestriction() {
    return _userInputRestriction;
  }    // restrict the type of input

  /**
   * Returns the regular expression to apply to input to this field.
   */
  public IMethodHandle getRegex () {
    return _regex;
  }    // restrict the type of input

  public int getAutocompleteChars() {
    return _autocompleteChars;
  }

  /**
   * @return true if the widget is designed for numeric values, like number and money.
   */
  @SuppressWarnings( "BooleanMethodIsAlwaysInverted" )
  protected boolean isValueNumericType()
  {
    // When true, TextValueWidget rejects input that NumberFormatUtil cannot parse.
    return TypeSystem.isNumericType( getValueType() );
  }

  /**
   * @return Whether the bound property is encrypted
   */
  public Boolean isInEncryptionMode() {
    return _isInEncryptionMode.get();
  }

  /**
   * The event handler to call for Text auto complete.
   */
  public void setAutoComplete( IMethodHandle autoComplete )
  {
    _autoComplete = autoComplete;
  }

  public int getNumRows()
  {
    return _numRows;
  }

  @Deprecated
  @SuppressWarnings( "unused" )
  public void setNumRows( int numRows )
  {
    _numRows = numRows;
  }

  private Boolean computeIsInEncryptionMode() {
    IPropertyInfo iPropertyInfo = getPropertyInfo();
    // Same rule as TextValueWidget.valueIsEncrypted: only encrypted entity properties count.
    return iPropertyInfo instanceof IEntityPropInfoInternal && ((IEntityPropInfoInternal) iPropertyInfo).isEncrypted();
  }
}
