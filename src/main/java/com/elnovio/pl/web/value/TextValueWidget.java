package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWNumberFormat;
import com.elnovio.commons.util.PerlUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.util.NumberFormatUtil;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementByIdAndClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.pcftemplate.TemplateValueWidget;
import com.elnovio.pl.web.config.types.FormatType;
import com.elnovio.pl.web.config.types.UserInputRestrictionType;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.widget.Widget;

import gw.api.contact.AutocompleteHandler;
import gw.api.contact.AutocompleteResult;
import gw.datatype.DataTypeException;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.datatype.IPresentableDataType;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.lang.StringUtils;
import org.apache.oro.text.regex.MalformedPatternException;

/**
 * A widget that renders a string value.
 */
public class TextValueWidget<T extends TextValueWidgetConfig> extends ValueWidget<T> {

  /**
   * A configured max-chars of this value means the widget sets no limit of its own; getMaxChars
   * then uses the data type length, if there is one.
   */
  public static final  int UNLIMITED_MAX_CHARS = 0;

  /**
   * Number of digits shown together in a block when rendered.
   */
  private static final int DIGITS_PER_THOUSAND = 3;
  /**
   * Any character other than a digit, '.', ',' or '-' marks the value as not a plain number, so no
   * grouping is added to it.
   */
  private static final Pattern INVALID_NUMERICS = Pattern.compile( "[^\\d\\.\\,\\-]" );

  private final boolean _usesGroupingSeparators;

  private AutocompleteHandler _autocompleteHandler;

  private String _autoCompleteArgIds;
  private List<ValueWidget> _autoCompleteArgWidgets;
  static final String DEFAULT_ENCRYPTION_STRING = "******";

  /**
   * Creates a TextValueWidget from the supplied configuration object.
   *
   * @param config a TextValueWidgetConfig with settings for this object
   */
  public TextValueWidget( T config ) {
    super( config );

    // Fixed at construction, so the restriction is read once and later changes to it do not affect
    // grouping.
    _usesGroupingSeparators = UserInputRestrictionType.usesGroupingSeparators( getUserInputRestriction() );
  }

  @Override
  protected String formatCurrentValueAsString( Object modelValue ) {
    String formattedValue = super.formatCurrentValueAsString( modelValue );
    if( usesGroupingSeparators() )
    {
      return possiblyAddThousandsSeparatorsToValue( formattedValue );
    }
    return formattedValue;
  }

  boolean usesGroupingSeparators() {
    return _usesGroupingSeparators;
  }

  private String possiblyAddThousandsSeparatorsToValue( String val )
  {
    String thousandsSymb = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale().getNumberFormat().getThousandsSymbol();
    String decimalSymbol = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale().getNumberFormat().getDecimalSymbol();
    // A value that already holds the thousands symbol is left alone, so separators are never added
    // twice.
    if( !Strings.isNullOrEmpty( val ) && !val.contains( thousandsSymb ) ) {
      if ( INVALID_NUMERICS.matcher( val ).find() ) {
        return val;
      }
      // A minus after the first position is not a sign, so the value is returned unchanged.
      int lastIndexOfMinus = val.lastIndexOf( "-" );
      // Don't mess with significant minus signs
      if ( lastIndexOfMinus > 0 ) {
        return val;
      }
      // If `lastIndexOfMinus` is 0, then we have a leading minus sign. Thousands separators should start after the first
      // digit ( a "decimal value" ), so we skip the minus sign
      int startIndex = lastIndexOfMinus == 0 ? 1 : 0;
      // Start on the part of the string before the decimal
      int decimalIndex = val.indexOf( decimalSymbol );
      if ( decimalIndex < 0 ) {
        decimalIndex = val.length();
      }
      // Example with ',' for thousands and '.' for decimals: "-1234567.89" has startIndex 1 and
      // decimalIndex 8, so separators go in at 5 and then at 2, giving "-1,234,567.89". Inserting
      // from the right keeps the lower indices valid. Three or fewer integer digits get no
      // separator.
      if ( decimalIndex - startIndex > DIGITS_PER_THOUSAND ) {
          StringBuilder builder = new StringBuilder( val );
        for ( int i = decimalIndex - DIGITS_PER_THOUSAND; i > startIndex; i -= DIGITS_PER_THOUSAND ) {
          builder.insert( i, thousandsSymb );
        }
        return builder.toString();
      }
    }
    return val;
  }

