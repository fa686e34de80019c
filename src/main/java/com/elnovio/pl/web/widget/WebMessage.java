/*
 * Represents a message shown in the web UI, with a severity and either a text or a Throwable, and
 * optionally a source widget, an action link or a validation issue. For a validation issue, the
 * inner SourceLookupInfo is built once in the constructor. It loads the related bean, picks a
 * wizard step or destination where the issue can be fixed, and records the bean path down to the
 * failing field. getSource, isSource and isSourceOrAncestor use that path to find a matching
 * visible value widget in editable top locations. getSource can cache its result between
 * enableSourceCaching and disableSourceCaching. invokeMessage either runs the action listener or
 * navigates to the lookup destination. Severity orders its constants by declaration, so the first
 * declared is the most severe.
 */
package com.elnovio.pl.web.widget;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.Closure;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.Constructor;
import com.elnovio.pl.web.navigation.ConstructorConfig;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.FrameType;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.page.Popup;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.navigation.wizard.WizardStep;
import com.elnovio.pl.web.navigation.workspace.WorksheetConfig;
import com.elnovio.pl.web.value.ValueWidget;

import entity.KeyableBean;

import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.api.validation.FieldValidation;
import gw.api.validation.ValidationIssue;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;
import gw.pl.util.ExceptionUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;

import typekey.ValidationIssueType;

/**
 * A message shown in the web UI, with a severity and either a message text or a Throwable, optionally tied to a
 * source widget or to a validation issue.
 */
public final class WebMessage
{
  /**
   * Explicit source widget. When null, the source is found through _sourceLookupInfo by searching
   * the open locations.
   */
  private final Widget _source;
  private final Throwable _throwable;
  /**
   * Not final because the SourceLookupInfo constructor may wrap this text with a rolled-back-bean
   * notice.
   */
  private String _message;
  private final Severity _severity;
  private final boolean _retiringAfterUse;
  // Built from the validation issue, if any, when the message is created
  private final SourceLookupInfo _sourceLookupInfo;
  private final ValidationIssue _validationIssue;
  /**
   * When set, invokeMessage runs this listener instead of navigating to the lookup destination.
   */
  private final ActionListener _actionListener;
  /**
   * The ID of the context in which this message was displayed, or null for messages that apply to the whole screen.
   */
  private String _originalContextId;
  /** Whether the message was marked as retired. Can only be set to true. */
  private boolean _retired;
  /** This is NOT the full message. It is the text that comes after the full message */
  private final String _actionTextAsSuffix;
  /**
   * Set by enableSourceCaching. getSource stores and reuses its result only while this is true.
   */
  private boolean _enableSourceWidgetCaching;
  /**
   * Becomes true once a lookup finishes while caching is enabled, even when nothing was found, so
   * a null result is reused too.
   */
  private boolean _useCachedSourceWidget;
  private Widget _cachedSourceWidget;

  /**
   * Severity comes from the issue type and the text from its reason. Both helpers throw
   * IllegalStateException when these are missing, so the source is then found by lookup.
   */
  public WebMessage( ValidationIssue message )
  {
    this( (Widget) null, getSeverity( message ), (Throwable) null, getMessage( message ), false, message, null, null );
  }

  /**
   * The given source makes getSource, isSource and isSourceOrAncestor skip the bean-path lookup.
   */
  public WebMessage( ValidationIssue message, Widget source )
  {
    this( source, getSeverity( message ), (Throwable) null, getMessage( message ), false, message, null, null );
  }

  /**
   * A Throwable message defaults to ERROR severity; the displayed text is taken from the
   * exception.
   */
  public WebMessage( Widget source, Throwable exception )
  {
    this( source, Severity.ERROR, exception, null, false, null, null, null );
  }

  public WebMessage( Widget source, Severity severity, Throwable exception )
  {
    this( source, severity, exception, null, false, null, null, null );
  }

  /**
   * retiringAfterUse is stored here and only read back through isRetiringAfterUse.
   */
  public WebMessage( Widget source, Severity severity, Throwable exception, boolean retiringAfterUse )
  {
    this( source, severity, exception, null, retiringAfterUse, null, null, null );
  }

  public WebMessage( Widget source, Severity severity, String message )
  {
    this( source, severity, null, message, false, null, null, null );
  }

  /**
   * 
   * @param source The widget that is the source of the message
   * @param severity The severity of the message
   * @param message The full message
   * @param actionListener The action to perform when the user clicks on the link in the error window
   * @param actionTextAsSuffix This is the text that should come after the full message. The clickable link will be
   *                           this text. An example would be "Click here to fix this issue."
   */
  public WebMessage( Widget source, Severity severity, String message, ActionListener actionListener, String actionTextAsSuffix )
  {
    this( source, severity, null, message, false, null, actionListener, actionTextAsSuffix );
  }

  public WebMessage( Widget source, Severity severity, String message, boolean retiringAfterUse )
  {
    this( source, severity, null, message, retiringAfterUse, null, null, null );
  }

