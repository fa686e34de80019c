package gw.api.web.quickjump;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.autocomplete.AutocompleteHandler;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigator.commands.ProgressivelyDisclosedCommand;
import com.elnovio.util.StringUtil;

import gw.api.contact.AutocompleteResult;
import gw.api.system.PLConfigParameters;
import gw.api.system.PLLoggerCategories;
import gw.api.util.LocationUtil;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ReflectUtil;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuClassInstance;
import gw.lang.reflect.gs.IGosuClassTypeInfo;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * RunCommand allows for developers to write commands in the gw.command package
 * that have their own functions they can run from Quickjump. To run a method in
 * a class is as easy as type "runcommand <ClassName> <MethodName> <Argument>".
 * "runcommand Refresh" will cause the type system to reload itself.
 *
 * Note that the refresh functionality is kept in this class and not within
 * <GlobalCommand>.
 */
public class RunCommand extends ProgressivelyDisclosedCommand {

  private static final String COMMAND_PACKAGE = "gw.command.";
  private static final String GLOBAL_COMMAND = "GlobalCommand";
  private static final String BASE_COMMAND = "BaseCommand";
  private static final String GLOBAL = ".";

  private static final int PACKAGE_LENGTH = COMMAND_PACKAGE.length();

  private IGosuClass _classInstance;
  private Set<String> _allTypeNames = new HashSet<String>();

  public RunCommand(String displayName) {
    super(displayName);
  }

  /**
   * Collect the names of all gosu classes under the gw.command package.
   */
  void refreshTypeSystem() {
    // Rebuilt from scratch; "Refresh" is re-added each time, so the set is only empty before the
    // first refresh.
    _allTypeNames.clear();
    _allTypeNames.add("Refresh");
    _allTypeNames.addAll(getAllCommandNames());
  }

  /**
   * Get all types under gw.command package and return their relative names,
   * except those ending in Test, Util or BaseCommand.
   */
  private Set<String> getAllCommandNames() {
    // Use a class under gw.util package as a reference point
    IType baseCommandType = TypeSystem.getByFullName("gw.util.GWBaseArraysEnhancement");
    // Only names known to the loader of the reference type are seen.
    Set<? extends CharSequence> allTypeNames = baseCommandType.getTypeLoader().getAllTypeNames();

    Set<String> commandNames = new HashSet<String>();
    for(CharSequence name : allTypeNames) {
      String stringName = name.toString();
      if(stringName.startsWith(COMMAND_PACKAGE) &&
         !stringName.endsWith("Test") && 
         !stringName.endsWith("Util") && 
        !stringName.endsWith(BASE_COMMAND)) {
        // Strips "gw.command.", so "gw.command.Foo" becomes "Foo" and a nested
        // "gw.command.sub.Bar" keeps its dot as "sub.Bar".
        commandNames.add(stringName.substring(PACKAGE_LENGTH));
      }
    }

    return commandNames;
  }

