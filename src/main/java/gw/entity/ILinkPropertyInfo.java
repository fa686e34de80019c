package gw.entity;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

@PublishInGosu
public interface ILinkPropertyInfo extends IEntityPropertyInfo
{
  /**
   * Returns a list because one link column can back several arrays on the parent.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  List<? extends IArrayPropertyInfo> getAssociatedArrays(); // array property on parent entity

  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean allowNullValue();

  /**
   * The entity type the link points to.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  IEntityType getFeatureType_Entity();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean isEdgeLink();

  /**
   * Counterpart of isEdgeLink, just as asOneToOne is of isOneToOneLink.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  IEdgeLinkPropertyInfo asEdgeLink();

  /**
   * Only edge links and exposed root links, owner links and the only associated array are owners
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean isOneToOneLink();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  IOneToOnePropertyInfo asOneToOne();

  /**
   * Virtual links are reported separately from the column and edge forms.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean isVirtual();
}