  /**
   * Skips validation entirely when in encryption mode and no value was set from the request.
   */
  @Override
  public void validateValue( String currentValueAsString ) throws UserDisplayableException {
    // In encryption mode the widget renders a masked value, so it is checked only when the request
    // supplied a new one.
    if ( !isInEncryptionMode() || isValueFromRequestSet() ) {
      // Reflection services and some widgets, such as Date widgets with multiple input pieces, may create a bound
      // PropertyInfo which does not specify a field type.  Checking for null values here
      // avoids NPEs which would propagate back to the caller.
      IPropertyInfo propertyInfo = getPropertyInfo();
      // Without property info the regex, data type and subclass checks are skipped, but the
      // numeric parse and the superclass checks still run.
      if (propertyInfo != null) {
        final String regexFromWidget = getRegexFromWidgetConfig();

        // A null or empty regex disables the pattern check; any mismatch fails with the generic
        // invalid-value message.
        if (!StringUtils.isEmpty(regexFromWidget)) {
          try {
          if(!PerlUtil.instance().matches(currentValueAsString,regexFromWidget)) {
            throw new UserDisplayableException(new DisplayKey("Java.Web.Validation.StepOff.InvalidValue"));
          }
          } catch (MalformedPatternException mpe) {
            throw new IllegalStateException("The pattern \"" + regexFromWidget + "\" is not a valid regular expression");
          }
        }

        IDataType dataType = DataTypes.get( propertyInfo );

        // Data type format checks run only for types that ask to validate on set.
        if( dataType != null && dataType.asConstrainedDataType().isValidateOnSet() ) {
          doFieldFormatCheck( currentValueAsString, dataType );
        }

        try {
          doAdditionalFieldFormatValidation( propertyInfo, currentValueAsString );
        } catch( DataTypeException e ) {
          // Subclass hooks report problems as DataTypeException, which reaches the user in the
          // same form as data type errors.
          throwUserDisplayableException( e );
        }
      }

      if ( ((TextValueWidgetConfig) getConfig()).isValueNumericType() ) {
        // Parsed only to reject non-numbers; the result is discarded.
        parseNumber( currentValueAsString );
      }

      // Runs after this widget's own checks, so their messages take precedence.
      super.validateValue( currentValueAsString );
    }
  }

  /**
   * Subclasses may override to add date-specific validation. Always calls {@code super.validateValue(currentValueAsString)}.
   */
  protected void validateDateValueText( String currentValueAsString ) throws UserDisplayableException
  {
    // Goes straight to ValueWidget's validation, bypassing the regex, mask, data type and numeric
    // checks of this class.
    super.validateValue( currentValueAsString );
  }

  @SuppressWarnings( "SameParameterValue" )
  protected final BigDecimal parseNumber( String valueAsString )
  {
    try
    {
      return NumberFormatUtil.parse( valueAsString );
    }
    catch( ConversionException e )
    {
      throw new UserDisplayableException( fixErrorMessage().trim(), e );
    }
  }

  private String fixErrorMessage()
  {
    return PLDependencies.getLanguages().getProperty(
            "Java.Validation.Number.NotADecimal",
            Iterables.toArray( Iterables.concat( Collections.singleton( "" ) ), Object.class ) );
  }

  private void doFieldFormatCheck( String valueAsString, IDataType dataType ) {
    // A value equal to the bare mask means nothing was typed, so it passes like a blank value.
    if( StringUtils.isBlank( valueAsString ) ||
            getInputMask()
                    .map( m -> m.valueEqualsMask( valueAsString ) )
                    .orElse( false ) )
    {
      // blank values and values equal to the mask skip the format error checks
      return;
    }
    try {
      Object valueOwner = getValueOwner();
      dataType.asConstrainedDataType().validateUserInput( valueOwner, getPropertyInfo(), valueAsString );
    } catch( DataTypeException e ) {
      throwUserDisplayableException( e );
    }
  }

  private void throwUserDisplayableException( DataTypeException e ) {
    if( e.getDisplayKey() != null ) {
      // An empty string is prepended to the key arguments, so the exception's own arguments start
      // at the second position.
      String errorMessage = PLDependencies.getLanguages().getProperty(
              e.getDisplayKey(),
              Iterables.toArray( Iterables.concat( Collections.singleton( "" ), e.getDisplayKeyArgs() ),
                                 Object.class ) );
      throw new UserDisplayableException( errorMessage.trim() );
    } else {
      throw new UserDisplayableException( e.getLocalizedMessage() );
    }
  }

  protected final String stripThousandsSeparators( String valueAsString ) {
    // Null passes through. Otherwise every occurrence of the current thousands symbol is removed:
    // with ',' as the symbol, "1,234,567" becomes "1234567".
    if ( valueAsString == null ) {
      return null;
    }
    else {
      GWNumberFormat numberFormat = NumberFormatUtil.getNumberFormat();
      return valueAsString.replace( numberFormat.getThousandsSymbol(), "" );
    }
  }

