package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Root node of an address-config.xml file. It holds the address definitions of the file and
 * collects the errors and warnings that validating them finds.
 */
public class AddressConfig extends AbstractNode implements ParentNode
{
  private List<AddressDef> addressDefs = new ArrayList<AddressDef>();
  private List<String> errors = new ArrayList<String>();
  private List<String> warnings = new ArrayList<String>();

  public void addChild(Object obj)
  {
    if (!(obj instanceof AddressDef))
      throw new IllegalArgumentException("Child of AddressConfig must be an AddressDef object");
    addressDefs.add((AddressDef) obj);
  }

  public List<AddressDef> getAddressDefs()
  {
    return addressDefs;
  }

  public List<String> getErrors()
  {
    return errors;
  }

  public List<String> getWarnings()
  {
    return warnings;
  }

  /**
   * Validates every address definition, so that one pass reports the problems of all of them.
   * The config is valid only when no definition added an error.
   */
  public boolean validate()
  {
    boolean valid = true;
    for (AddressDef addressDef : addressDefs)
    {
      valid &= addressDef.validate(this);
    }
    return valid && errors.isEmpty();
  }
}
