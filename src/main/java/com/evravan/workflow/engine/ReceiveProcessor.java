/*
 * Runs a workflow "receive" step that hands a resume address and a composite global id to an
 * outside service, then leaves the step paused. process records the step start, builds the global
 * id from context attributes and the activity execution id, and sends the request by REST or SOAP.
 * REST uses either a plain POST through RestConsumer or, when a session id is required, an
 * OAuth-header POST whose session id and URL come from a properties file fetched over SFTP.
 * Afterwards it stores the step's output map, records the paused position in SEQUENCE_MAP and
 * registers the context in WfCoreConstants.CONTEXT_MAP. SeriesProcessor reads that SEQUENCE_MAP
 * entry to choose its resume path.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.appplatform.node.NodeContext;
import com.evravan.appplatform.rest.RestConsumer;
import com.evravan.appplatform.rest.RestService;
import com.evravan.appplatform.soap.ProxyClient;
import com.evravan.appplatform.vo.PfmNodeInfoVO;
import com.evravan.base.exception.BaseException;
import com.evravan.base.security.StringEncrypter;
import com.evravan.workflow.business.Workflow;
import com.evravan.workflow.business.WorkflowStatusUpdater;
import com.evravan.workflow.constants.WfCoreConstants;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.vo.ReceiveVO;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.predic8.wsdl.Port;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class ReceiveProcessor extends ContextProcessor {

	public ReceiveProcessor(ContextContract context) {
		super(context);
	}

	@Override
	public Map<String, Object> process(Object object, boolean isLooped, AppLogger workflowLogger, int index, int resumeIndex)
			throws AppException, IOException {
		WorkflowStatusUpdater workflowStatusUpdater = null;
		ActivityExecutionEO activityExecutionEO = null;
		Map<String, Object> returnMap = null;
		Map<String, String> dataMap = null;
		RestConsumer restConsumer = null;
		String responseString = "";
		JSONObject inputJson = null;
		String globalId = "";
		String xmlRequest = "";
		List<HashMap<String, String>> receiveMapList = null;
		String endpointUrl = "";
		Properties prop = null;
		String sessionId = "";
		Map<Integer, String> sequenceMap = null;
		try {
			returnMap = new HashMap<String, Object>();
			// A looped call skips setCurrentProcess, so it runs with whatever current process the
			// caller left in the context.
			if (!isLooped) {
				setCurrentProcess(object,index,resumeIndex);
			}
			// INDEX is stored before the WorkflowStatusUpdater is built from the same context.
			getContext().setAttribute("INDEX", index);
			workflowStatusUpdater = new WorkflowStatusUpdater(getContext());
			sequenceMap = (Map<Integer, String>) getContext().getAttribute("SEQUENCE_MAP");
			workflowLogger.writeLine("Start -- activityStart --ReceiveProcessor");
			// The returned record supplies the activity execution id for the global id and carries
			// the final PAUSED or ERROR status.
			activityExecutionEO = workflowStatusUpdater.activityStart(object,index,workflowLogger,resumeIndex);
			workflowLogger.writeLine("End -- activityStart --ReceiveProcessor");

			// These casts unbox, so a missing ORG_ID or USER_ID throws here and the catch below
			// fails the step.
			int orgId = (int) getContext().getAttribute("ORG_ID");
			int userId = (int) getContext().getAttribute("USER_ID");
			List<String> list = (List<String>) getContext().getAttribute("CURR_PROCESS");
			ReceiveVO receiveVO = (ReceiveVO) object;
			// Colon-joined fields, then a comma and the index with the execution id: workflow 7,
			// execution 42, index 1, org 3, user 9, reference R of type T, sequence S and activity
			// execution 100 give "7:42:1:3:9:R:T:S,1:100".
			globalId = getContext().getAttribute("WORKFLOW_ID") + ":"
					+ getContext().getAttribute("EXEC_ID") + ":" + index + ":"
					+ orgId + ":" + userId + ":" + receiveVO.getReferenceId()
					+ ":" + receiveVO.getReferenceType() + ":" + receiveVO.getSeqId()
					+ "," + index + ":"
					+ activityExecutionEO.getActivityExecutionId();
			workflowLogger.writeDeepLog("GlobalID--------------------- " + globalId);
			inputJson = new JSONObject(receiveVO.getInputMap());
			workflowLogger.writeDeepLog("JSONObject--------------------- " + inputJson);
			// The endpoint depends on the web service type, and appending /wfc/resume gives the
			// address the outside service is told to call back.
			endpointUrl = new Workflow().getEndpointUrl(receiveVO.getWebServiceType());
			workflowLogger.writeDeepLog("END_POINT_URL:--------------------- " + endpointUrl);
			String url = endpointUrl + "/wfc/resume";
			workflowLogger.writeDeepLog("url ----------------------------- " + url);
			// A null type or one other than REST or SOAP sends nothing, but the step is still
			// stored and recorded as paused below.
			if (receiveVO.getWebServiceType() != null && receiveVO.getWebServiceType().equals("REST")) {
				inputJson.put("url", url);
				inputJson.put("globalId", globalId);
				if (receiveVO.isSessionIdRequired()) {
					prop = readSessionPropertyFromFileServer(orgId, userId);
					sessionId = prop.getProperty("sessionId");
					// Only a mask is logged, never the session id itself.
					workflowLogger.writeDeepLog("sessionId -- ReceiveProcessor " + (sessionId != null ? "****" : null));
	
					// With a session id, the resume URL put above is replaced by the one from the
					// properties file. If the file could not be read, prop is null, this throws,
					// and the catch below fails the step.
					url = prop.getProperty("url");
					inputJson.put("url", url);
					// These fixed arguments go only on the session branch; the plain POST sends
					// the input map with url and globalId alone.
					inputJson.put("args01", "WORKFLOW");
					inputJson.put("args02", "RESUME");
					// The response body is not kept, so the log below prints an empty response for
					// this branch.
					this.callRestService(sessionId, receiveVO.getUrl(), inputJson);
	
				} else {
					restConsumer = new RestConsumer(RestService.POST);
					// The JSON is encoded with the platform default charset.
					ByteArrayEntity byteArrayEntity = new ByteArrayEntity(inputJson.toString().getBytes());
					responseString = restConsumer.consume(receiveVO.getUrl(), byteArrayEntity);
				}
				workflowLogger.writeDeepLog("RESPONSE_STRING:----------------------------------" + responseString);
			} else if (receiveVO.getWebServiceType() != null && receiveVO.getWebServiceType().equals("SOAP")) {
				// LinkedHashMap keeps the four keys in insertion order when iterated; each key is
				// the activity's xpath followed by the field name.
				dataMap = new LinkedHashMap<String, String>();
				dataMap.put(receiveVO.getXpath() + "url", url);
				dataMap.put(receiveVO.getXpath() + "globalId", globalId);
				dataMap.put(receiveVO.getXpath() + "args01", "");
				dataMap.put(receiveVO.getXpath() + "args02", "");
				ProxyClient client = new ProxyClient(receiveVO.getWsdl());
				Port port = client.getPort(receiveVO.getServiceName(), receiveVO.getPortName());
				xmlRequest = client.createSOAPRequest(port.getName(), receiveVO.getOperationName(),
						port.getBinding().getName(), dataMap);
				// The SOAP response is only logged and does not affect the step's outcome.
				Map<String, String> responseMap = client.invokeService(receiveVO.getWsdl(), xmlRequest, null, null, true);
				workflowLogger.writeDeepLog("RESPONSE_MAP:----------------------------------" + responseMap);
			}
			
			receiveMapList = (List<HashMap<String, String>>) getContext().getAttribute("RECEIVEMAP_LIST");
			// add(index, ...) inserts and shifts later entries up; an index beyond the list size
			// throws and the catch fails the step.
			receiveMapList.add(index, (HashMap<String, String>) receiveVO.getOutputMap());
			getContext().setAttribute("RECEIVEMAP_LIST", receiveMapList);
			returnMap.put("status", true);
			returnMap.put("isPaused", true);
			workflowLogger.writeLine("Start -- activityComplete --ReceiveProcessor");
			if (returnMap != null && returnMap.containsKey("isPaused")) {
				if((boolean) returnMap.get("isPaused")) {
					// On the success path isPaused was just set to true, so this branch records
					// the step as PAUSED.
					activityExecutionEO.setStatus("PAUSED");
					// A non-null entry here is what SeriesProcessor tests to take its resume path
					// instead of running its children from the start.
					sequenceMap.put(index, list.get(index));
					getContext().setAttribute("SEQUENCE_MAP", sequenceMap);
					// Org 3 and execution 42 give "WF_WORKFLOWS_3_42", the same key format
					// SeriesProcessor checks against the stopped-execution list.
					String contextKey = "WF_WORKFLOWS_" + getContext().getAttribute("ORG_ID") + "_"
							+ getContext().getAttribute("EXEC_ID");
					WfCoreConstants.CONTEXT_MAP.put(contextKey, getContext());
					workflowStatusUpdater.activityComplete(activityExecutionEO,workflowLogger);
					workflowLogger.writeDeepLog("Status of activityExecutionEO from ReceiveProcessor"+activityExecutionEO.getStatus());

				}else {
					activityExecutionEO.setStatus("COMPLETED");
					workflowStatusUpdater.activityComplete(activityExecutionEO,workflowLogger);
					workflowLogger.writeDeepLog("Status of activityExecutionEO from ReceiveProcessor"+activityExecutionEO.getStatus());

					
				}
			} else {
				activityExecutionEO.setStatus("COMPLETED");
				workflowStatusUpdater.activityComplete(activityExecutionEO,workflowLogger);
				workflowLogger.writeDeepLog("Status of activityExecutionEO from ReceiveProcessor"+activityExecutionEO.getStatus());

				
			}
			workflowLogger.writeLine("End -- activityComplete --ReceiveProcessor");
			workflowLogger.writeLine("Receive : " + getContext().getAttribute("CURR_PROCESS"));
		} catch (Exception exception) {
			exception.printStackTrace();
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + exception.getMessage() + " </font>");
			// The step failed: status false, the run is marked ERROR, and a started step is
			// recorded as ERROR.
			returnMap.put("status", false);
			((Map<String, String>) getContext().getAttribute("OBJECT_STATUS")).put("ERROR", "ERROR");
			if (activityExecutionEO != null) {
				activityExecutionEO.setStatus("ERROR");
				workflowStatusUpdater.activityComplete(activityExecutionEO, workflowLogger);
			}
		}

		return returnMap;
	}

	/**
	 * Posts the JSON with an OAuth authorization header and joins the response lines without line
	 * breaks; any failure is rethrown as AppException.
	 */
	private String callRestService(String sessionId, String endPointUrl, JSONObject inputJson) throws AppException {
		URL url = null;
		HttpURLConnection httpURLConnection = null;
		BufferedReader bufferedReader = null;
		String inputLine = null;
		StringBuffer response = new StringBuffer();
		OutputStream os = null;
		try {
			url = new URL(endPointUrl);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestProperty("Authorization", "OAuth " + sessionId);
			httpURLConnection.setRequestProperty("Content-Type", "application/json");
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setDoOutput(true);
			os = httpURLConnection.getOutputStream();
			os.write(inputJson.toString().getBytes());
			os.close();
			httpURLConnection.getInputStream();
			bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

			while ((inputLine = bufferedReader.readLine()) != null) {
				response.append(inputLine);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("Workflow", "callRestService", e.getMessage(), e);
		} finally {
			// Streams are closed and the connection dropped in finally, so a failed call does not
			// leave them open.
			IOUtils.closeQuietly(os, bufferedReader);
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return response.toString();
	}

	/**
	 * Downloads workflow/sessionId.properties under the file server node's base directory over
	 * SFTP and loads it; any failure is only printed and null is returned.
	 */
	private Properties readSessionPropertyFromFileServer(int orgId, int userId) {
		String remotePath = "";

		Session session = null;
		ChannelSftp channelSftp = null;
		JSch jsch = new JSch();
		Properties config = new Properties();
		PfmNodeInfoVO node = null;
		String password = "";
		com.jcraft.jsch.Channel channel = null;
		InputStream inputStream = null;
		Properties properties = null;

		try {
			node = NodeContext.getFileServerNodeInfoVO(orgId, userId);
			remotePath = node.getEntity2() + "/" + "workflow"
					+ "/" + "sessionId.properties";
			session = jsch.getSession(node.getEntity3(), node.getHostName(),
					Integer.parseInt(node.getEntity5()));
			jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
			// With strict checking, the connection fails unless the host is listed in the user's
			// known_hosts file.
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);
			try {
				password = StringEncrypter.decrypt(node.getEntity4());
			} catch (BaseException exception) {
				exception.printStackTrace();
			}

			session.setPassword(password);
			session.connect();
			channel = session.openChannel("sftp");
			channelSftp = (ChannelSftp) channel;
			channelSftp.connect();
			inputStream = channelSftp.get(remotePath);
			properties = new Properties();
			properties.load(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// The channel and session are released in finally, whether or not the download
			// succeeded.
			if (channelSftp != null) {
				channelSftp.exit();
			}
			if (session != null) {
				session.disconnect();
			}
		}
		return properties;
	}
}
