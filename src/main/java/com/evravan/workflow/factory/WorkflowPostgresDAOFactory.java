/*
 * Supplies Postgres DAOs; each getWorkflowDAO call builds a new WorkflowPostgresDAO rather than
 * reusing one.
 */
package com.evravan.workflow.factory;

import com.evravan.workflow.dao.WorkflowDAO;
import com.evravan.workflow.dao.WorkflowPostgresDAO;

public class WorkflowPostgresDAOFactory extends WorkflowDAOFactory {
	@Override
	public WorkflowDAO getWorkflowDAO() {
		return new WorkflowPostgresDAO();
	}
}
