/*
 * Key for matching metadata nodes by name plus an optional env, with value equality over both
 * fields. Equality and hashing come from the commons-lang builders, which accept nulls, so a key
 * with a null name or env still works in a HashMap. toString omits the env when it is null or
 * empty, e.g. ("Foo", null) gives "Foo" and ("Foo", "dev") gives "Foo [env = dev]".
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import gw.xml.parser2.PLXMLNode;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class NameEnvHashKey {
  private String _name;
  private String _env;

  public NameEnvHashKey( PLXMLNode node ) {
    this( node.getAttributeValue( "name" ), node.getAttributeValue( "env" ) );
  }

  public NameEnvHashKey( String name ) {
    this( name, null );
  }

  public NameEnvHashKey( String name, String env ) {
    _name = name;
    _env = env;
  }

  public String getName() {
    return _name;
  }

  public String getEnv() {
    return _env;
  }

  public String toString() {
    return StringUtils.isEmpty( _env ) ? _name : _name + " [env = " + _env + "]";
  }

  public boolean equals( Object obj ) {
    if( null == obj || !(obj instanceof NameEnvHashKey) ) {
      return false;
    }
    NameEnvHashKey dbKey = (NameEnvHashKey) obj;
    return (new EqualsBuilder()).append( dbKey._name, _name ).append( dbKey._env, _env ).isEquals();
  }

  public int hashCode() {
    return (new HashCodeBuilder()).append( _name ).append( _env ).toHashCode();
  }
}
