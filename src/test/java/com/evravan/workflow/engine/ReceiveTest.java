/*
 * Runs a process whose only step is a receive against the web app's resources. The resources are
 * served in-process by a Jersey server on a free port, and a temporary node directory holds
 * endpoint settings that point at that server. Each receive test reads the receive map from the
 * service and uses its output names to map the answer into @state and @trace. It then starts the
 * process and checks that it pauses, checks the callback stored in the database, runs RestClient
 * and waits for the run to complete with the answer. The server must be started before the tests,
 * and the node path must be put back after them.
 */
package com.evravan.workflow.engine;

import static com.evravan.workflow.engine.ControlFlowTest.process;
import static com.evravan.workflow.engine.ControlFlowTest.value;
import static com.evravan.workflow.engine.WorkflowStartTest.ADMIN;
import static com.evravan.workflow.engine.WorkflowStartTest.save;
import static com.evravan.workflow.engine.WorkflowStartTest.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.evravan.base.constants.BaseConstants;
import com.evravan.base.db.DatabaseUtilities;
import com.evravan.base.fileserver.service.ConfigurationService;
import com.evravan.base.security.StringEncrypter;
import com.evravan.workflow.business.Workflow;
import com.evravan.workflow.client.RestClient;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.ReceiveVO;
import com.sun.net.httpserver.HttpServer;

/** The receive step against the web app's resources served in-process, its callback answered by RestClient. */
class ReceiveTest {

	static HttpServer server;
	static String base;
	/**
	 * Captured when the class loads, before serve() replaces the global path, so stop() can put
	 * the original back.
	 */
	static String installPath = BaseConstants.NODE_INSTALL_PATH;

