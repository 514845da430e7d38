// Stand-in for the platform's record sharing, which this node does not hold: it keeps no sharing rules.
package com.evravan.appplatform.util;

import java.util.HashMap;
import java.util.Map;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.vo.RecordPrivilegeVO;

/**
 * Record sharing of the platform's objects. This node keeps no sharing rules, so every record of an
 * object is shared with the users of its organisation and no private privilege is set.
 */
public class RecordSharingUtil {

	public static String mergeSharingQuery(String sql, String pfmObjectName, String tableAlias, int loggedUserId,
			int orgId) {
		return sql;
	}

	public static RecordPrivilegeVO fetchObjectSharingPrivilege(String pfmObjectName, int orgId, int userId) {
		return new RecordPrivilegeVO();
	}

	/**
	 * Reads a private privilege text such as "EXECUTE=Y,VIEW=N" into a map.
	 */
	public static Map<String, String> getObjectPrivatePrivilegeMap(String pfmObjectName, String objlpPrivatePrivilege,
			int orgId) throws AppException {
		Map<String, String> privileges = new HashMap<String, String>();
		for (String privilege : objlpPrivatePrivilege.split(",")) {
			String[] pair = privilege.split("=", 2);
			privileges.put(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "Y");
		}
		return privileges;
	}
}