  /**
   * Hook for subclasses to add further format validation.
   *
   * @param property the property being validated, as determined by {@link ValueWidget#getPropertyInfo()}
   * @param valueAsString the value of that property as a string
   */
  protected void doAdditionalFieldFormatValidation( IPropertyInfo property, String valueAsString ) {
    // nothing by default
  }


  /**
   * True if there is an associated autocomplete handler for this text value.
   */
  public final boolean hasAutoCompleter() {
    return ((TextValueWidgetConfig) getConfig()).getAutoComplete() != null;
  }

  /**
   * True if markup in autocomplete list items is enabled in the configuration.
   */
  public final boolean isHtmlMarkupEnabled() {
    return ((TextValueWidgetConfig) getConfig()).isEnableAutoCompleteMarkup();
  }

  /**
   * Returns a comma separated list of widget render ids from the widgets in {@link #getAutoCompleteArgWidgets()}
   */
  public String getAutoCompleteArgIds() {
    if ( _autoCompleteArgIds == null ) {
      List<ValueWidget> argWidgets = getAutoCompleteArgWidgets();
      // Null entries for self references and unresolved ids are dropped, so this list can be
      // shorter than the argument array passed to the handler. The result is cached after the
      // first call.
      if ( argWidgets != null ) {
        _autoCompleteArgIds = argWidgets.stream()
            .filter(w -> w != null)
            .map( Widget::getRenderId )
            .collect( Collectors.joining( "," ) );
      }
    }
    return _autoCompleteArgIds;
  }

  /**
   * Return the widgets identified by the widget ids returned from getAutoCompleteArgIds
   */
  List<ValueWidget> getAutoCompleteArgWidgets() {
    if ( _autoCompleteArgWidgets == null ) {
      final String[] argIds = ((TextValueWidgetConfig) getConfig()).getAutoCompleteArgIds();
      if ( argIds != null ) {
        _autoCompleteArgWidgets = new ArrayList<>( argIds.length );
        for (int i = 0; i < argIds.length; i++) {
          String argId = argIds[i];
          // A null keeps the position, so the handler still receives an argument in this slot,
          // always null.
          if ( argId.equals( getId() ) ) {
            // self reference
            _autoCompleteArgWidgets.add( null );
          }
          else {
            // An id that matches no widget also adds null.
            final ValueWidget referencedWidget = findMatchingWidgetByArgId( argId );
            if ( referencedWidget instanceof TemplateValueWidget ) {
              // Template widgets are unwrapped so the argument comes from the widget that holds
              // the value.
              _autoCompleteArgWidgets.add( referencedWidget.getValueWidget() );
            } else {
              _autoCompleteArgWidgets.add( referencedWidget );
            }
          }
        }
      }
      else {
        // No configured ids yields an empty list, so the handler gets no extra arguments.
        _autoCompleteArgWidgets = ImmutableList.of();
      }
    }
    return _autoCompleteArgWidgets;
  }

  private ValueWidget findMatchingWidgetByArgId( String shortId ) {
    PCFElementByIdAndClassCriteria match = new PCFElementByIdAndClassCriteria( shortId, ValueWidget.class );
    ValueWidget valueWidget = null;
    // The nearest reflection boundary is searched first, so a widget in the same reflective scope
    // wins. The search then falls back to the whole location.
    PCFElement boundaryElem = PCFElementFindUtil.findAncestorByCriteria( this, PCFElementByClassCriteria.REFLECTION_BOUNDARY );
    if( boundaryElem != null )
    {
      valueWidget = (ValueWidget) PCFElementFindUtil.findDescendantByCriteria( boundaryElem, match );
    }
    if ( valueWidget == null ) {
      valueWidget = (ValueWidget) PCFElementFindUtil.findDescendantByCriteria( getLocation(), match );
    }
    return valueWidget;
  }

  /**
   * Execute the specified autocomplete handler and return autocomplete suggestions.
   *
   * @param textSoFar the text where autocomplete is in play
   * @param caretPos the caret position, required in case the selected text portion is in the midst of the text
   * @param dependentWidgetValues current values of dependent widgets, keyed by render id
   * @return {@link AutocompleteResult} suggestions
   */
  public AutocompleteResult[] getAutoCompleteResults( String textSoFar, int caretPos, Map<String, String> dependentWidgetValues ) {
    List<ValueWidget> argWidgets = getAutoCompleteArgWidgets();
    Object [] args = extractAutocompleteAdditionalArgs( argWidgets, dependentWidgetValues );
    return computeAutocompleteSuggestions( textSoFar, caretPos, args );
  }