  /**
   * This function is the main function that gets called when a user runs the command.
   */
  @Override
  public void evaluate(String commandText, String[] args, Navigator navigator, Location topLocation, Writer out) {
    IGosuClassInstance instance = null;
    _classInstance = null;

    Object result;
    try {
      if (args == null || args.length == 0) {
        throw new UserDisplayableException("Must specify command name");
      }
      // This has to occur before evaluating the method because the "Refresh <>" call would
      // cause a user error to be thrown if this was not in.
      if ("Refresh".equalsIgnoreCase(args[0])) {
        // The type system is reloaded before the name set is rebuilt, so the suggestions reflect
        // the reloaded types.
        TypeSystem.refresh();
        refreshTypeSystem();
        result = PLDisplayKeys.Java_Error_RunCommand_TypeSystem.localize();
      } else {
        // With no method word, "withDefault" is run.
        String methodName = args.length > 1 ? args[1] : "withDefault";
        updateCommandClass(args[0]);
        instance = initCommand();
        // Only a method with no parameters is looked up; the command gets its input through the
        // injected properties instead.
        IMethodInfo methodInfo = _classInstance.getTypeInfo().getMethod(methodName, new IType[0]);
        if (methodInfo == null) {
          throw new UserDisplayableException("Could not find method with name " + methodName);
        } else {
          injectArguments(instance, topLocation, args);
          result = methodInfo.getCallHandler().handleCall(instance, new Object[0]);
        }
      }
    } catch (RuntimeException e) {
      // Failures are logged to the server log only in development mode.
      if (PLDependencies.getServerMode().isDev()) {
        PLLoggerCategories.SERVER.error(e.getMessage(), e);
      }
      // If the command defines resetBundles, call it after a failure.
      if (_classInstance != null && instance != null) {
        IMethodInfo methodInfo = _classInstance.getTypeInfo().getMethod("resetBundles", new IType[0]);
        if (methodInfo != null) {
          methodInfo.getCallHandler().handleCall(instance, new Object[0]);
        }
      }
      // A user-displayable error passes through unchanged, one wrapped as the cause is unwrapped,
      // and anything else becomes one whose text is the message, or the exception's simple class
      // name when the message is null or empty.
      if (e instanceof UserDisplayableException) {
        throw e;
      }
      if (e.getCause() instanceof UserDisplayableException) {
        throw (UserDisplayableException) e.getCause();
      }
      String message = e.getMessage();
      throw new UserDisplayableException(message != null && message.length() != 0 ? message : e.getClass().getSimpleName());
    }
    // Outside of the try-catch block so that no result message is shown
    // when the command fails.
    if (result instanceof String) {
      // Only a String result is shown to the user; other return values are dropped.
      LocationUtil.addRequestScopedInfoMessage(String.valueOf(result));
    }
  }

