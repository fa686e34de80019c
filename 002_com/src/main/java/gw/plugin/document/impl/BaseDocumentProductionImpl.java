package gw.plugin.document.impl;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.system.util.TaskQueue;

import gw.api.util.WrapperException;
import gw.document.ContextObject;
import gw.document.DocumentContentsInfo;
import gw.document.DocumentCreationInfo;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.i18n.DateTimeFormat;
import gw.lang.GosuShop;
import gw.lang.parser.ExternalSymbolMapSymbolTableWrapper;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuObject;
import gw.lang.reflect.gs.IGosuProgram;
import gw.lang.reflect.java.JavaTypes;
import entity.User;
import entity.Document;
import typekey.DocumentSection;
import typekey.DocumentSecurityType;
import typekey.DocumentStatusType;
import typekey.DocumentType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import entity.KeyableBean;
import gw.pl.util.ExceptionUtil;
import gw.plugin.document.IDocumentProductionBase;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;

public abstract class BaseDocumentProductionImpl implements IDocumentProductionBase {
   /**
    * Every asynchronous request posts to this one named queue.
    */
   protected static final String DOC_QUEUE_NAME = "DocumentCreationQueue"; 

   /**
    * Synchronous and asynchronous creation are both enabled by default.  To disable one
    * or the other, override the methods below.
    */
   public boolean asynchronousCreationSupported(IDocumentTemplateDescriptor templateDescriptor) {
      return true;
   }

   public boolean synchronousCreationSupported(IDocumentTemplateDescriptor templateDescriptor) {
      return true;
   }

   /**
    * Returns before the document exists, and failures inside the task never reach the caller.
    * Unlike fieldValues, parameters must not be null.
    */
   protected void createAynchronousDocumentCreationTask(final IDocumentProductionBase documentProductionImpl,
                                                        final IDocumentTemplateDescriptor descriptor, final Map parameters,
                                                        final Map fieldValues) {
      final IDocumentProductionBase finalImpl = documentProductionImpl;
      final IDocumentTemplateDescriptor finalDescriptor = descriptor;
      // A fresh bundle, so the later commit holds none of the caller's pending changes.
      final Bundle finalBundle = new EntityBundleImpl();
      final Document finalDocument = Document.TYPE.newInstance(finalBundle);

      // copy the field values onto the new document so the runnable below does not depend on the caller's map
      if( fieldValues != null) {
        for(Object o : fieldValues.keySet() ) {
          // Keys must be Strings; this cast sits outside the try, so any other key type throws to
          // the caller.
          final String key = (String) o;
          try {
            finalDocument.setFieldValue(key, fieldValues.get(key) );
          } catch (Exception e) {
            // fields that cannot be set are skipped
          }
        }
      }
      // move parameter entities into the new bundle to avoid concurrent modification
      // after we return from createDocument()
      final Map<Object, Object> finalParameters = new HashMap<Object, Object>();
      for (final Object key : parameters.keySet()) {
        final Object value = parameters.get(key);

        if (value instanceof KeyableBean) {
          // The task runs later, so entity parameters must belong to the task's own bundle, not
          // the caller's.
          finalParameters.put(key, addOrLoad(finalBundle, (KeyableBean) value));
        } else {
          finalParameters.put(key, value);
        }
      }

      // Create or get the document creation queue.
      TaskQueue docCreationQueue = TaskQueue.getInstance(DOC_QUEUE_NAME);

      // Create the runnable to run the task and post it to the document creation queue.  This method returns immediately and the task will be run at a later time.
      docCreationQueue.postTask(new Runnable() {
        public void run() {
          CommonDependencies commonDependencies = PLDependencies.getCommonDependencies();
          // Saved so the finally block can restore the thread's token even when creation fails.
          ServiceToken oldToken = commonDependencies.getServiceToken();
          try {
            // Run as the system user.
            PermCheck.set();
            // The token carries a fixed User key, not the caller's user.
            commonDependencies.setServiceToken(new SystemUserServiceToken());

            DocumentContentsInfo contentsInfo = finalImpl.createDocumentSynchronously(finalDescriptor, finalParameters);
            // The stream is attached to the document below, so other response types cannot be
            // stored. Throwing here skips the commit.
            if (contentsInfo.getResponseType() != DocumentContentsInfo.DOCUMENT_CONTENTS) {
               throw new IllegalStateException("Asynchronous document creations must return document contents!");
            }

            // Metadata is set only after generation succeeds.
            finalDocument.setDMS(Boolean.TRUE);
            finalDocument.setDateModified(PLDependencies.getSystemClock().getDateTime());
            finalDocument.setName(finalDescriptor.getName());
            finalDocument.setType(DocumentType.getTypeKey(finalDescriptor.getTemplateType()));
            finalDocument.setSecurityType(DocumentSecurityType.getTypeKey(finalDescriptor.getDefaultSecurityType()));
            // The "section" metadata value must be a String or the cast fails.
            finalDocument.setSection(DocumentSection.getTypeKey( (String) finalDescriptor.getMetadataPropertyValue("section")));
            finalDocument.setMimeType(finalDescriptor.getMimeType());
            finalDocument.setStatus(DocumentStatusType.TC_DRAFT.get());
            DocumentCreationInfo dci = new DocumentCreationInfo(finalDocument);
            dci.setFile(finalDocument.getName(),
                        contentsInfo.getResponseMimeType(),
                        contentsInfo.getInputStream());

            // make sure the bundle holds nothing but the new document
            removeUnwantedModifiedBeansFromBundle(finalBundle, finalDocument);

            // persist the document to the database
            finalBundle.commit();
          } finally {
            // Token restored before PermCheck is cleared, on both success and failure.
            commonDependencies.setServiceToken(oldToken);
            PermCheck.clear();
          }
        }
      });
   }