  /**
   * Returns the {@code argWidgets} model bean values, or the passed-in values from {@code dependentWidgetValues} returned
   * as objects from their {@link ValueWidget#convertValueFromString(String)} implementations.
   */
  static Object [] extractAutocompleteAdditionalArgs( List<ValueWidget> argWidgets, Map<String, String> dependentWidgetValues ) {
    // Arguments match argWidgets by index. A value sent by the client, keyed by render id, wins
    // over the model value, and a null widget gives a null argument.
    List<Object> args = new ArrayList<>( argWidgets.size() );
    argWidgets.forEach( vw -> {
      Object argValue = null;
      if ( vw != null ) {
        if ( dependentWidgetValues.containsKey( vw.getRenderId() ) ) {
          argValue = vw.convertValueFromString( dependentWidgetValues.get( vw.getRenderId() ) );
        } else {
          argValue = vw.getModelValue();
        }
      }
      args.add( argValue );
    });
    //noinspection ToArrayCallWithZeroLengthArrayArgument
    return args.toArray( new Object[ args.size() ] );
  }

  private AutocompleteResult[] computeAutocompleteSuggestions( String textSoFar, int caretPos, final Object [] additionalArgs ) {
    // get getSuggestions method from autocomplete handler for this widget
    return getAutoCompleter().getSuggestions( textSoFar, caretPos, additionalArgs );
  }


  /**
   * Lazily create and return the autocomplete handler for this value
   */
  private gw.api.contact.AutocompleteHandler getAutoCompleter() {
    // The handler is built from the configured expression once and cached for the life of this
    // widget.
    if( _autocompleteHandler == null && ((TextValueWidgetConfig)getConfig()).getAutoComplete() != null ) {
      _autocompleteHandler = (AutocompleteHandler)((TextValueWidgetConfig)getConfig()).getAutoComplete().invoke( this );
    }
    return _autocompleteHandler;
  }

  /**
   * The number of characters of input required before autocomplete is triggered, as configured.
   */
  public int getAutoCompleteTriggerChars() {
    return ((TextValueWidgetConfig)getConfig()).getAutocompleteChars();
  }

  /**
   * The maximum number of characters allowed in this text area.  If is 0 then the default max chars for the data type
   * is used.  This is the default, but then the min of this value and the data type max chars is used.
   */
  public int getMaxChars() {
    // Example: config 0 with data length 30 gives 30, config 50 gives 30, and config 20 gives 20.
    // Without a data type length the config value is returned, where 0 means no limit.
    var configMaxChars = ((TextValueWidgetConfig)getConfig()).getMaxChars();

    // if no limit is given --_or_-- a specific limit is given that is greater than the number of characters
    // on the data type, use the number of characters from the data type
    IPropertyInfo propertyInfo = getPropertyInfo();
    if( propertyInfo != null ) {
      IDataType dataType = DataTypes.get( propertyInfo );
      if( dataType != null )
      {
        var dataLength = dataType.asConstrainedDataType().getLength( getValueOwner(), propertyInfo );
        if( dataLength != null )
        {
          return configMaxChars == UNLIMITED_MAX_CHARS? dataLength : Math.min( configMaxChars, dataLength );
        }
      }
    }

    return configMaxChars;
  }

  public int getNumEntries() {
    return ((TextValueWidgetConfig)getConfig()).getNumEntries();
  }

  /**
   * Returns a string that represents a regex expression that the value must match.
   */
  private String getRegexFromWidgetConfig() {
    IMethodHandle regexHandler = ((TextValueWidgetConfig) getConfig()).getRegex();
    if (regexHandler != null) {
      return (String) regexHandler.invoke(this);
    }

    return null;
  }

  /**
   * @return a string that represents the mask that the value string must match.
   */
  public Optional<TextValueInputMask> getInputMask() {
    // A mask can be set in configuration (can be expression)
    IMethodHandle inputMaskHandler = ((TextValueWidgetConfig) getConfig()).getInputMask();
    if( inputMaskHandler != null )
    {
      // A configured mask expression wins even when it evaluates to null; the data type mask is
      // then not consulted.
      return Optional.ofNullable( (String) inputMaskHandler.invoke( this ) )
        .map( TextValueInputMask::fromMaskString );
    }

    // A mask can also be set on the data type.  If PCF mask is set, this is ignored.
    return getInputMaskFromDataType( getValueOwner(), getPropertyInfo() );
  }

