/*
 * Base for document production plugins, providing both synchronous helpers and queued asynchronous
 * creation. The asynchronous path copies the caller's parameters into a new bundle, presets a
 * Document from optional field values and posts a task on the document queue. That task calls the
 * implementation's two-argument createDocumentSynchronously under a replaced service token, fills
 * the document's metadata from the template descriptor and commits only that document. The
 * synchronous helpers fill a Gosu symbol table in a set order, supplied symbols, then default
 * context objects, then form fields, and then evaluate each form field expression to a string.
 * Each stage runs inside a named profiler frame.
 */
package gw.plugin.document.impl;

import com.elnovio.pl.document.DocumentsUtilBaseInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.system.util.TaskQueue;

import entity.Document;
import entity.KeyableBean;
import entity.User;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.util.WrapperException;
import gw.document.DocumentContentsInfo;
import gw.document.DocumentCreationInfo;
import gw.i18n.DateTimeFormat;
import gw.lang.GosuShop;
import gw.lang.parser.ExternalSymbolMapSymbolTableWrapper;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuProgram;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.ExceptionUtil;
import gw.plugin.document.IDocumentProduction;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;

import typekey.DocumentSection;
import typekey.DocumentSecurityType;
import typekey.DocumentStatusType;
import typekey.DocumentType;

public abstract class BaseDocumentProductionImpl implements IDocumentProduction
{
  /**
   * Profiler tags naming each timed stage; the property "Template" is added to the frames that
   * know the template id.
   */
  public static final ProfilerTag ASYNC = new ProfilerTag("DocumentProduction.Async");
  public static final ProfilerTag SYNC = new ProfilerTag("DocumentProduction.Sync");
  public static final ProfilerTag ASYNC_TASK = new ProfilerTag("DocumentProduction.AsyncTask");
  public static final ProfilerTag CONTEXT_OBJECTS_SYMBOL_TABLE = new ProfilerTag("DocumentProduction.AddContextObjectsToSymbolTable");
  public static final ProfilerTag FORM_FIELDS_SYMBOL_TABLE = new ProfilerTag("DocumentProduction.AddFormFieldsToSymbolTable");
  public static final ProfilerTag VALUES = new ProfilerTag("DocumentProduction.GetValues");
  public static final ProfilerTag EXECUTE = new ProfilerTag("DocumentProduction.Execute");

  protected static final String DOC_QUEUE_NAME = "DocumentCreationQueue";
  
  /**
   * Returns true for every descriptor; subclasses may override to refuse a template.
   */
  public boolean asynchronousCreationSupported(IDocumentTemplateDescriptor templateDescriptor)
  {
    return true;
  }

  public boolean synchronousCreationSupported(IDocumentTemplateDescriptor templateDescriptor)
  {
    return true;
  }

