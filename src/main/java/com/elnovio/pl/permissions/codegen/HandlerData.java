/*
 * Wraps one handler element from a security configuration file, together with the path it came
 * from, and reads its attributes and child codes for the generators. The tag name selects a
 * special HandlerGenerator from a fixed map of three producer-code handlers; any other tag has
 * none. Child elements supply the custom handler class, the system permission types and the
 * producer statuses, each read as the code attribute of children with a given tag, in document
 * order.
 */
package com.elnovio.pl.permissions.codegen;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.elnovio.pl.permissions.codegen.pc.AccountProducerCodeHandlerGenerator;
import com.elnovio.pl.permissions.codegen.pc.JobProducerCodeHandlerGenerator;
import com.elnovio.pl.permissions.codegen.pc.PolicyPeriodProducerCodeHandlerGenerator;
import com.elnovio.pl.permissions.codegen.schema.AbstractHandlerNode;
import com.elnovio.pl.permissions.codegen.schema.AbstractStandardHandlerNode;
import com.elnovio.pl.permissions.codegen.schema.HandlerNode;
import com.elnovio.pl.permissions.codegen.schema.SystemPermTypeNode;
import com.elnovio.pl.permissions.codegen.schema.pc.ProducerStatusNode;
import com.elnovio.simplexml.SimpleXmlNode;
import com.elnovio.simplexml.api.IXmlElement;
import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HandlerData
{
  /**
   * Keyed by element tag. getGenerator returns null for any tag not listed here, which is how
   * generate and getEntity tell standard handlers apart. One generator instance is shared by every
   * HandlerData.
   */
  private static final Map<String, HandlerGenerator> HANDLER_GENERATORS = ImmutableMap.of(
    "PolicyPeriodProducerCodeHandler", new PolicyPeriodProducerCodeHandlerGenerator(),
    "AccountProducerCodeHandler", new AccountProducerCodeHandlerGenerator(),
    "JobProducerCodeHandler", new JobProducerCodeHandlerGenerator()
  );

  private final Path _securityConfig;
  private final SimpleXmlNode _handlerNode;

  HandlerData( Path securityConfig, SimpleXmlNode handlerNode )
  {
    _securityConfig = securityConfig;
    _handlerNode = handlerNode;
  }

  public Path getPath()
  {
    return _securityConfig;
  }

  public String getTag()
  {
    return _handlerNode.getName();
  }

  public HandlerGenerator getGenerator()
  {
    return HANDLER_GENERATORS.get( getTag() );
  }

  public int getNumChildren()
  {
    return _handlerNode.getNumChildren();
  }

  public Set<String> getAttributeNames()
  {
    return _handlerNode.getAttributeNames();
  }

  public String getAttribute( XmlAttributeDeclaration<String> attribute )
  {
    return SimpleXmlUtil.getAttribute( (IXmlElement)_handlerNode, attribute );
  }

  public boolean getBoolean( XmlAttributeDeclaration<Boolean> attribute )
  {
    return SimpleXmlUtil.getBoolean( (IXmlElement)_handlerNode, attribute );
  }

  public boolean hasAttribute( XmlAttributeDeclaration<?> attribute )
  {
    return SimpleXmlUtil.hasAttribute( (IXmlElement)_handlerNode, attribute );
  }

  public String getKey()
  {
    return getAttribute( AbstractHandlerNode.PERM_KEY );
  }

  public String getDescription()
  {
    return getAttribute( AbstractHandlerNode.DESC );
  }

  /**
   * Writes into the parsed element itself, so later getDescription calls, and configOrHandler, see
   * the new value.
   */
  public void setDescription( String description )
  {
    SimpleXmlUtil.setAttribute( (IXmlElement)_handlerNode, AbstractHandlerNode.DESC, description );
  }

  /**
   * Iterables.getOnlyElement returns null when there is no Handler child and throws
   * IllegalArgumentException when there are two or more.
   */
  public String getCustomHandler()
  {
    return Iterables.getOnlyElement( getCodes( "Handler", HandlerNode.CODE ), null );
  }

  public List<String> getSystemPermTypes()
  {
    return getCodes( "SystemPermType", SystemPermTypeNode.CODE );
  }

  public List<String> getProducerStatuses()
  {
    return getCodes( "ProducerStatus", ProducerStatusNode.CODE );
  }

  /**
   * Reads only direct children whose tag matches exactly; an element with no such children gives
   * an empty list, not null.
   */
  private List<String> getCodes( String childTag, XmlAttributeDeclaration<String> codeAttribute )
  {
    List<String> codes = new ArrayList<>();
    for( SimpleXmlNode child : _handlerNode.getChildren() )
    {
      if( childTag.equals( child.getName() ) )
      {
        codes.add( SimpleXmlUtil.getAttribute( (IXmlElement)child, codeAttribute ) );
      }
    }
    return codes;
  }

  /**
   * Standard handlers read their entity from the entity attribute, while special ones ask their
   * generator.
   */
  public String getEntity()
  {
    HandlerGenerator generator = getGenerator();
    if( generator == null )
    {
      return getAttribute( AbstractStandardHandlerNode.ENTITY );
    }
    return generator.getEntityName( this );
  }

  public boolean isInternal()
  {
    return getBoolean( AbstractHandlerNode.INTERNAL );
  }

  /**
   * Internality also counts as explicit when the handler is marked external.
   */
  public boolean isInternalityExplicit()
  {
    return hasAttribute( AbstractHandlerNode.INTERNAL ) || isExternal();
  }

  public boolean isExternal()
  {
    return getBoolean( AbstractHandlerNode.EXTERNAL );
  }

  /**
   * Externality also counts as explicit when the handler is marked internal, mirroring
   * isInternalityExplicit.
   */
  public boolean isExternalityExplicit()
  {
    return hasAttribute( AbstractHandlerNode.EXTERNAL ) || isInternal();
  }
}