   // new beans are added to the bundle, persisted ones are loaded into it
   private KeyableBean addOrLoad(Bundle bundle, KeyableBean bean) {
      // A temporary ID means the bean was never persisted, so it is added. Persisted beans are
      // reloaded by ID, and the task then uses the bundle's copy.
      if (bean.getID().isTemporary()) {
         return bundle.add(bean);
      }
      return bundle.loadBean(bean.getID());
   }

   private static class SystemUserServiceToken extends ServiceToken
   {
     public SystemUserServiceToken()
     {
       setUserID(new Key(User.TYPE.get(), 2L));
     }
   }

   /**
    * Eviction is by ID; only the bean equal to wantedBean stays.
    */
   protected void removeUnwantedModifiedBeansFromBundle(Bundle bundle, KeyableBean wantedBean) {
      for (Object o : InternalMethods.asBundleInternal(bundle).getModifiedBeans()) {
         KeyableBean bean = (KeyableBean) o;
         if (!wantedBean.equals(bean)) {
            InternalMethods.asBundleInternal(bundle).evict(bean.getID());
         }
      }
   }

   /**
    * Helper method which adds values from the symbols map into the given symbol table.
    */
   protected void addSymbolsToSymbolTable(ISymbolTable symbolTable, IDocumentTemplateDescriptor template, Map symbols) {
      // Order matters. Default-value expressions and form fields are evaluated against the table
      // built so far, so each step can use symbols added by the earlier ones.
      addSymbolMapValuesToSymbolTable(symbolTable, template, symbols);
      addContextObjectsToSymbolTable(symbolTable, template, symbols);
      addFormFieldsToSymbolTable(symbolTable, template);
   }

