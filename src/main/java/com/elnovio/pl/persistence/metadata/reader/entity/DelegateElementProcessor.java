/*
 * Builds a DelegateDataImpl from a delegate element: its name, boolean flags, subpackage, optional
 * setter scriptability and required entity type. Attributes are read in the constructor after the
 * result is created. Each processed child that is a DelegateContainedField is added to the
 * delegate's fields.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.DelegateContainedField;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityTypeEnum;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.reader.ScriptabilityLevelMapper;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * Record information about the specified Delegate
 */
public class DelegateElementProcessor extends ElementProcessor
{
  private DelegateDataImpl _result;

  public static final String NAME_ATTRIB = "name";
  public static final String BASE_ATTRIB = "base";
  public static final String EXTENDABLE_ATTRIB = "extendable";
  public static final String PLATFORM_ATTRIB = "platform";
  public static final String SUBPACKAGE_ATTRIB = "subpackage";
  public static final String SETTERSCRIPTABILITY_ATTRIB = "setterScriptability";
  public static final String REQUIRES_TYPE_ATTRIB = "requiresType";


  protected DelegateElementProcessor(final SimpleXmlNode nodeToProcess,
                               final WritableMetadataService owningService,
                               final ElementProcessor parent,
                               final DeclLocation declLocation,
                               final WritableMetadataErrorList errorList,
                               final boolean customerExtension)
  {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // The delegate data receives the owning service at creation, before any attribute is copied
    // into it.
    _result = new DelegateDataImpl(getOwningService());

    processAttributes();
  }

  @Override
  WritableMetadataObject getResult()
  {
    return _result;
  }

  @Override
  protected void addChild(@NotNull final Object processedChildElement)
  {
    // Children of any other type are dropped without error.
    if (processedChildElement instanceof DelegateContainedField)
    {
      _result.addField((DelegateContainedField)processedChildElement);
    }
  }

  @Override
  protected void processAttributes()
  {
    _result.setName(getAttribs().get(NAME_ATTRIB));
    // Boolean.valueOf yields true only for the text true in any letter case. An absent attribute,
    // or a value such as yes, gives false.
    _result.setBase(Boolean.valueOf(getAttribs().get(BASE_ATTRIB)));
    _result.setExtendable(Boolean.valueOf(getAttribs().get(EXTENDABLE_ATTRIB)));
    _result.setPlatform(Boolean.valueOf(getAttribs().get(PLATFORM_ATTRIB)));
    _result.setSubpackage(getAttribs().get(SUBPACKAGE_ATTRIB));
    // Scriptability is set only when the attribute is present; otherwise the value
    // DelegateDataImpl already holds is kept.
    if(getAttribs().get(SETTERSCRIPTABILITY_ATTRIB) != null)
    {
      _result.setScriptability(ScriptabilityLevelMapper.fromXMLScriptabilityType(getAttribs().get(SETTERSCRIPTABILITY_ATTRIB)));
    }
    final String requiresTypeValue = getAttribs().get(REQUIRES_TYPE_ATTRIB);
    // A missing requiresType defaults to nonkeyable. A present value must exactly match an
    // EntityTypeEnum constant name, or Enum.valueOf throws IllegalArgumentException.
    _result.setRequiresType(requiresTypeValue == null ? EntityTypeEnum.nonkeyable : EntityTypeEnum.valueOf(requiresTypeValue));
  }
}
