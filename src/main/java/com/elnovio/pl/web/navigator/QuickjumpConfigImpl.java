/*
 * Holds the registered quickjump commands in a TreeMap keyed by command key, and indexes chainable
 * commands by their chaining input type. init builds an instance and publishes it through
 * PLDependencies. start optionally loads commands from the quickjump XML file, and stop empties
 * both maps. Evaluation splits the text at the first space into a command name and arguments. It
 * then collects permitted commands in three tiers (exact display name, capital-letter
 * abbreviation, and, only without arguments, display-name prefix) and evaluates the first
 * permitted candidate. When nothing matches, a default command throws a user-displayable error
 * naming the typed command.
 */
package com.elnovio.pl.web.navigator;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigator.commands.ChainableQuickjumpCommand;
import com.elnovio.pl.web.navigator.commands.DefaultQuickjumpCommand;
import com.elnovio.pl.web.navigator.commands.QuickjumpCommand;

import gw.api.contact.AutocompleteResult;
import gw.api.locale.DisplayKey;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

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

import org.slf4j.Logger;

public class QuickjumpConfigImpl implements QuickjumpConfig
{
  /**
   * Input type to the chainable commands accepting it. addCommand fills it, and
   * findChainingCommands also inserts an empty list for any type it is asked about.
   */
  private Map<IType, List<ChainableQuickjumpCommand>> _chainingCommands = new HashMap<IType, List<ChainableQuickjumpCommand>>();
  /**
   * Set only by init; when false, start registers nothing.
   */
  private boolean _loadFromFile;

  /**
   * Publishes the instance to PLDependencies before any command exists; commands from the file
   * arrive only once start runs.
   */
  public static QuickjumpConfig init( boolean loadFromFile )
  {
    QuickjumpConfigImpl config = new QuickjumpConfigImpl();
    config._loadFromFile = loadFromFile;
    PLDependencies.setQuickjumpConfig( config );
    return config;
  }

  /**
   * Registered commands keyed by getKey. addCommand refuses a duplicate key, and
   * findMatchingCommands re-sorts the values by display name, so the key order here does not
   * decide match order.
   */
  private final Map<String, QuickjumpCommand> commands = new TreeMap<String, QuickjumpCommand>();

  // the DefaultQuickjumpCommand is invoked when no other command is found.
  private QuickjumpCommand _defaultCommand = new DefaultQuickjumpCommand()
  {
    // Always throws, so a command text that matches nothing reaches the user as an error message
    // naming that text.
    public void evaluate( String commandText, String[] args, Navigator navigator, Location topLocation, Writer out )
    {
      throw new UserDisplayableException( DisplayKey.get( "Java.Error.QuickJumpConfig", commandText ) );
    }

    public List<AutocompleteResult> generateSuggestions( String textSoFar )
    {
      // Offers no suggestions, so an unknown command text never yields autocomplete entries.
      return Collections.emptyList();
    }
  };

  private static Logger _logger = PLLoggerCategory.UI;

  /**
   * Adds a command to the list of QuickJumpOptions.  A warning is logged
   * when a command with the same key is already registered; the first
   * one registered wins.
   */
  public final void addCommand( QuickjumpCommand action )
  {
    // Duplicates are detected by key, not display name, so two commands with different display
    // names but the same key still collide and the later one is dropped.
    if ( commands.get( action.getKey() ) != null )
    {
      String errorMsg = "Multiple commands with the name " + action.getDisplayName() + " were added." +
              "  First one in wins.";
      // The exception is only logged, never thrown, so its stack trace shows who attempted the
      // duplicate registration without breaking startup.
      _logger.warn( errorMsg, new IllegalArgumentException( errorMsg ) );
      return;
    }
    commands.put( action.getKey(), action );
    // Only chainable commands with a non-null input type are indexed; all others live only in
    // commands.
    if ( action instanceof ChainableQuickjumpCommand )
    {
      IType chainingType = action.getChainingInputType();
      if ( chainingType != null )
      {
        List<ChainableQuickjumpCommand> chainingCommands = _chainingCommands.get( chainingType );
        if ( chainingCommands == null )
        {
          chainingCommands = new ArrayList<ChainableQuickjumpCommand>();
        }
        chainingCommands.add( (ChainableQuickjumpCommand)action );
        // Re-putting an existing list is harmless; for a new list this is what stores it.
        _chainingCommands.put( chainingType, chainingCommands );
      }
    }
  }

  /**
   * Stripping everything from the first space tells whether arguments followed, which disables
   * prefix matching. For example, "nc 123" and even "nc " become "nc" with hasArgs true, while
   * "nc" stays "nc" with hasArgs false.
   */
  public QuickjumpCommand[] parseAndFindMatchingCommands( String unparsedPartialCommand )
  {
    String partialCommand = parseCommand( unparsedPartialCommand );
    return findMatchingCommands( partialCommand, !partialCommand.equals( unparsedPartialCommand ) );
  }

