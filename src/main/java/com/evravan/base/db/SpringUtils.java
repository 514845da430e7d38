/*
 * Keeps one organisation id and, on each call, opens a connection through DatabaseUtilities, binds
 * the positional arguments and copies every row into an insertion-ordered map. The connection,
 * statement and result set all close when the call ends.
 */
package com.evravan.base.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a query of one organisation and answers its rows as maps keyed by column label.
 */
public class SpringUtils {

	private final int orgId;

	public SpringUtils(int orgId) {
		this.orgId = orgId;
	}

	public List<Map<String, Object>> queryForList(String sql, Object[] args) throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (Connection connection = DatabaseUtilities.getDBConnection(orgId);
				PreparedStatement statement = connection.prepareStatement(sql)) {
			// A null args array binds nothing; JDBC parameters are 1-based, so args[0] goes to the
			// first ?.
			for (int i = 0; args != null && i < args.length; i++) {
				statement.setObject(i + 1, args[i]);
			}
			try (ResultSet resultSet = statement.executeQuery()) {
				ResultSetMetaData metaData = resultSet.getMetaData();
				while (resultSet.next()) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int column = 1; column <= metaData.getColumnCount(); column++) {
						// Keys are the labels exactly as the driver reports them; callers such as
						// EmailTemplate look up lower-case keys, so the label case must match.
						row.put(metaData.getColumnLabel(column), resultSet.getObject(column));
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}
}
