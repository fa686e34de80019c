package com.elnovio.pl.system.webservices.axis;

import gw.config.CommonServices;
import gw.lang.reflect.IErrorType;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.utils.Messages;
import org.apache.axis.wsdl.fromJava.Emitter;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Axis parameter description whose type comes from a Gosu IParameterInfo instead of the WSDD type
 * QName.
 */
public class GWParameterDesc extends ParameterDesc
{
  private IParameterInfo _paramInfo;

  public GWParameterDesc( OperationDesc operation )
  {
    super( operation );
  }

  public GWParameterDesc( OperationDesc operation, QName name, byte mode, QName typeQName )
  {
    super( operation, name, mode, typeQName );
  }

  public IParameterInfo getParamInfo()
  {
    return _paramInfo;
  }

  public void setParamInfo( IParameterInfo paramInfo )
  {
    _paramInfo = paramInfo;
  }

  protected IType getType()
  {
    // Precondition: setParamInfo must have been called, or this call fails on a null _paramInfo.
    return _paramInfo.getFeatureType();
  }

  /**
   * <p> This will run across the complex types, writing out whatever is
   * necessary.  Returns the name of the part, or null if no part is needed.
   */
  public String writePartToMessage(Emitter emitter, Types wsdlTypes,
                                   Map usedElementNames,
                                   Definition def, Message msg, boolean request) throws WSDLException, AxisFault
  {
    // make sure we need to write this part
    if( getType() == IJavaType.pVOID )
    {
      return null;
    }
    else if( request && getMode() == OUT )
    {
      // Requests carry only IN parameters and responses only OUT ones; the other direction gets no
      // part.
      return null;
    }
    else if( !request && getMode() == IN )
    {
      return null;
    }

    Part part = def.createPart();
    if( getDocumentation() != null )
    {
      part.setDocumentationElement( emitter.createDocumentationElement( getDocumentation() ) );
    }
    IType type = getType();
    QName typeQName;

    // only [in] and [return] params are allowed in rpc/enc
    if( getMode() != IN && !getIsReturn() )
    {
      // Reached for IN parameters and return values only; INOUT and OUT throw here.
      throw new UnsupportedOperationException( "Out params not supported" );
    }

    if( emitter.getUse() == Use.ENCODED || emitter.getStyle() == Style.RPC )
    {

      typeQName = null;
      // A missing or unresolved type gives no type QName, so no part is added.
      if( type != null && !(type instanceof IErrorType) )
        typeQName = ((GWTypes)wsdlTypes).writeTypeAndSubTypeForPart( type, null, emitter );

      if( typeQName != null )
      {
        // set the part
        part.setName( getName() );
        part.setTypeName( typeQName );
        msg.addPart( part );
      }
    }
    else if( emitter.getUse() == Use.LITERAL )
    {
      //## todo: this is not quite supported yet
      throw new UnsupportedOperationException("doc/literal not supported");
    }

    // The name is returned even when no part was added to the message.
    return getName();
  }

  @Override
  public  QName getTypeQName() //## todo: remove this???
  {
    // Always null; the configured type is available through getOriginalTypeQName, as matches uses
    // it.
    return null;
  }

  public Object convertValue( Object value )
  {
    // Coerces the incoming value to this parameter's Gosu type.
    return CommonServices.getCoercionManager().convertValue( value, getType() );
  }

  public Deserializer getDeserializer( QName type, String namespace,
                                              DeserializationContext context, QName qname, Class destClass, String localName) throws SAXException
  {
    Deserializer dser;

    // If there isn't a type given, but there is a non-null and non-empty
    // namespace, use the qname (the xml type of this parameter/return).
    // TODO: Note in the spec that symmetric deserialization is not assumed.
    if (type == null &&
              (namespace != null && !namespace.equals(""))) {
      dser = context.getDeserializerForType(qname);
    } else {
      // The type may still be null, but let the context do the best
      // it can with this assumption.
      dser = context.getDeserializer(destClass, type);

      // If there wasn't a deserializer found, and we're looking for an
      // array type and have a doc/lit style operation, AND we got a null
      // type for this parameter, then we assume the parameter was an array
      // type.  The recursive case if a null type is passed in can cause
      // this since getTypeFromClass may return a null for some classes
      // but we want to deserialize the original array.
      if (dser == null &&
        destClass != null &&
        destClass.isArray() &&
          getOperation().getStyle() == Style.DOCUMENT) {
        dser = context.getDeserializerForClass(destClass);
      }
    }

    if (dser == null) {
      // There was no implicit match, so try the context, preferring
      // a match against the type given.
      if (type != null) {
        // The operation's service type mapping is consulted before the deserialization context.
        dser = getOperation().getParent().getTypeMapping().getNewStyleDeserializer(type);
        if (dser == null) {
          dser = context.getDeserializerForType(type);
          if (null != destClass && dser == null &&
            Element.class.isAssignableFrom(destClass)) {
            // Handle case of getElementAsDOM & we're expecting an xmlSchema:any
            // return not-matching-XML schema type was seen. Assume element.
            dser = context.getDeserializerForType(Constants.SOAP_ELEMENT);
          }

          if (dser == null) {
            dser = context.getDeserializerForClass(destClass);
          }

          if (dser == null) {
            // There really is no handler!
            throw new SAXException(Messages.getMessage("noDeser01",
                    localName, "" + type));
          } else if (getJavaType() != null) {
            Class xsiClass = context.getTypeMapping().getClassForQName(type);

            if (null != xsiClass) {
              // check to see if the JavaType from the WSDL is compatible
              // with the type the xsi:type is remapped to

              // if the types are not compatible, throw an exception
              if (!JavaUtils.isConvertable(xsiClass, destClass)) {
                throw new SAXException("Bad types (" + xsiClass + " -> " + destClass + ")");
              }
            }
          }
        }
      } else {
        // Still no type? Go with pure JavaClass match
        dser = context.getDeserializerForClass(destClass);
        if (dser == null) {
          dser = new DeserializerImpl();
        }
      }
    }

    return dser;
  }

  public boolean isSubtype( Object value )
  {
    // Compares type identity only: any runtime type other than the exact declared type counts,
    // without an assignability check.
    return getType() != TypeSystem.getFromObject( value );
  }

  public QName getOriginalTypeQName()
  {
    // Exposes the superclass type QName that the getTypeQName override hides.
    return super.getTypeQName();
  }
}
