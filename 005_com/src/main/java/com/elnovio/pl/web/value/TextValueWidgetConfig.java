package com.elnovio.pl.web.value;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LocklessLazyVar;

import java.util.Optional;

public class TextValueWidgetConfig extends ValueWidgetConfig {

  protected int _numRows;
  /**
   * A value of 0 (UNLIMITED_MAX_CHARS) means no limit from the config.
   */
  private int _maxChars;
  /**
   * When this is positive, the displayed comma-separated value is cut to this many entries.
   */
  protected int _numEntries;

  /*
   * If present, is a method handle that we can invoke to get the input mask string.
   */
  private IMethodHandle _inputMask;

  /*
   * If present, is a method handle that returns a dynamic validation regex.
   */
  private IMethodHandle _regex;

  /*
   * If this is set to true then the client will allow certain HTML markup in the auto-complete list bubble
   * in addition to the default text.
   * Subclasses that override this functionality should NEVER blindly render HTML produced by the model
   * without first ensuring it has been run through a sanitizer.  JavaScript can be inserted
   * into webpages in lots of different ways.  You may hide it in a tag attribute, like: <a class="foo" onmouseover="bar()">xyz</a>.
   */
  private boolean _enableAutoCompleteMarkup;

  /**
   * This is sent to the client as the character threshold for autocomplete.
   */
  private int _autocompleteChars;

  /**
   * This is computed on first access and then cached for the life of this config.
   */
  private transient LocklessLazyVar<Boolean> _isInEncryptionMode = new LocklessLazyVar<Boolean>() {
    @Override
    protected Boolean init() {
      return computeIsInEncryptionMode();
    }};

  /**
   * If set, holds an expression that can be invoked to reference an auto-completer
   * factory.
   */
  private IMethodHandle _autoComplete;

  /**
   * Ids of the widgets whose values will be passed to the auto completer
   * as additional arguments.
   */
  private String[] _autoCompleteArgIds;

  public IMethodHandle getAutoComplete() {
    return _autoComplete;
  }

  public String[] getAutoCompleteArgIds() {
    return _autoCompleteArgIds;
  }

  public boolean isEnableAutoCompleteMarkup() {
    return _enableAutoCompleteMarkup;
  }

  public int getNumEntries() {
    return _numEntries;
  }

  @Override
  public Optional<String> getHeight() {
    return super.getHeight();
  }

  public int getMaxChars() {
    return _maxChars;
  }

  public IMethodHandle getInputMask() {
    return _inputMask;
  }

  public IMethodHandle getRegex() {
    return _regex;
  }

  public int getAutocompleteChars() {
    return _autocompleteChars;
  }

  protected boolean isValueNumericType() {
    return TypeSystem.isNumericType(getValueType());
  }

  public IMethodHandle getEncryptionExpression() {
    // This is always null here, so masked values show as the default string unless a subclass
    // overrides it.
    return null;
  }

  /**
   * The value is cached, so the property's encryption flag is read only once.
   */
  public Boolean isInEncryptionMode() {
    return (Boolean) _isInEncryptionMode.get();
  }

  public void setAutoComplete(IMethodHandle autoComplete) {
    _autoComplete = autoComplete;
  }

  public void setEnableAutoCompleteMarkup(boolean enableAutoCompleteMarkup) {
    _enableAutoCompleteMarkup = enableAutoCompleteMarkup;
  }

  public int getNumRows() {
    return _numRows;
  }

  @Deprecated
  public void setNumRows(int numRows) {
    _numRows = numRows;
  }

  private Boolean computeIsInEncryptionMode() {
    IPropertyInfo iPropertyInfo = getPropertyInfo();
    return iPropertyInfo instanceof IEntityPropInfoInternal &&
        ((IEntityPropInfoInternal) iPropertyInfo).isEncrypted();
  }
}
