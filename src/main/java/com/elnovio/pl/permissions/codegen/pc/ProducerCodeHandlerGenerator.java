/*
 * Turns one producer code handler's data into a permission key field and an accessor that takes an
 * argument. The field's constructor arguments depend on three hooks that each subclass answers,
 * together with the handler class it names. generate is final, so the argument layout is fixed
 * here.
 */
package com.elnovio.pl.permissions.codegen.pc;

import com.elnovio.codegen.CGUtil;
import com.elnovio.codegen.api.CGExpr;
import com.elnovio.codegen.declarations.CGGosuClass;
import com.elnovio.codegen.declarations.CGJavaClass;
import com.elnovio.codegen.expressions.CGNewArrayExpr;
import com.elnovio.codegen.types.CGType;
import com.elnovio.pl.permissions.codegen.EntityPermissionsGenerator;
import com.elnovio.pl.permissions.codegen.HandlerData;
import com.elnovio.pl.permissions.codegen.HandlerGenerator;
import com.elnovio.pl.permissions.codegen.PermissionGeneratorBase;
import com.elnovio.pl.permissions.codegen.schema.pc.AccountProducerCodeHandlerNode;
import com.elnovio.pl.permissions.codegen.schema.pc.PolicyPeriodProducerCodeHandlerNode;

import java.util.ArrayList;
import java.util.List;

public abstract class ProducerCodeHandlerGenerator implements HandlerGenerator {

  // Implemented by the specific generators
  protected abstract boolean canHaveSubtypes();
  /**
   * When true, generate adds the handler's IS_ALLOWED_FOR_P_C_OF_RECORD value after the
   * description.
   */
  protected abstract boolean canCanDefinePOR();

  // Handled in main generate(); default implementation doesn't deal with the bypassProducerCodeCheck field of a ProducerCodeHandler
  protected boolean canDefineBypassProducerCodeCheck() {
    return false;
  }

  protected abstract String getHandlerClassName();

  /**
   * Argument order is the key, then the entity name if subtypes are allowed, then the description,
   * the record flag and the bypass flag when enabled, a ProducerStatus array, and one
   * SystemPermissionType typecode for each listed type. Account, for example, yields key, desc,
   * bypass, array, types.
   */
  @Override
  public final void generate(HandlerData handler, CGGosuClass permClass, CGJavaClass internalClass) {
    CGType type = CGUtil.type(getHandlerClassName());
    String permKey = handler.getKey();
    String desc = handler.getDescription();
    List<CGExpr> arguments = new ArrayList<>();
    arguments.add(CGUtil.lit(permKey));
    if (canHaveSubtypes()) {
      arguments.add(CGUtil.lit(getEntityName(handler)));
    }
    arguments.add(CGUtil.lit(desc));
    if (canCanDefinePOR()) {
      arguments.add(CGUtil.lit(handler.getBoolean(PolicyPeriodProducerCodeHandlerNode.IS_ALLOWED_FOR_P_C_OF_RECORD)));
    }
    if (canDefineBypassProducerCodeCheck()) {
      arguments.add(CGUtil.lit(handler.getBoolean(AccountProducerCodeHandlerNode.BYPASS_PRODUCER_CODE_CHECK_ON_ACCOUNTS_WITH_NO_ACTIVE_POLICIES)));
    }
    CGType PRODUCER_STATUS = CGUtil.type("typekey.ProducerStatus");
    // The array joins the list before its elements are appended; the same object is filled
    // afterward, so no statuses still gives an empty array argument.
    CGNewArrayExpr newArray = CGUtil.newArray(PRODUCER_STATUS);
    arguments.add(newArray);
    for (String code : handler.getProducerStatuses()) {
      newArray.element(EntityPermissionsGenerator.typecode(code, PRODUCER_STATUS));
    }
    // A nested custom handler stops generation with an AssertionError instead of being emitted.
    if (handler.getCustomHandler() != null) {
      throw new AssertionError("Handler inside of ProducerCodeHandler is invalid according to XML schema");
    }
    for (String code : handler.getSystemPermTypes()) {
      arguments.add(EntityPermissionsGenerator.typecode(code, EntityPermissionsGenerator.SYSTEM_PERMISSION_TYPE));
    }

    PermissionGeneratorBase.addPermissionKeyField(internalClass, permKey, type, arguments);
    PermissionGeneratorBase.addPermissionMethodWithArgument(permClass, internalClass, permKey);
  }
}
