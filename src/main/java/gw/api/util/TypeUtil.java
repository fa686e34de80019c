package gw.api.util;

import gw.lang.PublishInGosu;
import gw.lang.parser.StandardCoercionManager;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClass;

/**
 * Utility methods for IType instances.
 */
@PublishInGosu
public class TypeUtil
{
    /**
     * Obtains the localized name for a type. If it doesn't exist,
     * obtains the display name from the type's type info.
     * @param type the parent type
     * @return the localized name for the type
     *
     * @deprecated Use type.TypeInfo.DisplayName instead. This will use localization, if it exists, for typekey and entity types.
     */
    @gw.lang.Deprecated("Use type.TypeInfo.DisplayName instead. This will use localization, if it exists, for typekey and entity types.")
    public static String toDisplayName(IType type)
    {
      // The localized name is preferred. The type info display name is used only when there is no
      // localized name, so an empty localized name is still returned.
      String displayName = LocaleUtil.getLocalizedName(type);
      if( displayName == null ) {
         displayName =  type.getTypeInfo().getDisplayName();
      }
      return displayName;
    }

    /**
     * True if and only if the first argument is nominally or structurally assignable from the second.
     * Nominally assignable: true if the second argument is of the same type (or a subtype) as the first
     * Structurally assignable: true if the first argument is a structure and the second argument
     * is structurally assignable to it.
     * 
     * @param toType the type that value to be assigned to - that is,
     *   the type on the left side of the assign operator
     * @param fromType: the type that provides the value.
     * @return true if and only if it's nominally or structurally assignable
     */
    public static boolean isNominallyOrStructurallyAssignable(IType toType, IType fromType)
    {
      // The nominal check runs first. The structural check runs only when toType is a structure,
      // so a non-structural target never matches structurally.
      return toType.isAssignableFrom(fromType) ||
          (isStructure(toType) && StandardCoercionManager.isStructurallyAssignable_Laxed(toType, fromType));
    }

    /**
     * True if and only if the type is a structural interface
     * @param type the type
     * @return true if and only if the type is a structural interface
     */
    public static boolean isStructure(IType type)
    {
      // Only Gosu classes can be structures. Any other IType gives false.
      return type instanceof IGosuClass && ((IGosuClass) type).isStructure();
    }

    /* Utility class static methods only */
    private TypeUtil()
    {
    }
}
