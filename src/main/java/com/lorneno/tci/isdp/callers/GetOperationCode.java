/*
 * Derives a business operation code from a query map, choosing by its "PDTRCD" transaction code.
 * Code 7769 looks the code up in tblOperationInfo by the "WJZHXZ" alias, and 7763 reads it from
 * the tblContractCustInfo row keyed by "JGGYLS". Any other code takes the "DLIYWH" value as it
 * stands. Lookup exceptions are logged and give null instead of propagating.
 */
package com.lorneno.tci.isdp.callers;

import com.lorneno.tci.log.TCILogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericDelegator;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

/**
 * 获得业务项目代码。OperationCode
 * 
 *
 */
public class GetOperationCode {

	private static final TCILogger logger = TCILogger.getLogger(GetOperationCode.class);

	private static final String JFCX = "7769";

	private static final String QYCX = "7763";

	/**
	 * 获得业务项目代码。OperationCode
	 */
	public static String getOperationCode(GenericDelegator delegator, Map projectQuery) {
		String operationCode = null;
		// A null query map returns null without touching the delegator.
		if (projectQuery != null) {
			String transCode = (String) projectQuery.get("PDTRCD");
			if (JFCX.equals(transCode)) {
				//检查 卡积分查询
				operationCode = get7769(delegator, projectQuery);
			} else if (QYCX.equals(transCode)) {
				//通过ContractCustNo查找
				operationCode = get7763(delegator, projectQuery);
			} else {
				// Covers a null or missing "PDTRCD" too, since neither equals 7769 or 7763.
				operationCode = (String)projectQuery.get("DLIYWH");
			}
		}
		return operationCode;
	}

	private static String get7769(GenericDelegator delegator, Map projectQuery) {
		String operationCode = null;
		String aliasCode = (String) projectQuery.get("WJZHXZ");
		Map condition = new HashMap();
		condition.put("AliasCode", aliasCode);
		try {
			List operationGVs = delegator.findByAnd("tblOperationInfo", condition);
			// Only a unique match counts: zero rows or two or more rows leave the code null.
			if (operationGVs != null && operationGVs.size() == 1) {
				GenericValue operationGV = (GenericValue) operationGVs.get(0);
				operationCode = operationGV.getString("OperationCode");
			}
		} catch (GenericEntityException e) {
			logger.error("查找表tblOperationInfo的时候出现异常", e);
		}
		return operationCode;
	}

	private static String get7763(GenericDelegator delegator, Map projectQuery) {
		String operationCode = null;
		String contractCustNo = (String) projectQuery.get("JGGYLS");
		Map pkMap = new HashMap();
		pkMap.put("ContractCustNo", contractCustNo);
		try {
			GenericValue contractCustInfoGV = delegator.findByPrimaryKey("tblContractCustInfo", pkMap);
			// A null lookup result leaves the code null.
			if(contractCustInfoGV != null){
				operationCode = contractCustInfoGV.getString("OperationCode");
			}
		} catch (GenericEntityException e) {
			logger.error("查找表tblContractCustInfo的时候出现异常", e);
		}
		return operationCode;
	}

}
