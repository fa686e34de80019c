/*
 * Computes a hex fingerprint of an entity graph by walking a root bean, and optionally a second
 * bean, with an EntityVisitor whose handlers feed one key string per property into a shared FP64.
 * Columns and typekeys flagged by isColumnInDMFile add their formatted value. Links add only the
 * target's identity. Array elements that can persist to the database add their identity, while
 * other elements are visited recursively. The FP64 is built on the first getFingerprint call and
 * reused afterwards, so later changes to the beans do not change the result.
 */
package com.elnovio.pl.domain.entity;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.pl.domain.FingerprintBuilder;
import com.elnovio.pl.system.util.ConvertUtil;

import gw.entity.IEntityPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.entity.TypeKey;
import gw.util.fingerprint.FP64;

import java.util.Date;

/**
 * Builds a fingerprint of an entity from its columns, typekeys, links and arrays.
 */
public class EntityFingerprintBuilder implements FingerprintBuilder {
  private Bean _rootBean;
  private Bean _additionalBean;
  /**
   * Stays null until the first getFingerprint call; every handler reached through the visitor
   * extends this one instance.
   */
  private FP64 _fingerprint = null;

  /**
   * @param source The bean to build the fingerprint for.
   * @param additionalSource Another, second bean root object to contribute to the fingerprint.
   */
  public EntityFingerprintBuilder(Bean source, Bean additionalSource) {
    _rootBean = source;
    _additionalBean = additionalSource;
  }

  @Override
  public String getFingerprint() {
    if (_fingerprint == null) {
      _fingerprint = new FP64();
      EntityVisitor visitor = new EntityVisitor();
      visitor.setEntityHandler(new EntityVisitor.BaseEntityHandler());
      visitor.setArrayHandler(new EntityFingerprintArrayHandler());
      visitor.setColumnHandler(new EntityFingerprintColumnHandler());
      visitor.setLinkHandler(new EntityFingerprintLinkHandler());
      // One handler class serves both columns and typekeys, since both go through handleField.
      visitor.setTypekeyHandler(new EntityFingerprintColumnHandler());
      visitor.visitBean(_rootBean);

      if(_additionalBean!=null){
        // A persistable keyable second bean adds only its identity, not its fields; for id 42 on a
        // Contact this gives the key "Contact:42:null:42". Any other second bean is walked like
        // the root.
        if(_additionalBean instanceof KeyableBean && _additionalBean.canPersistToDatabase()) {
          extendFingerprintWithValue(_additionalBean,
                  getFingerPrintValueForBeanLink((KeyableBean) _additionalBean), null);
        }
        else {
          visitor.visitBean(_additionalBean);
        }
      }
    }
    return _fingerprint.toHexString();
  }

  /**
   * Gives "null" for no bean, "temp" for a temporary bean, and otherwise the id's text, so all
   * temporary beans of one type share the same identity part of a key.
   */
  private String getFingerPrintValueForBeanLink(KeyableBean linkedBean) {
    String value;
    if(linkedBean == null) {
      value  = "null";
    }else if(linkedBean.isTemporary()){
      value  = "temp";
    }else{
      value = linkedBean.getId().toString();
    }
    return value;
  }

  private class EntityFingerprintArrayHandler extends EntityVisitor.EntityFieldHandlerBase implements EntityVisitor.EntityArrayHandler {

    @Override
    public void visitArray(Bean bean, IArrayPropInfoInternal array) {
      Bean[] beans = (Bean[]) array.getAccessor().getValue(bean);
      for (int i = 0; i < beans.length; i++) {
        Bean nextBean = beans[i];
        // The element's identity is keyed under the parent bean and the array's name, so that
        // element is not walked itself.
        if(nextBean instanceof KeyableBean && nextBean.canPersistToDatabase()){
          extendFingerprintWithValue(bean, getFingerPrintValueForBeanLink((KeyableBean) nextBean), array);
        }else{
          getVisitor().visitBean(nextBean);
        }
      }
    }
  }

  private class EntityFingerprintLinkHandler extends EntityVisitor.EntityFieldHandlerBase implements EntityVisitor.EntityLinkHandler {
    @Override
    public void visitLink(Bean bean, ILinkPropertyInfo link) {
      // A null link still adds a key, with the value "null".
      KeyableBean linkedBean = (KeyableBean) link.getAccessor().getValue(bean);
      String value = getFingerPrintValueForBeanLink(linkedBean);
      extendFingerprintWithValue(bean, value, link);
    }
  }

  private class EntityFingerprintColumnHandler extends EntityVisitor.EntityFieldHandlerBase implements EntityVisitor.EntityColumnHandler, EntityVisitor.EntityTypekeyHandler {

    @Override
    public void visitColumn(Bean bean, IColumnPropInfoInternal column) {
      handleField(column, bean);
    }

    @Override
    public void visitTypekey(Bean bean, ITypekeyPropInfoInternal typekey) {
      handleField(typekey, bean);
    }

    private void handleField(IEntityPropInfoInternal column, Bean bean) {
      if(column.isColumnInDMFile()) {
        Object value =  column.getAccessor().getValue(bean);
        String valueString = convertScalarValueToString(value);
        extendFingerprintWithValue(bean, valueString, column);
      }
    }

  }


  private void extendFingerprintWithValue(Bean bean, String valueString, IEntityPropertyInfo column) {
    String entityName = bean.getEntityIntrinsicType().getRelativeName();
    // The key is entity, identity and property name joined by colons, then either ":" plus the
    // value or "-> null". For Contact id 42 and FirstName "Ann" this gives
    // "Contact:42:FirstName:Ann", and a null value gives "Contact:42:FirstName-> null". A null
    // property is written as "null".
    String nonNullValueString = (valueString==null)?"-> null":":" + valueString;
    String fingerprintKey = entityName + ":" + getFingerPrintValueForBeanLink((KeyableBean) bean) + ":" +
            ((column==null)?"null":column.getName()) +
            nonNullValueString;
    _fingerprint.extend(fingerprintKey);
  }

  /**
   * Null stays null so the caller writes "-> null". Dates go through ConvertUtil.formatDateTime,
   * typekeys use their code, and anything else uses toString. Protected so a subclass can change
   * the formatting.
   */
  protected String convertScalarValueToString(Object value) {
    String valueString;
    if(value == null){
      valueString = null;
    }else if (value instanceof Date ){
      valueString = ConvertUtil.formatDateTime((Date)value);
    }else if(value instanceof TypeKey) {
      valueString = ((TypeKey)value).getCode();
    }else{
      valueString = value.toString();
    }
    return valueString;
  }




}
