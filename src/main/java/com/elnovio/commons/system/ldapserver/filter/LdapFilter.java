/*
 * Turns a decoded search filter into a tree of filter objects and tests it against directory nodes
 * with three-valued logic. parse picks the class from the CONTEXT tag and recurses for and, or and
 * not. Leaf filters look up values by the lowercased attribute name and compare lowercased text.
 * extensibleMatch and unknown tags always give Undefined; Combination and Not pass it on, and the
 * searches in LdapNode treat it as no match.
 */
package com.elnovio.commons.system.ldapserver.filter;

import com.elnovio.commons.system.ldapserver.AsnConstants;
import com.elnovio.commons.system.ldapserver.AsnObject;
import com.elnovio.commons.system.ldapserver.ldaptree.LdapNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A search filter (RFC 4511 section 4.5.1). Matching gives TRUE, FALSE or null for Undefined.
 * Attribute names and values compare without regard to case.
 */
public abstract class LdapFilter
{
  /**
   * Whether the node matches; null when the result is Undefined.
   */
  public abstract Boolean matches( LdapNode node );

  /**
   * Reads a filter from its BER form, whose CONTEXT tag gives the kind of filter.
   */
  public static LdapFilter parse( AsnObject asn )
  {
    if( asn.getMessageClass() != AsnConstants.MessageClass.CONTEXT )
    {
      throw new IllegalArgumentException( "Expected a CONTEXT tagged filter, but received " + asn );
    }
    switch( asn.getTag() )
    {
      case 0:
      case 1:
        List<LdapFilter> filters = new ArrayList<>();
        for( AsnObject child : asn.getChildren() )
        {
          filters.add( parse( child ) );
        }
        // Tag 0 is and, tag 1 is or; an empty list gives TRUE for and and FALSE for or.
        return new Combination( asn.getTag() == 0, filters );
      case 2:
        return new Not( parse( asn.getChild( 0 ) ) );
      case 3:
      case 5:
      case 6:
      case 8:
        // Child 0 is the attribute name and child 1 the asserted value.
        return new Comparison( asn.getTag(), asn.getChild( 0 ).getString(), asn.getChild( 1 ).getString() );
      case 4:
        // The second child is a SEQUENCE of tagged parts, kept as parsed BER and read on each
        // match.
        return new Substrings( asn.getChild( 0 ).getString(), asn.getChild( 1 ).getChildren() );
      case 7:
        // present is primitive, and its content is the attribute name itself.
        return new Present( asn.getString() );
      default:
        return new Undefined();
    }
  }

  static String normalize( String s )
  {
    // Locale.ROOT keeps the result independent of the default locale, e.g. the Turkish dotless i.
    return s.toLowerCase( Locale.ROOT );
  }

  static Set<String> values( LdapNode node, String attribute )
  {
    // LdapNode.getAttribute expects a lowercased name.
    return node.getAttribute( normalize( attribute ) );
  }

  /**
   * and (tag 0) or or (tag 1).
   */
  static class Combination extends LdapFilter
  {
    private final boolean _and;
    private final List<LdapFilter> _filters;

    Combination( boolean and, List<LdapFilter> filters )
    {
      _and = and;
      _filters = filters;
    }

    @Override
    public Boolean matches( LdapNode node )
    {
      // Undefined is only noted, because a later decisive result still decides the outcome.
      boolean undefined = false;
      for( LdapFilter filter : _filters )
      {
        Boolean result = filter.matches( node );
        if( result == null )
        {
          undefined = true;
        }
        else if( result != _and )
        {
          // FALSE decides an and, TRUE decides an or: and(TRUE, Undefined) is Undefined, but
          // and(Undefined, FALSE) is FALSE.
          return result;
        }
      }
      return undefined ? null : _and;
    }
  }

  static class Not extends LdapFilter
  {
    private final LdapFilter _filter;

    Not( LdapFilter filter )
    {
      _filter = filter;
    }

    @Override
    public Boolean matches( LdapNode node )
    {
      Boolean result = _filter.matches( node );
      // not of Undefined stays Undefined.
      return result == null ? null : !result;
    }
  }

  /**
   * equalityMatch (3), greaterOrEqual (5), lessOrEqual (6) and approxMatch (8, taken as equality).
   */
  static class Comparison extends LdapFilter
  {
    private final int _kind;
    private final String _attribute;
    private final String _value;

    Comparison( int kind, String attribute, String value )
    {
      _kind = kind;
      _attribute = attribute;
      // The asserted value is lowercased once here, and each node value on every comparison.
      _value = normalize( value );
    }

    @Override
    public Boolean matches( LdapNode node )
    {
      Set<String> values = values( node, _attribute );
      if( values == null )
      {
        // A missing attribute gives FALSE rather than Undefined, so a not around it matches.
        return false;
      }
      for( String value : values )
      {
        // The order is String.compareTo on lowercased text, char by char, so "10" sorts before
        // "9".
        int comparison = normalize( value ).compareTo( _value );
        if( (_kind == 5 && comparison >= 0) || (_kind == 6 && comparison <= 0) || ((_kind == 3 || _kind == 8) && comparison == 0) )
        {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * substrings (4): initial [0], any [1] and final [2] parts, in order.
   */
  static class Substrings extends LdapFilter
  {
    private final String _attribute;
    private final List<AsnObject> _parts;

    Substrings( String attribute, List<AsnObject> parts )
    {
      _attribute = attribute;
      _parts = parts;
    }

    @Override
    public Boolean matches( LdapNode node )
    {
      Set<String> values = values( node, _attribute );
      if( values == null )
      {
        return false;
      }
      for( String value : values )
      {
        if( matchesValue( normalize( value ) ) )
        {
          return true;
        }
      }
      return false;
    }

    private boolean matchesValue( String value )
    {
      int position = 0;
      // position marks the end of the text already matched, so the parts must appear in order
      // without overlap. For "johnsmith" with initial "jo", any "hn" and final "th": position
      // becomes 2, then 4, and the final check 9 - 2 >= 4 passes.
      for( AsnObject part : _parts )
      {
        String s = normalize( part.getString() );
        if( part.getTag() == 0 )
        {
          if( !value.startsWith( s ) )
          {
            return false;
          }
          position = s.length();
        }
        else if( part.getTag() == 1 )
        {
          int index = value.indexOf( s, position );
          if( index < 0 )
          {
            return false;
          }
          position = index + s.length();
        }
        else if( !value.endsWith( s ) || value.length() - s.length() < position )
        {
          // Any tag other than 0 or 1 is taken as final. It must end the value without reaching
          // into matched text: "ab" with initial "ab" and final "b" fails, since 2 - 1 < 2.
          return false;
        }
      }
      return true;
    }
  }

  /**
   * present (7): the node has the attribute.
   */
  static class Present extends LdapFilter
  {
    private final String _attribute;

    Present( String attribute )
    {
      _attribute = attribute;
    }

    @Override
    public Boolean matches( LdapNode node )
    {
      // TRUE whatever the values are; never Undefined.
      return values( node, _attribute ) != null;
    }
  }

  /**
   * extensibleMatch and unknown kinds, which this server does not evaluate.
   */
  static class Undefined extends LdapFilter
  {
    @Override
    public Boolean matches( LdapNode node )
    {
      return null;
    }
  }
}
