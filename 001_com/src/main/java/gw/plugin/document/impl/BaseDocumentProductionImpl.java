/*
 * Shared base for document production plugins. It fills a Gosu symbol table from caller
 * parameters, template context objects and form-field expressions, turns field expressions into
 * display strings, and can run a synchronous creation in the background. addSymbolsToSymbolTable
 * fills the table in a fixed order: passed symbols first, then defaults for context objects that
 * were not passed, then form fields. Each later expression is evaluated against the symbols added
 * before it. createAynchronousDocumentCreationTask moves the inputs into a new entity bundle and
 * posts a task that creates the contents under a system service token and commits a new draft
 * document. Both creation modes report as supported by default.
 */
package gw.plugin.document.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.domain.document.tl.DocumentSection;
import com.elnovio.pl.domain.document.tl.DocumentSecurityType;
import com.elnovio.pl.domain.document.tl.DocumentStatusType;
import com.elnovio.pl.domain.document.tl.DocumentType;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.system.util.TaskQueue;
import com.elnovio.util.ExceptionUtil;

import gw.document.ContextObject;
import gw.document.DocumentContentsInfo;
import gw.document.DocumentCreationInfo;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.i18n.DateTimeFormat;
import gw.lang.GosuShop;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IExpression;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuObject;
import gw.lang.reflect.java.IJavaType;
import gw.plugin.document.IDocumentProductionBase;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class BaseDocumentProductionImpl implements IDocumentProductionBase {
  /**
   * Name of the TaskQueue that every asynchronous creation task from this class is posted to.
   */
  protected static final String DOC_QUEUE_NAME = "DocumentCreationQueue";

  public boolean asynchronousCreationSupported(IDocumentTemplateDescriptor templateDescriptor) {
    return true;
  }

  public boolean synchronousCreationSupported(IDocumentTemplateDescriptor templateDescriptor) {
    return true;
  }

  /**
   * parameters must not be null because its keys are iterated; fieldValues may be null. The method
   * returns once the task is posted, so any failure in creation or commit happens on the queue,
   * not in the caller.
   */
  protected void createAynchronousDocumentCreationTask(
      IDocumentProductionBase documentProductionImpl,
      IDocumentTemplateDescriptor descriptor,
      Map parameters,
      Map fieldValues) {
    // final references used in the task
    final IDocumentProductionBase finalImpl = documentProductionImpl;
    final IDocumentTemplateDescriptor finalDescriptor = descriptor;
    final EntityBundle finalBundle = new EntityBundleImpl();
    final DocumentBase finalDocument = DocumentBase.TYPE.newInstance(finalBundle);

    if (fieldValues != null) {
      for (final Object o : fieldValues.keySet()) {
        // Keys must be Strings. This cast sits outside the try, so any other key type throws
        // instead of being skipped.
        String key = (String) o;
        try {
          finalDocument.setFieldValue(key, fieldValues.get(key));
        } catch (Exception e) {
          // values without a matching document field are skipped
        }
      }
    }

    final Map<Object, Object> finalParameters = new HashMap<Object, Object>();
    for (final Object key : parameters.keySet()) {
      Object value = parameters.get(key);
      // Beans are moved into the task's bundle. Beans with a temporary id are added, and stored
      // beans are reloaded by id, so the task only uses beans from its own bundle.
      if (value instanceof KeyableBean) {
        finalParameters.put(key, addOrLoad(finalBundle, (KeyableBean) value));
      } else {
        finalParameters.put(key, value);
      }
    }

    TaskQueue docCreationQueue = TaskQueue.getInstance(DOC_QUEUE_NAME);

    docCreationQueue.postTask(
        new Runnable() {
          public void run() {
            // run as the system user while creating and committing the document
            CommonDependencies commonDependencies = PLDependencies.getCommonDependencies();
            // Saved so the finally block can restore the caller's token even when creation throws.
            ServiceToken oldToken = commonDependencies.getServiceToken();

            try {
              PermCheck.set();
              commonDependencies.setServiceToken(new SystemUserServiceToken());

              DocumentContentsInfo contentsInfo =
                  finalImpl.createDocumentSynchronously(finalDescriptor, finalParameters);

              // Only a DOCUMENT_CONTENTS response carries a stream to store. Any other response
              // type ends the task before anything is committed.
              if (contentsInfo.getResponseType() != DocumentContentsInfo.DOCUMENT_CONTENTS) {
                throw new IllegalStateException("Asynchronous document creations must return document contents!");
              }

              finalDocument.setDMS(Boolean.TRUE);
              finalDocument.setDateModified(PLDependencies.getSystemClock().getDateTime());
              finalDocument.setName(finalDescriptor.getName());
              // Type, security type and section come from descriptor strings through their
              // typelists; the section is read from the "section" metadata property.
              finalDocument.setType(DocumentType.getTypeKey(finalDescriptor.getTemplateType()));

              finalDocument.setSecurityType(
                  DocumentSecurityType.getTypeKey(finalDescriptor.getDefaultSecurityType()));
              finalDocument.setSection(
                  DocumentSection.getTypeKey((String) finalDescriptor.getMetadataPropertyValue("section")));
              finalDocument.setMimeType(finalDescriptor.getMimeType());
              finalDocument.setStatus(DocumentStatusType.TC_DRAFT.get());

              DocumentCreationInfo dci = new DocumentCreationInfo(finalDocument);
              dci.setFile(finalDocument.getName(), contentsInfo.getResponseMimeType(), contentsInfo.getInputStream());

              // Evicting every other modified bean means the commit writes only the new document,
              // so changes made during creation to parameter beans in this bundle are dropped.
              removeUnwantedModifiedBeansFromBundle(finalBundle, finalDocument);

              finalBundle.commit();
            } finally {
              // Runs whether or not the task failed: the saved token goes back first, then the
              // permission check is cleared.
              commonDependencies.setServiceToken(oldToken);
              PermCheck.clear();
            }
          }
        });
  }

  /**
   * A temporary id marks a bean that has not been stored yet, so it is added to the bundle; other
   * beans are loaded into it by id.
   */
  private KeyableBean addOrLoad(EntityBundle eb, KeyableBean bean) {
    if (bean.getId().isTemporary()) {
      return eb.add(bean);
    }
    return eb.loadBean(bean.getId());
  }

  protected void removeUnwantedModifiedBeansFromBundle(EntityBundle eb, KeyableBean wantedBean) {
    for (final Object o : eb.getModifiedBeans()) {
      KeyableBean bean = (KeyableBean) o;
      // Compares with equals, so among the modified beans only the wanted bean is kept.
      if (!wantedBean.equals(bean)) {
        eb.evict(bean.getId());
      }
    }
  }

  /**
   * Service token for the background task. Its user ID is a fixed key of the UserBase type.
   */
  private static class SystemUserServiceToken extends ServiceToken {
    public SystemUserServiceToken() {
      this.setUserID(new Key(UserBase.TYPE.get(), 2));
    }
  }

  protected void addSymbolsToSymbolTable(
      ISymbolTable symbolTable,
      IDocumentTemplateDescriptor template,
      Map symbols) {
    addSymbolMapValuesToSymbolTable(symbolTable, template, symbols);
    addContextObjectsToSymbolTable(symbolTable, template, symbols);
    addFormFieldsToSymbolTable(symbolTable, template);
  }


  /**
   * Names that the template declares as context objects are converted by their declared type. Bean
   * types take a bean or an encoded key string, typekey types take a TypeKey or a typecode, and
   * any other declared type is entered as String. Names the template does not declare are typed
   * from the value itself.
   */
  protected void addSymbolMapValuesToSymbolTable(
      ISymbolTable symbolTable,
      IDocumentTemplateDescriptor template,
      Map symbols) {
    for (Object nextKey : symbols.keySet()) {
      String keyName = nextKey.toString();
      Object entry = symbols.get(nextKey);


      // add in the template context objects with a matching name
      if (template != null && template.getContextObjectDisplayName(keyName) != null) {
        String typeName = template.getContextObjectType(keyName);

        // depending on the type translate that into an IType
        KeyableBean bean = null;

        // A context object with no declared type name is handled as a bean.
        if ((typeName == null) || (ContextObject.isBeanType(typeName))) {
          // Can pass in a the bean directly or we will load it from the key.
          if (entry instanceof KeyableBean) {
            bean = (KeyableBean) entry;
          } else {
            // Entries here must be a bean or a String; any other value fails this cast.
            String beanKeyString = (String) entry;
            if (!StringUtils.isEmpty(beanKeyString)) {
              // A null or empty key string leaves bean null, so the symbol gets the declared type
              // with a null value.
              bean = PLDependencies.getCommonDependencies().getEntitySource().loadBean(KeyUtil.decodeFromString(beanKeyString));
            }
          }

          if (bean != null) {
            putSymbolInSymbolTable(symbolTable, keyName, bean.getIntrinsicType(), bean);
          } else {
            putSymbolInSymbolTable(symbolTable, keyName, ContextObject.getIntrinsicType(template.getContextObjectType(keyName)), bean);
          }
        } else if (ContextObject.isTypeKeyType(typeName)) {
          ITypeList typeList = (ITypeList) ContextObject.getIntrinsicType(typeName);
          TypeKey typeKey = null;

          // Can pass in a TypeKey directly or convert from a string of the typecode
          if (entry instanceof TypeKey) {
            typeKey = (TypeKey) entry;
          } else {
            String typeCode = (String) entry;
            // A null or empty typecode gives a null TypeKey, still typed by its typelist.
            typeKey = !StringUtils.isEmpty(typeCode) ? typeList.getTypeKey(typeCode) : null;
          }

          putSymbolInSymbolTable(symbolTable, keyName, typeList, typeKey);
        } else {
          // The symbol is declared as String whatever the entry's Java class.
          putSymbolInSymbolTable(symbolTable, keyName, IJavaType.STRING, entry);
        }
      } else {
        // a null value is added with a fallback type
        if (entry == null) {
          IType intrinsicType = null;
          if (template != null) {
            ContextObject.getIntrinsicType(template.getContextObjectType(keyName));
          }

          // A null entry gets the Object type when no other type has been set.
          if (intrinsicType == null) {
            intrinsicType = TypeSystem.get(Object.class);
          }
          putSymbolInSymbolTable(symbolTable, keyName, intrinsicType, null);
          // Gosu objects supply their own type
        } else if (entry instanceof IGosuObject) {
          // Gosu objects are typed by their intrinsic type rather than by their Java class.
          putSymbolInSymbolTable(symbolTable, keyName, ((IGosuObject) entry).getIntrinsicType(), entry);
        } else {
          // add the entry directly
          putSymbolInSymbolTable(symbolTable, keyName, TypeSystem.get(entry.getClass()), entry);
        }
      }
    }
  }

  /**
   * Context objects already in symbols keep their passed values. The rest are given their default
   * expression, evaluated against the table filled so far, so a default can use passed symbols.
   * template must not be null here.
   */
  protected void addContextObjectsToSymbolTable(
      ISymbolTable symbolTable,
      IDocumentTemplateDescriptor template,
      Map symbols) {
    String[] contextObjNames = template.getContextObjectNames();

    for (String objName : contextObjNames) {
      // if the map already contains the symbol, don't add it
      if (!symbols.containsKey(objName)) {
        Object value = getContextObjectDefaultValue(symbolTable, template, objName);
        putSymbolInSymbolTable(symbolTable, objName, ContextObject.getIntrinsicType(template.getContextObjectType(objName)), value);
      }
    }
  }

  /**
   * Failures are wrapped with the symbol and type names; when the type is null, the message says
   * so and the cause is not attached.
   */
  protected void putSymbolInSymbolTable(ISymbolTable symbolTable, String symbol, IType type, Object value) {
    try {
      symbolTable.putSymbol(GosuShop.createSymbol(symbol, type, value));
    } catch (Exception e) {
      if (type != null) {
        throw new RuntimeException("Unable to add symbol \"" + symbol + "\" of type \"" + type.getName() + "\" to symbol table.", e);
      } else {
        throw new RuntimeException("Symbol \"" + symbol + "\" has null type");
      }
    }
  }

  protected Object getContextObjectDefaultValue(ISymbolTable symbolTable, IDocumentTemplateDescriptor template, String objName) {
    final String gosu = template.getContextObjectDefaultValueExpression(objName);
    return evaluateExpression(symbolTable, gosu);
  }

  /**
   * Parse and evaluation errors are wrapped with the expression text in the message.
   */
  private Object evaluateExpression(ISymbolTable symbolTable, final String gosu) {
    try {
      // compile
      final IGosuParser parser = GosuParserFactory.createParser(symbolTable, ScriptabilityModifiers.SCRIPTABLE);
      parser.setScript(gosu);
      final IExpression expression = parser.parseExp(null);

      // eval
      return expression.evaluate();
    } catch (Exception e) {
      throw new RuntimeException("Could not evaluate expression: " + gosu, e);
    }
  }

  /**
   * Fields are added in order, so a later field's expression can use earlier fields as symbols. A
   * non-null result is typed from its runtime object; a null result is typed as Object.
   */
  protected void addFormFieldsToSymbolTable(
      ISymbolTable symbolTable,
      IDocumentTemplateDescriptor template) {
    final String[] formFieldNames = template.getFormFieldNames();

    for (String fieldName : formFieldNames) {
      final Object result = getFormFieldValue(symbolTable, template, fieldName);
      if (result != null) {
        symbolTable.putSymbol(GosuShop.createSymbol(fieldName, TypeSystem.getFromObject(result), result));
      } else {
        symbolTable.putSymbol(GosuShop.createSymbol(fieldName, IJavaType.OBJECT, result));
      }
    }
  }

  protected Object getFormFieldValue(ISymbolTable symbolTable, IDocumentTemplateDescriptor template, String fieldName) {
    final String gosu = template.getFormFieldValueExpression(fieldName);
    Object result = evaluateExpression(symbolTable, gosu);

    // The template's display conversion is applied to the raw result, which may be any object, not
    // only a string.
    result = template.getFormFieldDisplayValue(fieldName, result);
    return result;
  }

  /**
   * Null becomes "", a Date uses the medium output date format, and anything else uses toString.
   */
  protected String makeStringFrom(final Object obj) {
    String str;

    if (obj == null) {
      str = "";
    } else {
      if (obj instanceof Date) {
        str = DateFormatUtil.getOutputDateFormat(DateTimeFormat.MEDIUM, null).format(obj);
      } else {
        str = obj.toString();
      }
    }
    return str;
  }

  /**
   * Unlike getFormFieldValue, this returns a string. An ArrayIndexOutOfBoundsException found as
   * the cause gives an empty value. Any other failure is rethrown with the field name, the
   * expression and the cause's message, without chaining the original exception.
   */
  protected String getFieldValue(
      final ISymbolTable symbolTable,
      final IDocumentTemplateDescriptor templateDescriptor,
      final String fieldName) {
    final String fieldValue = templateDescriptor.getFormFieldValueExpression(fieldName);
    Object value;

    try {
      final IGosuParser parser = GosuParserFactory.createParser(symbolTable, ScriptabilityModifiers.SCRIPTABLE);
      parser.setScript(fieldValue);
      final IExpression expression = parser.parseExp(null);

      value = expression.evaluate();
    } catch (Exception e) {
      // an array index out of bounds is treated as an empty value rather than an error
      Throwable cause = ExceptionUtil.findExceptionCause(e);
      if (!(cause instanceof ArrayIndexOutOfBoundsException)) {
        // When the cause's message is empty, its class name is used instead.
        throw new RuntimeException(
            "Error encountered evaluating field " + fieldName + " (" + fieldValue + "): " +
                (StringUtils.isEmpty(cause.getMessage()) ? cause.getClass().getName() : cause.getMessage()));
      } else {
        value = null;
      }
    }

    // convert the value into a string usable for the form field
    value = templateDescriptor.getFormFieldDisplayValue(fieldName, value);

    // A null display value becomes "", which makeStringFrom returns unchanged.
    if (value == null) {
      value = "";
    }
    return makeStringFrom(value);
  }

  /**
   * values[i] holds the string for names[i], and both arrays have the same length, matching the
   * name and value pairs that doPDFMerge takes.
   */
  protected String[] getFormFieldValues(final ISymbolTable symbolTable,
                                        final IDocumentTemplateDescriptor templateDescriptor,
                                        final String[] names) {
    final String[] values = new String[names.length];
    for (int i = 0; i < names.length; i++) {
      final String fieldName = names[i];
      values[i] = getFieldValue(symbolTable, templateDescriptor, fieldName);
    }
    return values;
  }

}
