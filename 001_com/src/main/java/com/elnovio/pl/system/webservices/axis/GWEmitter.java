package com.elnovio.pl.system.webservices.axis;

import com.elnovio.util.ScopedThreadLocal;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.CaseInsensitiveSet;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.axis.Version;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.utils.Messages;
import org.apache.axis.utils.XMLUtils;
import org.apache.axis.wsdl.fromJava.Emitter;
import org.apache.axis.wsdl.fromJava.Namespaces;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * GWEmitter
 */
public class GWEmitter extends Emitter {
  /**
   * A per-thread stack of emitters with the most recent first, so a nested emit sees the innermost
   * emitter.
   */
  private static final ScopedThreadLocal<LinkedList<GWEmitter>> _current =
          new ScopedThreadLocal<LinkedList<GWEmitter>>(new ScopedThreadLocal.Scope()) {
            @Override
            protected LinkedList<GWEmitter> initialValue() {
              return new LinkedList<GWEmitter>();
            }
          };

  /**
   * Retrieve the "current" GWEmitter used during the execution of "emit".
   * This allows us to access global-ish Emitter state during the various methods called during "emit"
   *
   * @return The current GWEmitter, or null if this method is called outside of "emit".
   */
  public static GWEmitter getCurrent() {
    // Returns null when no emit is running on this thread.
    return _current.get().isEmpty() ? null : _current.get().getFirst();
  }

  private static void pushEmitter(GWEmitter emitter) {
    _current.get().addFirst(emitter);
  }

  private static void popEmitter() {
    // The assert is checked only with assertions enabled. Otherwise removeFirst on an empty list
    // throws NoSuchElementException.
    assert !_current.get().isEmpty();
    _current.get().removeFirst();
  }

  /**
   * Case-insensitive, so "Foo" and "foo" are recorded once.
   */
  private CaseInsensitiveSet<CharSequence> _typeNames = new CaseInsensitiveSet<CharSequence>();

  public void addType(CharSequence type) {
    _typeNames.add(type);
  }

  public CaseInsensitiveSet<CharSequence> getTypeNames() {
    return _typeNames;
  }

  @Override
  protected Types createTypesObj(Definition def, TypeMapping tm,
                              TypeMapping defaultTM, Namespaces namespaces,
                              String targetNamespace, List stopClasses,
                              ServiceDesc serviceDesc, Emitter emitter){
    // Only GW service descriptions use GWTypes; others fall back to the Axis types object.
    if(serviceDesc instanceof GWServiceDesc)
    {
      // GWTypes receives only the default type mapping; tm is not passed on.
      return new GWTypes (def, defaultTM, namespaces,
                            targetNamespace, stopClasses,
                            serviceDesc,emitter);
    } else {
      return super.createTypesObj(def, tm, defaultTM, namespaces, targetNamespace, stopClasses, serviceDesc, emitter);
    }
  }

  /**
   * Produces GWServiceDesc, the kind for which createTypesObj chooses GWTypes.
   */
  protected ServiceDesc createServiceDesc() {
    return new GWServiceDesc();
  }

  public Document emit(int mode)
          throws IOException, WSDLException, SAXException, ParserConfigurationException {
    // Pushed before any WSDL generation so getCurrent works throughout, and popped in finally even
    // when emit throws.
    pushEmitter(this);

    try {
      Definition def;
      Document doc;
      Class[] extraClasses = getExtraClasses();

      switch (mode) {
        // Mode 1 is interface only. Extra classes are written into the types before the document
        // is built. The cast requires types to be a GWTypes.
        case 1: {
          // Get the WSDL (interface only)
          def = getIntfWSDL();
          if (extraClasses != null) {
            for (Class extraClass : extraClasses) {
              IType extraType = TypeSystem.get(extraClass);
              ((GWTypes) types).writeTypeForPart(extraType, null, this);
            }
          }

          // Turn the WSDL Definition into an XML Document
          WSDLWriter wsdlWriter = WSDLFactory.newInstance().newWSDLWriter();
          doc = wsdlWriter.getDocument(def);

          // Add the WSDL types to the document
          types.insertTypesFragment(doc);
          break;
        }
        // Mode 2 is implementation only and carries no types section.
        case 2: {
          // Get the implementation WSDL
          def = getImplWSDL();

          // Turn the WSDL Definition into an XML Document
          WSDLWriter wsdlWriter = WSDLFactory.newInstance().newWSDLWriter();
          doc = wsdlWriter.getDocument(def);

          // Types are not added to the implementation WSDL.
          break;
        }
        // Any other mode produces the interface and the implementation together.
        default: {
          // Get the WSDL (interface and implementation)
          def = getWSDL();
          if (extraClasses != null) {
            for (Class extraClass : extraClasses) {
              IType extraType = TypeSystem.get(extraClass);
              ((GWTypes) types).writeTypeForPart(extraType, null, this);
            }
          }

          // Turn the WSDL Definition into an XML Document
          WSDLWriter wsdlWriter = WSDLFactory.newInstance().newWSDLWriter();
          doc = wsdlWriter.getDocument(def);

          // Add the WSDL types to the document
          types.insertTypesFragment(doc);
        }
      }

      // Add a comment with the version
      if (versionMessage == null) {
        versionMessage = Messages.getMessage("wsdlCreated00",
                XMLUtils.xmlEncodeString(Version.getVersion()));
      }

      // A versionMessage set to an empty string suppresses the comment.
      if (versionMessage != null && versionMessage.length() > 0) {
        Comment wsdlVersion = doc.createComment(versionMessage);
        // The comment becomes the first child of the root element.
        doc.getDocumentElement().insertBefore(wsdlVersion,
                doc.getDocumentElement().getFirstChild());
      }
      return doc;
    } finally {
      popEmitter();
    }
  }
}
