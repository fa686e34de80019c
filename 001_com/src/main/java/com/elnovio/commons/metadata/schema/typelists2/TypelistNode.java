/*
 * Models one typelist element as an XML node, with typed getters and setters over its name,
 * description, final, Java class and table name attributes. Validation is lazy. The first call to
 * getValidationErrors hands the node to the validator registry, which reports problems back
 * through addError, and later calls return the errors already gathered. Subtype status comes from
 * asking the metadata loader for an entity with the same name.
 */
package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.validator.MetadataValidatorRegistry;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IEntityValidatableNode;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;

public class TypelistNode extends TypelistNodeBase implements IEntityValidatableNode {
  /**
   * Qualified name that getDefaultQName reports for this element.
   */
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/typelists", "typelist");

  public static final XMLAttributeDeclaration<Boolean> FINAL =
    XMLNodeMetadataBuilder.attribute("final", Boolean.class)
      .withDefault("false")
      .withDescription("True if this type list cannot be extended; the default value is false.  " +
        "A final type list will generate static constants for the values.")
      .build();

  public static final XMLAttributeDeclaration<String> DESC =
    XMLNodeMetadataBuilder.attribute("desc", String.class)
      .required()
      .withDescription("Description of the typelist.")
      .build();

  public static final XMLAttributeDeclaration<String> JAVA_CLASS =
    XMLNodeMetadataBuilder.attribute("javaClass", String.class)
      .asSubType( "nmtoken" )
      .withDescription( "Classname of the java type that represents this typelist." )
      .build();

  public static final XMLAttributeDeclaration<String> TABLE_NAME =
    XMLNodeMetadataBuilder.attribute("tableName", String.class)
      .withDescription("Optional name to use for the typelist table. If unspecified the name will be used.")
      .build();

  /**
   * Created on the first addError call, so it stays null until an error is reported.
   */
  private List<String> _validationErrors;
  /**
   * Set before the validator runs, so validation happens at most once per node, and a call made
   * while it runs does not start it again.
   */
  private boolean _validated;

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  @Override
  public TypelistNode clone() {
    TypelistNode clon = (TypelistNode) super.clone();
    clon._validated = _validated;
    // The error list is copied, so errors added to the clone later do not show up in this node's
    // list.
    clon._validationErrors = _validationErrors == null ? null : new ArrayList<String>( _validationErrors );
    return clon;
  }

  public String getDesc() {
    return getAttributeValue(DESC);
  }

  public boolean isFinal() {
    return Boolean.valueOf( getAttributeValue(FINAL) );
  }

  public String getTableName() {
    String tn = getAttributeValue(TABLE_NAME);
    // With no tableName attribute the typelist name is used, so a typelist named "Country" maps to
    // table "Country".
    return tn == null ? getName() : tn;
  }

  public boolean isSubtype() {
    // True only when a loaded entity has exactly this typelist's name and is a subtype root; if no
    // such entity exists the result is false.
    EntityNodeBase entity = MetadataLoader.getInstance().getEntity(getName());
    return entity != null && entity.isSubtypeRoot();
  }

  public void setName(String name) {
    setAttributeValue(NAME, name);
  }

  public void setFinal(boolean bFinal) {
    setAttributeValue(FINAL, String.valueOf(bFinal));
  }

  public void setDesc(String desc) {
    setAttributeValue(DESC, desc);
  }

  public String getJavaClassName() {
    return getAttributeValue( JAVA_CLASS );
  }

  public boolean hasJavaCode() {
    // StringUtils.isEmpty treats null and "" alike, so a missing or empty javaClass attribute both
    // give false.
    return !StringUtils.isEmpty( getJavaClassName() );
  }

  @Override
  public void addError(String errorMessage) {
    if( _validationErrors == null )
      _validationErrors = new ArrayList<String>();
    _validationErrors.add( errorMessage );
  }

  @Override
  public List<String> getValidationErrors() {
    if ( !_validated ) {
      _validated = true;
      MetadataValidatorRegistry.getInstance().validateTypelist( this );
    }
    // Returns the node's own list, not a copy; when there are no errors, an empty unmodifiable
    // list is returned instead.
    return _validationErrors == null ? Collections.<String>emptyList() : _validationErrors;
  }
}
