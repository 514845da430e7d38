/*
 * Opens plain JDBC connections from the db.url, db.user and db.password settings and closes JDBC
 * resources in order; SpringUtils goes through it for each query.
 */
package com.evravan.base.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import com.evravan.base.constants.BaseConstants;

/**
 * JDBC access to the platform database. Every organisation shares the one database of the settings;
 * connections are in auto-commit mode.
 */
public class DatabaseUtilities {

	/**
	 * Each call opens a fresh connection through DriverManager; the caller owns it and must close
	 * it, as SpringUtils does with try-with-resources.
	 */
	public static Connection getDBConnection(int orgId) throws SQLException {
		Properties settings = BaseConstants.APPPLATFORM_PROPERTIES;
		Connection connection = DriverManager.getConnection(settings.getProperty("db.url"),
				settings.getProperty("db.user"), settings.getProperty("db.password"));
		connection.setAutoCommit(true);
		return connection;
	}

	public static String getDBType() {
		return BaseConstants.APPPLATFORM_PROPERTIES.getProperty("db.type");
	}

	/**
	 * Closes the result set before the statement; the finally block still closes the connection
	 * when either of those closes throws.
	 */
	public static void close(Connection connection, Statement statement, ResultSet resultSet) throws SQLException {
		try {
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
	}
}
