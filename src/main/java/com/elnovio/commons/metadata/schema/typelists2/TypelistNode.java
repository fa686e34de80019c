/*
 * Concrete typelist node that adds final, desc, platform and tableName attributes to the base and
 * can be validated. Validation is lazy: the first call to getValidationErrors or
 * getValidationErrorInfos sets the validated flag and asks the validator registry to check this
 * typelist. addError fills two parallel lists, one of plain messages and one of detailed error
 * infos. invalidate clears both lists and the flag so the next getter validates again, while
 * internalSetValidated marks the node validated without running the registry. clone copies the
 * validation state and an in-memory customer-extension flag.
 */
package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.internal.loader2.ExtensionAware;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.validator.ErrorNodeFactory;
import com.elnovio.commons.metadata.internal.validator.MetadataValidatorRegistry;
import com.elnovio.commons.metadata.internal.validator.ValidationErrorInfo;
import com.elnovio.commons.metadata.internal.validator.ValidationErrorSeverity;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IEntityValidatableNode;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.external.ExternalClassConverter;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

public class TypelistNode extends TypelistNodeBase implements IEntityValidatableNode, ExtensionAware
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/typelists", "typelist" );

  public static final XMLAttributeDeclaration<Boolean> FINAL = XMLNodeMetadataBuilder.attribute("final", Boolean.class)
    .withDefault("false")
    .withDescription("True if this type list cannot be extended; the default value is false.  A final type list will generate static constants for the values.")
    .build();


  public static final XMLAttributeDeclaration<String> DESC = XMLNodeMetadataBuilder.attribute("desc", String.class)
    .withDescription("Description of the typelist.")
    .build();


  public static final XMLAttributeDeclaration<Boolean> PLATFORM = XMLNodeMetadataBuilder.attribute("platform", Boolean.class)
    .withDefault("false")
    .withDescription("Whether this is a platform typelist.")
    .build();


  public static final XMLAttributeDeclaration<String> TABLE_NAME = XMLNodeMetadataBuilder.attribute("tableName", String.class)
    .withDescription("Optional name to use for the typelist table. If unspecified the name will be used.")
    .build();


  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  @Override
  public TypelistNode clone() {
    TypelistNode copy = (TypelistNode) super.clone();
    copy._validated = _validated;
    // Copies the error lists so that errors later added to the clone do not appear in the
    // original's lists.
    copy._validationErrors = _validationErrors == null ? null : new ArrayList<String>(_validationErrors);
    copy._validationErrorInfos = _validationErrorInfos == null ? null : new ArrayList<ValidationErrorInfo>(_validationErrorInfos);
    copy._extension = _extension;
    return copy;
  }

  public String getDesc()
  {
    return getAttributeValue(DESC);
  }

  public boolean isFinal()
  {
    return Boolean.valueOf(getAttributeValue(FINAL));
  }

  public String getTableName()
  {
    String tableName = getAttributeValue(TABLE_NAME);
    // Falls back to the typelist name, so a typelist named Foo with no tableName uses the table
    // name Foo.
    return tableName == null ? getName() : tableName;
  }

  public boolean isSubtype() {
    // True only when the loader has an entity with the same name as this typelist and that entity
    // is a subtype root.
    EntityNodeBase entity = MetadataLoader.getInstance().getEntity(getName());
    return entity != null && entity.isSubtypeRoot();
  }

  public void setName(String name)
  {
    setAttributeValue(NAME, name);
  }

  public void setFinal(boolean bFinal)
  {
    setAttributeValue(FINAL, String.valueOf(bFinal));
  }

  public void setDesc(String desc)
  {
    setAttributeValue(DESC, desc);
  }

  public String getJavaClassName() {
    // For example, a typelist named Foo gives typekey.Foo.
    return "typekey." + getName();
  }

  public boolean isPlatform()
  {
    return Boolean.valueOf(getAttributeValue(PLATFORM));
  }

  private List<String> _validationErrors;
  private List<ValidationErrorInfo> _validationErrorInfos;
  private boolean _validated;

  @Override
  public void addError( ValidationErrorSeverity severity, int errorCode, String errorMessage, PLXMLNode location, ErrorNodeFactory errorNodeFactory )
  {
    // Each list is created on the first error, so a node with no errors keeps both lists null.
    if( _validationErrors == null )
    {
      _validationErrors = new ArrayList<String>();
    }
    _validationErrors.add( errorMessage );

    if( _validationErrorInfos == null )
    {
      _validationErrorInfos = new ArrayList<ValidationErrorInfo>();
    }
    ValidationErrorInfo  errorInfo  = new ValidationErrorInfo( severity, errorCode, errorMessage, location, errorNodeFactory );
    _validationErrorInfos.add( errorInfo );
  }

  @Override
  public List<String> getValidationErrors()
  {
    // Setting the flag before validating means a getter called again during validation does not
    // start a second run.
    if (!_validated) {
      _validated = true;
      MetadataValidatorRegistry.getInstance().validateTypelist(this);
    }
    // Returns the node's own list rather than a copy; when there are no errors it returns an
    // immutable empty list.
    return _validationErrors == null
           ? Collections.<String>emptyList()
           : _validationErrors;
  }

  @Override
  public List<ValidationErrorInfo> getValidationErrorInfos()
  {
    if (!_validated) {
      _validated = true;
      MetadataValidatorRegistry.getInstance().validateTypelist(this);
    }

    return _validationErrorInfos == null
           ? Collections.<ValidationErrorInfo>emptyList()
           : _validationErrorInfos;
  }

  /**
   * Call this after changing the typelist so that the next getter validates it again.
   */
  public void invalidate() {
    _validationErrors = null;
    _validationErrorInfos = null;
    _validated = false;
  }

  /**
   * Prevents the getters from running the registry, so they return only whatever errors addError
   * has collected.
   */
  public void internalSetValidated() {
    _validated = true;
  }

  public String getExternalClassName()
  {
    ExternalClassConverter classConverter = PLDependencies.getExternalClassConverter();
    // When no converter is registered, there is no external name and the method returns null.
    if ( classConverter == null )
    {
      return null;
    }

    return classConverter.getExternalClassIdentifier().getExternalName( EntityUtil.getTypelistTypeName( getName()) );
  }

  private boolean _extension;

  @Override
  public void setCustomerExtension(boolean extension) {
    _extension = extension;
  }

  @Override
  public boolean isCustomerExtension() {
    return _extension;
  }

  private boolean isExtension() {
    return _extension;
  }
}
