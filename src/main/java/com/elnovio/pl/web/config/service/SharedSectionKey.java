/*
 * Key naming a shared section by id and optional mode, with ordering, equality and a type-relative
 * name. buildSectionKeys turns one section config into one key per mode in its pipe-separated mode
 * attribute, or a single mode-less key when there is none. Modes are lowercased on construction,
 * so equality, hashing and ordering ignore the case of the given mode.
 */
package com.elnovio.pl.web.config.service;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.config.IPCFElementConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SharedSectionConfig;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class SharedSectionKey implements Comparable, Serializable {

  public static final String DEFAULT_MODE_VALUE = "default";
  public static final char WITH_SPLIT_CHAR = '|';
  private String _id;
  private String _mode;

  /**
   * A missing id records a verification error against the current context and yields an empty
   * array, so callers get no keys rather than an exception.
   */
  public static SharedSectionKey[] buildSectionKeys( IPCFElementConfig section )
  {
    if( section.getId() == null )
    {
      PCFVerificationContextImpl.getCurrent().addError((PCFElementConfig) section, new DisplayKey( "Java.Web.PCFVerification.Base.EmptyId" ));
      return new SharedSectionKey[0];
    }

    String withAttribute = null;
    if( section instanceof SharedSectionConfig ) {
      withAttribute = ((SharedSectionConfig)section).getMode();
    }

    if( StringUtils.isEmpty( withAttribute ) ) {
      return new SharedSectionKey[] { new SharedSectionKey( section.getId(), null ) };
    } else {
      // StringUtils.split drops empty tokens, so "view|edit" gives two keys and "view||edit" also
      // gives two.
      String[] modes = StringUtils.split( withAttribute, WITH_SPLIT_CHAR );
      SharedSectionKey[] keys = new SharedSectionKey[modes.length];
      for( int i = 0; i < keys.length; i++ )
      {
        String mode = modes[i];
        keys[i] = new SharedSectionKey( section.getId(), mode );
      }
      return keys;
    }
  }

  public SharedSectionKey( String id, String mode )
  {
    _id = id;
    if( mode != null ) {
      _mode = mode.toLowerCase();
    }
  }

  public String getId()
  {
    return _id;
  }

  public String getMode()
  {
    return _mode;
  }

  /**
   * Sorts by id, then by mode, with a mode-less key before any key that has a mode; a non-key
   * argument compares as equal.
   */
  public int compareTo( Object o )
  {
    if( !(o instanceof SharedSectionKey) )
    {
      return 0;
    }

    SharedSectionKey other = (SharedSectionKey) o;

    int compareIds = _id.compareTo( other._id );
    if( compareIds != 0 ) {
      return compareIds;
    }

    if( _mode == null ) {
      return other._mode == null ? 0 : -1; // null modes are *first* in list
    }
    if( other._mode == null ) {
      return 1; // null modes are *first* in list
    }
    return  _mode.compareTo( other._mode );
  }

  public boolean equals( Object o )
  {
    if( this == o ) return true;
    if( !(o instanceof SharedSectionKey) ) return false;

    final SharedSectionKey sharedSectionKey = (SharedSectionKey) o;

    if( !_id.equals( sharedSectionKey._id ) ) return false;
    return _mode != null ? _mode.equals( sharedSectionKey._mode ) : sharedSectionKey._mode == null;
  }

  public int hashCode()
  {
    int result;
    result = _id.hashCode();
    // Combines id and mode hashes to match what equals compares; a null mode contributes 0.
    result = 29 * result + (_mode != null ? _mode.hashCode() : 0);
    return result;
  }

  public String toString() {
    String result = "(id=\"" + _id + "\"";
    if( _mode != null ) {
      result += " with=\"" + _mode + "\"";
    }
    result += ")";
    return result;
  }

  public SharedSectionKey buildDefaultKey()
  {
    return new SharedSectionKey( this.getId(), DEFAULT_MODE_VALUE );
  }

  /**
   * E.g. id Foo with mode edit gives Foo_edit; without a mode it is just Foo.
   */
  public String getTypeRelativeName()
  {
    return _id + (_mode == null ? "" : ("_" + _mode));
  }
}