  /**
   * @param parameters should contain a String to Object map of symbols to pass in.
   */
  protected void createAynchronousDocumentCreationTask(final IDocumentProduction documentProductionImpl, final IDocumentTemplateDescriptor descriptor, final Map parameters, final Map fieldValues) {
    
    // This frame times only the setup below; the queued task is timed separately under ASYNC_TASK
    // when it runs.
    try ( ProfilerFrame profilerFrame = Profiler.push(ASYNC) )
    {
      profilerFrame.setPropertyValue("Template", descriptor.getTemplateId());
      
      //make local final copies so the closure can reference
      final IDocumentProduction finalImpl = documentProductionImpl;
      final IDocumentTemplateDescriptor finalDescriptor = descriptor;

      // A fresh bundle owned by the task, so the queued work never touches the caller's bundle.
      final Bundle finalBundle = new EntityBundleImpl();

      final Document finalDocument = new Document(finalBundle);
      // fieldValues may be null, as the Gosu subclass passes; parameters, by contrast, must be
      // non-null because its keySet is read.
      if(fieldValues != null)
      {
        for (Object o : fieldValues.keySet()) {
          String key = (String) o;
          // Names the Document cannot set are skipped silently, so extra keys in fieldValues are
          // harmless.
          try {
            finalDocument.setFieldValue(key, fieldValues.get(key));
          } catch (Exception ignore) {
            // Unknown field, continue;
          }
        }
      }
      Map<Object, Object> finalParameters = new HashMap<Object, Object>();
      for (final Object key : parameters.keySet()) {
        final Object value = parameters.get(key);
        // Entity parameters are moved into the new bundle, added if new or reloaded if already
        // saved; any other value is passed unchanged.
        if (value instanceof KeyableBean) {
          finalParameters.put(key, addOrLoad(finalBundle, (KeyableBean) value));
        } else {
          finalParameters.put(key, value);
        }
      }

      TaskQueue docCreationQueue = TaskQueue.getInstance(DOC_QUEUE_NAME);

      // The lambda runs later on the queue's thread; the current service token is saved and
      // restored in finally, so the thread's previous token is put back even on failure.
      docCreationQueue.postTask(() -> {
        CommonDependencies commonDependencies = PLDependencies.getCommonDependencies();
        ServiceToken oldToken = commonDependencies.getServiceToken();
        try ( ProfilerFrame profilerFrame1 = Profiler.push(ASYNC_TASK); ) {
          // Paired with PermCheck.clear in the finally block so the setting does not outlive the
          // task.
          PermCheck.set();
          commonDependencies.setServiceToken( new SystemUserServiceToken() );
          DocumentContentsInfo contentsInfo = finalImpl.createDocumentSynchronously(finalDescriptor, finalParameters);
          // Only DOCUMENT_CONTENTS is accepted; any other response throws before commit, so no
          // Document is saved.
          if (contentsInfo.getResponseType() == DocumentContentsInfo.ContentResponseType.DOCUMENT_CONTENTS) {
            finalDocument.setDMS(Boolean.TRUE);
            finalDocument.setDateModified(PLDependencies.getSystemClock().getDateTime());
            finalDocument.setName(finalDescriptor.getName());
            finalDocument.setType(DocumentType.getTypeKey(finalDescriptor.getTemplateType()));
            finalDocument.setSecurityType(DocumentSecurityType.getTypeKey(finalDescriptor.getDefaultSecurityType()));
            // The section comes from the descriptor's "section" metadata property, cast to String.
            finalDocument.setSection(DocumentSection.getTypeKey((String) finalDescriptor.getMetadataPropertyValue("section")));
            finalDocument.setMimeType(finalDescriptor.getMimeType());

            finalDocument.setStatus(DocumentStatusType.TC_DRAFT);

            DocumentCreationInfo dci = new DocumentCreationInfo(finalDocument);
            dci.setFile(finalDocument.getName(), contentsInfo.getResponseMimeType(), contentsInfo.getInputStream());

            // Evicting every other modified bean means the commit writes only the document, even
            // if the template changed a parameter entity loaded into this bundle.
            removeUnwantedModifiedBeansFromBundle(finalBundle, finalDocument);
            finalBundle.commit();
          } else {
            throw new IllegalStateException("Asynchronous document creations must return document contents!");
          }
        }
        finally {
          commonDependencies.setServiceToken( oldToken );
          PermCheck.clear();
        }
      });
    }
  }

  /**
   * A temporary ID marks an unsaved bean, which is added to eb; a saved bean is reloaded by its ID
   * so the copy belongs to eb.
   */
  private KeyableBean addOrLoad(Bundle eb, KeyableBean bean) {
    if (bean.getID().isTemporary()) {
      return eb.add(bean);
    } else {
      return eb.loadBean(bean.getID());
    }
  }

  protected void removeUnwantedModifiedBeansFromBundle(Bundle eb, KeyableBean wantedBean) {
    for (Object o : InternalMethods.asBundleInternal(eb).getModifiedBeans()) {
      KeyableBean bean = (KeyableBean) o;
      if (!wantedBean.equals(bean))
        InternalMethods.asBundleInternal(eb).evict(bean.getID());
    }
  }

  /**
   * Service token carrying the fixed User key built in its constructor; the async task runs under
   * it.
   */
  private static class SystemUserServiceToken extends ServiceToken {
    public SystemUserServiceToken() {
      setUserID(new Key(User.TYPE.get(), 2L));
    }
  }

  /**
   * Order matters: context defaults are added only for names not already supplied, and form field
   * expressions, evaluated last, can read every symbol added before them.
   */
  protected void addSymbolsToSymbolTable(ISymbolTable symbolTable, IDocumentTemplateDescriptor template, Map symbols) {
    DocumentsUtilBaseInternal.addSymbolMapValuesToSymbolTable(symbolTable, template, symbols);
    addContextObjectsToSymbolTable(symbolTable, template, symbols);    
    addFormFieldsToSymbolTable(symbolTable, template);
  }  

  protected void addContextObjectsToSymbolTable(ISymbolTable symbolTable, IDocumentTemplateDescriptor template, Map symbols) {
    try ( ProfilerFrame profilerFrame = Profiler.push(CONTEXT_OBJECTS_SYMBOL_TABLE) ) {
      String[] contextObjNames = template.getContextObjectNames();
      for (String objName : contextObjNames) {
        if (!symbols.containsKey(objName)) {
          Object value = DocumentsUtilBaseInternal.getContextObjectDefaultValue(symbolTable, template, objName);
          DocumentsUtilBaseInternal.addSymbolToSymbolTable(symbolTable, template, objName, value);
        }
      }
    }
  }  

