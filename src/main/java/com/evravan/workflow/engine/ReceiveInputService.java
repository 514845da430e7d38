/*
 * REST resource under /receive for a workflow receive step. The GET describes the step's
 * parameters: url and globalId are inputs, args01 and args02 are outputs. The POST takes url and
 * globalId from a JSON body. It connects through JDBC with settings read from
 * dbpool_stg.properties, empties WF_RECEIVE_INPUT_RESUME and inserts one row holding those values
 * with 'WORKFLOW' and 'RESUME'. It then echoes the raw body.
 */
package com.evravan.workflow.engine;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.json.JSONObject;

@Path("/receive")
public class ReceiveInputService {

	@GET
	@Produces("application/json")
	public String getReceiptActivityParams() throws Exception {
		JSONObject jsonObject = null;

		jsonObject = new JSONObject();
		// The values mark each parameter's direction, not its data.
		jsonObject.put("url", "IN");
		jsonObject.put("globalId", "IN");
		jsonObject.put("args01", "OUT");
		jsonObject.put("args02", "OUT");

		return jsonObject.toString();
	}

	@POST
	@Consumes("application/json")
	@Produces("application/json")
	public String getReceiptActivityClient(byte[] jsonBytes) throws Exception {
		JSONObject jsonObject = null;
		String jsonInput = "";
		Connection con = null;
		PreparedStatement preparedStatement = null;
		String sql = "";
		String url = "";
		String globalId = "";

		try {

			// A null body skips all database work, and the method returns the empty string.
			if (jsonBytes != null) {
				jsonInput = new String(jsonBytes);
				jsonObject = new JSONObject(jsonInput);

				// Both keys are required. A missing one throws, which reaches the catch and is
				// rethrown.
				url = jsonObject.getString("url");
				globalId = jsonObject.getString("globalId");

				Properties prop = getProperty();
				String driver = prop.getProperty("drivers").trim();
				String dbUrl = prop.getProperty("DBPool.url").trim();
				String userName = prop.getProperty("DBPool.user").trim();
				String password = prop.getProperty("DBPool.password").trim();

				Class.forName(driver);
				con = DriverManager.getConnection(dbUrl, userName, password);
				// Truncating first leaves only this request's row in the table.
				sql = "TRUNCATE TABLE WF_RECEIVE_INPUT_RESUME";
				preparedStatement = con.prepareStatement(sql);
				preparedStatement.executeUpdate();
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				sql = "INSERT INTO WF_RECEIVE_INPUT_RESUME VALUES (?,?,'WORKFLOW','RESUME')";
				preparedStatement = con.prepareStatement(sql);
				preparedStatement.setString(1, url);
				preparedStatement.setString(2, globalId);
				preparedStatement.executeUpdate();

			}

		} catch (Exception e) {

			e.printStackTrace();
			// The caller is told the callback was not recorded, instead of getting its input back.
			throw e;
		}

		finally {
			// The connection is closed before the statement. Both are closed on success and on
			// failure.
			if (con != null)
				con.close();
			if (preparedStatement != null)
				preparedStatement.close();

		}

		return jsonInput;

	}

	/**
	 * Reloads the classpath properties on every call.
	 */
	public Properties getProperty() throws IOException {
		Properties prop = new Properties();
		InputStream in = this.getClass().getResourceAsStream("/dbpool_stg.properties");
		prop.load(in);
		in.close();
		return prop;
	}

}
