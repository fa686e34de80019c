/*
 * Checks that an extension's node type fits its base entity: a ViewEntityNode must be extended by
 * a ViewEntityExtensionNode, and any other entity by an EntityExtensionNodeBase.
 */
package com.elnovio.commons.metadata.internal.validator.entity.extensions;

import com.elnovio.commons.metadata.internal.validator.EntityExtensionValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityExtensionNodeBase;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ExtensionNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityExtensionNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityNode;

import java.util.HashMap;

/**
 * <p>
 * This class checks to see that the extension belongs to allowed extendable types.
 * </p>
 */
public class ExtensionTypesMatchValidator implements EntityExtensionValidator {
  private static final HashMap<Class<? extends EntityNodeBase>, Class<? extends ExtensionNodeBase>> EXTENSION_TYPE_BY_BASE_TYPE = new HashMap<>();

  static {
    EXTENSION_TYPE_BY_BASE_TYPE.put(ViewEntityNode.class, ViewEntityExtensionNode.class);
  }

  @Override
  public void validate(ExtensionNodeBase extension, EntityNodeBase entity, ValidatorErrors errors) {
    // The lookup uses the entity's exact runtime class, so only an entity whose class is
    // ViewEntityNode itself gets the view mapping; every other class falls back to
    // EntityExtensionNodeBase.
    Class<? extends ExtensionNodeBase> extensionType = EXTENSION_TYPE_BY_BASE_TYPE.get(entity.getClass());
    if (extensionType == null) extensionType = EntityExtensionNodeBase.class;
    // isInstance also accepts subclasses of the required extension type.
    if (!extensionType.isInstance(extension)) {
      errors.addError("Extension type mis-match. Entity type " + entity.getElementName() + " cannot be extended with extension type " + extension.getElementName());
    }
  }

}
