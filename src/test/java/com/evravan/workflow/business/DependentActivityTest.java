/*
 * Tests how a saved workflow's dependent activities are written under their objects. dependency
 * builds the map that describes each activity, and rows reads back one workflow's stored rows
 * joined to their object names. The test inserts five kinds, then a single one, then one that was
 * never prepared.
 */
package com.evravan.workflow.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.evravan.appplatform.exception.AppException;
import com.evravan.base.db.DatabaseUtilities;
import com.evravan.workflow.engine.ProcessSamples;

class DependentActivityTest {

	/**
	 * The keys must be the ones the Workflow calls read. ActivityName and ObjectDataName are
	 * derived: for example, "DATAFLOW" with 9 gives "dataflow" and "data9".
	 */
	static Map<String, Object> dependency(String id, String activityType, int objectDataId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ProcessFlowActivityId", id);
		map.put("ActivityType", activityType);
		map.put("ActivityName", activityType.toLowerCase());
		map.put("ObjectDataId", objectDataId);
		map.put("ObjectDataName", "data" + objectDataId);
		return map;
	}

	static List<String> rows(int workflowId) throws Exception {
		List<String> rows = new ArrayList<String>();
		// Rows are ordered by activity type, so the expected strings run APPROVAL, DATAFLOW,
		// DATA_EXTRACT, DATA_OBJECT, SUBPROCESS; the inner join drops any row whose OBJECT_ID has
		// no object.
		try (Connection connection = DatabaseUtilities.getDBConnection(1);
				PreparedStatement statement = connection.prepareStatement("SELECT P.OBJECT_NAME, A.ACTIVITY_TYPE, "
						+ "A.ACTIVITY_NAME, A.OBJECT_DATA_ID, A.OBJECT_DATA_NAME FROM INTF_PROCESS_FLOW_ACTIVITES A "
						+ "JOIN PFM_OBJECTS P ON P.OBJECT_ID = A.OBJECT_ID WHERE A.WORKFLOW_ID = ? ORDER BY A.ACTIVITY_TYPE")) {
			statement.setInt(1, workflowId);
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				rows.add(resultSet.getString(1) + " " + resultSet.getString(2) + " " + resultSet.getString(3) + " "
						+ resultSet.getInt(4) + " " + resultSet.getString(5));
			}
		}
		return rows;
	}

	@Test
	void dependenciesAreRecordedUnderTheirObjects() throws Exception {
		Workflow workflow = new Workflow();
		int workflowId = workflow.save(WorkflowSaveTest.workflowVO("deps" + System.nanoTime(),
				ProcessSamples.everyElement("deps")), 1).getWorkflowId();
		List<Map<String, Object>> dependencies = new ArrayList<Map<String, Object>>(List.of(
				dependency("a1", "SUBPROCESS", 12), dependency("a2", "DATAFLOW", 9), dependency("a3", "DATA_OBJECT", 4),
				dependency("a4", "DATA_EXTRACT", 5), dependency("a5", "APPROVAL", 3)));

		// This must run before the insert: a6 below skips it, and the insert then throws with "no
		// object id".
		workflow.updateDependantActivityVO(dependencies, 1, "S1");
		workflow.insertDependentActivity(dependencies, 1, workflowId);

		assertEquals(List.of("COR_EMAIL_TEMPLATES APPROVAL approval 3 data3", "INTF_DATA_FLOWS DATAFLOW dataflow 9 data9",
				"XTR_EXTRACTS DATA_EXTRACT data_extract 5 data5", "XTR_DATA_OBJECTS DATA_OBJECT data_object 4 data4",
				"INTF_PROCESS_FLOWS SUBPROCESS subprocess 12 data12"), rows(workflowId));
		// A second insert replaces the earlier rows instead of adding to them, so only the
		// SUBPROCESS row remains.
		workflow.insertDependentActivity(dependencies.subList(0, 1), 1, workflowId);
		assertEquals(List.of("INTF_PROCESS_FLOWS SUBPROCESS subprocess 12 data12"), rows(workflowId));
		// The failing insert leaves the earlier row in place, as the next assertion checks.
		assertThrows(AppException.class, () -> workflow.insertDependentActivity(
				List.of(dependency("a6", "DATAFLOW", 9)), 1, workflowId), "no object id");
		assertEquals(List.of("INTF_PROCESS_FLOWS SUBPROCESS subprocess 12 data12"), rows(workflowId));
	}
}
