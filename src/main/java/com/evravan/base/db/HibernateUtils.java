/*
 * Builds a Hibernate SessionFactory on first use from the db.* settings and seven workflow entity
 * classes, then hands out new sessions from it. getSessionFactory is synchronized, so concurrent
 * first callers build one factory and later calls return the cached one. The orgId argument does
 * not select a different database or factory.
 */
package com.evravan.base.db;

import java.sql.SQLException;
import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import com.evravan.base.constants.BaseConstants;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.entity.ApprovalExecutionEO;
import com.evravan.workflow.entity.UserConfirmationExecutionEO;
import com.evravan.workflow.entity.UserDetailsEO;
import com.evravan.workflow.entity.WorkflowEO;
import com.evravan.workflow.entity.WorkflowExecutionEO;
import com.evravan.workflow.entity.WorkflowXmlEO;

/**
 * One Hibernate session factory over the mapped entities; each call opens a new session that the
 * caller closes.
 */
public class HibernateUtils {

	private static SessionFactory sessionFactory;

	public static Session getHibernateSession(int orgId) throws SQLException {
		return getSessionFactory().openSession();
	}

	/**
	 * Check and build happen under one lock; without it two threads could each build a factory and
	 * overwrite each other's.
	 */
	private static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			Properties settings = BaseConstants.APPPLATFORM_PROPERTIES;
			Configuration configuration = new Configuration();
			configuration.setProperty("hibernate.connection.driver_class", "org.postgresql.Driver");
			configuration.setProperty("hibernate.connection.url", settings.getProperty("db.url"));
			configuration.setProperty("hibernate.connection.username", settings.getProperty("db.user"));
			configuration.setProperty("hibernate.connection.password", settings.getProperty("db.password"));
			// Hibernate's built-in connection pool, holding up to 20 connections shared by all
			// sessions.
			configuration.setProperty("hibernate.connection.pool_size", "20");
			configuration.setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQL95Dialect");
			// The schema is never created, updated or validated here, so the tables must already
			// exist.
			configuration.setProperty("hibernate.hbm2ddl.auto", "none");
			configuration.setProperty("hibernate.query.sql.jdbc_style_params_base", "true");
			// Lets updates run without an open transaction.
			configuration.setProperty("hibernate.allow_update_outside_transaction", "true");
			configuration.setProperty("hibernate.id.sequence.increment_size_mismatch_strategy", "FIX");
			configuration.addAnnotatedClass(WorkflowEO.class);
			configuration.addAnnotatedClass(WorkflowXmlEO.class);
			configuration.addAnnotatedClass(WorkflowExecutionEO.class);
			configuration.addAnnotatedClass(ActivityExecutionEO.class);
			configuration.addAnnotatedClass(ApprovalExecutionEO.class);
			configuration.addAnnotatedClass(UserConfirmationExecutionEO.class);
			configuration.addAnnotatedClass(UserDetailsEO.class);
			sessionFactory = configuration.buildSessionFactory();
		}
		return sessionFactory;
	}
}
