/*
 * Restricts what an ExternalExtensionNode or ViewEntityExtensionNode may contain when the base
 * entity is not extendable. validate walks each direct child of the extension.
 * checkExtensionAllowed accepts indexes and column-overrides that only change allowed column
 * params, and reports everything else. addError prefixes each message with the extension's file
 * name. Each violation is reported separately, so one column-override can add several errors.
 */
package com.elnovio.commons.metadata.internal.validator.entity.extensions;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.elnovio.commons.metadata.internal.validator.EntityExtensionValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.ColumnOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.ColumnParamNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ExtensionNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ExternalExtensionNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityExtensionNode;

import gw.xml.parser2.PLXMLNode;

import java.util.Set;

/**
 * If the entity is not extendable, an extension of type {@link ExternalExtensionNode} or
 * {@link ViewEntityExtensionNode} may only contain indexes and column-param overrides.
 */
public class ExtendableEntityExtensionValidator implements EntityExtensionValidator {
  /**
   * Only the name attribute may appear on a column-override here, so any other attribute, such as
   * a type, is reported.
   */
  private static final Set<String> ALLOWED_COLUMN_OVERRIDE_ATTRIBUTES = ImmutableSet.of(ColumnOverrideNode.NAME.getAttributeName());
  /**
   * Names of the column params that a column-override may set on a non-extendable entity.
   */
  private static final Set<String> ALLOWED_COLUMN_PARAM_OVERRIDES = ImmutableSet.of("validator", "logicalSize");

  @Override
  public void validate(ExtensionNodeBase extension, EntityNodeBase entity, ValidatorErrors errors) {
    // Extendable entities, and any other kind of extension, are not restricted by this check.
    if ((extension instanceof ExternalExtensionNode || extension instanceof ViewEntityExtensionNode) && !entity.isExtendable()) {
      for (PLXMLNode child : extension.getChildren()) {
        checkExtensionAllowed(child, extension, errors);
      }
    }
  }

  private void checkExtensionAllowed(PLXMLNode child, ExtensionNodeBase extension, ValidatorErrors errors) {
    if (child instanceof IndexNode) {
      // Indexes are allowed
    } else if (child instanceof ColumnOverrideNode) {
      // We allow only column params overrides
      Sets.SetView<String> diff = Sets.difference(child.getAttributes().keySet(), ALLOWED_COLUMN_OVERRIDE_ATTRIBUTES);
      // The difference holds the attribute names that are not in the allowed set. For attributes
      // {name, type} it is [type], which is printed in the message.
      if (!diff.isEmpty()) {
        addError("column-override " + ((ColumnOverrideNode) child).getName() + " has prohibited attributes: " + diff, extension, errors);
      }
      // Each child element of the override must be a ColumnParamNode named validator or
      // logicalSize; every other child gets its own error.
      for (PLXMLNode grandChild : child.getChildren()) {
        if (!(grandChild instanceof ColumnParamNode)) {
          addError("column-override " + ((ColumnOverrideNode) child).getName() + " has prohibited child element: " + grandChild.getQName(), extension, errors);
        } else if (!ALLOWED_COLUMN_PARAM_OVERRIDES.contains(((ColumnParamNode) grandChild).getName())) {
          addError("column-override " + ((ColumnOverrideNode) child).getName() + " has prohibited child parameter: " + ((ColumnParamNode) grandChild).getName(), extension, errors);
        }
      }
      // Prohibit everything else
    } else {
      // Any other child, such as a new column, is rejected by its qualified name.
      addError("prohibited element: " + child.getQName(), extension, errors);
    }
  }

  private void addError(String message, ExtensionNodeBase extension, ValidatorErrors errors) {
    errors.addError(extension.getLocation().getFileName() + ": Non-extendable entity violation: " + message);
  }
}