   protected void addSymbolMapValuesToSymbolTable(ISymbolTable symbolTable, IDocumentTemplateDescriptor template, Map symbols) {
      for (Object nextKey : symbols.keySet()) {
         String keyName = nextKey.toString();
         Object entry = symbols.get(nextKey);

         // Context objects declared by the template are typed by their declared type; other
         // entries by their runtime value.
         if (template != null && template.getContextObjectDisplayName(keyName) != null) {
            // the entry is or contains an entity type wrapped into a String. We just pass it on as if it was a bean.
            String typeName = template.getContextObjectType(keyName);
            KeyableBean bean = null;

            // Declared non-bean, non-typekey values are put with String type whatever their actual
            // class.
            if (typeName != null && !ContextObject.isBeanType(typeName)) {
               if (ContextObject.isTypeKeyType(typeName)) {
                  // It is or contains a typecode item of the corresponding typelist. If it contains
                  // one then the typecode is encoded as a string.
                  ITypeList typeList = (ITypeList) ContextObject.getIntrinsicType(typeName);

                  TypeKey typeKey;
                  if (entry instanceof TypeKey) {
                     typeKey = (TypeKey) entry;
                  } else {
                     // A value that is neither a TypeKey nor a String fails this cast. A null or
                     // empty code yields a null typekey.
                     String typeCode = (String) entry;
                     typeKey = (!StringUtils.isEmpty(typeCode))
                        ? typeList.getTypeKey((String) typeCode) : null;
                  }

                  putSymbolInSymbolTable(symbolTable, keyName, typeList, typeKey);
               } else {
                  // It is or contains a primitive type or serializable object, which can be handled as primitive type.
                  putSymbolInSymbolTable(symbolTable, keyName, JavaTypes.STRING(), entry);
               }
            } else {
               // process a bean or null which we assume is typed
               if (entry instanceof KeyableBean) {
                  bean = (KeyableBean) entry;
               } else {
                  // A null or empty key string leaves bean null, so the symbol gets the declared
                  // type with a null value.
                  String beanKeyString = (String) entry;
                  if (!StringUtils.isEmpty(beanKeyString)) {
                     bean = PLDependencies.getCommonDependencies().getEntitySource().loadBean(KeyUtil.decodeFromString(beanKeyString));
                  }
               }
               if (bean != null) {
                  putSymbolInSymbolTable(symbolTable, keyName, bean.getIntrinsicType(), bean);
               } else {
                  // template is non-null here, since this branch is reached only through a
                  // declared context object.
                  putSymbolInSymbolTable(symbolTable, keyName, ContextObject.getIntrinsicType(template.getContextObjectType(keyName)), bean);
               }
            }
         } else {
            // Entries not defined as context objects are added with their actual type;
            // null entries use the template's declared type, falling back to Object.

            if (entry == null) {
               // A null entry has no runtime type, so the declared type is used, or Object when
               // there is none.
               IType intrinsicType = null;
               if( template != null)
                  intrinsicType =ContextObject.getIntrinsicType(template.getContextObjectType(keyName));
               if( intrinsicType == null)
                 intrinsicType = TypeSystem.get(Object.class);
               putSymbolInSymbolTable(symbolTable, keyName, intrinsicType, null);
            } else {
               if (entry instanceof IGosuObject) {
                  putSymbolInSymbolTable(symbolTable, keyName, ((IGosuObject) entry).getIntrinsicType(), entry);
               } else {
                  // not every entry is a Gosu object
                  putSymbolInSymbolTable(symbolTable, keyName, TypeSystem.get(entry.getClass()), entry);
               }
            }
         }
      }
   }

   protected void addContextObjectsToSymbolTable(ISymbolTable symbolTable, IDocumentTemplateDescriptor template, Map symbols) {
      String[] contextObjNames = template.getContextObjectNames();
      for (String objName : contextObjNames) {
         // containsKey, not a null test. A key present with a null value suppresses the default.
         if (!symbols.containsKey(objName)) {
            Object value = getContextObjectDefaultValue(symbolTable, template, objName);
            putSymbolInSymbolTable(symbolTable, objName, ContextObject.getIntrinsicType(template.getContextObjectType(objName)), value);
         }
      }
   }

   protected void putSymbolInSymbolTable(ISymbolTable symbolTable, String symbol, IType type, Object value) {
      try {
         symbolTable.putSymbol(GosuShop.createSymbol(symbol, type, value));
      } catch (Exception e) {
         // A null type gets its own message, without the original exception as cause.
         if( type != null)
         throw new RuntimeException("Unable to add symbol \"" + symbol + "\" of type \"" +
            type.getName() + "\" to symbol table.", e);
         else
            throw new RuntimeException("Symbol \"" + symbol + "\" has null type");
      }
   }

   protected Object getContextObjectDefaultValue(ISymbolTable symbolTable, IDocumentTemplateDescriptor template, String objName) {
      // No default expression yields null. The expression sees the symbols already added.
      IGosuProgram expr = template.getCompiledContextObjectDefaultValueExpression(symbolTable, objName);
      return (expr == null) ? null : expr.evaluate(new ExternalSymbolMapSymbolTableWrapper(symbolTable));
   }

   /**
    * Helper method which adds calculated values for all of the fields declared in the template to the given symbol table.
    */
   protected void addFormFieldsToSymbolTable(ISymbolTable symbolTable, IDocumentTemplateDescriptor template) {
      // now put all of the form field values into the symbol table
      String[] formFieldNames = template.getFormFieldNames();
      // Fields are added in declared order, and each is evaluated against a table that already
      // holds the earlier fields.
      for (String fieldName : formFieldNames) {
         Object result = getFormFieldValue(symbolTable, template, fieldName);
         if (result != null) {
            symbolTable.putSymbol(GosuShop.createSymbol(fieldName, TypeSystem.getFromObject(result), result));
         } else {
            // A null result has no runtime type, so Object is used.
            symbolTable.putSymbol(GosuShop.createSymbol(fieldName, JavaTypes.OBJECT(), result));
         }
      }
   }

