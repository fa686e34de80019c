/*
 * Pairs an interface name with an implementation name as two separately set strings, both null
 * until set. Nothing here checks that the two agree or that either names an existing type.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class ImplementsInterfaceDataImpl extends WritableMetadataObject {

  private String _interfaceName;
  private String _implementationName;
  

  public String getInterfaceName() {
    return _interfaceName;
  }

  public void setInterfaceName( String interfaceName ) {
    _interfaceName = interfaceName;
  }

  public String getImplementationName() {
    return _implementationName;
  }

  public void setImplementationName( String implementationName ) {
    _implementationName = implementationName;
  }

}
