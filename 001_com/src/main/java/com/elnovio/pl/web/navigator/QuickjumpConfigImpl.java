package com.elnovio.pl.web.navigator;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.autocomplete.AutocompleteResult;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigator.commands.ChainableQuickjumpCommand;
import com.elnovio.pl.web.navigator.commands.DefaultQuickjumpCommand;
import com.elnovio.pl.web.navigator.commands.QuickjumpCommand;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registry of quickjump commands keyed by getKey, plus an index of chainable commands by chaining
 * input type. start reads the quickjump XML only when init was given loadFromFile.
 */
public class QuickjumpConfigImpl implements QuickjumpConfig {
  private List<String> _errors = new ArrayList<String>();
  private Map<IType, List<ChainableQuickjumpCommand>> _chainingCommands = new HashMap<IType, List<ChainableQuickjumpCommand>>();
  private boolean _loadFromFile;

  /**
   * Initialize the QuickjumpConfig instance for all of Quickjump's init dependencies and store it.
   */
  public static QuickjumpConfig init(boolean loadFromFile) {
    QuickjumpConfigImpl config = new QuickjumpConfigImpl();
    config._loadFromFile = loadFromFile;
    PLDependencies.setQuickjumpConfig(config);
    return config;
  }

  /**
   * TreeMap keeps getAllCommands ordered by key.
   */
  private final Map<String, QuickjumpCommand> commands = new TreeMap<String, QuickjumpCommand>();
  /**
   * Fallback that findMatchingCommands returns when nothing matches. It reports the typed command
   * as unknown and suggests nothing.
   */
  private QuickjumpCommand _defaultCommand = new DefaultQuickjumpCommand() {
    public void evaluate(String commandText, String[] args, Navigator navigator, Location topLocation, Writer out) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Error_QuickJumpConfig.localize(commandText));
    }

    @Override
    public List<AutocompleteResult> generateSuggestions(String textSoFar) {
        return Collections.emptyList();
    }
  };

  private static LoggerCategory _logger = PLLoggerCategory.UI;

  /**
   * On a duplicate key the first registration wins. Later ones only log a warning with a stack
   * trace and are not indexed for chaining.
   */
  public final void addCommand(QuickjumpCommand action) {
    if (commands.get(action.getKey()) != null) {
      String errorMsg = "Multiple commands with the name " + action.getDisplayName() + " were added.  First one in wins.";
      _logger.warn(errorMsg, new IllegalArgumentException(errorMsg));
      return;
    }
    commands.put(action.getKey(), action);

    // Chainable commands with a non-null input type are also listed under that type, in
    // registration order.
    if (action instanceof ChainableQuickjumpCommand) {
      IType chainingType = action.getChainingInputType();
      if (chainingType != null) {
        List<ChainableQuickjumpCommand> chainingCommands = _chainingCommands.get(chainingType);
        if (chainingCommands == null) {
          chainingCommands = new ArrayList<ChainableQuickjumpCommand>();
        }
        chainingCommands.add((ChainableQuickjumpCommand) action);
        _chainingCommands.put(chainingType, chainingCommands);
      }
    }
  }

  /**
   * Sets the default command of Quickjump.
   *
   * @param command - the command to execute if no other command can be found to execute
   */
  public void setDefaultCommand(DefaultQuickjumpCommand command) {
    _defaultCommand = command;
  }

  /**
   * The flag is true whenever the input contains a space, and that turns off prefix matching. For
   * example, "acc" can match by prefix, while "acc 123" matches only exactly or by acronym.
   */
  public QuickjumpCommand[] parseAndFindMatchingCommands(String unparsedPartialCommand) {
    String partialCommand = parseCommand(unparsedPartialCommand);
    return findMatchingCommands(partialCommand, !partialCommand.equals(unparsedPartialCommand));
  }

  /**
   * Never returns null. An unknown type gets an empty list stored under it, and the stored list
   * itself is returned.
   */
  public List<ChainableQuickjumpCommand> findChainingCommands(IType inputType) {
    List<ChainableQuickjumpCommand> chainingCommands = _chainingCommands.get(inputType);
    if (chainingCommands == null) {
      chainingCommands = new ArrayList<ChainableQuickjumpCommand>();
      _chainingCommands.put(inputType, chainingCommands);
    }
    return chainingCommands;
  }

  /**
   * Parses out the command and the arguments to be passed in to the command.  If found, it then invokes the
   * evaluate method.  All errors are handled by evaluate through the UserDisplayable exception
   *
   * @param cmdStr - the command to parse out and evaluate
   * @param out - the writer to print to.
   */
  public void evaluateCommand(String cmdStr, Writer out) {
    String command = parseCommand(cmdStr);
    String[] args = parseArgs(cmdStr, command);
    //if the args are empty, pass an empty array - not an array with a single blank
    args = args.length == 1 && "".equals(args[0]) ? new String[0] : args;
    handleCommand(command, args, out);
  }

  public Collection getAllCommands() {
    return this.commands.values();
  }

  public List<String> getErrors() {
    return _errors;
  }

  /**
   * Errors from an earlier start are cleared. Every error, including those from loadAndValidate,
   * is logged in finally, even if loading throws.
   */
  public void start() throws Exception {
    if (!_loadFromFile) {
      return;
    }

    try {
      _errors.clear();
      QuickJumpConfigFile quickjumpConfigFile = QuickJumpConfigFile.loadAndValidate(PLConfigResourceKeys.QUICKJUMP_XML_FILE.getFile(), _errors);

      for (QuickJumpCommandRef commandRef : quickjumpConfigFile.getCommands()) {
        try {
          // Refs that failed validation are still attempted. Failures are caught per ref, so one
          // bad command does not stop the rest.
          IType cmdType = TypeSystem.getByFullName(commandRef.getCommandClass());
          // A command class needs a constructor taking a single String, and that String receives
          // the command name.
          QuickjumpCommand command = (QuickjumpCommand) cmdType.getTypeInfo().getConstructor(new IType[]{IJavaType.STRING}).getConstructor().newInstance(new Object[]{commandRef.getCommandName()});
          command.setTarget(commandRef.getCommandTarget());
          command.setArgs(commandRef.getCommandArgs());
          command.setSymbolName(commandRef.getSymbolName());
          command.setSymbolType(commandRef.getSymbolType());
          addCommand(command);
        } catch (Exception e) {
          Throwable t = e;
          // Reflective failures are unwrapped so the message comes from the constructor's own
          // exception.
          if (e instanceof InvocationTargetException) {
            t = ((InvocationTargetException) e).getTargetException();
          }
          _errors.add("Invalid quickjump command " + commandRef.getCommandClass() + ": " + t.getMessage());
        }
      }
    } finally {
      for (String error : _errors) {
        _logger.error(error);
      }
    }
  }

  /**
   * Clears the commands and the chaining index. _errors and the default command are kept.
   */
  public void stop() throws Exception {
    commands.clear();
    _chainingCommands.clear();
  }

  /**
   * Parses out arguments into an array based off of an event parameter and the name of the command
   * <p/>
   * For example, the following event paramter: foo bar boo baz "foo bar" "raz \"ash" "raamm   dii   da"  abcd
   * with the command name "foo" will produce the following arguments
   * bar boo baz
   * foo bar
   * raz "ash
   * raamm   dii   da
   * abcd
   */
  public static String[] parseArgs(String eventParam, String command) {
    // remove the quick jumps command name from the parameters
    // if paramter have quotes in them, try and be nice
    String argsOnly = eventParam.substring(command.length()).trim();
    // argsOnly assumes eventParam begins with command. Without quotes the arguments are split on
    // single spaces. For example, "a  b" gives ["a", "", "b"].
    if (!argsOnly.contains("\"")) {
      return argsOnly.split(" ");
    }

    StringBuffer currentArg = new StringBuffer();
    ArrayList<String> args = new ArrayList<String>();
    boolean inString = false;
    boolean escapeMode = false;
    for (int i = 0; i < argsOnly.length(); i++) {
      char ch = argsOnly.charAt(i);

      // A quote opened mid-word continues the current buffer. For example, ab"c d" gives the
      // single argument "abc d".
      if (ch == ' ' && !inString && currentArg.length() > 0) {
        // if we are outside a quoted string and see a space and we have data in our current arg buffer
        // then we want to add that buffer to our args for return later.
        currentArg = addArg(args, currentArg);
      } else if (ch == '"') {
        // An escape covers only the next character. An escaped quote is literal, inside or outside
        // a quoted string.
        if (escapeMode) {
          // we are in escape mode and found a quote so lets treat it just like another character
          currentArg.append(ch);
        } else if (inString) {
          // we just closed a quoted string
          // add the buffer as an arg and reset
          currentArg = addArg(args, currentArg);
          // we are no longer in a string
          inString = false;
        } else {
          // we just opened a quoted string
          // note that we are now in a string
          inString = true;
        }
      } else if (ch == '\\') {
        // continue skips the reset below, so escape mode carries over to the next character. The
        // backslash itself is dropped: "a\b" gives "ab", and a trailing backslash vanishes.
        if (escapeMode) {
          // we are in escape mode and the user actually wanted to enter a "\"
          // note that we can be in escape mode **outside** of a quoted string
          currentArg.append(ch);
        } else {
          // note that we are now in escape mode
          escapeMode = true;
          // next character should be processed naturally
          continue;
        }

      } else if (ch == ' ') {
        // Outside quotes this branch runs only when the buffer is empty. addArg then adds nothing,
        // so runs of spaces collapse.
        if (inString) {
          // a space and we are in a string,
          // then we just want this space to be treated like any other character
          currentArg.append(ch);
        } else {
          //a space, we are not in string, add string buffer as an arg
          currentArg = addArg(args, currentArg);
        }
      } else {
        currentArg.append(ch);
      }
      // we are done processing the character, make sure to turn escape mode off
      escapeMode = false;
    }

    // we are done parsing, if we still have data, put it into an argument
    if (currentArg.length() != 0) {
      // An unclosed quote still yields its text as the last argument. For example, a "b c gives
      // ["a", "b c"].
      args.add(currentArg.toString());
    }

    return args.toArray(new String[args.size()]);
  }

  /**
   * Only non-empty buffers are added, so "" produces no argument. A fresh buffer is returned after
   * each add.
   */
  private static StringBuffer addArg(ArrayList<String> args, StringBuffer currentArg) {
    if (currentArg.length() > 0) {
      args.add(currentArg.toString());
      return new StringBuffer();
    }
    return currentArg;
  }


  /**
   * Parses out the command name.  Expects the user to split up the name and the arguments by a space character
   *
   * @param eventParam the event parameter to be parsed
   * @return the command portion of the event parameter
   */
  private String parseCommand(String eventParam) {
    // The command is everything before the first space. Without a space the whole input is the
    // command.
    return eventParam.contains(" ") ? eventParam.substring(0, eventParam.indexOf(" ")) : eventParam;
  }

  private void handleCommand(String command, String[] args, Writer out) {
    // Any argument turns off prefix matching, as in parseAndFindMatchingCommands.
    QuickjumpCommand[] cmds = findMatchingCommands(command, args.length > 0);
    if (cmds == null || cmds.length == 0) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Error_QuickJumpConfig.localize(command));
    } else {
      Navigator navigator = PLDependencies.getNavigator();
      Location topLocation = navigator.getTopLocation();
      int i = 0;
      QuickjumpCommand cmd = null;
      // take the first permitted command if there are more than one
      while ((cmd == null || !cmd.isPermitted()) && i < cmds.length) {
        cmd = cmds[i++];
      }
      if (cmd != null) {
        cmd.evaluate(command, args, navigator, topLocation, out);
      }
    }
  }

  /**
   * Tiers are exact name, then acronym, then prefix (only when hasArgs is false). Within each
   * tier, order is alphabetical by display name ignoring case, and each command appears once.
   */
  private QuickjumpCommand[] findMatchingCommands(String partialCommand, boolean hasArgs) {
    ArrayList<QuickjumpCommand> matches = new ArrayList<QuickjumpCommand>();
    //filter bad commands out before processing
    ArrayList<QuickjumpCommand> filteredCommands = new ArrayList<QuickjumpCommand>();
    for (QuickjumpCommand cmd : this.commands.values()) {
      if (cmd != null && cmd.isPermitted()) {
        filteredCommands.add(cmd);
      }
    }

    // Sorting fixes the alphabetical order within each tier.
    Collections.sort(filteredCommands, new Comparator<QuickjumpCommand>() {
      public int compare(QuickjumpCommand o1, QuickjumpCommand o2) {
        return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
      }
    });

    //first, see if there is an exact match
    for (QuickjumpCommand cmd : filteredCommands) {
      String commandName = cmd.getDisplayName();
      partialCommand = partialCommand.toLowerCase();
      if (commandName.toLowerCase().equals(partialCommand)) {
        matches.add(cmd);
      }
    }

    //second, see if there is an acronym match
    for (QuickjumpCommand cmd : filteredCommands) {
      String commandName = cmd.getDisplayName();
      partialCommand = partialCommand.toLowerCase();
      // The acronym is the display name with lowercase ASCII letters and whitespace removed. For
      // example, "New Claim" gives "NC", which "nc" matches.
      if (commandName.replaceAll("[a-z]|\\s", "").toLowerCase().equals(partialCommand)) {
        if (!matches.contains(cmd)) {
          matches.add(cmd);
        }
      }
    }

    //finally, if there are no args, find the partial matches as well
    if (!hasArgs) {
      for (QuickjumpCommand cmd : filteredCommands) {
        String commandName = cmd.getDisplayName();
        partialCommand = partialCommand.toLowerCase();
        if (commandName.toLowerCase().startsWith(partialCommand)) {
          if (!matches.contains(cmd)) {
            matches.add(cmd);
          }
        }
      }
    }

    // The result is never empty, because the default command stands in.
    if (matches.size() == 0) {
      matches.add(_defaultCommand);
    }

    return matches.toArray(new QuickjumpCommand[matches.size()]);
  }
}
