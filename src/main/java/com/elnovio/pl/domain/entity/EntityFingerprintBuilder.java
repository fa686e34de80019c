/*
 * Computes an FP64 fingerprint of a root bean, and optionally one extra bean, by driving an
 * EntityVisitor whose column, typekey, link and array handlers each turn a field into a text key
 * and extend one shared fingerprint. It is built on the first getFingerprint call and cached, so
 * later calls return the same hex string. Persistable keyable beans met in arrays, or given as the
 * extra bean, add only their ID; other beans are walked field by field.
 */
package com.elnovio.pl.domain.entity;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.pl.domain.FingerprintBuilder;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.ConvertUtil;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bean;
import gw.util.fingerprint.FP64;

import java.util.Date;

/**
 * Creates a fingerprint of a bean. To do so, it needs a root bean. It will walk
 * the bean hierarchy adding fields to the fingerprint as it goes.
 * <p/>
 * This class is not thread safe.
 */
public class EntityFingerprintBuilder implements FingerprintBuilder {

  private Bean _rootBean;
  private Bean _additionalBean;

  /**
   * Stays null until the first getFingerprint call; the inner handlers extend it, so they only
   * work while that call runs.
   */
  private FP64 _fingerprint = null;

  public EntityFingerprintBuilder(Bean source, Bean additionalSource) {
    _rootBean = source;
    _additionalBean = additionalSource;
  }

  /**
   * Returns the fingerprint for the object provided in the constructor. Multiple calls
   * to this method will return the same value.
   *
   * @return the fingerprint of the bean in hex format.
   */
  public String getFingerprint() {
    if (_fingerprint == null) {
      _fingerprint = new FP64();

      EntityVisitor visitor = new EntityVisitor();
      visitor.setEntityHandler(new EntityVisitor.BaseEntityHandler());
      visitor.setArrayHandler(new EntityFingerprintArrayHandler());
      visitor.setColumnHandler(new EntityFingerprintColumnHandler());
      visitor.setLinkHandler(new EntityFingerprintLinkHandler());
      visitor.setTypekeyHandler(new EntityFingerprintColumnHandler());
      visitor.visitBean(_rootBean);

      if (_additionalBean != null) {
        // A persistable keyable extra bean adds one key with no column name, for example type
        // Contact whose ID prints as 42 gives Contact:42:null:42.
        if (_additionalBean instanceof KeyableBean && InternalMethods.asBeanInternal(_additionalBean).canPersistToDatabase()) {
          // just add the id to the fingerprint
          extendFingerprintWithValue(_additionalBean, getFingerPrintValueForBeanLink((KeyableBean)_additionalBean), null);
        } else {  // visit the bean
          visitor.visitBean(_additionalBean);
        }
      }
    }

    return _fingerprint.toHexString();

  }

  /**
   * Null gives "null" and every temporary bean gives "temp", so two different temporary beans
   * yield the same text; otherwise the ID's string form is used.
   */
  private String getFingerPrintValueForBeanLink(KeyableBean linkedBean) {
    String value = "null";
    if (linkedBean != null) {
      if (InternalMethods.asKeyableBeanInternal(linkedBean).isTemporary()) {
        // temporary beans use a fixed marker instead of their id
        value = "temp";
      }
      else {
        value = linkedBean.getID().toString();
      }
    }
    return value;
  }

  private class EntityFingerprintArrayHandler extends EntityVisitor.EntityFieldHandlerBase implements EntityVisitor.EntityArrayHandler {
    public void visitArray(Bean bean, IArrayPropInfoInternal array) {
      Bean[] beans = (Bean[]) array.getAccessor().getValue(bean);
      for (int i = 0; i < beans.length; i++) {
        Bean nextBean = beans[i];
        // Elements are handled in array order: persistable keyable ones add one key under the
        // parent bean and the array's name, while others are walked through the same visitor,
        // which may recurse further.
        if (nextBean instanceof KeyableBean && InternalMethods.asBeanInternal(nextBean).canPersistToDatabase()) {
          // just add a reference to the linked entity. This is so we don't iterate all domain objects.
          extendFingerprintWithValue(bean, getFingerPrintValueForBeanLink((KeyableBean) nextBean), array);
        }
        else {
          getVisitor().visitBean(nextBean);
        }
      }
    }
  }

  private class EntityFingerprintLinkHandler extends EntityVisitor.EntityFieldHandlerBase implements EntityVisitor.EntityLinkHandler {
    public void visitLink(Bean bean, ILinkPropertyInfo link) {
      // The linked value is cast to KeyableBean, and a null link still adds a key, with the value
      // "null".
      KeyableBean linkedBean = ((KeyableBean) link.getAccessor().getValue(bean));
      String value = getFingerPrintValueForBeanLink(linkedBean);
      extendFingerprintWithValue(bean, value, link);
    }
  }

  /**
   * One class serves both columns and typekeys, since both reduce to reading one scalar value
   * through the accessor.
   */
  private class EntityFingerprintColumnHandler extends EntityVisitor.EntityFieldHandlerBase implements EntityVisitor.EntityColumnHandler, EntityVisitor.EntityTypekeyHandler {

    public void visitColumn(Bean bean, IColumnPropInfoInternal column) {
       handleField(column, bean);
    }


    public void visitTypekey(Bean bean, ITypekeyPropInfoInternal typekey) {
      handleField(typekey, bean);
    }

    private void handleField(IEntityPropInfoInternal column, Bean bean) {
      // Fields that fail this check are skipped and leave the fingerprint unchanged.
      if (column.isNonDenormColumnOrArrayOrLink()) {
        Object value = column.getAccessor().getValue(bean);
        String valueString = convertScalarValueToString(value);
        extendFingerprintWithValue(bean, valueString, column);
      }
    }
  }

  /**
   * Builds entityName:beanRef:columnName followed by :value, or by -> null for a null value; for
   * example a Contact whose ID prints as 42 with Name Smith gives Contact:42:Name:Smith. The bean
   * must be a KeyableBean because of the cast.
   */
  private void extendFingerprintWithValue(Bean bean, String valueString, IEntityPropertyInfo column) {
    String entityName = bean.getIntrinsicType().getRelativeName();

    String nonNullValueString = valueString == null ? "-> null" : (":" + valueString);

    String fingerprintKey = entityName + ":" + getFingerPrintValueForBeanLink((KeyableBean) bean) + ":" + (column == null ? "null" : column.getName()) + nonNullValueString;
    _fingerprint.extend(fingerprintKey);
  }


  /**
   * Dates go through ConvertUtil.formatDateTime and typekeys become their code; null stays null so
   * the caller writes -> null instead of a value.
   */
  protected String convertScalarValueToString(Object value) {
    String valueString;
    if (value == null) {
      valueString = null;
    } else if (value instanceof Date) {
      valueString = ConvertUtil.formatDateTime((Date)value);
    } else if (value instanceof TypeKey) {
      valueString = ((TypeKey) value).getCode();
    } else {
      valueString = value.toString();
    }
    return valueString;
  }
}
