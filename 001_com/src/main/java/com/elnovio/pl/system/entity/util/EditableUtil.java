package com.elnovio.pl.system.entity.util;

import com.elnovio.commons.entity.Editable;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.EditableBean;

/** Utility class for {@link Editable} related stuff. */
public class EditableUtil {

    /**
     *  Get the update user from a given EditableBean's field. Like
     * {@link Editable#getUpdateUser()} but on arbitrary interface and entity implementations.
     *
     * @see Editable
     * @param bean subject bean
     * @return the update user
     */
    public static UserBase getUpdateUser(EditableBean bean) {
        // Looks up the update-user property for this bean's own intrinsic type, so it works on
        // beans that do not implement Editable.
        return (UserBase) bean.getFieldValue
                 (Editable.UPDATEUSER_DYNPROP.get(bean.getEntityIntrinsicType()), true);
    }

    /**
     * Get the create user from a given EditableBean's field. Like
     * {@link Editable#getCreateUser()} but on arbitrary interface and entity implementations.
     *
     * @see Editable
     * @param bean subject bean
     * @return the create user
     */
    public static UserBase getCreateUser(EditableBean bean) {
        // Same lookup as getUpdateUser, but against the create-user property.
        return (UserBase) bean.getFieldValue(Editable.CREATEUSER_DYNPROP.get(bean.getEntityIntrinsicType()), true);
    }

}
