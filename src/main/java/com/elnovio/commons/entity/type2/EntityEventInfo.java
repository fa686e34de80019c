/*
 * Adapts an EventNode into a reflection event feature: name and description calls read straight
 * through to the node, while annotations and modifier flags are fixed constants.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.EventNode;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Event feature read from an EventNode. It is always public, non-static, non-abstract, non-final
 * and never deprecated.
 */
class EntityEventInfo extends BaseFeatureInfo implements IEventInfo {
    /**
     * Nothing from the node is cached, so every name or description call reads this node again.
     */
    private EventNode _event;

     public EntityEventInfo(EventNode event, ITypeInfo typeInfo) {
          // typeInfo is handed to the base class unchanged, and event is not checked for null
          // here, so a null node fails only on the first name or description call.
          super(typeInfo);
          _event = event;
    }

    public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
      // The map is empty and cannot be modified, so any lookup by annotation type finds nothing.
      return Collections.emptyMap();
    }

    public String getName() {
      return _event.getName();
    }

    public String getDisplayName() {
      // The display name is the raw node name, with no formatting.
      return _event.getName();
    }

    /**
     * The short and full description are the same node text.
     */
    public String getShortDescription() {
      return _event.getDescription();
    }

    public String getDescription() {
      return _event.getDescription();
    }

    public boolean isDeprecated() {
      return false;
    }

    public String getDeprecatedReason() {
      // Null matches isDeprecated always returning false.
      return null;
    }

    public boolean isStatic() {
      return false;
    }

    public boolean isPrivate() {
      return false;
    }

    public boolean isInternal() {
      return false;
    }

    public boolean isProtected() {
      return false;
    }

    public boolean isPublic() {
      // This is the only visibility or modifier check that returns true.
      return true;
    }

    public boolean isAbstract() {
      return false;
    }

    public boolean isFinal() {
      return false;
    }
}