	/** Serves the web app's resources on a free port; the node's endpoint settings point at it. */
	@BeforeAll
	static void serve() throws Exception {
		// Port 0 lets the system pick a free port; the real one is read from the server's address
		// on the next line.
		server = JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:0/rest/"),
				new ResourceConfig().packages("com.evravan.workflow.engine"));
		base = "http://localhost:" + server.getAddress().getPort() + "/rest";
		Path node = Files.createTempDirectory("node");
		Files.createDirectories(node.resolve("i18n/en"));
		// Both the REST and SOAP endpoint settings point at this server, so the callback URL the
		// tests expect starts with this server's base.
		Files.writeString(node.resolve("i18n/en/UserDefineValues.properties"),
				"publisher.rest.endpoint.url=" + base + "\npublisher.soap.endpoint.url=" + base + "\n");
		// The path is a global setting, so every later read of the node's files in this run sees
		// the temporary directory until stop() restores it.
		BaseConstants.NODE_INSTALL_PATH = node.toString();
	}

	@AfterAll
	static void stop() {
		BaseConstants.NODE_INSTALL_PATH = installPath;
		server.stop(0);
	}

	static ReceiveVO receive(String type, Map<String, String> outputMap) {
		ReceiveVO receiveVO = PauseAndResumeTest.receive(type);
		// The output map is copied into a new ordered map, replacing the one the shared builder
		// set.
		receiveVO.setOutputMap(new LinkedHashMap<String, String>(outputMap));
		return receiveVO;
	}

	static Map<String, String> outputs(JSONObject receiveMap) {
		Map<String, String> outputs = new LinkedHashMap<String, String>();
		outputs.put("args01", "@state");
		outputs.put("args02", "@trace");
		// The keySet comparison ignores order. The service must offer exactly args01 and args02 as
		// outputs, and url and globalId, both typed String, as inputs. The answer's args01 is then
		// stored in @state and args02 in @trace.
		assertEquals(outputs.keySet(), receiveMap.getJSONObject("outputMap").keySet());
		assertEquals(Map.of("url", "String", "globalId", "String"), receiveMap.getJSONObject("inputMap").toMap());
		return outputs;
	}

	/** Starts the process, which pauses at its receive step (its last step), and answers the execution id. */
	static int startPaused(ReceiveVO receiveVO) throws Exception {
		ProcessVO processVO = process(receiveVO);
		// The result map of startProcess holds the execution id as an Integer, cast here.
		int executionId = (Integer) new WorkflowEngine()
				.startProcess(save(processVO), new HashMap<String, Object>(), true, 0, "", ADMIN)
				.get("executionId");
		// The run stops at the receive step, so its status is PAUSED right after startProcess
		// returns.
		assertEquals("PAUSED", status(executionId));
		return executionId;
	}

	/** The callback the external service recorded: url and globalId. */
	static String[] recorded() throws Exception {
		// Reads only the first row of the callback table and fails if the table is empty.
		try (Connection connection = DatabaseUtilities.getDBConnection(1);
				ResultSet rs = connection.createStatement().executeQuery("SELECT URL, GLOBAL_ID FROM WF_RECEIVE_INPUT_RESUME")) {
			assertTrue(rs.next());
			return new String[] { rs.getString(1), rs.getString(2) };
		}
	}

	static void assertResumedWithTheAnswer(int executionId) throws Exception {
		// The resumed run goes on in its own thread; its context is stored just after its status.
		for (int i = 0; i < 100 && !"WORKFLOW".equals(value(executionId, "@state")); i++) {
			Thread.sleep(100);
		}
		assertEquals("COMPLETED", status(executionId));
		assertEquals("WORKFLOW", value(executionId, "@state"));
		assertEquals("RESUME", value(executionId, "@trace"));
	}

	@Test
	void restReceiveIsAnsweredByRestClient() throws Exception {
		// The second argument is null here, while the SFTP test passes a session token in its
		// place.
		JSONObject receiveMap = new Workflow().getWorkFlowRestReceiveMap(base + "/receive", null, ADMIN);
		ReceiveVO receiveVO = receive("REST", outputs(receiveMap));
		receiveVO.setUrl(base + "/receive");

		int executionId = startPaused(receiveVO);
		assertEquals(base + "/wfc/resume", recorded()[0]);
		// The global id must carry the execution id between its first and second colons. With
		// execution id 42 and a global id of 3:42:0, the first colon is at index 1, and the text
		// from there starts with ":42:".
		assertTrue(recorded()[1].startsWith(":" + executionId + ":", recorded()[1].indexOf(':')));
		// RestClient answers the stored callback; the resumed run is then awaited by
		// assertResumedWithTheAnswer.
		RestClient.main(new String[0]);

		assertResumedWithTheAnswer(executionId);
	}

	@Test
	void soapReceiveIsAnsweredByRestClient() throws Exception {
		String wsdl = base + "/soap/receive?wsdl";
		Workflow workflow = new Workflow();
		JSONObject soapData = workflow.getWorkFlowSoapData(wsdl);
		// The WSDL must name one service with one port. Its first operation and the XPath from the
		// service are then set on the step.
		assertEquals("[\"ReceivePort\"]", soapData.getJSONObject("portMap").get("ReceiveService").toString());
		JSONObject xpathMap = workflow.getXpathMap(wsdl, "ReceiveService", "receive", "ReceivePort");
		ReceiveVO receiveVO = receive("SOAP", outputs(xpathMap));
		receiveVO.setWsdl(wsdl);
		receiveVO.setServiceName("ReceiveService");
		receiveVO.setPortName("ReceivePort");
		receiveVO.setOperationName(soapData.getJSONArray("operationList").getString(0));
		receiveVO.setXpath(xpathMap.getString("xpath"));

		int executionId = startPaused(receiveVO);
		assertEquals(base + "/wfc/resume", recorded()[0]);
		RestClient.main(new String[0]);

		assertResumedWithTheAnswer(executionId);
	}

	/** The file server's SFTP peer on the node's port, user and password; its host key is known to the test's home. */
	@Test
	void restReceiveWithSessionIdReadsItsSessionFileOverSftp(@TempDir Path home) throws Exception {
		Properties settings = BaseConstants.APPPLATFORM_PROPERTIES;
		// The password and the home directory are saved first so the finally block can put both
		// back.
		String password = settings.getProperty("sftp.password");
		String userHome = System.getProperty("user.home");
		// The setting holds the password encrypted with the node's encryption key, while the
		// authenticator below accepts only the plain text.
		settings.setProperty("sftp.password", StringEncrypter.encrypt("sftp-secret", settings.getProperty("encryption.key")));
		SimpleGeneratorHostKeyProvider hostKeys = new SimpleGeneratorHostKeyProvider(home.resolve("host-key"));
		hostKeys.setAlgorithm(KeyUtils.EC_ALGORITHM);
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setPort(Integer.parseInt(settings.getProperty("sftp.port")));
		sshd.setKeyPairProvider(hostKeys);
		sshd.setPasswordAuthenticator((user, given, session) -> user.equals(settings.getProperty("sftp.user"))
				&& given.equals("sftp-secret"));
		sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sshd.start();
		Files.createDirectories(home.resolve(".ssh"));
		// The known_hosts line uses the bracketed host and port form that OpenSSH uses for a
		// non-default port, with the public key of the generated EC host key.
		Files.writeString(home.resolve(".ssh/known_hosts"), "[localhost]:" + sshd.getPort() + " "
				+ PublicKeyEntry.toString(hostKeys.loadKeys(null).iterator().next().getPublic()) + "\n");
		// Pointing user.home at the temp directory makes that known_hosts file the one found under
		// the home's .ssh directory; it is put back in finally.
		System.setProperty("user.home", home.toString());
		try {
			JSONObject receiveMap = new Workflow().getWorkFlowRestReceiveMap(base + "/receive", "token-7", ADMIN);
			ReceiveVO receiveVO = receive("REST", outputs(receiveMap));
			receiveVO.setUrl(base + "/receive");
			receiveVO.setSessionIdRequired(true);

			int executionId = startPaused(receiveVO);
			Properties sessionFile = new Properties();
			// The session file is read back through the file server and must hold the token passed
			// to getWorkFlowRestReceiveMap and the callback URL.
			sessionFile.load(new java.io.ByteArrayInputStream(
					new ConfigurationService().readFile("workflow/sessionId.properties")));
			assertEquals("token-7", sessionFile.getProperty("sessionId"));
			assertEquals(base + "/wfc/resume", sessionFile.getProperty("url"));
			assertEquals(base + "/wfc/resume", recorded()[0]);
			RestClient.main(new String[0]);

			assertResumedWithTheAnswer(executionId);
		} finally {
			System.setProperty("user.home", userHome);
			settings.setProperty("sftp.password", password);
			sshd.stop(true);
		}
	}

	/** A callback the receive service cannot record is answered as an error, not echoed back. */
	@Test
	void callbackThatCannotBeRecordedAnswersAnError() throws Exception {
		// The body carries only a global id. Only the status code is checked, not the body.
		HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/receive")).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString("{\"globalId\": \"1:2:0\"}")).build();

		assertEquals(500, HttpClient.newHttpClient().send(request, java.net.http.HttpResponse.BodyHandlers.ofString())
				.statusCode());
	}

	@Test
	void helloAnswersByTheAcceptedType() throws Exception {
		HttpClient client = HttpClient.newHttpClient();
		// The path segment is percent-encoded, so the service sees the name as "Tom & Co".
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + "/hello/Tom%20%26%20Co/Welcome"));

		// With a plain-text Accept header the answer is a fixed text that ignores the path.
		assertEquals("Hello Jersey Plain", client.send(request.header("Accept", "text/plain").build(),
				java.net.http.HttpResponse.BodyHandlers.ofString()).body());
		// setHeader replaces the Accept header on the reused builder, where header would add a
		// second value. The HTML answer escapes the ampersand in the name.
		assertEquals("<html> <title>Tom &amp; Co</title><body><h1>Welcome</h1></body></html> ",
				client.send(request.setHeader("Accept", "text/html").build(),
						java.net.http.HttpResponse.BodyHandlers.ofString()).body());
	}
}
