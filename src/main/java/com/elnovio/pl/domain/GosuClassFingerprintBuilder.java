package com.elnovio.pl.domain;

import com.elnovio.pl.domain.entity.EntityFingerprintBuilder;

import gw.entity.IEntityType;
import gw.lang.parser.expressions.IVarStatement;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassInstance;
import gw.lang.reflect.java.IJavaType;
import gw.pl.persistence.core.Bean;
import gw.util.fingerprint.FP64;

import java.util.Iterator;
import java.util.List;

/**
 * Wrapper class for building fingerprints for active Gosu class instances.
 */

public class GosuClassFingerprintBuilder implements FingerprintBuilder {

    private IGosuClassInstance _gosuInstance;

    public GosuClassFingerprintBuilder(IGosuClassInstance gosuInstance) {
        _gosuInstance = gosuInstance;
    }

    /**
     * Generates a fingerprint by reflectively introspecting on a Gosu class instance to get all the class's properties and store them in an FP64.
     *
     * @return A fingerprint for a Gosu class instance.
     */

    public String getFingerprint() {
        // Fields are fed in the order getMemberFields returns them, so the same values in a
        // different field order give a different fingerprint.
        FP64 fingerprint = new FP64();

        List<? extends IVarStatement> memberFields = _gosuInstance.getIntrinsicType().getMemberFields();

        Iterator<? extends IVarStatement> iterator = memberFields.iterator();
        while (iterator.hasNext()) {
            IVarStatement varStatement = iterator.next();
            IType varType = varStatement.getType();

            Object value = _gosuInstance.getMemberValue(varStatement.getIdentifierName());

            getValueFingerprint(varType, value, fingerprint);
        }

        // The result is the accumulated 64-bit fingerprint as hex.
        return fingerprint.toHexString();
    }

    /**
     * A series of recursive type checks and reductions to obtain fingerprints for all types of inner data.
     *
     * @param varType The type of the variable statement
     * @param value   The value of the variable
     * @param fp64    The fingerprint that all values are added to
     */

    private void getValueFingerprint(IType varType, Object value, FP64 fp64) {
        // Entity fields add the entity's own fingerprint, Java-typed fields add their toString
        // text, and arrays recurse per element; values of any other type add nothing.
        if (varType instanceof IEntityType) {
            EntityFingerprintBuilder efb = new EntityFingerprintBuilder((Bean) value, null);
            fp64.extend(efb.getFingerprint());
        } else if (varType instanceof IJavaType) {
            fp64.extend(String.valueOf(value));
        } else if (varType.isArray()) {
            int arrayLength = varType.getArrayLength(value);

            for (int index = 0; index < arrayLength; index++) {
                Object arrayComponent = varType.getArrayComponent(value, index);

                getValueFingerprint(varType.getComponentType(), arrayComponent, fp64);
            }
        }
    }
}
