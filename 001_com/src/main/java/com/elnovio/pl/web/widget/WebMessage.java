package com.elnovio.pl.web.widget;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.typelist.tl.ValidationIssueType;
import com.elnovio.pl.system.util.Closure;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.navigation.Constructor;
import com.elnovio.pl.web.navigation.ConstructorConfig;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.FrameType;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.navigation.wizard.WizardStep;
import com.elnovio.pl.web.navigation.workspace.WorksheetConfig;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Assert;
import com.elnovio.util.ExceptionUtil;

import gw.api.validation.FieldValidation;
import gw.api.validation.ValidationIssue;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.CaseInsensitiveHashMap;
import gw.util.CaseInsensitiveSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public final class WebMessage {
  private final Widget _source;
  private final Throwable _throwable;
  /**
   * Not final, because SourceLookupInfo may wrap the reason text while the message is being
   * constructed.
   */
  private String _message;
  private final Severity _severity;
  private final boolean _retiringAfterUse;
  /**
   * Non-null only for messages built from a ValidationIssue. _leafFieldName, _leafBean and
   * _beansInPath are set together or are all null.
   */
  private final SourceLookupInfo _sourceLookupInfo;
  private final ValidationIssue _validationIssue;
  private final ActionListener _actionListener;

  /**
   * Contains the original context id associated with this message, if any.
   */
  private String _originalContextId;

  /**
   * Whether this message has been retired.
   */
  private boolean _retired;

  private final String _actionTextAsSuffix;
  private boolean _enableSourceWidgetCaching;
  private boolean _useCachedSourceWidget;
  private Widget _cachedSourceWidget;


  public WebMessage(final ValidationIssue validationIssue) {
    this(null, getSeverity(validationIssue), null, getMessage(validationIssue), false, validationIssue, null, null);
  }


  /**
   * Creates a WebMessage that is an error based on a Throwable.
   *
   * @param source    the Widget that triggered this message.
   *                  This parameter is used to return users to the source of the error.
   * @param throwable the Throwable that triggered this message.
   */
  public WebMessage(final Widget source, final Throwable throwable) {
    this(source, Severity.ERROR, throwable, null, false, null, null, null);
  }


  /**
   * Creates a WebMessage based on a Throwable.
   *
   * @param source    the Widget that triggered this message.
   *                  This parameter is used to return users to the source of the error.
   * @param severity  the severity of this message.
   * @param throwable the Throwable that triggered this message.
   */
  public WebMessage(final Widget source, final Severity severity, final Throwable throwable) {
    this(source, severity, throwable, null, false, null, null, null);
  }


  /**
   * Creates a WebMessage based on a Throwable.
   *
   * @param source         the Widget that triggered this message.
   *                       This parameter is used to return users to the source of the error.
   * @param severity       the severity of this message.
   * @param throwable      the Throwable that triggered this message.
   * @param retiringAfterUse whether this message is retired after use.
   */
  public WebMessage(final Widget source, final Severity severity, final Throwable throwable, final boolean retiringAfterUse) {
    this(source, severity, throwable, null, retiringAfterUse, null, null, null);
  }


  /**
   * Creates a WebMessage with an explicit message.
   *
   * @param source   the Widget that triggered this message.
   *                 This parameter is used to return users to the source of the error.
   * @param severity the severity of this message.
   * @param message  the Message.
   */
  public WebMessage(final Widget source, final Severity severity, final String message) {
    this(source, severity, null, message, false, null, null, null);
  }


  /**
   * Creates a WebMessage with an explicit message.
   *
   * @param source   the Widget that triggered this message.
   *                 This parameter is used to return users to the source of the error.
   * @param severity the severity of this message.
   * @param message  the Message.
   */
  public WebMessage(final Widget source, final Severity severity, final String message,
                    final ActionListener actionListener, final String actionTextAsSuffix) {
    this(source, severity, null, message, false, null, actionListener, actionTextAsSuffix);
  }


  /**
   * Creates a WebMessage with an explicit message.
   *
   * @param source   the Widget that triggered this message.
   *                 This parameter is used to return users to the source of the error.
   * @param severity the severity of this message.
   * @param message  the Message.
   */
  public WebMessage(final Widget source, final Severity severity, final String message, final boolean retiringAfterUse) {
    this(source, severity, null, message, retiringAfterUse, null, null, null);
  }


  /**
   * Copies only the immutable message data. The copy starts unretired, with no original context id
   * and with source caching off.
   */
  WebMessage(final WebMessage toClone) {
    _source = toClone._source;
    _throwable = toClone._throwable;
    _message = toClone._message;
    _severity = toClone._severity;
    _retiringAfterUse = toClone._retiringAfterUse;
    _sourceLookupInfo = toClone._sourceLookupInfo;
    _validationIssue = toClone._validationIssue;
    _actionListener = toClone._actionListener;
    _actionTextAsSuffix = toClone._actionTextAsSuffix;
  }


  private WebMessage(Widget source,
                     final Severity severity,
                     final Throwable throwable,
                     final String message,
                     final boolean retiringAfterUse,
                     final ValidationIssue validationIssue,
                     ActionListener actionListener,
                     String actionTextAsSuffix) {
    ArgCheck.nonNull(severity, "severity");
    // Exactly one of throwable or a non-empty message must be given, and a source widget cannot be
    // combined with a validation issue.
    Assert.check(throwable == null && StringUtils.isEmpty(message) ? "Either a Throwable or a message text must be specified" : null);
    Assert.check(throwable != null && !StringUtils.isEmpty(message) ? "Can't specify both a Throwable and a message text" : null);
    Assert.check(source != null && validationIssue != null ? "Can't specify both a Source widght and Source bean info" : null);

    // For concurrent data changes, the top location supplies a default action link and the screen
    // as source. A caller-supplied listener or source is kept.
    if (throwable instanceof ConcurrentDataChangeException) {
      Location topLocation = PLDependencies.getNavigator().getTopLocation();

      if (topLocation != null) {
        if (actionListener == null) {
          actionListener = topLocation.getConcurrentDataChangeMessageActionListener();
          actionTextAsSuffix = PLDisplayKeys.Java_Message_ConcurrentDataChange_Link.localize();
        }

        if (source == null) {
          source = topLocation.getScreen();
        }
      }
    }

    _source = source;
    _throwable = throwable;
    _message = message;
    _severity = severity;
    _retiringAfterUse = retiringAfterUse;
    // This must run after _message is assigned above, because SourceLookupInfo reads _message and
    // may rewrite it with the rolled-back wrapper.
    _sourceLookupInfo = validationIssue == null ? null : new SourceLookupInfo(validationIssue);
    _validationIssue = validationIssue;
    _actionListener = actionListener;
    _actionTextAsSuffix = actionTextAsSuffix;
  }


  public String getSourceLookupDestinationText() {
    return _sourceLookupInfo == null ? null : _sourceLookupInfo._destinationText;
  }

  /**
   * True only when the issue maps to a destination that no top location is showing at the moment.
   */
  public boolean hasSourceLookupDestination() {
    String sourceDestinationId = getSourceLookupDestinationId();

    if (sourceDestinationId != null) {
      return !isSourceLookupDestinationCurrent();
    }

    return false;
  }

  String getSourceLookupDestinationId() {
    return _sourceLookupInfo == null ? null : _sourceLookupInfo._destinationId;
  }


  public boolean hasActionListener() {
    return _actionListener != null;
  }

  /**
   * @return null if _actionListener is null
   */
  private String getActionDestinationId() {
    // Calling getSource() here may trigger the widget search when the source comes from a
    // validation issue.
    return _actionListener == null ? null : getDestinationText(_actionListener.getDestination(getSource()));
  }

  private String getDestinationText(final Destination destination) {
    return destination.getTitle();
  }

  public Widget getSource() {
    if (_sourceLookupInfo == null || _sourceLookupInfo._leafFieldName == null) {
      return _source;
    }
    else {
      // Caching applies only between enableSourceCaching and disableSourceCaching. A cached null
      // is also returned, so a failed lookup is not retried until caching is disabled.
      if (_useCachedSourceWidget && _enableSourceWidgetCaching) {
        return _cachedSourceWidget;
      }

      // Only editable top locations that pass the destination filter are searched. The first
      // matching ValueWidget wins.
      Iterator iterator = PLDependencies.getNavigator().iterateTopLocations();
      while (iterator.hasNext()) {
        Object next = iterator.next();
        if (!(next instanceof Location)) {
          continue;
        }

        Location location = ((Location) next);

        if (shouldLookupSourceInLocation(location) && location.canEdit()) {
          ValueWidget valueWidget = ((ValueWidget) PCFElementFindUtil.findDescendent(location, new PCFElementFindCriteria() {
            public boolean isMatch(final PCFElement pcfElement) {
              return matchesSourceLookupInfo(pcfElement);
            }
          }));
          if (valueWidget != null) {
            if (_enableSourceWidgetCaching) {
              _useCachedSourceWidget = true;
              _cachedSourceWidget = valueWidget;
            }
            return valueWidget;
          }
        }
      }

      // A miss is cached as well, so later calls skip the full widget search.
      if (_enableSourceWidgetCaching) {
        _useCachedSourceWidget = true;
        _cachedSourceWidget = null;
      }
      return null;
    }
  }

  public boolean isSourceOrAncestor(final Widget potentialAncestor) {
    if (_sourceLookupInfo == null || _sourceLookupInfo._leafFieldName == null) {
      return PCFElementFindUtil.isSameAsOrAncestorOf(potentialAncestor, _source);
    }
    else {
      Location location = potentialAncestor.getLocation();

      if (shouldLookupSourceInLocation(location) && location.canEdit()) {
        ValueWidget valueWidget = ((ValueWidget) PCFElementFindUtil.findDescendent(potentialAncestor, new PCFElementFindCriteria() {
          public boolean isMatch(final PCFElement pcfElement) {
            return matchesSourceLookupInfo(pcfElement);
          }
        }));
        return valueWidget != null;
      }
      else {
        return false;
      }
    }
  }

  public boolean isSource(final Widget potentialSource) {
    if (_sourceLookupInfo == null || _sourceLookupInfo._leafFieldName == null) {
      return _source == potentialSource;
    }

    Location location = potentialSource.getLocation();

    if (shouldLookupSourceInLocation(location) && location.canEdit()) {
      return matchesSourceLookupInfo(potentialSource);
    }
    else {
      return false;
    }
  }

  /**
   * This must only be reached when _sourceLookupInfo has a leaf field name. That guarantees
   * _beansInPath and _leafBean were set alongside it.
   */
  private boolean matchesSourceLookupInfo(final PCFElement pcfElement) {
    if (pcfElement instanceof ValueWidget) {
      ValueWidget valueWidget = ((ValueWidget) pcfElement);
      boolean visible;
      // A widget whose visibility check throws is treated as hidden, so one failing widget cannot
      // abort the search.
      try {
        visible = valueWidget.isVisible();
      }
      catch (RuntimeException ignore) {
        visible = false;
      }

      if (visible) {
        BaseMethodCall valueExpression = valueWidget.getValueExpression();

        // The bean-path check applies only to bean-valued widgets that can be acted on or have
        // children. Such a widget matches if its value is any non-leaf bean on the issue's path.
        if (valueExpression != null &&
            (valueWidget.isActionEnabled() || valueWidget.getNumChildren() > 0) &&
            TypeSystem.get(KeyableBean.class).isAssignableFrom(valueWidget.getValueType())) {

          // Do a full check of all beans in path

          Object value = valueExpression.invoke(valueWidget);
          if (value != null) {
            for (int i = 0; i < _sourceLookupInfo._beansInPath.length; i++) {
              if (value.equals(_sourceLookupInfo._beansInPath[i])) {
                return true;
              }
            }
          }
        }

        // Check just leaf

        return valueWidget.doesMatchValidation(_sourceLookupInfo._leafBean, _sourceLookupInfo._leafFieldName);
      }
    }
    return false;
  }

  public ValidationIssue getValidationIssue() {
    return _validationIssue;
  }

  private boolean shouldLookupSourceInLocation(final Location location) {
    if (location == null) {
      return false;
    }

    // For a Destination target, the location qualifies if it is that destination or if its
    // window's frame holds that destination.
    if (_sourceLookupInfo._destination instanceof Destination) {
      return location.getDestination().equals(_sourceLookupInfo._destination) ||
              PLDependencies.getNavigator().getFrame(location.getWindow()).get((Destination) _sourceLookupInfo._destination) != null;
    }

    // For a wizard step, the location qualifies only while that step is current and the location
    // is the wizard or shares a frame with it.
    if (_sourceLookupInfo._destination instanceof WizardStep) {
      WizardStep destinationStep = (WizardStep) _sourceLookupInfo._destination;
      Wizard wizard = destinationStep.getWizard();

      return wizard.getCurrentStep() == destinationStep &&
              (location == wizard || PLDependencies.getNavigator().getFrame(location.getWindow()).containsLocation(wizard));
    }

    // With no destination, any non-null location qualifies.
    return true;
  }

  public Severity getSeverity() {
    return _severity;
  }

  public Throwable getThrowable() {
    return _throwable;
  }

  public String getMessage() {
    // The constructor guarantees a throwable whenever _message is null, so this falls back to the
    // localized text of the cause found by ExceptionUtil.
    return _message != null ? _message : ExceptionUtil.findExceptionCause(_throwable).getLocalizedMessage();
  }

  public boolean isEquivalent(final WebMessage webMessage) {
    return isEquivalent_impl(webMessage, false);
  }

  public boolean isEquivalentForRendering(final WebMessage webMessage) {
    return isEquivalent_impl(webMessage, true);
  }

  private boolean isEquivalent_impl(final WebMessage webMessage, final boolean forRendering) {
    // Throwables are compared by class only, so two instances of the same exception type with the
    // same message count as equivalent.
    return getSeverity() == webMessage.getSeverity() &&
            ObjectUtils.equals(getMessage(), webMessage.getMessage()) &&
            ObjectUtils.equals(getThrowableClass(), webMessage.getThrowableClass()) &&
            ObjectUtils.equals(getSourceLookupDestinationId(), webMessage.getSourceLookupDestinationId()) &&
            isSourceEquivalent(forRendering, webMessage);
  }

  private boolean isSourceEquivalent(final boolean forRendering, final WebMessage webMessage) {
    // Work out whether the WebMessages have the same source

    if (forRendering) {
      // For rendering, sources count as the same when their resolved widgets have equal labels.
      // Two null sources also match.
      Widget source = getSource();
      Widget webMessageSource = webMessage.getSource();
      return ObjectUtils.equals(source == null ? null : source.getLabel(),
              webMessageSource == null ? null : webMessageSource.getLabel());
    }
    else if (_source != null) {
      // Outside rendering, an explicit source is compared by identity. Otherwise the lookup info
      // is compared, first by identity and then by leaf bean identity and field name.
      return _source == webMessage._source;
    }
    else if (_sourceLookupInfo == webMessage._sourceLookupInfo) {
      return true;
    }
    else if (_sourceLookupInfo != null && webMessage._sourceLookupInfo != null) {
      return _sourceLookupInfo._leafBean == webMessage._sourceLookupInfo._leafBean && ObjectUtils.equals(_sourceLookupInfo._leafFieldName, webMessage._sourceLookupInfo._leafFieldName);
    }
    else {
      return false;
    }
  }


  private boolean hasSameSource(final WebMessage webMessage) {
    if (getSource() != null) {
      return getSource() == webMessage.getSource();
    }
    else if (webMessage.getSource() != null) {
      return false;
    }
    else if (ObjectUtils.equals(_sourceLookupInfo, webMessage._sourceLookupInfo)) {
      return true;
    }
    else if (_sourceLookupInfo != null && webMessage._sourceLookupInfo != null) {
      return _sourceLookupInfo._leafBean == webMessage._sourceLookupInfo._leafBean && ObjectUtils.equals(_sourceLookupInfo._leafFieldName, webMessage._sourceLookupInfo._leafFieldName);
    }
    else {
      return false;
    }
  }

  private Class getThrowableClass() {
    return _throwable == null ? null : _throwable.getClass();
  }


  public boolean isRetiringAfterUse() {
    return _retiringAfterUse;
  }

  /**
   * Sets the original context id associated with this message, if any.
   *
   * @param originalContextId the original context id associated with this message.
   */
  public void setOriginalContextId(final String originalContextId) {
    _originalContextId = originalContextId;
  }


  /**
   * @return the original context id associated with this message, if any.
   */
  public String getOriginalContextId() {
    return _originalContextId;
  }


  /**
   * @return whether this message has been retired.
   */
  public boolean isRetired() {
    return _retired;
  }


  /**
   * Sets whether or not this message should be retired.
   * <code>false</code> is not a valid setting for this method.
   *
   * @param retired whether this message should be retired.
   */
  public void setRetired(final boolean retired) {
    // Retirement is one-way; passing false fails the argument check.
    ArgCheck.isTrue(retired, "retired");

    _retired = retired;
  }


  public void invokeMessage(final WidgetEvent event) {
    // An action listener takes precedence over navigation. Without one, _sourceLookupInfo is
    // dereferenced, so the message must have come from a ValidationIssue. A null destination then
    // does nothing.
    if (_actionListener != null) {
      _actionListener.action(_source, event);
      return;
    }

    if (_sourceLookupInfo._destination instanceof Destination) {
      final Destination destination = (Destination) _sourceLookupInfo._destination;
      // Worksheet locations open in the workspace frame; all others open in the main frame.
      FrameType targetFrame = destination.getLocationConfig() instanceof WorksheetConfig ?
              FrameType.WORKSPACE : FrameType.MAIN;
      PLDependencies.getNavigator().go(targetFrame, destination);
    }
    else if (_sourceLookupInfo._destination instanceof WizardStep) {
      final WizardStep wizardStep = (WizardStep) _sourceLookupInfo._destination;
      final Wizard wizard = wizardStep.getWizard();

      // The wizard step change runs inside the wizard's own window frame.
      PLDependencies.getNavigator().executeInFrame(wizard.getWindow(), new Closure() {
        public Object run() {
          wizard.go(wizardStep);
          return null;
        }
      });
    }
  }

  public void enableSourceCaching() {
    _enableSourceWidgetCaching = true;
  }

  public void disableSourceCaching() {
    _enableSourceWidgetCaching = false;
    _useCachedSourceWidget = false;
    _cachedSourceWidget = null;
  }

  /**
   * Only error and warning issue types are accepted; any other type, or none, throws
   * IllegalStateException.
   */
  private static Severity getSeverity(final ValidationIssue validationIssue) {
    if (validationIssue.getType() != null && validationIssue.getType().equals(ValidationIssueType.TC_ERROR.get())) {
      return Severity.ERROR;
    }
    else if (validationIssue.getType() != null && validationIssue.getType().equals(ValidationIssueType.TC_WARNING.get())) {
      return Severity.WARNING;
    }
    else {
      throw new IllegalStateException("Can't find error or warning from issue: " + validationIssue);
    }
  }

  /**
   * A validation issue with no reason throws IllegalStateException instead of producing an empty
   * message.
   */
  private static String getMessage(final ValidationIssue validationIssue) {
    String message = validationIssue.getReason();
    if (message == null) {
      throw new IllegalStateException("Can't find validation reason from validation issue: " + validationIssue);
    }
    return message;
  }

  private static Destination createDestination(final Destination rootGroupDestination, final LocationConfig locationConfig, final KeyableBean bean) {
    // Start with clean set of symbols

    final Map<String, Object> requiredSymbols = new CaseInsensitiveHashMap(rootGroupDestination.getVariableValues());
    CaseInsensitiveSet minParams = locationConfig.getMinimalSetOfParameters();

    Iterator<Map.Entry<String, Object>> entryIterator = requiredSymbols.entrySet().iterator();
    while (entryIterator.hasNext()) {
      Map.Entry<String, Object> variable = entryIterator.next();

      // Only symbols in the location's minimal parameter set are kept. Other root-group variables
      // must not influence which constructor is chosen.
      if (!minParams.contains(variable.getKey())) {
        entryIterator.remove();
      }
    }

    String validationParam = locationConfig.getValidationParameter();
    IEntityType beanType = bean.getEntityIntrinsicType();
    IType validationParamType = locationConfig.getVariable(validationParam).getType();
    // The bean is offered as the validation parameter only when its entity type fits that
    // parameter's declared type.
    if (validationParamType.isAssignableFrom(beanType)) {
      requiredSymbols.put(validationParam, bean);
    }

    ConstructorConfig match = null;
    int paramMin = -1;

    // This keeps the constructor whose parameters find the most non-null symbols. paramMin starts
    // at -1, so the first constructor always becomes the match. A later one replaces it only with
    // a strictly higher count, so ties go to the earlier constructor.
    for (ConstructorConfig constructorInfo : locationConfig.getConstructors()) {
      List<Constructor.Parameter> parameters = constructorInfo.getParameters();

      int numParamsMatching = 0;
      // A constructor with no more parameters than the best count so far cannot beat it. This also
      // means a zero-parameter constructor can only win if it comes first.
      if (parameters.size() > paramMin) {
        if (parameters.size() == 0) {
          match = constructorInfo;
          paramMin = numParamsMatching;
        }
        else {
          for (Constructor.Parameter parameter : parameters) {
            if (requiredSymbols.get(parameter.getName()) != null) {
              numParamsMatching++;
            }
          }

          if (numParamsMatching > paramMin) {
            match = constructorInfo;
            paramMin = numParamsMatching;
          }
        }
      }
    }

    List<Constructor.Parameter> matchingParameters = match.getParameters();
    Object[] argValues = new Object[matchingParameters.size()];
    for (int i = 0; i < matchingParameters.size(); i++) {
      Constructor.Parameter matchingParameter = matchingParameters.get(i);
      argValues[i] = requiredSymbols.get(matchingParameter.getName());
    }
    // The Destination records which constructor was used by its index in getConstructors().
    return new Destination(locationConfig, argValues, locationConfig.getConstructors().indexOf(match));
  }

  private boolean isSourceLookupDestinationCurrent() {
    if (_sourceLookupInfo != null) {
      Iterator iterator = PLDependencies.getNavigator().iterateTopLocations();
      while (iterator.hasNext()) {
        Object location = iterator.next();
        // Wizard is tested before Location so that a wizard is compared by its current step, which
        // is what a WizardStep destination matches.
        if (location instanceof Wizard) {
          if (((Wizard) location).getCurrentStep().equals(_sourceLookupInfo._destination)) {
            return true;
          }
        }
        else if (location instanceof Location) {
          if (((Location) location).getDestination().equals(_sourceLookupInfo._destination)) {
            return true;
          }
        }
      }
    }
    return false;
  }


  /*
   * id specific to the destination of this WebMessage.
   */
  public String getDestinationId() {
    // See if message has a specific lookup id.
    String lookupDestId = getSourceLookupDestinationId();
    if (lookupDestId != null) {
      return lookupDestId;
    }

    // Otherwise, use action listener if available.
    return getActionDestinationId();
  }

  public String getMessageSuffixForAction() {
    return _actionTextAsSuffix;
  }

  public static class Severity implements Comparable {
    private static int _nextOrdinal = 0;
    public static final Severity REQUEST_VALIDATION_ERROR = new Severity();
    public static final Severity ERROR = new Severity();
    public static final Severity WARNING = new Severity();
    public static final Severity INFO = new Severity();

    /**
     * HIGHEST and LOWEST have no initializer on purpose. Static initializers run in textual order,
     * so an explicit "= null" here would wipe out the values the constructors above have already
     * set.
     */
    private static Severity HIGHEST;

    public static Severity getHighest() {
      return HIGHEST;
    }

    private static Severity LOWEST;

    public static Severity getLowest() {
      return LOWEST;
    }

    /**
     * Ordinals follow declaration order, so REQUEST_VALIDATION_ERROR is 0 and INFO is 3. This only
     * works while _nextOrdinal is declared, and so initialized, before the constants.
     */
    private final int _ordinal = _nextOrdinal++;

    /**
     * The first Severity built becomes HIGHEST and every later one overwrites LOWEST. With the
     * current order, HIGHEST is REQUEST_VALIDATION_ERROR and LOWEST is INFO. Reordering the
     * constants changes both.
     */
    private Severity() {
      if (HIGHEST == null) {
        HIGHEST = this;
      }
      LOWEST = this;
    }


    /**
     * A negative result means this severity is more severe than o. For example,
     * ERROR.compareTo(INFO) is 1 - 3 = -2.
     */
    public int compareTo(final Object o) {
      Assert.check(o instanceof Severity ? null : "Can not compare to " + o);
      return _ordinal - ((Severity) o)._ordinal;
    }
  }


  private class SourceLookupInfo {
    private final KeyableBean _leafBean;
    private final String _leafFieldName;
    private final KeyableBean[] _beansInPath;
    /**
     * Holds a Destination, a WizardStep or null. The lookup and navigation code branch on which of
     * these it is, and null means any location qualifies.
     */
    private final Object _destination;
    private final String _destinationText;
    private final String _destinationId;

    private SourceLookupInfo(final ValidationIssue validationIssue) {
      Key key = validationIssue.getRelatedBeanID();
      BeanPath beanPath = validationIssue instanceof FieldValidation ?
              new BeanPath(key.getType(), ((FieldValidation) validationIssue).getFieldName()) : null;

      // Only the main frame's top location is used to resolve the issue's destination.
      Location topLocation = PLDependencies.getNavigator().getFrame(FrameId.MAIN).getTopLocation();

      KeyableBean rootBean;

      if (topLocation instanceof Wizard) {
        Wizard wizard = (Wizard) topLocation;

        // Try to find a possible destination step.
        rootBean = wizard.getBundle().getBeanInBundle(key);
        // A temporary key missing from the wizard bundle means the bean was rolled back. The
        // reason text is wrapped to say so.
        if (rootBean == null && key.isTemporary()) {
          // The bean was rolled back; wrap the message with the rolled-back display key.
          _message = PLDisplayKeys.Java_Validation_Error_RolledBackBean.localize(key.getType().getRelativeName(), _message);
        }

        // findSourceLookupStep returns null if no visitable step handles the issue.
        WizardStep wizardStep;
        // A step is chosen only when the wizard has a parent message context key and some
        // visitable step handles the issue.
        if (wizard.getKeyToAccessParentMessageContext() != null &&
                (wizardStep = findSourceLookupStep(wizard, rootBean, validationIssue)) != null) {
          _destination = wizardStep;
          _destinationText = wizardStep.getLabel();
        }
        else {
          _destination = null;
          _destinationText = null;
        }
      }
      else {
        Destination locationGroupDestination;
        if (topLocation != null && (locationGroupDestination = topLocation.getDestination().getRootGroupDestination()) != null) {
          if (!key.isTemporary()) {
            // Load the persisted bean from the entity source.
            try {
              rootBean = PLDependencies.getCommonDependencies().getEntitySource().loadBean(key);
            } catch (Throwable ignore) {
              rootBean = null;
            }

            Destination destination = null;
            if (rootBean != null) {
              // Locations already on the current frame's stack are preferred. The location config
              // tree is searched only when none of them fits.
              destination = getDestinationByValidationParamOnStack(locationGroupDestination, rootBean);
              if (destination == null) {
                destination = getDescendentDestinationByValidationParam(locationGroupDestination, locationGroupDestination.getLocationConfig(), rootBean);
              }
            }

            if (destination != null) {
              _destination = destination;
              _destinationText = getDestinationText(destination);
            }
            else {
              PLLoggerCategory.UI.debug("No child location in Location Group \"" + locationGroupDestination.getLocationId() + "\"" +
                      " is associated with validation issue from entity \"" + key.getType().getRelativeName() + "\".");

              _destination = null;
              _destinationText = null;
            }
          }
          else {
            // Look up the temporary bean in the location's bundle.
            rootBean = topLocation.getBundle().getBeanInBundle(key);
            if (rootBean == null) {
              // The bean was rolled back; wrap the message with the rolled-back display key.
              _message = PLDisplayKeys.Java_Validation_Error_RolledBackBean.localize(key.getType().getRelativeName(), _message);
            }

            _destination = null;
            _destinationText = null;
          }
        }
        else {
          rootBean = null;
          _destination = null;
          _destinationText = null;
        }
      }

      // The destination's string form serves as its id for equivalence checks and for the id
      // returned by getDestinationId.
      _destinationId = _destination == null ? null : _destination.toString();

      // Leaf data is filled only for field validations whose root bean was found. Otherwise
      // getSource falls back to the fixed _source.
      if (rootBean != null && beanPath != null) {
        _leafBean = (KeyableBean) beanPath.getLeafBean(rootBean);
        _leafFieldName = beanPath.getLeafProperty().getName();
        _beansInPath = beanPath.getNonLeafBeansInPath(rootBean);
      }
      else {
        _leafBean = null;
        _leafFieldName = null;
        _beansInPath = null;
      }
    }

    /**
     * Returns the bundle bean with the key's type and id only when exactly one such bean exists;
     * zero or several matches give null.
     */
    private KeyableBean hackGetRevDepBean(EntityBundle bundle, final Key key) {
      Predicate predicate = new Predicate() {

        public boolean evaluate(final Object object) {
          if (object instanceof KeyableBean) {
            KeyableBean bean = (KeyableBean) object;
            if (bean.getEntityIntrinsicType().equals(key.getType()) &&
                bean.getId().getValue() == key.getValue()) {
              return true;
            }
          }
          return false;
        }

      };
      List list = bundle.getBeans(predicate);
      if (list.size() == 1) {
        return (KeyableBean) list.iterator().next();
      }
      else {
        return null;
      }
    }

    /**
     * Steps are tried in wizard order, and the first visitable step that handles the issue is
     * returned. A null bean skips the search.
     */
    private WizardStep findSourceLookupStep(final Wizard wizard, final KeyableBean bean, final ValidationIssue issue) {
      if (bean != null) {
        WizardStep[] wizardSteps = wizard.getWizardSteps();
        for (int i = 0; i < wizardSteps.length; i++) {
          WizardStep step = wizardSteps[i];

          if (step.handlesValidationIssue(bean, issue)) {
            if (wizard.isStepVisitable(step)) {
              return step;
            }
          }
        }

        PLLoggerCategory.UI.debug("No available step in wizard \"" + wizard.getLocationKey() + "\"" +
            " is associated with validation issue from entity \"" + bean.getIntrinsicType() + "\".");
      }

      return null;
    }


    /**
     * Recursive algorithm to search through child location configs to find the correct validation page to display.
     *
     * @param rootGroupDestination The root group destination which includes destinations with the same parameter values.
     * @param locationConfig       The starting point for searching for the desired child location config.
     * @param bean                 The bean for which we must have a destination by its validation parameter.
     * @return The first destination found that handles the bean's validation issue and can be visited.
     */
    private Destination getDescendentDestinationByValidationParam(final Destination rootGroupDestination, final LocationConfig locationConfig, final KeyableBean bean) {
      // This is a depth-first search in child order. A validation destination that cannot be
      // visited does not stop the search into its own children.
      if (bean != null) {
        LocationConfig group = locationConfig;

        Collection children = group.getChildConfigs();
        if (children != null) {
          for (Iterator iterator = children.iterator(); iterator.hasNext();) {
            LocationConfig childLocationConfig = (LocationConfig) iterator.next();
            if (childLocationConfig.isValidationDestination()) {
              Destination destination = createDestination(rootGroupDestination, childLocationConfig, bean);
              if (destination.handlesValidationIssue(bean) && destination.canVisit()) {
                return destination;
              }
            }

            Destination destination = getDescendentDestinationByValidationParam(rootGroupDestination, childLocationConfig, bean);
            if (destination != null) {
              return destination;
            }
          }
        }
      }
      return null;
    }

  } // SourceLookupInfo


  /**
   * @param rootGroupDestination the root group destination to match against the locations on the current frame's stack.
   * @param bean                 the bean whose validation issue the destination must handle.
   * @return a visitable destination on the stack in the same root group that handles the bean, or null.
   */
  private Destination getDestinationByValidationParamOnStack(final Destination rootGroupDestination, final KeyableBean bean) {
    // Locations on the stack that have no root group, or a different one, are skipped.
    Iterator locationsOnStack = PLDependencies.getNavigator().getCurrentFrame().iterator();
    while (locationsOnStack.hasNext()) {
      Location location = (Location) locationsOnStack.next();

      Destination destination = location.getDestination();

      // Only consider locations that belong to the same root group.
      Destination grpDest = destination.getRootGroupDestination();
      if (null != grpDest) {
        if (grpDest.equals(rootGroupDestination)) {
          if (destination.handlesValidationIssue(bean) && destination.canVisit()) {
            return destination;
          }
        }
      }
    }
    return null;

  }


}
