/*
 * Holds a shortcut's event id and key string, and can strip the known key words from that key. The
 * nested operation enum's toString returns lowercase names such as "fireevent".
 */
package com.elnovio.pl.web.action;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Shortcut
{
  public enum ShortcutOperation
  {
    FIRE_EVENT( "fireevent" ),
    OPEN_MENU( "openmenu" ),
    SET_FOCUS( "setfocus" );

    String _description;

    ShortcutOperation( String desc )
    {
      _description = desc;
    }

    @Override
    public String toString()
    {
      return _description;
    }
  }

  private static final List<String> wordsInShortcuts =
    ImmutableList.of( "ALT", "SHIFT", "ENTER", "SPACE", "HOME", "END", "UP", "DOWN", "LEFT", "RIGHT", "DELETE", "META",
                      "BACKSPACE" );
  /**
   * Plain alternation without word boundaries, and case-sensitive, so words are removed wherever
   * they appear. For example, "ALT+SHIFT+A" becomes "++A", while "alt+a" is left unchanged.
   */
  private static final Pattern wordsPattern = Pattern.compile( "(?:" + String.join( "|", wordsInShortcuts ) + ")" );

  private String _eventId;
  private String _key;

  public static final String DEFAULT_KEY = "ENTER";

  private Shortcut()
  {
    //disallow default constructor
  }

  public Shortcut( String eventId, String key )
  {
    _eventId = eventId;
    _key = key;
  }

  public String getKey()
  {
    return _key;
  }

  public String getEventId()
  {
    return _eventId;
  }

  public String getKeyWithoutShortcutWords()
  {
    Matcher matcher = wordsPattern.matcher( _key );
    // Only the words are removed; separators such as "+" remain in the result.
    return matcher.replaceAll( "" );
  }
}
