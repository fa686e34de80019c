/*
 * Declares the contract and the property descriptors for the entity named entity.UserSettings, as
 * an EditableRetireableBean. TYPE names the entity, and every _PROP constant is built from TYPE
 * and a property name. UserSettingsBaseStub reads and writes its fields through these constants.
 * Besides the settings fields, the list has descriptors for BeanVersion, CreateTime, CreateUser,
 * ID, UpdateTime and UpdateUser, which have no accessors in this interface.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.community.UserSettingsBase;
import com.elnovio.pl.domain.community.tl.StartupPage;
import com.elnovio.pl.system.entity.EditableRetireableBean;

import gw.entity.EntityName;

import java.math.BigDecimal;
import java.util.Date;

@EntityName(name = "entity.UserSettings")
public interface UserSettingsBaseStubI extends EditableRetireableBean {

  
  /**
   * Reference to the entity type.
   */
  public static final EntityIntrinsicTypeReference<UserSettingsBase> TYPE
      = new EntityIntrinsicTypeReference<UserSettingsBase>("entity.UserSettings");

  
  // This type has the following properties:
  
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * These initializers read TYPE, and interface fields initialize in textual order, so TYPE must
   * stay declared above all of them.
   */
  public static final ColumnPropertyInfoCache CANCELALERTDISMISS_PROP = new ColumnPropertyInfoCache(TYPE, "CancelAlertDismiss");
  public static final ColumnPropertyInfoCache CREATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CreateUser and UpdateUser are the only link descriptors in this type. Every settings field is
   * a column or a typekey.
   */
  public static final LinkPropertyInfoCache CREATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * LoadCommandID has a descriptor and a getter below, but this interface declares no setter for
   * it.
   */
  public static final ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
  public static final ColumnPropertyInfoCache PRINTMARGINS_PROP = new ColumnPropertyInfoCache(TYPE, "PrintMargins");
  public static final ColumnPropertyInfoCache PRINTPAGENUMS_PROP = new ColumnPropertyInfoCache(TYPE, "PrintPageNums");
  public static final ColumnPropertyInfoCache ROTATETABLES_PROP = new ColumnPropertyInfoCache(TYPE, "RotateTables");
  public static final ColumnPropertyInfoCache SHOWPRINTPREVIEW_PROP = new ColumnPropertyInfoCache(TYPE, "ShowPrintPreview");
  /**
   * StartupPage is the only typekey descriptor, and it matches the StartupPage return type of
   * getStartupPage.
   */
  public static final TypekeyPropertyInfoCache STARTUPPAGE_PROP = new TypekeyPropertyInfoCache(TYPE, "StartupPage");
  public static final ColumnPropertyInfoCache UPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final LinkPropertyInfoCache UPDATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "UpdateUser");
  
  public abstract Date getCancelAlertDismiss();
  
  public abstract void setCancelAlertDismiss(Date param);

  
  /**
   * The id of the user's last load command.
   */
  public abstract Integer getLoadCommandID();

  /**
   * The margins are held as a BigDecimal, with no unit or range fixed by this interface.
   */
  public abstract BigDecimal getPrintMargins();
  
  public abstract void setPrintMargins(BigDecimal param);

  public abstract Boolean isPrintPageNums();
  
  public abstract void setPrintPageNums(Boolean param);

  public abstract Boolean isRotateTables();
  
  public abstract void setRotateTables(Boolean param);

  public abstract Boolean isShowPrintPreview();
  
  public abstract void setShowPrintPreview(Boolean param);

  /**
   * Returns the StartupPage typekey value stored under STARTUPPAGE_PROP.
   */
  public abstract StartupPage getStartupPage();

  public abstract void setStartupPage(StartupPage param);
  
}