  protected Optional<TextValueInputMask> getInputMaskFromDataType( Object valueOwner, IPropertyInfo propertyInfo ) {
    IPresentableDataType presentableDataType = getDataTypePresentation( propertyInfo );

    if ( presentableDataType != null ) {
      String maskString = presentableDataType.getInputMask( valueOwner, propertyInfo);

      if ( maskString != null ) {
        String placeholderCharString = presentableDataType.getPlaceholderChar( valueOwner, propertyInfo);
        // Only the first character of the placeholder is used; null or empty falls back to '#'.
        char placeholderChar = Strings.isNullOrEmpty( placeholderCharString ) ? '#' : placeholderCharString.charAt( 0 );
        return Optional.of( TextValueInputMask.fromMaskStringWithPlaceholderChar( maskString, placeholderChar ) );
      }
    }

    return Optional.empty();
  }

  private IPresentableDataType getDataTypePresentation( IPropertyInfo propertyInfo ) {
    if( propertyInfo != null ) {
      IDataType dataType = DataTypes.get( propertyInfo );

      if( dataType != null ) {
        return dataType.asPresentableDataType();
      }
    }

    return null;
  }

  /**
   * @return restrictions to apply on user input.
   */
  public UserInputRestrictionType getUserInputRestriction() {
    UserInputRestrictionType restrictionType = ((TextValueWidgetConfig) getConfig()).getUserInputRestriction();
    // An explicit restriction wins. defaultForType defers to the format type, and with no format
    // type input is unrestricted.
    if( restrictionType != UserInputRestrictionType.defaultForType ) {
      return restrictionType;
    }
    else {
      FormatType formatType = getFormatType();

      if( formatType == null ) {
        return UserInputRestrictionType.all;
      }

      return formatType.getDefaultUserInputRestriction();
    }
  }


  protected boolean isInEncryptionMode() {
    // True if the config asks for it or the bound entity property is encrypted.
    return ((TextValueWidgetConfig) getConfig()).isInEncryptionMode() || valueIsEncrypted();
  }

  private boolean valueIsEncrypted() {
    IPropertyInfo iPropertyInfo = getPropertyInfo();
    return iPropertyInfo instanceof IEntityPropInfoInternal && ((IEntityPropInfoInternal) iPropertyInfo).isEncrypted();
  }

  @Override
  protected final String applyOutputConversion( Object modelValue, boolean forReflection ) {
    // In encryption mode the masked text replaces normal output conversion entirely.
    if( needsToEncryptValue( forReflection ) ) {
      return encryptValue( modelValue );
    }
    else {
      return super.applyOutputConversion( modelValue, forReflection );
    }
  }

  @Override
  protected boolean needsToSetRequestValue( String valueFromRequest ) {
    // In encryption mode the request value is always taken, whatever the superclass would decide.
    return isInEncryptionMode() || super.needsToSetRequestValue( valueFromRequest );
  }

  /**
   * Called during <i>render</i> to check if the value should be encoded by {@code applyOutputConversion}.
   * By default returns whether this widget is in encryption mode; subclasses may override.
   *
   * @param forReflection will be {@code true} if this is rendering in a reflective edit context
   */
  protected boolean needsToEncryptValue( boolean forReflection ) {
    return isInEncryptionMode();
  }

  /**
   * Calls the encrypt function in the configuration for the input widget to get the
   * encrypted value.
   *
   * @return The encrypted value
   */
  private String encryptValue( Object modelValue ) {
    // A null model value, or an expression that returns null, renders empty. With no expression
    // the result is DEFAULT_ENCRYPTION_STRING.
    if( modelValue != null ) {
      IMethodHandle encryptionExpression = ((TextValueWidgetConfig)getConfig()).getEncryptionExpression();
      if( encryptionExpression == null ) {
        return DEFAULT_ENCRYPTION_STRING;
      }
      else {
        Object encrypted = encryptionExpression.invoke( this, modelValue );
        if( encrypted != null ) {
          return encrypted.toString();
        }
      }
    }

    return "";
  }

  @Override
  protected String getWidgetSpecificFormattedValue(String valueAsString) {
    int numEntries = getNumEntries();

    // Zero or less disables truncation. Example: numEntries 2 and "a,b,c" give "a, b, ...]"; parts
    // are kept as split, including any spaces.
    if(numEntries > 0) {
      String strings[] = valueAsString.split(",");
      if(strings.length > numEntries) {
        StringBuilder truncatedResult = new StringBuilder();
        for(int i = 0; i < numEntries; i++) {
          truncatedResult.append(strings[i]).append(", ");
        }
        truncatedResult.append("...]");

        return truncatedResult.toString();
      }
    }

    return valueAsString;
  }
}