  /**
   * Create an instance of the class that is pointed at in _classInstance,
   * using either a no-argument constructor or a constructor taking a single String.
   */
  private IGosuClassInstance initCommand() {
    // if the no-argument constructor fails, try the constructor with a String argument
    IGosuClassInstance instance;
    try {
      // Falls back to the single-String constructor when the no-argument one throws.
      instance = (IGosuClassInstance) ReflectUtil.construct(_classInstance.getName());
    } catch (Exception e) {
      instance = (IGosuClassInstance) ReflectUtil.construct(_classInstance.getName(), "MyName");
    }
    if (instance == null) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Error_RunCommand_AppropriateConstructor.localize(_classInstance.getName()));
    }
    return instance;
  }

  /**
   * Inject the current location (TopLocation) and potential arguments (if the variable
   * actually exists) into a given instance.
   */
  private void injectArguments(IGosuClassInstance instance, Location topLocation, String[] args) {
    // Only the third word is passed on; later words are ignored, and an absent third word gives
    // "".
    String argument = args.length > 2 ? args[2] : "";
    // Setting properties that might not exist and silently eating it if they don't.
    try {
      // Both properties share one try, so a failure on TopLocation also leaves Argument unset.
      ReflectUtil.setProperty(instance, "TopLocation", topLocation);
      ReflectUtil.setProperty(instance, "Argument", argument);
    } catch (Exception exception) {
      // do nothing.
    }
  }

  /**
   * Point the _classInstance to the class indicated by the className parameter.
   * If the className is the global argument, point to GlobalCommand.
   * Otherwise, attempt to find a Class in gw.command that matches the name and
   * point to it. If cannot be found, throw an error.
   */
  private void updateCommandClass(String className) {
    String currentClassName = _classInstance == null ? null : _classInstance.getClass().getName();
    // The "." argument selects GlobalCommand; any other name is taken relative to gw.command.
    String fullClassName = GLOBAL.equals(className) ? COMMAND_PACKAGE + GLOBAL_COMMAND : COMMAND_PACKAGE + className;
    if (!fullClassName.equals(currentClassName)) {
      try {
        _classInstance = ReflectUtil.getClass(fullClassName);
      } catch (RuntimeException e) {
        if (e.getCause() instanceof ClassNotFoundException) {
          throw new UserDisplayableException("Could not find command with name " + className);
        }
      }
    }
  }

  @Override
  protected String getCommandDisplaySuffix() {
    return " class method";
  }

  /**
   * Add class and method name suggestions at the appropriate times.
   */
  @Override
  protected void addParameterSuggestions(String[] parsedString, List<AutocompleteResult> returnList, boolean isMidParameter) {

    // Filled lazily on the first suggestion request.
    if(_allTypeNames.isEmpty()) {
        refreshTypeSystem();
    }

    // Two words means a class is being typed, three means a method; any other count yields no
    // suggestions.
    int length = parsedString.length;
    List<String> suggestions = Collections.emptyList();
    
    /**
     * If only one argument was typed in, print class name suggestions.
     * If two were typed in, print method suggestions for the given class.
     */
    if (length == 2) {
      suggestions = getClassSuggestions(parsedString[1]);
    } else if (length == 3) {
      suggestions = getMethodSuggestions(parsedString[1], parsedString[2]);
    }
    // Create AutocompleteResult entities and add them to the return list to be
    // displayed in the auto-complete dropdown.
    if (!suggestions.isEmpty()) {
      Iterator<String> results = suggestions.iterator();
      int count = 0;
      // Rebuilds the display name plus every word but the last, so each suggestion replaces the
      // word being typed; "runcommand Foo ba" yields "runcommand Foo bar".
      String suggestionPrefix = getDisplayName() + " ";
      for (int i = 1; i < parsedString.length - 1; i++) {
        suggestionPrefix += parsedString[i] + " ";
      }
      // Adds at most SUGGESTION_LIMIT entries.
      while (results.hasNext() && count++ < AutocompleteHandler.SUGGESTION_LIMIT) {
        String suggestionText = suggestionPrefix + results.next();
        returnList.add(createAutocompleteSuggestion(suggestionText));
      }
    }
  }

  private AutocompleteResult createAutocompleteSuggestion(String suggestionText) {
    return new AutocompleteResult(suggestionText, suggestionText, true);
  }

  /**
   * Return a list of class suggestions based on the string typed by the user.
   */
  private List<String> getClassSuggestions(String classNameHint) {

    List<String> suggestions = new ArrayList<String>();
    
    // Case for empty string for just RunCommand to ensure that the default
    // command shows up.
    if (StringUtil.startsWithIgnoreCase(GLOBAL, classNameHint)) {
      suggestions.add(GLOBAL);
    }
    
    for (String typeName : _allTypeNames) {
      if (StringUtil.startsWithIgnoreCase(typeName, classNameHint)) {
        suggestions.add(typeName);
      }
    }
    return suggestions;
  }

  /**
   * Return the list of methods in the targetClass that matches the given methodHint.
   * This gets the list of matches by checking the list of method suggestions in the
   * targetClass and get ones where methodHint is a prefix of the method name.
   */
  private List<String> getMethodSuggestions(String className, String methodHint) {
    List<String> suggestions = new ArrayList<String>();
    // An unknown class name throws a user-displayable error here.
    updateCommandClass(className);
    IGosuClassTypeInfo classTypeInfo = _classInstance.getTypeInfo();
    List<? extends IMethodInfo> methodInfoList = classTypeInfo.getDeclaredMethods();
    for (IMethodInfo method : methodInfoList) {
      // Only methods declared on the class itself are offered; inherited ones are not listed.
      if (method.isPublic() && !method.isAbstract()) {
        String methodName = method.getDisplayName();
        if (StringUtil.startsWithIgnoreCase(methodName, methodHint)) {
          suggestions.add(methodName);
        }
      }
    }
    return suggestions;
  }

  /**
   * Return whether this command is permitted: internal debug tools must be enabled,
   * the server must be in development mode and the current user must be the system user.
   */
  @Override
  public boolean isPermitted() {
    UserBase currentUser;
    // Short-circuits in order; a null current user makes the result false before isSystemUser is
    // called.
    return PLConfigParameters.EnableInternalDebugTools.getValue() &&
           PLDependencies.getServerMode().isDev() &&
           (currentUser = PLDependencies.getCommonDependencies().getCurrentUser()) != null &&
           currentUser.isSystemUser();
  }
}