  /**
   * The caching fields are not copied, so caching starts disabled in the copy. _sourceLookupInfo
   * is shared by reference, which makes isSourceEquivalent's identity check succeed between a copy
   * and its original.
   */
  public WebMessage( WebMessage toClone )
  {
    // Copy all but the context ID and retired state.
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

  /**
   * Every public constructor except the copy constructor delegates here, so the checks below apply
   * to all of them.
   */
  private WebMessage( Widget source, Severity severity, Throwable t, String message, boolean retiringAfterUse,
                      ValidationIssue validationIssue, ActionListener actionListener, String actionTextAsSuffix )
  {
    ArgCheck.nonNull( severity, "severity" );
    // Together with the next check, this requires exactly one of a Throwable or a non-empty text;
    // an empty string counts as no text.
    Assert.check( t == null && StringUtils.isEmpty( message ) ? "Either a Throwable or a message text must be specified" : null );
    Assert.check( t != null && !StringUtils.isEmpty( message ) ? "Can't specify both a Throwable and a message text" : null );
    Location topLoc;
    // The navigator is queried only for a ConcurrentDataChangeException. A missing action and
    // source are then filled from the top location, while values the caller supplied are kept.
    if( t instanceof ConcurrentDataChangeException && (topLoc = PLDependencies.getNavigator().getTopLocation()) != null )
    {
      // Listener and link text are replaced together, so a caller suffix given without a listener
      // is overwritten by the concurrent-change link text.
      if( actionListener == null )
      {
        actionListener = topLoc.getConcurrentDataChangeMessageActionListener();
        actionTextAsSuffix = DisplayKey.get( "Java.Message.ConcurrentDataChange.Link" );
      }

      if( source == null )
      {
        source = topLoc.getScreen();
      }
    }

    _source = source;
    _throwable = t;
    _message = message;
    _severity = severity;
    _retiringAfterUse = retiringAfterUse;
    // Must run after _message is assigned, because the SourceLookupInfo constructor may rewrite
    // _message using its current value.
    _sourceLookupInfo = validationIssue == null ? null : new SourceLookupInfo( validationIssue );
    _validationIssue = validationIssue;
    _actionListener = actionListener;
    _actionTextAsSuffix = actionTextAsSuffix;
  }

  /**
   * Null when the message has no validation issue or when no destination was found for it.
   */
  public String getSourceLookupDestinationText()
  {
    return _sourceLookupInfo == null ? null : _sourceLookupInfo._destinationText;
  }

  /**
   * False when the destination is already what a top location shows, that is, a wizard's current
   * step or a location's destination, since there is nowhere to go.
   */
  public boolean hasSourceLookupDestination()
  {
    return getSourceLookupDestinationId() != null && !isSourceLookupDestinationCurrent();
  }

  public String getSourceLookupDestinationId()
  {
    // The id is the destination's toString, computed once when the lookup info is built.
    return _sourceLookupInfo == null ? null : _sourceLookupInfo._destinationId;
  }

  public boolean hasActionListener()
  {
    return _actionListener != null;
  }

  /**
   * Returns the title of the listener's destination for the resolved source, so this can trigger a
   * source lookup.
   */
  private String getActionDestinationId()
  {
    return _actionListener == null ? null : getDestinationText( _actionListener.getDestination( getSource() ) );
  }

  private String getDestinationText( Destination destination )
  {
    return destination.getTitle();
  }

  /**
   * Resolution order is the explicit source, then the cached lookup result, then a search of every
   * editable top location that shouldLookupSourceInLocation accepts. The first visible value
   * widget matching the bean path wins. Messages without a leaf field name return null without
   * searching.
   */
  public Widget getSource()
  {
    if( _source != null )
    {
      return _source;
    }
    else if( _sourceLookupInfo != null && _sourceLookupInfo._leafFieldName != null )
    {
      // Both flags are checked because disableSourceCaching clears the flag that enables caching,
      // and a cached value must not outlive it.
      if( _useCachedSourceWidget && _enableSourceWidgetCaching )
      {
        return _cachedSourceWidget;
      }
      else
      {
        for( Iterator it = PLDependencies.getNavigator().iterateTopLocations(); it.hasNext(); )
        {
          final Object topLoc = it.next();
          if( !(topLoc instanceof Location) )
          {
            continue;
          }
          final Location loc = (Location) topLoc;
          if( !shouldLookupSourceInLocation( loc ) || !loc.canEdit() )
          {
            // This location should not be considered as the source of the most probable Web element in associating this
            // Validation Issue to a widget.
            continue;
          }

          // The cast holds because matchesSourceLookupInfo returns true only for ValueWidget
          // instances.
          final ValueWidget sourceWidget = (ValueWidget) PCFElementFindUtil.findDescendantByCriteria( loc, new PCFElementFindCriteria()
          {
            public boolean isMatch( PCFElement descendant )
            {
              return matchesSourceLookupInfo( descendant );
            }
          } );
          if( sourceWidget != null )
          {
            if( _enableSourceWidgetCaching )
            {
              _useCachedSourceWidget = true;
              _cachedSourceWidget = sourceWidget;
            }
            return sourceWidget;
          }
        }
      }
      // Reached when no location had a match. The null result is cached so repeated calls skip the
      // search while caching is on.
      if( _enableSourceWidgetCaching )
      {
        _useCachedSourceWidget = true;
        _cachedSourceWidget = null;
      }
    }
    return null;
  }

  /**
   * Check if the target widget is the source of this message or an ancestor of it
   */
  public boolean isSourceOrAncestor( Widget potentialAncestor )
  {
    // With lookup info, the widget's own location is checked first, then its descendants are
    // searched. The cache is never read or written here.
    if( _source == null && _sourceLookupInfo != null && _sourceLookupInfo._leafFieldName != null )
    {
      final Location loc = potentialAncestor.getLocation();
      if( !shouldLookupSourceInLocation( loc ) || !loc.canEdit() )
      {
        // This location should not be considered as the source of the most probable Web element in associating this
        // Validation Issue to a widget.
        return false;
      }
      final ValueWidget sourceWidget = (ValueWidget) PCFElementFindUtil.findDescendantByCriteria( potentialAncestor, new PCFElementFindCriteria()
      {
        public boolean isMatch( PCFElement descendant )
        {
          return matchesSourceLookupInfo( descendant );
        }
      } );
      return sourceWidget != null;
    }
    else
    {
      return PCFElementFindUtil.isSameAsOrAncestorOf( potentialAncestor, _source );
    }
  }

  /** Determine whether the specified widget is the source. Note that this is different from {@link #isSourceOrAncestor(Widget)}. */
  public boolean isSource( Widget potentialSource )
  {
    // If no source then find the source using the lookup info
    if( _source == null && _sourceLookupInfo != null && _sourceLookupInfo._leafFieldName != null )
    {
      // The location of the candidate widget itself decides whether lookup applies to it.
      final Location loc = potentialSource.getLocation();
      if( shouldLookupSourceInLocation( loc ) && loc.canEdit() )
      {
        return matchesSourceLookupInfo( potentialSource );
      }
      else
      {
        // This location should not be considered as the source of the most probable Web element in associating this
        // Validation Issue to a widget.
        return false;
      }
    }
    else //noinspection ObjectEquality
    {
      // Identity comparison. A message with neither an explicit source nor a leaf field matches
      // only a null argument here.
      return _source == potentialSource;
    }
  }

  /**
   * Only visible value widgets can match. A widget whose value is a KeyableBean and which has an
   * action or children matches when its value equals any non-leaf object on the bean path.
   * Otherwise the widget decides through doesMatchValidation on the leaf object and field name.
   * Callers check _leafFieldName first, and _objectsInPath is set together with it.
   */
  private boolean matchesSourceLookupInfo( PCFElement descendant )
  {
    if( descendant instanceof ValueWidget )
    {
      ValueWidget valueWidget = (ValueWidget) descendant;
      boolean visible;
      try
      {
        visible = valueWidget.isVisible();
      }
      catch( RuntimeException ignore )
      {
        // a widget whose visibility cannot be evaluated is treated as invisible
        visible = false;
      }
      if( visible )
      {
        IMethodHandle valueExpression = valueWidget.getValueExpression();
        if( valueExpression != null &&
            (valueWidget.isActionEnabled() || valueWidget.getNumChildren() > 0) &&
            TypeUtil.isNominallyOrStructurallyAssignable( TypeSystem.get( KeyableBean.class ), valueWidget.getValueType() ) )
        {
          Object obj = valueExpression.invoke( valueWidget );
          if( obj != null )
          {
            for( int i = 0; i < _sourceLookupInfo._objectsInPath.length; i++ )
            {
              if( obj.equals( _sourceLookupInfo._objectsInPath[i] ) )
              {
                return true;
              }
            }
          }
        }
        // Also reached when the widget's value is null or matches none of the path objects, so
        // leaf matching is always tried.
        return valueWidget.doesMatchValidation( _sourceLookupInfo._leafObject, _sourceLookupInfo._leafFieldName );
      }
    }
    return false;
  }

  public ValidationIssue getValidationIssue()
  {
    return _validationIssue;
  }

  /**
   * A Destination is accepted when it is the location's own destination or is present in the frame
   * of the location's window. A WizardStep is accepted only while it is its wizard's current step
   * and the location is that wizard or shares its frame. With no destination, any non-null
   * location passes. Callers check _sourceLookupInfo beforehand.
   */
  private boolean shouldLookupSourceInLocation( Location loc )
  {
    if( loc == null )
    {
      return false;
    }
    else if( _sourceLookupInfo._destination instanceof Destination )
    {
      return loc.getDestination().equals( _sourceLookupInfo._destination ) ||
             PLDependencies.getNavigator().getFrame( loc.getWindow() ).get( (Destination) _sourceLookupInfo._destination ) != null;
    }
    else if( _sourceLookupInfo._destination instanceof WizardStep )
    {
      final WizardStep destStep = (WizardStep) _sourceLookupInfo._destination;
      final Wizard wizard = destStep.getWizard();
      return wizard.getCurrentStep() == destStep &&
             (loc == wizard ||
              PLDependencies.getNavigator().getFrame( loc.getWindow() ).containsLocation( wizard ));
    }
    return true;
  }

  public Severity getSeverity()
  {
    return _severity;
  }

  public Throwable getThrowable()
  {
    return _throwable;
  }

  public String getMessage()
  {
    // Without text, the message of the cause found by ExceptionUtil.findExceptionCause is used.
    return _message != null ? _message : ExceptionUtil.findExceptionCause( _throwable ).getLocalizedMessage();
  }

  public boolean isEquivalent( WebMessage toCompare )
  {
    return isEquivalent_impl( toCompare, false );
  }

  public boolean isEquivalentForRendering( WebMessage toCompare )
  {
    return isEquivalent_impl( toCompare, true );
  }

  /**
   * Throwables are compared by class, not identity. Two different exceptions of the same class and
   * same text therefore count as equivalent when the rest matches.
   */
  private boolean isEquivalent_impl( WebMessage toCompare, boolean forRendering )
  {
    return getSeverity() == toCompare.getSeverity() &&
           Objects.equals( getMessage(), toCompare.getMessage() ) &&
           Objects.equals( getThrowableClass(),toCompare.getThrowableClass() ) &&
           Objects.equals( getSourceLookupDestinationId(), toCompare.getSourceLookupDestinationId() ) &&
           isSourceEquivalent( forRendering, toCompare );
  }

  /**
   * For rendering, only the labels of the resolved sources matter, and resolving them may run
   * lookups. Otherwise an explicit source is compared by identity, and a looked-up source by its
   * leaf object and field name.
   */
  private boolean isSourceEquivalent( boolean forRendering, WebMessage toCompare )
  {
    if( forRendering )
    {
      Widget thisSource = getSource();
      Widget thatSource = toCompare.getSource();
      return Objects.equals( thisSource == null ? null : thisSource.getLabel(),
                             thatSource == null ? null : thatSource.getLabel() );
    }
    else if( _source != null )
    {
      //noinspection ObjectEquality
      return _source == toCompare._source;
    }
    else
    {
      //noinspection ObjectEquality
      if( _sourceLookupInfo == toCompare._sourceLookupInfo )
      {
        return true;
      }
      if( _sourceLookupInfo == null || toCompare._sourceLookupInfo == null )
      {
        return false;
      }
      return Objects.equals( _sourceLookupInfo._leafObject, toCompare._sourceLookupInfo._leafObject ) &&
             Objects.equals( _sourceLookupInfo._leafFieldName, toCompare._sourceLookupInfo._leafFieldName );
    }
  }

  /**
   * Compares the resolved sources from getSource by identity, then falls back to the same leaf
   * object and field comparison as isSourceEquivalent.
   */
  private boolean hasSameSource( WebMessage toCompare )
  {
    if( getSource() != null )
      return getSource() == toCompare.getSource();
    else if( toCompare.getSource() != null )
      return false;

    // SourceLookupInfo does not override equals, so this is an identity check.
    if( Objects.equals( _sourceLookupInfo, toCompare._sourceLookupInfo ) )
      return true;

    return _sourceLookupInfo != null && toCompare._sourceLookupInfo != null &&
           Objects.equals( _sourceLookupInfo._leafObject, toCompare._sourceLookupInfo._leafObject ) &&
           Objects.equals( _sourceLookupInfo._leafFieldName, toCompare._sourceLookupInfo._leafFieldName );
  }

  private Class getThrowableClass()
  {
    return _throwable == null ? null : _throwable.getClass();
  }

  public boolean isRetiringAfterUse()
  {
    return _retiringAfterUse;
  }

  /**
   * Sets the original context ID, i.e. the ID of the context in which this message was displayed. If the context ID is
   * not set, the message is applied to the whole screen.
   */
  public void setOriginalContextId( String originalContextId )
  {
    _originalContextId = originalContextId;
  }

  /**
   * Returns the original context ID, i.e. the ID of the context in which this message was displayed. If the context ID is
   * not set, the message is applied to the whole screen.
   */
  public String getOriginalContextId()
  {
    return _originalContextId;
  }

  public boolean isRetired()
  {
    return _retired;
  }

  /** Sets the retired state of this message. Can only be set to true. */
  public void setRetired( boolean retired )
  {
    // ArgCheck rejects false, so retirement can only be switched on.
    ArgCheck.isTrue( retired, "retired" );
    _retired = retired;
  }

  /**
   * The listener receives the explicit _source, not a looked-up one. Without a listener, a
   * Destination opens in the workspace frame when its config is a WorksheetConfig and in the main
   * frame otherwise. A WizardStep is entered by running wizard.go inside the wizard's window, and
   * a null destination does nothing.
   */
  public void invokeMessage( WidgetEvent event )
  {
    if( _actionListener != null )
    {
      _actionListener.action( _source, event );
    }
    else if( _sourceLookupInfo._destination instanceof Destination )
    {
      final Destination dest = (Destination) _sourceLookupInfo._destination;
      final FrameType frame = dest.getLocationConfig() instanceof WorksheetConfig ? FrameType.WORKSPACE : FrameType.MAIN;
      PLDependencies.getNavigator().go( frame, dest );
    }
    else if( _sourceLookupInfo._destination instanceof WizardStep )
    {
      final WizardStep wizardStep = (WizardStep) _sourceLookupInfo._destination;
      final Wizard wizard = wizardStep.getWizard();
      // Executing in the wizard's window makes the step change apply to that wizard's frame rather
      // than the current one.
      PLDependencies.getNavigator().executeInFrame( wizard.getWindow(), new Closure()
      {
        public Object run()
        {
          wizard.go( wizardStep );
          return null;
        }
      } );
    }
  }

  public void enableSourceCaching()
  {
    _enableSourceWidgetCaching = true;
  }

  /**
   * Clearing the cache here makes the next getSource search again even if caching is re-enabled
   * later.
   */
  public void disableSourceCaching()
  {
    _enableSourceWidgetCaching = false;
    _useCachedSourceWidget = false;
    _cachedSourceWidget = null;
  }

  /**
   * Only the ERROR and WARNING issue types are mapped; a null or any other type throws
   * IllegalStateException.
   */
  private static Severity getSeverity( ValidationIssue validationIssue )
  {
    if( validationIssue.getType() != null && (validationIssue.getType()).equals( ValidationIssueType.TC_ERROR.get() ) )
    {
      return Severity.ERROR;
    }
    if( validationIssue.getType() != null && (validationIssue.getType()).equals( ValidationIssueType.TC_WARNING.get() ) )
    {
      return Severity.WARNING;
    }
    throw new IllegalStateException( "Can't find error or warning from issue: " + validationIssue );
  }

  private static String getMessage( ValidationIssue validationIssue )
  {
    String message = validationIssue.getReason();
    if( message == null )
    {
      throw new IllegalStateException( "Can't find validation reason from validation issue: " + validationIssue );
    }
    return message;
  }

  /**
   * Non-static so that its constructor can rewrite the outer _message. _destination is a
   * WizardStep, a Destination or null. The leaf object, leaf field name and path objects are
   * either all set or all null.
   */
  private class SourceLookupInfo
  {
    private final Object _leafObject;
    private final String _leafFieldName;
    private final Object[] _objectsInPath;
    private final Object _destination;
    private final String _destinationText;
    private final String _destinationId;

    /**
     * Reads the main frame's top location. For a wizard, the bean comes from the wizard's bundle
     * and a step is looked up only when the wizard has a parent message context key. For a
     * location with a root group destination, the bean is loaded and a destination is searched for
     * non-temporary keys only. Otherwise a popup's bean or nothing is used. The bean path is then
     * derived when the issue is a FieldValidation.
     */
    private SourceLookupInfo( ValidationIssue validationIssue )
    {
      KeyableBean rootBean;
      Destination rootDestination;
      Key key = validationIssue.getRelatedBeanID();
      final Location topLoc = PLDependencies.getNavigator().getFrame( FrameId.MAIN ).getTopLocation();
      if( topLoc instanceof Wizard )
      {
        final Wizard wizard = (Wizard) topLoc;
        rootBean = InternalMethods.asBundleInternal( wizard.getBundle() ).getBeanInBundle( key );
        // A temporary key missing from the bundle means the bean was rolled back, so the message
        // is wrapped with the entity's name.
        if( rootBean == null && key.isTemporary() )
        {
          // the temporary bean is no longer in the wizard's bundle, so mark the message as referring to a rolled back bean
          _message = DisplayKey.get( "Java.Validation.Error.RolledBackBean",
                                     key.getType().getRelativeName(), _message );
        }
        final WizardStep sourceLookupStep;

        // findSourceLookupStep runs only when the wizard has a parent message context key; it also
        // returns null when the bean is null.
        if( wizard.getKeyToAccessParentMessageContext() != null && (sourceLookupStep = findSourceLookupStep( wizard, rootBean, validationIssue )) != null )
        {
          _destination = sourceLookupStep;
          _destinationText = sourceLookupStep.getLabel();
        }
        else
        {
          _destination = null;
          _destinationText = null;
        }
      }
      else if( topLoc != null && (rootDestination = topLoc.getDestination().getRootGroupDestination()) != null )
      {
        rootBean = loadRootBean( topLoc, key );

        // Temporary beans get no destination, though the bean loaded above still feeds the bean
        // path below.
        if( !key.isTemporary() )
        {
          Destination sourceLookupDestination = null;
          if( rootBean != null )
          {
            // A matching location already in the current frame is preferred over building a new
            // destination from the group's configs.
            sourceLookupDestination = getDestinationByValidationParamOnStack( rootDestination, rootBean );
            if( sourceLookupDestination == null )
            {
              sourceLookupDestination = getDescendentDestinationByValidationParam( rootDestination, rootDestination.getLocationConfig(), rootBean );
            }
          }

          if( sourceLookupDestination != null )
          {
            _destination = sourceLookupDestination;
            _destinationText = getDestinationText( sourceLookupDestination );
          }
          else
          {
            PLLoggerCategory.UI.debug( "No child location in Location Group \"" + rootDestination.getLocationId() +
                                   "\" is associated with validation issue from entity \"" + key.getType().getRelativeName() + "\"." );
            _destination = null;
            _destinationText = null;
          }
        }
        else
        {
          _destination = null;
          _destinationText = null;
        }
      }
      else
      {
        // A popup tries its own bundle before loadRootBean. Any other top location, including
        // none, yields no bean, so source lookup is disabled for this message.
        rootBean = (topLoc instanceof Popup) ? loadPopupBean( (Popup) topLoc, key ) : null;
        _destination = null;
        _destinationText = null;
      }
      _destinationId = _destination == null ? null : _destination.toString();

      // Only a FieldValidation carries a field name. The path is built from the bean's type and
      // that name, which may reach through related objects.
      BeanPath beanPath = validationIssue instanceof FieldValidation && rootBean != null
        ? new BeanPath( rootBean.getIntrinsicType(), ((FieldValidation)validationIssue).getFieldName() )
        : null;
      if( rootBean == null || beanPath == null )
      {
        _leafObject = null;
        _leafFieldName = null;
        _objectsInPath = null;
      }
      else
      {
        _leafObject = beanPath.getLeafObject( rootBean );
        _leafFieldName = beanPath.getLeafProperty().getName();
        _objectsInPath = beanPath.getNonLeafObjectsInPath( rootBean );
      }
    }

    /**
     * The fallback to loadRootBean can still rewrite _message for a temporary key that is missing
     * from the bundle.
     */
    private KeyableBean loadPopupBean( Popup topLoc, Key key )
    {
      KeyableBean loadedBean = InternalMethods.asBundleInternal( topLoc.getBundle() ).getBeanInBundle( key );
      return loadedBean != null ? loadedBean : loadRootBean( topLoc, key );
    }

    /**
     * Loads the bean the validation issue relates to: a non-temporary bean from the entity source (null if loading
     * fails), a temporary bean from the location's bundle.
     */
    private KeyableBean loadRootBean( Location topLoc, Key key )
    {
      if( !key.isTemporary() )
      {
        try
        {
          return PLDependencies.getCommonDependencies().getEntitySource().loadBean( key );
        }
        catch( Throwable t )
        {
          return null;
        }
      }
      else
      {
        KeyableBean rootBean = InternalMethods.asBundleInternal( topLoc.getBundle() ).getBeanInBundle( key );
        if( rootBean == null )
        {
          _message = DisplayKey.get( "Java.Validation.Error.RolledBackBean",
                                     key.getType().getRelativeName(), _message );
        }
        return rootBean;
      }
    }

    /**
     * Returns the first step, in the wizard's declared order, that handles the issue and is
     * visitable. A miss is only logged at debug level.
     */
    private WizardStep findSourceLookupStep( Wizard wizard, KeyableBean bean, ValidationIssue validationIssue )
    {
      if( bean != null )
      {
        WizardStep[] steps = wizard.getWizardSteps();
        for( int i = 0; i < steps.length; i++ )
        {
          WizardStep step = steps[i];
          if( step.handlesValidationIssue( bean, validationIssue ) && wizard.isStepVisitable( step ) )
          {
            return step;
          }
        }
        PLLoggerCategory.UI.debug( "No available step in wizard \"" + wizard.getLocationKey() +
                               "\" is associated with validation issue from entity \"" + bean.getIntrinsicType() + "\"." );
      }
      return null;
    }

    /**
     * Searches depth-first in child order. A child that is a validation destination is tried
     * before its own children, and the first destination that handles the bean and can be visited
     * wins. A null child list ends that branch.
     */
    private Destination getDescendentDestinationByValidationParam( final Destination rootDestination, LocationConfig group, KeyableBean bean )
    {
      if( bean != null )
      {
        Collection<LocationConfig> children = group.getChildConfigs();
        if( children != null )
        {
          for( LocationConfig childLocationConfig : children )
          {
            if( childLocationConfig.isValidationDestination() )
            {
              final Destination destination = createDestination( rootDestination, childLocationConfig, bean );
              if( destination.handlesValidationIssue( bean ) && destination.canVisit() )
              {
                return destination;
              }
            }

            Destination destination = getDescendentDestinationByValidationParam( rootDestination, childLocationConfig, bean );
            if( destination != null )
            {
              return destination;
            }
          }
        }
      }

      return null;
    }
  }

  /**
   * Creates a destination for the given location configuration, using the variables of the root group destination
   * and the bean as arguments of the constructor that matches the most parameters.
   *
   * @param rootGroupDestination the root group destination whose variable values supply the arguments
   * @param locationConfig       the location configuration to use to create the destination
   * @param bean                 a bean in the location group
   * @return a destination for the given location configuration and bean
   */
  private static Destination createDestination( final Destination rootGroupDestination, LocationConfig locationConfig, KeyableBean bean )
  {
    // Lower-case all variable names so that they match regardless of case.
    Map<String, Object> requiredSymbols = new HashMap<>();
    for( Map.Entry<String, Object> entry : rootGroupDestination.getVariableValues().entrySet() )
    {
      requiredSymbols.put( entry.getKey().toLowerCase(), entry.getValue() );
    }

    // Lower-cased like the variable names so the membership test below ignores case.
    Set<String> minParams = new HashSet<>();
    for( String p : locationConfig.getMinimalSetOfParameters() )
    {
      minParams.add( p.toLowerCase() );
    }

    // Remove symbols that are not needed
    Iterator<Map.Entry<String, Object>> entryIterator = requiredSymbols.entrySet().iterator();
    // Keeps only the root variables in the minimal parameter set. For example, variables {Claim,
    // User} with minimal parameters {claim} leave only claim.
    while( entryIterator.hasNext() )
    {
      Map.Entry<String, Object> variable = entryIterator.next();
      if( !minParams.contains( variable.getKey() ) )
      {
        entryIterator.remove();
      }
    }

    // Add the entity to the variable map
    String validationParam = locationConfig.getValidationParameter();
    IEntityType beanType = bean.getIntrinsicType();
    IType validationParamType = locationConfig.getVariable( validationParam ).getType();
    // The bean is added only when its type fits the validation parameter. Otherwise that name
    // keeps any root variable value or stays absent.
    if( TypeUtil.isNominallyOrStructurallyAssignable( validationParamType, beanType ) )
    {
      requiredSymbols.put( validationParam.toLowerCase(), bean );
    }

    // Get the Constructor that matches the most parameters
    int numParamsMatching = -1;
    ConstructorConfig match = null;
    // A no-argument constructor is taken only while nothing has matched yet, and ties keep the
    // earlier constructor. Example with symbols {claim} and constructors (), (claim), (claim,
    // user): () gives 0, (claim) gives 1, and (claim, user) also gives 1, which is not more, so
    // (claim) is chosen.
    for( ConstructorConfig constructorInfo : locationConfig.getConstructors() )
    {
      List<Constructor.Parameter> parameters = constructorInfo.getParameters();

      int numMatches = 0;
      // A constructor with no more parameters than the best count cannot exceed it, so its
      // parameters are not counted.
      if( parameters.size() > numParamsMatching )
      {
        if( parameters.size() == 0 )
        {
          match = constructorInfo;
          numParamsMatching = numMatches;
        }
        else
        {
          // count the parameters that have a value
          for( Constructor.Parameter parameter : parameters )
          {
            if( requiredSymbols.get( parameter.getName().toLowerCase() ) != null )
            {
              numMatches++;
            }
          }

          // If it matches more params than the previous best
          if( numMatches > numParamsMatching )
          {
            match = constructorInfo;
            numParamsMatching = numMatches;
          }
        }
      }
    }

    // Build the argument values
    List<Constructor.Parameter> matchingParameters = match.getParameters();
    // Parameters without a symbol get a null argument.
    Object[] argValues = new Object[matchingParameters.size()];
    for( int i = 0; i < matchingParameters.size(); i++ )
    {
      Constructor.Parameter matchingParameter = matchingParameters.get( i );
      argValues[i] = requiredSymbols.get( matchingParameter.getName().toLowerCase() );
    }

    // The constructor is identified by its index in the config's constructor list.
    return new Destination( locationConfig, argValues, locationConfig.getConstructors().indexOf( match ) );
  }

  /**
   * A Wizard top location is judged only by its current step, and any other location by its
   * destination. Returns false when there is no lookup info.
   */
  private boolean isSourceLookupDestinationCurrent()
  {
    if( _sourceLookupInfo != null )
    {
      for( Iterator i = PLDependencies.getNavigator().iterateTopLocations(); i.hasNext(); )
      {
        Object location = i.next();
        if( location instanceof Wizard )
        {
          // Compares the wizard's current step against the lookup destination, which may be a
          // WizardStep set by findSourceLookupStep.
          if( ((Wizard)location).getCurrentStep().equals( _sourceLookupInfo._destination ) )
          {
            return true;
          }
        }
        else if( location instanceof Location && ((Location)location).getDestination().equals( _sourceLookupInfo._destination ) )
        {
          return true;
        }
      }
    }
    return false;
  }

  public String getDestinationId()
  {
    // The lookup destination id takes precedence, and the action destination's title is the
    // fallback.
    String destId = getSourceLookupDestinationId();
    return destId != null ? destId : getActionDestinationId();
  }

  public String getMessageSuffixForAction()
  {
    return _actionTextAsSuffix;
  }

  /**
   * Walks the locations of the current frame and returns the first whose root group destination
   * equals the given one and which handles the bean and can be visited.
   */
  private Destination getDestinationByValidationParamOnStack( Destination rootGroupDestination, KeyableBean bean )
  {
    for( Location location : PLDependencies.getNavigator().getCurrentFrame() )
    {
      Destination destination = location.getDestination();
      Destination grpDest = destination.getRootGroupDestination();
      if( grpDest != null && grpDest.equals( rootGroupDestination ) )
      {
        if( destination.handlesValidationIssue( bean ) && destination.canVisit() )
        {
          return destination;
        }
      }
    }

    return null;
  }

  public String getInvokeMessageActionHref()
  {
    // The href is the same value as getDestinationId, so it can be null.
    return getDestinationId();
  }

  /**
   * Produces a prefix such as "Amount : " for a widget labelled Amount, or an empty string when
   * there is no widget or its label is null or empty.
   */
  private String getWidgetLabel( Widget messageWidget )
  {
    if( messageWidget != null )
    {
      String widgetLabel = messageWidget.getLabel();
      if( !Strings.isNullOrEmpty( widgetLabel ) )
      {
        return widgetLabel + " : ";
      }
    }
    return "";
  }

  /**
   * A text message gives one line. A Throwable gives one line per localized message of each
   * displayable exception in it, each prefixed with the source label, and none when it holds no
   * displayable exception.
   */
  public List<String> getDisplayableMessages()
  {
    if( getThrowable() == null )
    {
      return ImmutableList.of( getWidgetLabel( getSource() ) + getMessage() );
    }
    else
    {
      return Stream.of( UserDisplayableException.getAllDisplayableExceptions( getThrowable() ) )
        .flatMap( error -> Stream.of( error.getLocalizedMessages() ) )
        .map( message -> getWidgetLabel( getSource() ) + message )
        .collect( Collectors.toList() );
    }
  }

  /**
   * The counterpart of getDisplayableMessages. Only when the Throwable holds no displayable
   * exception does it log the exception and return one generic line; otherwise it returns an empty
   * list.
   */
  public List<String> getNonDisplayableMessages()
  {
    if( getThrowable() != null )
    {
      UserDisplayableException[] displayables = UserDisplayableException.getAllDisplayableExceptions( getThrowable() );
      if( displayables.length == 0 )
      {
        // The exception is not meant for the user: log it and show a generic message instead.
        PLLoggerCategory.UI.error( "Displaying to the user an exception message that is not a UserDisplayableException in context ID '{}'", getOriginalContextId(), getThrowable() );
        return ImmutableList.of( getWidgetLabel( getSource() ) + DisplayKey.get( "Java.Error.Web.GenericNonDisplayableMessage" ) );
      }
    }
    return Collections.emptyList();
  }

  /**
   * Ordinals are assigned from a static counter in declaration order, and a lower ordinal means
   * more severe. HIGHEST ends up as the first constant created and LOWEST as the last.
   */
  public static class Severity implements Comparable<Severity>
  {
    /**
     * Declared before the constants so that it is zero before their constructors run.
     */
    private static int _nextOrdinal = 0;

    // Hierarchical order of cases from most severe to least severe
    public static final Severity REQUEST_VALIDATION_ERROR = new Severity( "request_validation_error" );
    public static final Severity ERROR = new Severity( "error" );
    public static final Severity WARNING = new Severity( "warning" );
    public static final Severity INFO = new Severity( "info" );

    /**
     * These two have no initializer on purpose. One would run after the constants were built and
     * overwrite the values their constructors set.
     */
    private static Severity HIGHEST;
    private static Severity LOWEST;

    private final int _ordinal;

    public static Severity getHighest()
    {
      return HIGHEST;
    }

    public static Severity getLowest()
    {
      return LOWEST;
    }

    private final String _value;

    private Severity( String value )
    {
      _ordinal = _nextOrdinal++;
      _value = value;

      if( HIGHEST == null )
      {
        HIGHEST = this;
      }
      LOWEST = this;
    }

    /**
     * Returns the instance with the lower ordinal; on a tie the argument is returned.
     */
    public Severity getHigherSeverity( Severity other )
    {
      return _ordinal < other._ordinal ? this : other;
    }

    public int compareTo( Severity o )
    {
      // The result is negative when this is more severe, for example ERROR (1) against WARNING (2)
      // gives -1, so an ascending sort lists the most severe first.
      return _ordinal - o._ordinal;
    }

    @Override
    public String toString()
    {
      // Returns the lower-case name the constant was created with.
      return _value;
    }
  }
}
