/*
 * Tests saving and reading approval definitions against org 1's database. define saves one through
 * ApprovalsAPI.saveApprovals in its own Hibernate transaction. fetch reads it back through
 * fetchApproval on a plain JDBC connection and parses the returned string as JSON. The first test
 * checks a fresh save, then resaves the same id with the fetched GUID and creation stamp and
 * checks what the second save keeps and what it replaces. The second test ports an approval whose
 * user list mixes one known user with unknown ones, then checks the names it reports and the
 * active flag it stores.
 */
package com.evravan.workflow.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.evravan.appinterface.vo.ApprovalsAPIUserVO;
import com.evravan.appinterface.vo.ApprovalsAPIVO;
import com.evravan.appplatform.json.JSONUtils;
import com.evravan.base.db.DatabaseUtilities;
import com.evravan.base.db.HibernateUtils;
import com.evravan.core.vo.UserProfileVO;

public class ApprovalsAPITest {

	/**
	 * Builds the caller profile that every call here passes: org 1, the given id and name, and the
	 * UTC zone; this method sets no other field.
	 */
	public static UserProfileVO user(int userId, String userName) {
		UserProfileVO userProfileVO = new UserProfileVO();
		userProfileVO.setOrgId(1);
		userProfileVO.setUserId(userId);
		userProfileVO.setUserName(userName);
		userProfileVO.setTimeZoneId("UTC");
		return userProfileVO;
	}

	/** Saves a loader approval of that type with those approvers, as a loader does, and answers its id. */
	public static String define(String type, int approvalLevel, String... userNames) throws Exception {
		// The nanoTime suffix keeps ids distinct between tests and runs that share the database.
		String approvalId = "APR" + System.nanoTime();
		JSONObject details = new JSONObject().put("name", "Load " + approvalId).put("isActive", "Y").put("type", type)
				.put("approvalLevel", approvalLevel).put("messageType", "Text").put("messageText", "Please check")
				.put("objectName", "XTR_EXTRACTS").put("userIdList", new JSONArray(userNames));
		// The commit has to come before close, so that fetch, on its own connection, reads the
		// saved rows.
		Session session = HibernateUtils.getHibernateSession(1);
		Transaction transaction = session.beginTransaction();
		// Passes true here, while the resave in the first test passes false along with the stored
		// GUID; the details always travel under the APPROVAL_LEVEL_DETAILS key.
		new ApprovalsAPI().saveApprovals(session, true, approvalId, "REF-" + approvalId, user(1, "admin"),
				new JSONObject().put("APPROVAL_LEVEL_DETAILS", details));
		transaction.commit();
		session.close();
		return approvalId;
	}

	static JSONObject fetch(String approvalId) throws Exception {
		try (Connection connection = DatabaseUtilities.getDBConnection(1)) {
			// fetchApproval answers a string, so it is parsed here; the try closes the connection
			// even if parsing throws.
			return new JSONObject(new ApprovalsAPI().fetchApproval(connection, approvalId, user(1, "admin")));
		}
	}

	@Test
	void savedApprovalIsFetchedWithItsApproversAndASecondSaveReplacesThem() throws Exception {
		ApprovalsAPI approvalsAPI = new ApprovalsAPI();
		// The listing is compared as raw text, so the key order and the quoted userId "2" must
		// match exactly.
		assertTrue(approvalsAPI.getApprovalUserList(user(1, "admin")).contains("{\"userName\":\"manager\",\"userId\":\"2\"}"));
		// The approvers are given in this order, and the assertion below expects userIdList back
		// in the same order.
		String approvalId = define("PARALLEL", 0, "manager", "employee");

		JSONObject saved = fetch(approvalId);
		assertEquals("Load " + approvalId, saved.getString("name"));
		assertEquals("PARALLEL", saved.getString("type"));
		assertEquals("REF-" + approvalId, saved.getString("objectReferenceId"));
		assertEquals(List.of("manager", "employee"), saved.getJSONArray("userIdList").toList());

		// This is taken before the resave, so a lastModifiedOn stamped during the resave is at
		// least this value.
		long resavedAfter = System.currentTimeMillis();
		Session session = HibernateUtils.getHibernateSession(1);
		Transaction transaction = session.beginTransaction();
		// isActive, approvalLevel and objectName are left out of the resave details.
		JSONObject details = new JSONObject().put("name", "Renamed").put("type", "SINGLE").put("messageType", "Text")
				.put("userIdList", new JSONArray(List.of("employee")));
		// Because the fetched GUID and createdOn {time: 1} are passed, the test expects the row to
		// keep its GUID and to report createdOn as 1, while the approver list shrinks to employee
		// alone.
		approvalsAPI.saveApprovals(session, false, approvalId, "REF-" + approvalId, user(1, "admin"),
				new JSONObject().put("APPROVAL_LEVEL_DETAILS", details.put("GUID", saved.getString("GUID"))
						.put("createdBy", 1).put("createdOn", Map.of("time", 1L))));
		transaction.commit();
		session.close();

		JSONObject resaved = fetch(approvalId);
		assertEquals("Renamed", resaved.getString("name"));
		assertEquals(saved.getString("GUID"), resaved.getString("GUID"));
		assertEquals(1L, resaved.getLong("createdOn"));
		assertTrue(resaved.getLong("lastModifiedOn") >= resavedAfter);
		assertEquals(List.of("employee"), resaved.getJSONArray("userIdList").toList());
	}

	@Test
	void portedApprovalKeepsOnlyKnownApproversAndIsInactiveWithUnknownOnes() throws Exception {
		String approvalId = "APR" + System.nanoTime();
		// JSONUtils builds the value object from JSON text with three users: manager, who exists,
		// and two names suffixed with the id so that they match no real user.
		ApprovalsAPIVO approvalsAPIVO = new JSONUtils(null).jsonToObject(new JSONObject().put("approvalId", approvalId)
				.put("name", "Ported").put("isActive", "Y").put("type", "SINGLE").put("approvalsAPIUserVOList",
						new JSONArray().put(Map.of("userName", "manager")).put(Map.of("userName", "nobody" + approvalId))
								.put(Map.of("userName", "ghost" + approvalId)))
				.toString(), ApprovalsAPIVO.class);
		Session session = HibernateUtils.getHibernateSession(1);
		Transaction transaction = session.beginTransaction();

		// The test expects invalidUserNameList to hold the unknown names in input order, and the
		// VO's own user list to be trimmed to manager in place.
		Map<String, List<String>> names = new ApprovalsAPI().saveApprovalsForPortation(session, user(1, "admin"),
				approvalsAPIVO, false, null, approvalId);
		transaction.commit();
		session.close();

		assertEquals(List.of("nobody" + approvalId, "ghost" + approvalId), names.get("invalidUserNameList"));
		assertEquals(List.of("manager"), approvalsAPIVO.getApprovalsAPIUserVOList().stream()
				.map(ApprovalsAPIUserVO::getUserName).collect(Collectors.toList()));
		JSONObject ported = fetch(approvalId);
		// The VO asked for Y, but with unknown names present the stored flag is expected to be N.
		assertEquals("N", ported.getString("isActive"));
		assertEquals(List.of("manager"), ported.getJSONArray("userIdList").toList());
	}
}