   protected Object getFormFieldValue(ISymbolTable symbolTable, IDocumentTemplateDescriptor template, String fieldName) {
       try {
         IGosuProgram expr = template.getFormFieldCompiledExpression(symbolTable, fieldName);
         Object result = expr.evaluate(new ExternalSymbolMapSymbolTableWrapper(symbolTable));
         return template.getFormFieldDisplayValue(fieldName, result);
      } catch( Throwable e ) {
         // Any Throwable, Errors included, is wrapped with the field name and template identifier.
         throw new WrapperException( "On field " +  fieldName + " in template " + template.getIdentifier(), e);
      }
   }


    /**
     * Null yields "", a Date the MEDIUM output format, anything else toString.
     */
    protected String makeStringFrom( Object obj ){
        String result;
        
        if ( obj == null ){
            result = "";
        } else if ( obj instanceof Date ){
            result = DateFormatUtil.getOutputDateFormat( DateTimeFormat.MEDIUM, null ).format(obj);
        } else {
            result = obj.toString();
        }
        
        return result;
    }
    
    // Field output routines for use by the template methods.
  
   /**
    * Returns the formatted string which should be included into the document as the text value for the given field name.
    * The field's compiled expression is evaluated against the symbol table and converted to its display value:
    * <p/>
    * a) a java.util.Date is formatted as a medium format date.
    * b) any other non-null value is output as its string representation.
    * c) a null value is output as the empty string.
    *
    * @param symbolTable        the symbol table used for evaluating the form field.
    * @param templateDescriptor the template descriptor that is being used to generate the document. This is used for retrieving the form field values.
    * @param fieldName          the name of the field that is being requested for output. this is the name declared in IDocumentTemplateDescriptor.getFormFieldNames.
    * @return the string that should be included as the text value of this field into the document
    */
   protected String getFieldValue(ISymbolTable symbolTable, IDocumentTemplateDescriptor templateDescriptor,
                                  String fieldName) {
      // Scripted expression (or no value expression at all) 
      String fieldValue = templateDescriptor.getFormFieldValueExpression(fieldName);
      // Unlike getFormFieldValue, a failure here may yield an empty value instead of an exception.
      Object value;
      try {
        IGosuProgram expr = templateDescriptor.getFormFieldCompiledExpression( symbolTable, fieldName );
        value = expr.evaluate( new ExternalSymbolMapSymbolTableWrapper( symbolTable ) );
      } catch ( Exception e ) {
        // An ArrayIndexOutOfBoundsException yields a null value; other failures are rethrown.
        Throwable cause = ExceptionUtil.findExceptionCause( e );
        // The cause is found by ExceptionUtil.findExceptionCause. An array index past the end,
        // such as item 3 of a two-element list, prints as "".
        if ( cause instanceof ArrayIndexOutOfBoundsException ) {
          value = null;
        } else {
          // The original exception is not chained; an empty cause message is replaced by the
          // cause's class name.
          throw new RuntimeException( "Error encountered evaluating field "
                  + fieldName + " (" + fieldValue + "): "
                  + (StringUtils.isEmpty( cause.getMessage() ) ? cause.getClass().getName() : cause.getMessage()) );
        }
      }
      // Display conversion runs even for a null value; a null from it becomes "".
      value = templateDescriptor.getFormFieldDisplayValue(fieldName, value);
      if (value == null) {
         value = "";
      }  
      return makeStringFrom(value);
   }

   /**
    * Returns an array of the form field values to be populated into the template for each of the fieldNames provided.
    *
    * @param symbolTable        the symbol table used for evaluating the form fields.
    * @param templateDescriptor the template descriptor that is being used to generate the document. This is used for retrieving the form field values.
    * @param fieldNames         the names of the fields for which values are to be calculated and returned.
    * @return the array of field values corresponding to each of the fieldNames provided to this method.
    */
   protected String[] getFormFieldValues(ISymbolTable symbolTable, IDocumentTemplateDescriptor templateDescriptor,
                                         String[] fieldNames) {
      // values[i] matches fieldNames[i]; an empty input gives an empty array.
      String[] values = new String[fieldNames.length];
      for (int i = 0; i < fieldNames.length; i++) {
         String fieldName = fieldNames[i];
         values[i] = getFieldValue(symbolTable, templateDescriptor, fieldName);
       }
      return values;
   }

   static AtomicInteger INDEX = new AtomicInteger(0);
}