  /**
   * Returns the live list held in the map, not a copy. Because an unseen type gets an empty list
   * stored here, a later addCommand for that type appends to the very list an earlier caller
   * already holds.
   */
  public List<ChainableQuickjumpCommand> findChainingCommands( IType inputType )
  {
    List<ChainableQuickjumpCommand> chainingCommands = _chainingCommands.get( inputType );
    if ( chainingCommands == null )
    {
      chainingCommands = new ArrayList<ChainableQuickjumpCommand>();
      _chainingCommands.put( inputType, chainingCommands );
    }
    return chainingCommands;
  }

  public void evaluateCommand( String cmdStr, Writer out )
  {
    String command = parseCommand( cmdStr );
    String[] args = parseArgs( cmdStr, command );
    // Splitting an empty argument string yields [""]; turning that into an empty array lets
    // handleCommand treat "claims" as having no arguments, so prefix matching stays on.
    args = (args.length == 1) && ("".equals( args[0] )) ? new String[0] : args;
    handleCommand( command, args, out );
  }

  public Collection getAllCommands()
  {
    // A live view of the map's values. QuickjumpWidget hides itself while this is empty.
    return commands.values();
  }

  public void start() throws Exception
  {
    // Without file loading, commands come only from direct addCommand calls.
    if ( !_loadFromFile )
    {
      return;
    }

    // Shared with loadAndValidate so validation and per-command problems are collected together;
    // the finally block logs them even when loading throws, and the exception still propagates.
    List<String> errors = new ArrayList<String>();
    try
    {
      QuickJumpConfigFile quickjumpConfigFile = QuickJumpConfigFile.loadAndValidate( PLConfigResourceKeys.QUICKJUMP_XML_FILE.getFile(), errors );

      for ( QuickJumpCommandRef commandRef : quickjumpConfigFile.getCommands() )
      {
        try
        {
          // Resolves the configured class by full name through the type system and calls its
          // constructor taking one String, the command name.
          IType cmdType = TypeSystem.getByFullName( commandRef.getCommandClass() );
          QuickjumpCommand command = (QuickjumpCommand)cmdType.getTypeInfo().getConstructor( new IType[]{JavaTypes.STRING()} ).getConstructor().newInstance( commandRef.getCommandName() );
          command.setTarget( commandRef.getCommandTarget() );
          command.setArgs( commandRef.getCommandArgs() );
          command.setSymbolName( commandRef.getSymbolName() );
          command.setSymbolType( commandRef.getSymbolType() );
          // A duplicate key in the file is dropped with a warning, so the earlier entry in the
          // file wins.
          this.addCommand( command );
        }
        catch ( Exception e )
        {
          // Handle InvocationTargetException; we want to report an error and continue
          Throwable t = e;
          // Unwraps reflection's wrapper so the logged message is the one thrown by the command's
          // own constructor.
          if ( e instanceof InvocationTargetException )
          {
            t = ((InvocationTargetException)e).getTargetException();
          }
          errors.add( "Invalid quickjump command " + commandRef.getCommandClass() + ": " + t.getMessage() );
        }
      }
    }
    finally
    {
      for ( String error : errors )
      {
        _logger.error( error );
      }
    }
  }

  public void stop() throws Exception
  {
    // _loadFromFile is kept, so a later start reloads from the file.
    commands.clear();
    _chainingCommands.clear();
  }

  /**
   * Assumes command is a prefix of eventParam, since it cuts command.length() characters off the
   * front. Without quotes it splits on single spaces, so "a  b" gives "a", "", "b". With quotes it
   * scans characters instead: for eventParam find "New York" x, with command find, the result is
   * New York and x.
   */
  public static String[] parseArgs( String eventParam, String command )
  {
    String argsOnly = eventParam.substring( command.length() ).trim();
    if ( !argsOnly.contains( "\"" ) )
    {
      return argsOnly.split( " " );
    }

    StringBuffer currentArg = new StringBuffer();
    ArrayList<String> args = new ArrayList<String>();

    boolean inString = false;
    boolean escapeMode = false;
    for ( int i = 0; i < argsOnly.length(); i++ )
    {
      char ch = argsOnly.charAt( i );

      // An unquoted space ends a non-empty argument; repeated spaces fall through to the later
      // space branch, where addArg ignores the empty buffer.
      if ( ch == ' ' && !inString && currentArg.length() > 0 )
      {
        currentArg = addArg( args, currentArg );
      }
      else if ( ch == '"' )
      {
        // An escaped quote is kept literally and does not open or close a quoted section.
        if ( escapeMode )
        {
          currentArg.append( ch );
        }
        else
        {
          if ( inString )
          {
            // A closing quote ends the argument, but addArg skips an empty buffer, so "" produces
            // no argument at all.
            currentArg = addArg( args, currentArg );
            inString = false;
          }
          else
          {
            inString = true;
          }
        }
      }
      else if ( ch == '\\' )
      {
        if ( !escapeMode )
        {
          escapeMode = true;
          // Skipping the reset below keeps escape mode alive for exactly the next character. A
          // backslash before an ordinary character is dropped and that character is kept.
          continue;
        }
        else
        {
          currentArg.append( ch );
        }
      }
      else if ( ch == ' ' )
      {
        if ( inString )
        {
          currentArg.append( ch );
        }
        else
        {
          currentArg = addArg( args, currentArg );
        }
      }
      else
      {
        currentArg.append( ch );
      }
      // Clears escape mode after every character except the backslash that set it.
      escapeMode = false;
    }

    // Flushes the last argument; text after an unterminated quote still becomes an argument.
    if ( currentArg.length() != 0 )
    {
      args.add( currentArg.toString() );
    }
    return args.toArray( new String[args.size()] );
  }

