/*
 * Picks the database-specific DAO factory once, during class initialization, from the configured
 * database type, and hands it out as a shared instance.
 */
package com.evravan.workflow.factory;

import com.evravan.base.db.DatabaseUtilities;
import com.evravan.workflow.dao.WorkflowDAO;

public abstract class WorkflowDAOFactory {
	private static WorkflowDAOFactory workflowDAOFactory;
	private static String dbType = DatabaseUtilities.getDBType();
	static {
		// The match is exact and case-sensitive; for any other value neither branch runs and
		// getInstance returns null.
		if (dbType.equals( "ORACLE" )) {
			workflowDAOFactory = 
					new WorkflowOracleDAOFactory();
		} else if(dbType.equals( "POSTGRES" )) {
				workflowDAOFactory = new WorkflowPostgresDAOFactory();
		}
	}

	
	public static WorkflowDAOFactory getInstance() {
		return workflowDAOFactory;
	}
	
	public abstract WorkflowDAO getWorkflowDAO();

}
