/*
 * Holds the settings of a text value widget (rows, columns, character limit, entry count, spell
 * check, input mask and autocomplete), written by setters and read back by getters. The
 * constructor ties the config to TextValueWidget with a width of 30 columns. initFromOtherElement
 * copies autocomplete settings from another text widget config and restores that width if it ends
 * up zero. onPopulateTypes records whether the bound property is an encrypted entity property.
 * onVerifyWithTypesPopulated checks that each autocomplete argument id names a value wrapper
 * widget under the nearest top-level element.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.TopLevelPCFClassInfoProviderConfig;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.find.PCFElementConfigByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigByIdAndClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;

import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

import org.apache.commons.lang.StringUtils;

public class TextValueWidgetConfig extends ValueWidgetConfig {
   private static final int DEFAULT_NUM_ROWS = 1;
   private static final int DEFAULT_NUM_COLS = 30;
   /**
    * Zero is the default for _maxChars, and it is public so callers can compare getMaxChars()
    * against it.
    */
   public static final int UNLIMITED_MAX_CHARS = 0;
   /**
    * Default for _numEntries, and public for the same kind of comparison.
    */
   public static final int DEFAULT_NUM_ENTRIES = -1;

   /**
    * Starts at 1, the same value as DEFAULT_NUM_ROWS.
    */
   private int _numRows = 1;
   private int _maxChars = UNLIMITED_MAX_CHARS;
   private int _numEntries = DEFAULT_NUM_ENTRIES;
   private boolean _checkSpelling;
   /**
    * The input mask and autocomplete are held as expression wrappers bound to this config under a
    * property name: setters pass in a string or a method call, and getters return a
    * BaseMethodCall.
    */
   private NoArgExpression _inputMask = new NoArgExpressionAsString(this, "inputMask");
   private int _autocompleteChars = 0;
   /**
    * False until onPopulateTypes sets it, which is the only place it is assigned.
    */
   private boolean _isInEncryptionMode;

   public TextValueWidgetConfig() {
      super();
      // 30 columns is the same width that initFromOtherElement puts back when the copied width is
      // zero.
      setElementClass(TextValueWidget.class);
      setNumCols(DEFAULT_NUM_COLS);
   }

   /**
    * Although declared after the constructor, this initializer runs before the constructor body,
    * as all instance field initializers do. The third argument names the handler type the
    * expression is tied to.
    */
   private final NoArgExpression _autoComplete = new NoArgExpression(this, "autoComplete", "com.elnovio.pl.web.autocomplete.AutocompleteHandler");
   /**
    * Null means no argument ids, and verification skips its checks in that case.
    */
   private String[] _autoCompleteArgIds;

   public void setAutoComplete(String autoComplete) {
       _autoComplete.set(autoComplete);
   }

   public void setAutoComplete(BaseMethodCall autoComplete) {
       _autoComplete.set(autoComplete);
   }

   public BaseMethodCall getAutoComplete() {
       return _autoComplete.get();
   }

   public String[] getAutoCompleteArgIds() {
      return _autoCompleteArgIds;
   }

   /**
    * A null or empty string leaves any earlier ids in place rather than clearing them.
    * StringUtils.split treats adjacent commas as one and does not trim, so "a,,b" gives {"a","b"}
    * and "a, b" gives {"a"," b"}.
    */
   public void setAutoCompleteArgIds(String autoCompleteArgIds) {
      if(!StringUtils.isEmpty(autoCompleteArgIds))
         _autoCompleteArgIds = StringUtils.split(autoCompleteArgIds, ',');
   }

   /**
    * The array is stored as given, so passing null clears the ids.
    */
   public void setAutoCompleteArgIds(String[] autoCompleteArgIds) {
      _autoCompleteArgIds = autoCompleteArgIds;
   }

   public void setNumRows(int numRows) {
      _numRows = numRows;
   }

   public void setMaxChars(int maxChars) {
      _maxChars = maxChars;
   }

   public void setCheckSpelling(boolean checkSpelling) {
      _checkSpelling = checkSpelling;
   }

   public void setNumEntries(int numEntries) {
      _numEntries = numEntries;
   }

   public void setInputMask(String inputMask) {
      _inputMask.set(inputMask);
   }

   /**
    * Stored in _autocompleteChars and read back through getAutocompleteChars.
    */
   public void setAutoCompleteTriggerChars(int chars) {
       _autocompleteChars = chars;
   }

   public int getNumEntries() {
      return _numEntries;
   }

   public int getNumRows() {
      return _numRows;
   }

   public int getMaxChars() {
      return _maxChars;
   }

   public boolean isCheckSpelling() {
      return _checkSpelling;
   }

   public BaseMethodCall getInputMask() {
      return _inputMask.get();
   }

   public int getAutocompleteChars() {
      return _autocompleteChars;
   }

   /**
    * Runs the parent's copy first, then adds the autocomplete settings, which apply only when the
    * source is also a TextValueWidgetConfig.
    */
   public void initFromOtherElement(PCFElementConfig otherConfig, IType valueType) {
      super.initFromOtherElement(otherConfig, valueType);
      if(otherConfig instanceof TextValueWidgetConfig) {
         TextValueWidgetConfig textValueConfig = (TextValueWidgetConfig)otherConfig;
         setAutoComplete(textValueConfig.getAutoComplete());
         // Uses the array overload, so both configs end up referring to the same id array.
         setAutoCompleteArgIds(textValueConfig.getAutoCompleteArgIds());
      }

      // If the copied width is zero, for example because the source element had none, the default
      // of 30 is put back.
      if(getNumCols() == 0) {
         setNumCols(DEFAULT_NUM_COLS);
      }

   }

   protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
      super.onVerifyWithTypesPopulated(context);
      String[] argIds = getAutoCompleteArgIds();
      if(argIds != null) {
         if(getAutoComplete() == null) {
            // This is only a warning, because ids without an autocomplete expression are harmless.
            context.addWarning(this, "Specifying \"autoCompleteArgIds\" has no effect when \"autoComplete\" is not specified", null);
         } else {
            String[] ids = argIds;
            int count = argIds.length;

            for(int index = 0; index < count; ++index) {
               String argId = ids[index];
               // The same top-level ancestor is found on every pass. Each id must match a
               // ValueWrapperWidgetConfig somewhere beneath it.
               PCFElementConfig topElement = PCFElementConfigFindUtil.findAncestor(this, new PCFElementConfigByClassCriteria(TopLevelPCFClassInfoProviderConfig.class));
               if(PCFElementConfigFindUtil.findDescendent(topElement, new PCFElementConfigByIdAndClassCriteria(argId, ValueWrapperWidgetConfig.class)) == null) {
                  // One error is reported for each id that has no match, naming both the id and
                  // the top element with its class.
                  context.addError(this, "has an invalid \"autoCompleteArgIds\". There\'s no value widget with id \"" + argId + "\" under " + topElement + "(" + topElement.getClass() + ")", null);
               }
            }
         }
      }

   }

   public void onPopulateTypes(StandardSymbolTable symbolTable) {
      super.onPopulateTypes(symbolTable);
      IPropertyInfo propertyInfo = this.getPropertyInfo();
      // instanceof is false for null, so a missing property info leaves encryption mode off.
      this._isInEncryptionMode = propertyInfo instanceof IEntityPropInfoInternal && ((IEntityPropInfoInternal)propertyInfo).isEncrypted();
   }

   /**
    * This class always returns null.
    */
   public BaseMethodCall getEncryptionExpression() {
      return null;
   }

   public boolean isInEncryptionMode() {
      return this._isInEncryptionMode;
   }
}
