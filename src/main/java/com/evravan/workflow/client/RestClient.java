package com.evravan.workflow.client;

import com.evravan.appplatform.rest.RestConsumer;
import com.evravan.appplatform.rest.RestService;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * <Description RestClient:> Purpose of the class RestClient
 * 
 */
public class RestClient {
	
	/**
	 * Reads the first resume input row from the database and posts it as JSON to the stored URL.
	 * 
	 * @param args
	 * @throws Exception
	 *             the exception
	 */
	public static void main(String[] args) throws Exception {

		RestConsumer restConsumer = null;
		JSONObject jsonObj = null;
		String res = "";
		Connection con = null;
		String sql = "";
		PreparedStatement stm = null;
		ResultSet rs = null;
		String url = "";
		String guid = "";
		String text = "";
		String token = "";
		try {

			RestClient rest = new RestClient();
			Properties prop = rest.getProperty();

			// A missing property makes trim throw a NullPointerException, which is printed by the
			// catch below.
			String driver = prop.getProperty("drivers").trim();
			String dburl = prop.getProperty("DBPool.url").trim();
			String userName = prop.getProperty("DBPool.user").trim();
			String password = prop.getProperty("DBPool.password").trim();

			Class.forName(driver);
			con = DriverManager.getConnection(dburl, userName, password);

			// Only the first returned row is used, and with no ORDER BY the database decides which
			// one it is. If no row comes back, the four fields keep their initial values and the
			// POST is still attempted.
			sql = "SELECT * FROM WF_RECEIVE_INPUT_RESUME";
			stm = con.prepareStatement(sql);
			rs = stm.executeQuery();

			if (rs.next()) {
				url = rs.getString("URL");
				guid = rs.getString("GLOBAL_ID");
				text = rs.getString("ARG0");
				token = rs.getString("ARG1");
			}

			jsonObj = new JSONObject();
			restConsumer = new RestConsumer(RestService.POST);

			jsonObj.put("globalId", guid);
			jsonObj.put("args01", text);
			jsonObj.put("args02", token);

			// The JSON text is sent as UTF-8, the charset of application/json.
			ByteArrayEntity ent = new ByteArrayEntity(jsonObj.toString().getBytes(StandardCharsets.UTF_8));
			res = restConsumer.consume(url, ent);
			System.out.println("POST " + res);

		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			// Closing the connection also closes its statement and result set.
			if (con != null)
				con.close();
		}
	}

	/**
	 * Loads the database pool properties from the classpath.
	 * 
	 * @return Properties
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public Properties getProperty() throws IOException {
		Properties prop = new Properties();
		// If the file is not on the classpath, the stream is null and load throws.
		InputStream in = this.getClass().getResourceAsStream("/dbpool_stg.properties");
		prop.load(in);
		in.close();
		return prop;
	}
}