  /**
   * Adds the buffer only if non-empty and then returns a fresh one; otherwise it returns the same
   * empty buffer, so callers can always reassign the result.
   */
  private static StringBuffer addArg( ArrayList<String> args, StringBuffer currentArg )
  {
    if ( currentArg.length() > 0 )
    {
      args.add( currentArg.toString() );
      return new StringBuffer();
    }
    return currentArg;
  }


  // we take everything before any space as the command name.
  private String parseCommand( String eventParam )
  {
    // Text without a space is taken whole as the command.
    return eventParam.contains( " " ) ? eventParam.substring( 0, eventParam.indexOf( " " ) ) : eventParam;
  }

  private void handleCommand( String command, String[] args, Writer out )
  {
    // multiple commands could match the given command text; the first permitted one is evaluated
    QuickjumpCommand[] cmds = findMatchingCommands( command, args.length > 0 );
    if ( cmds == null || cmds.length == 0 )
    {
      throw new UserDisplayableException( DisplayKey.get( "Java.Error.QuickJumpConfig", command ) );
    }

    // Navigator and top location are fetched once and handed to whichever command is evaluated.
    Navigator navigator = PLDependencies.getNavigator();
    Location topLocation = navigator.getTopLocation();
    QuickjumpCommand cmd = null;
    int i = 0;
    // Candidates arrive in tier order (exact, abbreviation, prefix), so the first permitted one in
    // that order is chosen.
    while ( (cmd == null || !cmd.isPermitted()) && i < cmds.length )
    {
      cmd = cmds[i++];
    }
    if ( cmd != null )
    {
      cmd.evaluate( command, args, navigator, topLocation, out );
    }
  }

  private QuickjumpCommand[] findMatchingCommands( String partialCommand, boolean hasArgs )
  {
    ArrayList<QuickjumpCommand> matches = new ArrayList<QuickjumpCommand>();
    ArrayList<QuickjumpCommand> filteredCommands = new ArrayList<QuickjumpCommand>();

    for ( QuickjumpCommand cmd : commands.values() )
    {
      // Null and unpermitted commands are removed before any matching, so they never appear in
      // results.
      if ( cmd != null && cmd.isPermitted() )
      {
        filteredCommands.add( cmd );
      }
    }

    // the commands should be sorted by their displayed names. Use the displayed case-insensitive name for sort
    Collections.sort( filteredCommands, new Comparator<QuickjumpCommand>() {
      public int compare( QuickjumpCommand o1, QuickjumpCommand o2 )
      {
        // Case-insensitive display-name order decides ties within each matching tier.
        return o1.getDisplayName().compareToIgnoreCase( o2.getDisplayName() );
      }
    }
    );

    // try the filtered commands to see if there's an exact match:
    for ( QuickjumpCommand cmd : filteredCommands )
    {
      String commandName = cmd.getDisplayName();
      partialCommand = partialCommand.toLowerCase();
      // Exact tier: "claims" matches the display name "Claims".
      if ( commandName.toLowerCase().equals( partialCommand ) )
      {
        matches.add( cmd );
      }
    }

    // then try the filtered commands to see if there's an abbreviation match:
    for ( QuickjumpCommand cmd : filteredCommands )
    {
      String commandName = cmd.getDisplayName();
      partialCommand = partialCommand.toLowerCase();
      // Abbreviation tier: stripping lowercase letters and whitespace turns "New Claim" into "NC",
      // so typing "nc" matches.
      if ( commandName.replaceAll( "[a-z]|\\s", "" ).toLowerCase().equals( partialCommand ) && !matches.contains( cmd ) )
      {
        matches.add( cmd );
      }
    }

    // Prefix matching applies only without arguments; "cla" then also finds "Claim" and "Claims
    // Search".
    if ( !hasArgs )
    {
      // without args, add the filtered prefix matches too.  This may result in multiple finds
      // of the same command so we check to prevent duplication.
      for ( QuickjumpCommand cmd : filteredCommands )
      {
        String commandName = cmd.getDisplayName();
        partialCommand = partialCommand.toLowerCase();
        if ( commandName.toLowerCase().startsWith( partialCommand ) && !matches.contains( cmd ) )
        {
          matches.add( cmd );
        }
      }
    }
    // if we have no match, use the default command
    if ( matches.size() == 0 )
    {
      // The default guarantees a non-empty result, and evaluating it reports the unknown command.
      matches.add( _defaultCommand );
    }
    return matches.toArray( new QuickjumpCommand[matches.size()] );
  }
}
