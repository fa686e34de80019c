/*
 * Collects the link children of one zone. Every link goes into one list, and the links whose
 * lookup order is set also go into a second list. validate checks each link and reports links to
 * the zone itself or to zone types not defined in the parent Zones. It then requires the gathered
 * lookup orders to be consecutive.
 */
package com.elnovio.pl.domain.geodata.zone.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import gw.xml.parser2.BaseAbstractNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Zone Linker object
 */
public class Links extends AbstractNode implements ParentNode {

  private List<Link> _links = new ArrayList<Link>();
  private Zone _def = null;
  private List<Link> _linksWithLookups = new ArrayList<Link>();


  public List<Link> getLinks() {
    return _links;  
  }

  public void addChild(Object obj)
  {
    if (!(obj instanceof Link))
      throw new IllegalArgumentException("Child of Links must be of type Link");
    Link l = (Link) obj;
    _links.add(l);
    // Filtering when a link is added keeps getLinksWithLookups ready without rescanning the links.
    if (l.getLookupOrder() != null)
      _linksWithLookups.add(l);
  }

  public List<Link> getLinksWithLookups()
  {
    return _linksWithLookups;
  }

  public void setParent(BaseAbstractNode parent)
  {
    _def = (Zone) parent;
  }

  public void validate(List<String> errors)
  {
    List<Integer> lookupOrders = new ArrayList<Integer>();
    for (Link link : _links)
    {
      link.validate(errors);
      //check lookup order
      if (link.getLookupOrder() != Integer.MAX_VALUE)
        lookupOrders.add(link.getLookupOrder());
      //Check link
      if (_def.getCode().equalsIgnoreCase(link.getToZone()))
        errors.add("ZoneType cannot be linked to itself, zonetype=" + _def.getCode());
      // The target code is lower-cased before it is looked up in the parent Zones, so the lookup
      // does not depend on how the link spells the code.
      if (_def.getZones().getZoneDef(link.getToZone().toLowerCase()) == null)
        errors.add("Invalid link zonetype (" + link.getToZone() + ") for zone (" + _def.getCode() + "), that zonetype is not defined.");
    }
    // Runs once after the loop, so all the gathered orders are checked together and any message
    // names them as "lookup order".
    Zones.checkConsecutive(lookupOrders, errors, "lookup order");
  }
}