  /**
   * A null result still defines the symbol, typed String, so template references to the field
   * resolve.
   */
  protected void addFormFieldsToSymbolTable(ISymbolTable symbolTable, IDocumentTemplateDescriptor template) {
    try ( ProfilerFrame profilerFrame = Profiler.push(FORM_FIELDS_SYMBOL_TABLE) ) {
      String[] formFieldNames = template.getFormFieldNames();
      for (String fieldName : formFieldNames) {
        java.lang.Object result = getFormFieldValue(symbolTable, template, fieldName);
        if (result != null) {
          symbolTable.putSymbol(GosuShop.createSymbol(fieldName, TypeSystem.getFromObject(result), result));
        } else {
          symbolTable.putSymbol(GosuShop.createSymbol(fieldName, JavaTypes.STRING(), null));
        }
      }
    }
  }  

  /**
   * Evaluates the field's compiled expression against the table and maps the result to its display
   * value; any Throwable is wrapped with the field name and template id.
   */
  protected java.lang.Object getFormFieldValue(ISymbolTable symbolTable, IDocumentTemplateDescriptor template, java.lang.String fieldName) {
    try {
      IGosuProgram expr = template.getFormFieldCompiledExpression(symbolTable, fieldName);
      java.lang.Object result = expr.evaluate(new ExternalSymbolMapSymbolTableWrapper(symbolTable));
      return template.getFormFieldDisplayValue(fieldName, result);
    }
    catch (Throwable e) {
      throw new WrapperException("On field " + fieldName +
          " in template '" + template.getTemplateId() + "'", e);
    }
  }

  /**
   * null becomes "", a Date is formatted with the MEDIUM output date format, and anything else
   * uses toString.
   */
  protected String makeStringFrom(Object obj) {
    String str;
    if (obj == null) {
      str = "";
    } else if (obj instanceof Date) {
      str = DateFormatUtil.getOutputDateFormat(DateTimeFormat.MEDIUM, null).format(obj);
    } else {
      str = obj.toString();
    }
    return str;
  }

  /**
   * Get the value of the specified field
   */
  protected String getFieldValue(ISymbolTable symbolTable, IDocumentTemplateDescriptor templateDescriptor, String fieldName) {
    Object value;
    String fieldValue = templateDescriptor.getFormFieldValueExpression(fieldName);
    try {
      IGosuProgram expr = templateDescriptor.getFormFieldCompiledExpression(symbolTable, fieldName);
      value = expr.evaluate(new ExternalSymbolMapSymbolTableWrapper(symbolTable));
    } catch (Exception e) {
      Throwable cause = ExceptionUtil.findExceptionCause(e);
      // An ArrayIndexOutOfBoundsException at the root cause is treated as a null value, which
      // becomes "" below; any other cause is rethrown with the expression text and the cause's
      // message, or its class name if the message is empty.
      if (cause instanceof ArrayIndexOutOfBoundsException) {
        value = null;
      } else {
        throw new RuntimeException("Error encountered evaluating field " + fieldName + " (" + fieldValue + "): " +
            (StringUtils.isEmpty(cause.getMessage()) ? cause.getClass().getName() : cause.getMessage()));
      }
    }
    // The display mapping runs before the null check, so a display value of null still yields "".
    value = templateDescriptor.getFormFieldDisplayValue(fieldName, value);
    if (value == null) {
      value = "";
    }
    return makeStringFrom(value);
  }

  /**
   * Returns one string per name, in the same index order, matching the parallel names and values
   * arrays that doPDFMerge takes.
   */
  protected String[] getFormFieldValues(ISymbolTable symbolTable, IDocumentTemplateDescriptor templateDescriptor, String[] names) {
    try ( ProfilerFrame profilerFrame = Profiler.push(VALUES) ) {
      String[] values = new String[names.length];
      for (int i=0; i<names.length; i++) {
        String fieldName = names[i];
        values[i] = getFieldValue(symbolTable, templateDescriptor, fieldName);
      }
      return values;
    }
  }

  static AtomicInteger INDEX = new AtomicInteger(0);

  /**
   * The document argument is not used; this overload adds a SYNC frame tagged with the template id
   * and delegates to the two-argument version.
   */
  public DocumentContentsInfo createDocumentSynchronously(IDocumentTemplateDescriptor templateDescriptor, Map parameters, Document document)
  {
    try ( ProfilerFrame profilerFrame = Profiler.push(SYNC) )
    {
      profilerFrame.setPropertyValue("Template", templateDescriptor.getTemplateId());
      return createDocumentSynchronously( templateDescriptor, parameters );
    }
  }
}
