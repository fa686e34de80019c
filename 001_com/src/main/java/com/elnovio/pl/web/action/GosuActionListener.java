/*
 * Wraps a Gosu statement attribute as an action listener and, when the statement is a navigation
 * call of the form Location.navMethod(args), derives a Destination expression so permission can be
 * checked before the action runs. A static regular expression built from LocationConfig's
 * navigation method names splits the action string into a location id, a method name and an
 * argument list. The constructor uses those parts to build the destination and to decide whether
 * the arguments are simple enough to evaluate early. isPermitted evaluates that destination,
 * secondPassVerify applies the drilldown rules, and isImmediate caches whether the called method
 * carries the WebImmediate annotation.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.WebImmediate;
import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.GosuMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgStatement;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.schema.current.ForwardNode;
import com.elnovio.pl.web.schema.current.LocationGroupNode;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.lang.parser.IExpression;
import gw.lang.parser.IStatement;
import gw.lang.parser.expressions.IProgram;
import gw.lang.parser.statements.IBeanMethodCallStatement;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class GosuActionListener implements ActionListener {

  protected NoArgStatement _expression; // format of "obj.method(arg1, arg2);"
  private NoArgExpression _destination;
  /**
   * Stays null until isImmediate first computes and caches the result.
   */
  private Boolean _immediate;
  /**
   * Cleared when any navigation argument contains a method call, which disables the early
   * permission check.
   */
  private boolean _simpleArgsOnly = true;
  private static final Pattern _navMethodPattern;
  static {
    // Groups are an optional pcf prefix (1), the location id (2), one of the navigation method
    // names (3) and the parenthesised arguments with no semicolon (4). For a listed name m,
    // "pcf.MyPage.m(a, b)" gives MyPage, m and "(a, b)". Because matches() must cover the whole
    // string and nothing may follow the closing parenthesis, a trailing ";" prevents a match.
    String regexp = "(pcf.)?(\\w*)\\.[ ]*(";
    for(int i = 0; i < LocationConfig.NAV_METHOD_NAMES.length; i++) {
      String navMethodName = LocationConfig.NAV_METHOD_NAMES[i];
      if(i != 0) {
        regexp += "|";
      }
      regexp += navMethodName;
    }
    regexp += ")[ ]*(\\([^;]*\\))";

    _navMethodPattern = Pattern.compile(regexp);
  }

  /**
   * A null or literal "null" expression leaves the statement unset, so getActionString returns
   * "null", which never matches and yields no destination. A destination is built only when the
   * location id resolves to a PCF node, and it is excluded from refactoring.
   */
  public GosuActionListener(PCFElementConfig config, String expression, String attribute) {
    _expression = new NoArgStatement(config, attribute);
    if(expression != null && !expression.equals("null")) {
      _expression.set(expression);
    }
    // Set up the reference to the Destination
    // This only applies to GosuActionListeners bound to gosu nav methodcalls
    String destinationConstructor = getDestinationConstructorFromNavAction(this);
    if(destinationConstructor != null) {
      _destination = new NoArgExpression(config, attribute + "Destination", "com.elnovio.pl.web.navigation.Destination", attribute) {
        public boolean shouldParticipateInRefactor() {
          return false;
        }
      };
      _destination.set(destinationConstructor);
    }

    Matcher methodRegexp = getNavMethodRegexp(this);
    if(methodRegexp != null && methodRegexp.matches()) {
      String locationArgs = getLocationArgsFromRegexp(methodRegexp);
      // Strips the outer parentheses and splits on commas, e.g. "(a, b.c())" gives "a" and "
      // b.c()". The second contains "(", so the early check is turned off; "()" gives a single
      // empty string.
      String[] paramStrs = locationArgs.substring(1, locationArgs.length() - 1).split(",");
      for(String paramStr : paramStrs) {
        if(paramStr.contains("(")) {
          // this location has method calls as args, so the destination can't be checked up front
          _simpleArgsOnly = false;
          return;
        }
      }
    }
  }

  /**
   * This string is what the navigation pattern is matched against; an unset statement yields
   * "null".
   */
  public String getActionString() {
    if (_expression.get() == null) {
      return "null";
    } else {
      return _expression.get().getCodeString();
    }
  }

  public BaseMethodCall getExpression() {
    return _expression.get();
  }

  public void onAction(SymbolProviderElement eventSource) {
    if (_expression.get() != null) {
      _expression.get().invoke(eventSource);
    }
  }

  /**
   * With no destination, canVisitDestination(null) returns true, so actions that are not
   * navigation calls are always permitted.
   */
  public boolean isPermitted(SymbolProviderElement eventSource) {
    if(_simpleArgsOnly) {
      Destination dest = (Destination)getDestination(eventSource);
      return canVisitDestination(dest);
    } else {
      // err on the side of too much enabled rather than too little
      return true;
    }
  }

  /**
   * Applies only to drilldown calls, compared ignoring case. The call must sit inside an iterator
   * and pass the iterator's element name as one whole argument, trimmed and compared ignoring
   * case. For an element named row, "drilldown(row)" passes while "drilldown(row.Foo)" is
   * reported.
   */
  public void secondPassVerify(PCFVerificationContext context,
                               SymbolProviderElement eventSource) {
    Matcher methodRegexp = getNavMethodRegexp(this);
    if(methodRegexp != null && methodRegexp.matches() && "drilldown".equalsIgnoreCase(getNavMethodFromRegexp(methodRegexp))) {
      IteratorWidget iterator = PCFElementFindUtil.findAncestor(eventSource, IteratorWidget.class);
      if(iterator != null) {
        String elementName = iterator.getElementName();
        boolean passingVar = false;
        String locationArgs = getLocationArgsFromRegexp(methodRegexp);
        String[] params = locationArgs.substring(1, locationArgs.length() - 1).split(",");
        for(String param : params) {
          if(StringUtils.equalsIgnoreCase(param.trim(), elementName)) {
            passingVar = true;
          }
        }
        if(!passingVar) {
          context.addError(eventSource, "Call to drilldown() doesn't pass in Iterator element (" + elementName + ").", null);
        }
      } else {
        context.addError(eventSource, "Can't call drilldown() outside of an Iterator.", null);
      }
    }
  }

  /**
   * Returns true without calling canVisit when any variable is lazily loaded, since the check
   * cannot be evaluated then.
   */
  boolean canVisitDestination(Destination dest){
    if(dest != null){
      if(dest.areAnyVarsLazyLoaded()) {
        return true;
      } else {
        return dest.canVisit();
      }
    }
    return true;
  }

  /**
   * _event holds the event only for the duration of onAction and is cleared in finally even on
   * exceptions. _eventSource is set and cleared only if it was empty on entry, so a nested call
   * keeps the outer source.
   */
  public void action(SymbolProviderElement eventSource, WidgetEvent event) {
    boolean eventSourceIsNull = _eventSource.get() == null;
    try {
      _event.set(event);
      if (eventSourceIsNull) {
        _eventSource.set(eventSource);
      }
      onAction(eventSource);
    } finally {
      _event.set(null);
      if (eventSourceIsNull) {
        _eventSource.set(null);
      }
    }
  }


  /**
   * Computed once: false unless the statement resolves to a bean method call whose method has the
   * WebImmediate annotation.
   */
  public boolean isImmediate()
  {
    if( _immediate == null )
    {
      IMethodInfo exp = getMethodCallExpression();
      if(exp != null) {
        _immediate = exp.hasAnnotation( TypeSystem.get( WebImmediate.class ) );
      }
      else {
        _immediate = false;
      }
    }
    return _immediate;
  }

  /**
   * Evaluates the destination expression anew on each call, against the given event source.
   */
  public Destination getDestination(SymbolProviderElement eventSource) {
    if(_destination != null) {
      return (Destination)_destination.get().invoke(eventSource);
    }

    return null;
  }


  /**
   * Method info is found only when the statement's main program statement is a bean method call;
   * any other form returns null.
   */
  private IMethodInfo getMethodCallExpression()
  {
    if( _expression.get() != null )
    {
      assert _expression.get().hasGSCode() : "this is a gosu action listener so it better be a gosu statement handler";

      IMethodCallHandler callHandler = ((GosuMethodCall) _expression.get()).getMethodPtr();
      if( callHandler instanceof AnonymousMethod )
      {
        IExpression expression = (( AnonymousMethod ) callHandler).getProgram();
        if( expression instanceof IProgram )
        {
          IStatement statement = (( IProgram ) expression).getMainStatement();
          if( statement instanceof IBeanMethodCallStatement )
          {
            return (( IBeanMethodCallStatement ) statement ).getBeanMethodCall().getMethodDescriptor();
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns the location id only when the action matches and the node fits the filters.
   * onlyFindLocationGroup requires a LocationGroupNode, and onlyFindContentLocation excludes
   * LocationGroupNode and ForwardNode. The list holds at most one id, so size 1 means found.
   */
  public static String getLocationIdFromNavAction(ActionListener actionListener, boolean onlyFindLocationGroup, boolean onlyFindContentLocation) {
    if(onlyFindLocationGroup && onlyFindContentLocation) {
      throw new IllegalArgumentException("No location is both a LG and a content location");
    }
    String locationID = null;

    Matcher matcher = getNavMethodRegexp(actionListener);

    if(matcher != null) {
      List<String> locations = new ArrayList<String>();
      if(matcher.matches()) {
        final String locationId = getLocationIdFromRegexp(matcher);
        final PLXMLNode locationNode = PLDependencies.getPCFService().getPCFNodeMap().getSingleNodeById(locationId);
        if(locationNode != null && (!onlyFindLocationGroup || locationNode instanceof LocationGroupNode) &&
                (!onlyFindContentLocation || !(locationNode instanceof LocationGroupNode || locationNode instanceof ForwardNode))) {
          locations.add(locationId);
        }
      }
      locationID = locations.size() == 1 ? locations.get(0) : null;
    }
    return locationID;
  }

  /**
   * For "pcf.MyPage.m(a, b)" whose location exists, this yields PCF_FQN_PREFIX +
   * ".MyPage.createDestination(a, b)"; otherwise it returns null.
   */
  private static String getDestinationConstructorFromNavAction(ActionListener actionListener) {
    String destinationConstructor = null;
    
    Matcher matcher = getNavMethodRegexp(actionListener);

    if(matcher != null) {
      List<String> locations = new ArrayList<String>();
      String args = "()";
      if(matcher.matches()) {
        final String locationId = getLocationIdFromRegexp(matcher);
        args = getLocationArgsFromRegexp(matcher);
        final PLXMLNode locationNode = PLDependencies.getPCFService().getPCFNodeMap().getSingleNodeById(locationId);
        if(locationNode != null) {
          locations.add(locationId);
        }
      }
      if(locations.size() == 1) {
        destinationConstructor = PCF2TypeLoader.PCF_FQN_PREFIX + "." + locations.get(0) + ".createDestination" + args;
      }
    }
    return destinationConstructor;
  }

  /**
   * Returns null for listeners that are not Gosu listeners. The matcher is not yet matched, so
   * callers must call matches() before reading any group.
   */
  private static Matcher getNavMethodRegexp(ActionListener actionListener) {
    Matcher matcher = null;
    if(actionListener != null && actionListener instanceof GosuActionListener) {
      final String expression = ((GosuActionListener)actionListener).getActionString();
      matcher = _navMethodPattern.matcher(expression);
    }
    return matcher;
  }

  private static String getLocationIdFromRegexp(Matcher matcher) {
    return matcher.group(2);
  }

  private static String getNavMethodFromRegexp(Matcher matcher) {
    return matcher.group(3);
  }

  private static String getLocationArgsFromRegexp(Matcher matcher) {
    return matcher.group(4);
  }
}
