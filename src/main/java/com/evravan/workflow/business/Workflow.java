/*
 * Implements the workflow business layer: methods get a WorkflowDAO from WorkflowDAOFactory or a
 * new WorkflowEngine, call it, copy entities into value objects with SpringBeanUtils, and wrap
 * unexpected failures in AppException while letting BusinessException through. save(vo, orgId)
 * opens a Hibernate session and transaction and calls save(vo, session, orgId), which validates
 * names and then generates and serializes the process XML that getProcessObjectBytes reads back.
 * Other methods build input and output variable maps from REST and SOAP endpoints, render email
 * templates with Velocity, and pass resume requests to the engine. Besides the database, state
 * shared between calls lives in files under BaseConstants.NODE_INSTALL_PATH.
 */
package com.evravan.workflow.business;

import com.evravan.appplatform.enumeration.MessageType;
import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.node.NodeContext;
import com.evravan.appplatform.rest.RestConsumer;
import com.evravan.appplatform.rest.RestService;
import com.evravan.appplatform.soap.ProxyClient;
import com.evravan.appplatform.util.RecordSharingUtil;
import com.evravan.appplatform.vo.ElementVO;
import com.evravan.appplatform.vo.MessageVO;
import com.evravan.appplatform.vo.RecordPrivilegeVO;
import com.evravan.base.constants.BaseConstants;
import com.evravan.base.db.HibernateUtils;
import com.evravan.base.fileserver.service.IConfigurationService;
import com.evravan.base.security.ObjectUtils;
import com.evravan.base.type.AppTimestamp;
import com.evravan.base.util.DateUtilities;
import com.evravan.base.util.SpringBeanUtils;
import com.evravan.core.business.EmailTemplate;
import com.evravan.core.contract.EmailTemplateContract;
import com.evravan.core.vo.EmailTemplateVO;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.contract.WorkflowContract;
import com.evravan.workflow.contract.WorkflowEngineContract;
import com.evravan.workflow.dao.WorkflowDAO;
import com.evravan.workflow.engine.WorkflowEngine;
import com.evravan.workflow.engine.WorkflowXMLGenerator;
import com.evravan.workflow.entity.WorkflowEO;
import com.evravan.workflow.factory.WorkflowDAOFactory;
import com.evravan.workflow.vo.UserDetailsVO;
import com.evravan.workflow.vo.VariableVO;
import com.evravan.workflow.vo.WorkflowVO;
import com.evravan.workflow.vo.WorkflowXmlVO;
import com.predic8.wsdl.Port;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Holds no instance fields; every method gets its own DAO, converter or engine instance per call,
 * so nothing is carried from one call to the next except through the database and the files
 * written under the install path.
 */
public class Workflow implements WorkflowContract {

	/**
	 * Looks up one workflow by id within the organisation and copies the entity into a fresh
	 * WorkflowVO; any failure from the DAO lookup or the copy is rethrown as AppException with the
	 * original exception as its cause.
	 */
	@Override
	public WorkflowVO fetch(int workflowId, int orgId) throws AppException {
		WorkflowDAO workflowDAO = null;
		WorkflowEO workflowEO = null;
		SpringBeanUtils springBeanUtils = null;
		WorkflowVO workflowVO = null;

		try {
			workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();
			workflowEO = workflowDAO.fetch(workflowId, orgId);
			springBeanUtils = new SpringBeanUtils();
			workflowVO = (WorkflowVO) springBeanUtils.populateEOToVO(workflowEO, new WorkflowVO());
		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "fetch", exception.getMessage(), exception);
		}
		return workflowVO;
	}

	/**
	 * Same lookup and copy as the id variant, but the DAO matches on workflow name and sprint name
	 * within the organisation.
	 */
	@Override
	public WorkflowVO fetch(String workflowName, int orgId, String sprintName) throws AppException {
		WorkflowDAO workflowDAO = null;
		WorkflowEO workflowEO = null;
		SpringBeanUtils springBeanUtils = null;
		WorkflowVO workflowVO = null;

		try {
			workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();
			workflowEO = workflowDAO.fetch(workflowName, orgId, sprintName);
			springBeanUtils = new SpringBeanUtils();
			workflowVO = (WorkflowVO) springBeanUtils.populateEOToVO(workflowEO, new WorkflowVO());
		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "fetch", exception.getMessage(), exception);
		}
		return workflowVO;
	}

	/**
	 * Same lookup and copy, matching on workflow name only within the organisation.
	 */
	@Override
	public WorkflowVO fetch(String workflowName, int orgId) throws AppException {
		WorkflowDAO workflowDAO = null;
		WorkflowEO workflowEO = null;
		SpringBeanUtils springBeanUtils = null;
		WorkflowVO workflowVO = null;

		try {
			workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();
			workflowEO = workflowDAO.fetch(workflowName, orgId);
			springBeanUtils = new SpringBeanUtils();
			workflowVO = (WorkflowVO) springBeanUtils.populateEOToVO(workflowEO, new WorkflowVO());
		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "fetch", exception.getMessage(), exception);
		}
		return workflowVO;
	}

	/**
	 * Returns the stored process XML of a workflow as bytes: it fetches the workflow, takes the
	 * first entry of its XML set, and deserializes that entry's byte array back into the String
	 * that save serialized. save writes the same serialized XML into every entry of the set, so
	 * the first entry is enough for a workflow saved through it. An empty set makes get(0) throw,
	 * and that surfaces as AppException.
	 */
	@Override
	public byte[] getProcessObjectBytes(int workflowId, int orgId) throws AppException {
		WorkflowVO workflowVO = null;
		List<WorkflowXmlVO> workflowXmlVOList = null;

		byte[] processObject = null;
		ObjectUtils objectUtils = null;
		try {
			workflowVO = fetch(workflowId, orgId);
			workflowXmlVOList = new ArrayList<WorkflowXmlVO>(workflowVO.getWorkflowXmlSet());
			processObject = workflowXmlVOList.get(0).getProcessObject();
			objectUtils = new ObjectUtils();
			// The deserialized object must be a String or the cast fails; getBytes() without a
			// charset encodes with the platform default.
			processObject = ((String) objectUtils.deserializeObjectFromArray(processObject)).getBytes();
		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "getProcessObjectBytes", exception.getMessage(),
					exception);
		}
		return processObject;
	}

	/**
	 * Same as the id variant, but the workflow is located by name and sprint name.
	 */
	@Override
	public byte[] getProcessObjectBytes(String workflowName, int orgId, String sprintName) throws AppException {
		WorkflowVO workflowVO = null;
		List<WorkflowXmlVO> workflowXmlVOList = null;

		byte[] processObject = null;
		ObjectUtils objectUtils = null;
		try {
			workflowVO = fetch(workflowName, orgId, sprintName);
			workflowXmlVOList = new ArrayList<WorkflowXmlVO>(workflowVO.getWorkflowXmlSet());
			processObject = workflowXmlVOList.get(0).getProcessObject();
			objectUtils = new ObjectUtils();
			processObject = ((String) objectUtils.deserializeObjectFromArray(processObject)).getBytes();
		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "getProcessObjectBytes", exception.getMessage(),
					exception);
		}
		return processObject;
	}

	/**
	 * Same as the id variant, but the workflow is located by name only.
	 */
	@Override
	public byte[] getProcessObjectBytes(String workflowName, int orgId) throws AppException {
		WorkflowVO workflowVO = null;
		List<WorkflowXmlVO> workflowXmlVOList = null;

		byte[] processObject = null;
		ObjectUtils objectUtils = null;
		try {
			workflowVO = fetch(workflowName, orgId);
			workflowXmlVOList = new ArrayList<WorkflowXmlVO>(workflowVO.getWorkflowXmlSet());
			processObject = workflowXmlVOList.get(0).getProcessObject();
			objectUtils = new ObjectUtils();
			processObject = ((String) objectUtils.deserializeObjectFromArray(processObject)).getBytes();
		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "getProcessObjectBytes", exception.getMessage(),
					exception);
		}
		return processObject;
	}

	/**
	 * Lists the workflows the DAO returns for the user and organisation, each copied into a new
	 * WorkflowVO using the prototype given to populateEOListToVOList.
	 */
	@Override
	public List<Object> fetchAll(int loggedUserId, int orgId) throws AppException {
		List<Object> workflowEOList = null;
		WorkflowDAO workflowDAO = null;
		List<Object> workflowVOList = null;
		SpringBeanUtils springBeanUtils = null;

		try {
			springBeanUtils = new SpringBeanUtils();
			workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();
			workflowEOList = workflowDAO.fetchAll(loggedUserId, orgId);

			workflowVOList = springBeanUtils.populateEOListToVOList(workflowEOList, new ArrayList<Object>(),
					new WorkflowVO());

		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "fetchAll", exception.getMessage(), exception);
		}
		return workflowVOList;
	}

	/**
	 * Returns the DAO rows as maps without converting them to value objects, so callers get
	 * whatever columns the DAO query puts in each map.
	 */
	@Override
	public List<Map<?, ?>> fetchAllWithPrivilages(int loggedUserId, int orgId, String pfmObjectName)
			throws AppException {

		List<Map<?, ?>> workflowList = null;
		WorkflowDAO workflowDAO = null;
		try {
			workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();
			workflowList = workflowDAO.fetchAllWithPrivilages(loggedUserId, orgId, pfmObjectName);
		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "fetchAll", exception.getMessage(), exception);
		}
		return workflowList;
	}

	/**
	 * Transaction boundary for a save. A BusinessException from validation is rethrown unchanged;
	 * any other exception rolls the transaction back and is wrapped in AppException. The session
	 * is cleared and closed on every path.
	 */
	@Override
	public WorkflowVO save(WorkflowVO workflowVO, int orgId) throws AppException, BusinessException {

		Session session = null;
		Transaction transaction = null;

		try {

			// The session is per organisation, so orgId selects which database the workflow is
			// written to.
			session = HibernateUtils.getHibernateSession(orgId);
			transaction = session.beginTransaction();
			// Validation, XML generation and the DAO write all run inside this one transaction, so
			// nothing is committed unless every step returns.
			workflowVO = save(workflowVO, session, orgId);
			transaction.commit();
		} catch (BusinessException businessException) {
			throw businessException;
		} catch (Exception exception) {
			transaction.rollback();
			throw new AppException(Workflow.class.getSimpleName(), "save", exception.getMessage(), exception);
		} finally {
			// session stays null if getHibernateSession threw, so closing is skipped in that case.
			if (session != null) {
				session.clear();
				session.close();
			}
		}

		return workflowVO;

	}

	/**
	 * Validates the workflow, generates its process XML and saves it within the
	 * given session.
	 */
	@Override
	public WorkflowVO save(WorkflowVO workflowVO, Session session, int orgId) throws AppException, BusinessException {
		WorkflowXMLGenerator workflowXMLGenerator = null;
		WorkflowEO workflowEO = null;
		WorkflowXmlVO workflowXmlVO = null;
		WorkflowDAO workflowDAO = null;
		SpringBeanUtils springBeanUtils = null;
		Set<WorkflowXmlVO> workflowXmlVOSet = null;
		String workflowXml = "";
		int workflowId = 0;
		int pfmObjectId = 0;
		byte[] processObject = null;
		ObjectUtils objectUtils = null;
		int workflowXmlId = 0;

		try {
			// Runs before anything else so a duplicate name or display name stops the save before
			// XML is generated or any row is written.
			validate(workflowVO, orgId);
			workflowXmlVO = new WorkflowXmlVO();
			workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();
			workflowXMLGenerator = new WorkflowXMLGenerator();
			springBeanUtils = new SpringBeanUtils();
			// A workflow arriving without an XML set gets one new empty entry so the loop below
			// has something to fill; an existing set is kept and every entry in it is overwritten.
			if (workflowVO.getWorkflowXmlSet() == null) {
				workflowXmlVO = new WorkflowXmlVO();
				workflowXmlVOSet = new LinkedHashSet<>();
				workflowXmlVOSet.add(workflowXmlVO);
				workflowVO.setWorkflowXmlSet(workflowXmlVOSet);
			}
			// The process XML is built from the process model and the workflow name, so both must
			// be set on the incoming WorkflowVO.
			workflowXml = workflowXMLGenerator.generateWorkflowProcessXml(workflowVO.getProcessVO(),
					workflowVO.getName());

			objectUtils = new ObjectUtils();
			// Stores the XML String as a serialized object; getProcessObjectBytes reverses this
			// with deserializeObjectFromArray.
			processObject = objectUtils.serializedObjectToArray(workflowXml);

			// For an existing workflow, the stored XML row id is reused so the entry refers to
			// that row; for a new workflow it stays 0.
			if (workflowVO.getWorkflowId() > 0) {

				workflowXmlId = workflowDAO.fetchWorkflowXMLId(workflowVO.getWorkflowId(), orgId);
			}
			// Every entry gets the same serialized XML, workflow id and XML row id; for a new
			// workflow both ids are still 0 here.
			for (WorkflowXmlVO vo : workflowVO.getWorkflowXmlSet()) {
				vo.setProcessObject(processObject);
				vo.setWorkflowId(workflowVO.getWorkflowId());
				vo.setWorkflowXmlId(workflowXmlId);
			}
			// Creation fields are set only when the id is 0, so a later save of the same workflow
			// keeps its original creator and time.
			if (workflowVO.getWorkflowId() == 0) {
				workflowVO.setCreatedBy(workflowVO.getLoggedUserId());
				workflowVO.setCreatedOn(new AppTimestamp(DateUtilities.getCurrentTimeAsUTC()));
			}
			// Modification fields are set on every save, new or existing, from the logged user and
			// the current UTC time.
			workflowVO.setLastModifiedBy(workflowVO.getLoggedUserId());
			workflowVO.setLastModifiedOn(new AppTimestamp(DateUtilities.getCurrentTimeAsUTC()));

			// The PFM object is passed by name and resolved to its id within the organisation
			// before the entity is built.
			pfmObjectId = workflowDAO.fetchPFMObjectID(orgId, workflowVO.getPfmObjectName());
			workflowVO.setPfmObjectId(pfmObjectId);
			// The VO is copied into a new entity after all derived fields are set, so the entity
			// carries the XML set, audit fields and PFM object id.
			workflowEO = (WorkflowEO) springBeanUtils.populateVOToEO(workflowVO, new WorkflowEO());
			workflowEO = (WorkflowEO) workflowDAO.save(workflowEO, session);
			// The id and GUID come from the saved entity and are copied back so the caller sees
			// the values assigned on insert.
			workflowId = workflowEO.getWorkflowId();
			workflowVO.setWorkflowId(workflowId);
			workflowVO.setGUID(workflowEO.getGUID());
		} catch (BusinessException businessException) {
			// Must not consume user defined business exceptions
			throw businessException;
		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "save", exception.getMessage(), exception);
		}
		return workflowVO;
	}

	/**
	 * Returns the users of each group, keyed by group id.
	 */
	@Override
	public Map<Integer, List<String>> getGroupUsers(int orgId) throws AppException {
		WorkflowDAO workflowDAO = null;
		Map<Integer, List<String>> groupUsersMap = null;

		try {
			workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();
			// The grouping into lists per group id is done by the DAO; this method only wraps its
			// failures.
			groupUsersMap = workflowDAO.fetchGroupUsers(orgId);
		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "getGroupUsers", exception.getMessage(), exception);
		}
		return groupUsersMap;
	}

	/**
	 * Returns the input and output variable maps of a sub process workflow.
	 */
	@Override
	public Map<String, Map<String, VariableVO>> getWorkFlowSubProcessMap(int subWorkflowId, int orgId)
			throws AppException {
		Map<String, Map<String, VariableVO>> paramStruture = null;
		WorkflowEngineContract workflowEngineContract = null;
		Map<String, VariableVO> inputMap = null;
		Map<String, VariableVO> outputMap = null;
		try {
			// A LinkedHashMap keeps "inputMap" before "outputMap" when the result is iterated or
			// serialized.
			paramStruture = new LinkedHashMap<>();
			workflowEngineContract = new WorkflowEngine();
			// Both maps come from the engine for the sub process, so the caller sees the variables
			// that workflow declares as user input and output.
			inputMap = workflowEngineContract.getWorkflowUserInput(subWorkflowId, orgId);
			outputMap = workflowEngineContract.getWorkflowUserOutput(subWorkflowId, orgId);
			paramStruture.put("inputMap", inputMap);
			paramStruture.put("outputMap", outputMap);
		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "getWorkFlowSubProcessMap", exception.getMessage(),
					exception);
		}
		return paramStruture;
	}

	/**
	 * Returns users recorded as having confirmed the given step of an execution. After conversion,
	 * each user's photo bytes are turned into a String with the platform charset and the byte
	 * field is cleared, and a non-null respond timestamp is replaced by the value of its
	 * getTime(), so each value remains in one form only.
	 */
	@Override
	public List<Object> getConfirmedUsers(int executionId, int orgId, String sequenceNo) throws AppException {
		WorkflowDAO workflowDAO = null;
		List<Object> userDetailsEOList = null;
		List<Object> userDetailsVOList = new ArrayList<>();
		SpringBeanUtils springBeanUtils = new SpringBeanUtils();
		try {
			workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();
			userDetailsEOList = workflowDAO.fetchConfirmedUsers(executionId, orgId, sequenceNo);
			// The converted list replaces the empty list created above; that empty list is only
			// the target passed to the converter.
			userDetailsVOList = springBeanUtils.populateEOListToVOList(userDetailsEOList, userDetailsVOList,
					new UserDetailsVO());
			for (Object object : userDetailsVOList) {
				UserDetailsVO userDetailsVO = (UserDetailsVO) object;
				byte[] photoByte = userDetailsVO.getPhotoByte();
				if (photoByte != null) {
					userDetailsVO.setPhoto(new String(photoByte));
					userDetailsVO.setPhotoByte(null);
				}
				AppTimestamp respondTimeStamp = userDetailsVO.getRespondTimeStamp();
				if (respondTimeStamp != null) {
					userDetailsVO.setRespondTime(respondTimeStamp.getTime());
					userDetailsVO.setRespondTimeStamp(null);
				}
			}
		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "getConfirmedUsers", exception.getMessage(),
					exception);
		}
		return userDetailsVOList;
	}

	/**
	 * Same conversion as getConfirmedUsers, but the DAO returns users recorded as having approved
	 * the given step.
	 */
	@Override
	public List<Object> getApprovedUsers(int executionId, int orgId, String sequenceNo) throws AppException {
		WorkflowDAO workflowDAO = null;
		List<Object> userDetailsEOList = null;
		List<Object> userDetailsVOList = new ArrayList<>();
		SpringBeanUtils springBeanUtils = new SpringBeanUtils();
		try {
			workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();
			userDetailsEOList = workflowDAO.fetchApprovedUsers(executionId, orgId, sequenceNo);
			userDetailsVOList = springBeanUtils.populateEOListToVOList(userDetailsEOList, userDetailsVOList,
					new UserDetailsVO());
			for (Object object : userDetailsVOList) {
				UserDetailsVO userDetailsVO = (UserDetailsVO) object;
				byte[] photoByte = userDetailsVO.getPhotoByte();
				if (photoByte != null) {
					userDetailsVO.setPhoto(new String(photoByte));
					userDetailsVO.setPhotoByte(null);
				}
				AppTimestamp respondTimeStamp = userDetailsVO.getRespondTimeStamp();
				if (respondTimeStamp != null) {
					userDetailsVO.setRespondTime(respondTimeStamp.getTime());
					userDetailsVO.setRespondTimeStamp(null);
				}
			}
		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "getApprovedUsers", exception.getMessage(),
					exception);
		}
		return userDetailsVOList;
	}

	/**
	 * Calls the given REST url (with OAuth session if provided) and builds the
	 * input and output maps from the IN/OUT markers of the response.
	 */
	@Override
	public JSONObject getWorkFlowRestReceiveMap(String url, String sessionId, UserProfileVO userProfileVO)
			throws AppException, ClassNotFoundException {
		RestConsumer restConsumer = null;
		JSONObject receiveMapJson = new JSONObject();
		JSONObject inputJson = new JSONObject();
		JSONObject outputJson = new JSONObject();
		JSONObject responseJson = new JSONObject();
		String responseString = "";
		Properties prop = null;
		OutputStream outputStream = null;
		try {
			// With a non-empty session id the endpoint is called with an OAuth header and the
			// session id and resume URL are saved to sessionId.properties; otherwise a plain GET
			// is made through RestConsumer and no file is written.
			if (sessionId != null && !sessionId.equals("")) {
				responseString = callRestService(sessionId, url);
				prop = new Properties();
				prop.setProperty("sessionId", sessionId);
				// The resume URL is the value of publisher.rest.endpoint.url from getEndpointUrl
				// followed by "/wfc/resume".
				prop.setProperty("url", getEndpointUrl("REST") + "/wfc/resume");
				// The file is written under the node install path first; the finally block then
				// reads it back and hands its bytes to the configuration service.
				outputStream = new FileOutputStream(new File(BaseConstants.NODE_INSTALL_PATH + "/" + "sessionId.properties"));
				if (outputStream != null) {
					prop.store(outputStream, null);
				}
			} else {
				restConsumer = new RestConsumer(RestService.GET);
				responseString = restConsumer.consume(url);
			}
			// A null or empty response leaves responseJson as the empty object, so both maps come
			// back empty.
			if (responseString != null && !responseString.equals("")) {
				responseJson = new JSONObject(responseString);
			}
			// Each top-level key goes to inputMap when its value is "IN", to outputMap when it is
			// "OUT", and to inputMap for any other value; every type is recorded as "String". For
			// {"a":"IN","b":"OUT","c":5} the result is inputMap {a, c} and outputMap {b}.
			Iterator<String> keys = responseJson.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = String.valueOf(responseJson.get(key));
				if (value.equals("IN")) {
					inputJson.put(key, "String");
				} else if (value.equals("OUT")) {
					outputJson.put(key, "String");
				} else {
					inputJson.put(key, "String");
				}
			}
			receiveMapJson.put("inputMap", inputJson);
			receiveMapJson.put("outputMap", outputJson);
		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "getWorkFlowReceiveMap", exception.getMessage(),
					exception);
		} finally {
			// Runs only when the properties file was opened, that is on the OAuth path. The stream
			// is closed first so the stored properties are on disk before the file is read back
			// and written through the configuration service under "workflow"; IOExceptions here
			// are only printed.
			try {
				if (outputStream != null) {
					outputStream.close();
					String filePath = BaseConstants.NODE_INSTALL_PATH + "/" + "sessionId.properties";
					byte[] fileData = FileUtils.readFileToByteArray(new File(filePath));
					// The configuration service is looked up per organisation and user from the
					// caller's profile, so userProfileVO must not be null on the OAuth path.
					IConfigurationService service = (IConfigurationService) NodeContext.getContext(
							userProfileVO.getOrgId(), "file",
							userProfileVO.getUserId(),
							"configuration");
					service.writeFile("sessionId.properties", "workflow", fileData);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return receiveMapJson;
	}

	/**
	 * Performs a GET request on the endpoint with the OAuth session and returns
	 * the response body.
	 */
	private String callRestService(String sessionId, String endPointUrl) throws AppException {

		URL url = null;
		HttpURLConnection httpURLConnection = null;
		BufferedReader bufferedReader = null;
		String inputLine = null;
		// Collects the response body; lines are appended with no separator, so line breaks in the
		// response are dropped.
		StringBuffer token = new StringBuffer();
		try {
			url = new URL(endPointUrl);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			// The session id is sent as an OAuth authorization header on a GET request that
			// declares a JSON content type.
			httpURLConnection.setRequestProperty("Authorization", "OAuth " + sessionId);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setRequestProperty("Content-Type", "application/json");
			httpURLConnection.getInputStream();
			bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

			while ((inputLine = bufferedReader.readLine()) != null) {
				token.append(inputLine);
			}
			httpURLConnection.disconnect();
		} catch (IOException e) {

			e.printStackTrace();
			// IOExceptions from opening, sending or reading are printed and then wrapped in
			// AppException, so the caller never gets a partial body.
			throw new AppException(Workflow.class.getSimpleName(), "callRestService", e.getMessage(), e);
		}
		return token.toString();
	}

	/**
	 * Returns the operations, services and ports of each service of the given
	 * WSDL.
	 */
	@Override
	public JSONObject getWorkFlowSoapData(String wsdl) throws AppException {
		JSONObject soapDataJson = new JSONObject();
		List<String> serviceNames = new ArrayList<>();
		List<String> portNames = null;
		Map<String, List<String>> portMap = new HashMap<>();
		try {
			// ProxyClient parses the WSDL given as a location or content; all three result entries
			// are read from this one client.
			ProxyClient client = new ProxyClient(wsdl);
			soapDataJson.put("operationList", client.getOperationNames());
			for (com.predic8.wsdl.Service service : client.getServices()) {
				serviceNames.add(service.getName());
				// A fresh list per service, so each service name maps to its own port names; two
				// services with the same name keep both entries in serviceList but only the later
				// port list in portMap.
				portNames = new ArrayList<>();
				for (Port port : service.getPorts()) {
					portNames.add(port.getName());
				}
				portMap.put(service.getName(), portNames);

			}
			soapDataJson.put("serviceList", serviceNames);
			soapDataJson.put("portMap", portMap);
		}

		catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "getWorkFlowSoapData", exception.getMessage(),
					exception);
		}
		return soapDataJson;
	}

	/**
	 * Builds a SOAP request template for the operation on the given port and binding, gets the
	 * xpath of each element in it, and splits elements by name: "url" and "globalId" go to
	 * inputMap, all others to outputMap, each typed "String". It also returns "xpath", the parent
	 * path of the last element visited, ending with "/".
	 */
	@Override
	public JSONObject getXpathMap(String wsdl, String serviceName, String operationName, String portName)
			throws AppException {
		JSONObject xpathMapJson = new JSONObject();
		JSONObject inputJson = new JSONObject();
		JSONObject outputJson = new JSONObject();
		String xmlString = "";
		Map<String, ElementVO> xpathMap = null;
		ElementVO elementVO = null;
		String key = "";
		String elementName = "";
		try {
			ProxyClient client = new ProxyClient(wsdl);
			Port port = client.getPort(serviceName, portName);
			xmlString = client.createSOAPRequestTemplate(port.getName(), operationName, port.getBinding().getName());
			xpathMap = client.getXpathMap(operationName, xmlString);
			for (Iterator<String> iterator = xpathMap.keySet().iterator(); iterator.hasNext();) {
				key = iterator.next();
				elementVO = xpathMap.get(key);
				// The name is the text after the last "/"; for "/Envelope/Body/op/url" it is
				// "url". A key without "/" gives lastIndexOf -1, so the whole key is used.
				elementName = key.substring(key.lastIndexOf("/") + 1);
				if (elementName.equals("url") || elementName.equals("globalId")) {
					inputJson.put(elementName, "String");
				} else {
					outputJson.put(elementName, "String");
				}
			}
			xpathMapJson.put("inputMap", inputJson);
			xpathMapJson.put("outputMap", outputJson);
			// For an element xpath of "/Envelope/Body/op/url" this stores "/Envelope/Body/op/";
			// which element is last depends on the iteration order of the returned map.
			xpathMapJson.put("xpath", elementVO.getXpath().substring(0, elementVO.getXpath().lastIndexOf("/") + 1));
		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "getXpathMap", exception.getMessage(), exception);
		}
		return xpathMapJson;
	}

	/**
	 * Checks the workflow name together with the sprint name, and the display name, against
	 * existing workflows. A name match is checked first and wins over a display name match. Each
	 * match throws a BusinessException whose code depends on isVersioningName: WF8_001 or WF8_005
	 * for a name, WF8_003 or WF8_006 for a display name. Since every match throws, a normal return
	 * is always false.
	 */
	@Override
	public boolean doesWorkflowAlreadyExist(WorkflowVO workflowVO, int orgId) throws AppException, BusinessException {
		boolean doesWorkflowNameAlreadyExists = false;
		String displayName = "";
		boolean doesDisplayNameAlreadyExists = false;
		WorkflowDAO workflowDAO = null;

		try {
			workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();

			// The name check runs only when both name and sprint name are non-empty; otherwise
			// only the display name can cause a rejection.
			if (workflowVO.getName() != null && !workflowVO.getName().equals("") && workflowVO.getSprintName() != null
					&& !workflowVO.getSprintName().equals("")) {
				// The DAO returns the matching display name, which is then passed as the message
				// argument so the error can show it.
				displayName = workflowDAO.doesWorkflowNameAlreadyExists(workflowVO, orgId);
				if (displayName != "") {
					doesWorkflowNameAlreadyExists = true;
				}
			}
			// An empty or null display name skips this check.
			if (workflowVO.getDisplayName() != null && !workflowVO.getDisplayName().equals("")) {
				doesDisplayNameAlreadyExists = workflowDAO.doesDisplayNameAlreadyExists(workflowVO, orgId);
			}
			if (doesWorkflowNameAlreadyExists) {

				if (!workflowVO.isVersioningName()) {
					MessageVO messageVO = new MessageVO();
					messageVO.setType(MessageType.ERROR);
					messageVO.setCode("WF8_001");
					messageVO.setArg1(displayName);
					BusinessException businessException = new BusinessException();
					businessException.setMessageVO(messageVO);
					throw businessException;
				}

				// As workflow name is already exist,we will throw user defined business
				// exception to inform user to take action over it.
				MessageVO messageVO = new MessageVO();
				messageVO.setType(MessageType.ERROR);
				messageVO.setCode("WF8_005");
				messageVO.setArg1(displayName);
				BusinessException businessException = new BusinessException();
				businessException.setMessageVO(messageVO);
				throw businessException;
			}
			if (doesDisplayNameAlreadyExists) {

				if (!workflowVO.isVersioningName()) {
					MessageVO messageVO = new MessageVO();
					messageVO.setType(MessageType.ERROR);
					messageVO.setCode("WF8_003");
					BusinessException businessException = new BusinessException();
					businessException.setMessageVO(messageVO);
					throw businessException;
				}

				// As display name is already exist,we will throw user defined business
				// exception to inform user to take action over it.
				MessageVO messageVO = new MessageVO();
				messageVO.setType(MessageType.ERROR);
				messageVO.setCode("WF8_006");
				BusinessException businessException = new BusinessException();
				businessException.setMessageVO(messageVO);
				throw businessException;
			}
		} catch (BusinessException businessException) {
			// Must not consume user defined business exceptions
			throw businessException;
		} catch (AppException appException) {
			// Must not consume framework exceptions
			throw appException;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException(Workflow.class.getSimpleName(), "doesWorkflowNameAlreadyExist", exception.getMessage(), exception);
		}

		return doesWorkflowNameAlreadyExists;
	}

	/**
	 * Business validation before saving. A BusinessException is thrown if the
	 * workflow name or display name already exists; an AppException if the check
	 * itself fails.
	 */
	private boolean validate(WorkflowVO workflowVO, int orgId) throws AppException, BusinessException {
		boolean doesWorkflowNameAlreadyExists = false;

		try {

			// Any BusinessException thrown for a duplicate name propagates from here to save,
			// which rethrows it unchanged.
			doesWorkflowNameAlreadyExists = doesWorkflowAlreadyExist(workflowVO, orgId);

		} catch (BusinessException businessException) {
			// Must not consume user defined business exceptions
			throw businessException;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException(Workflow.class.getSimpleName(), "validate", exception.getMessage(), exception);
		}

		return doesWorkflowNameAlreadyExists;
	}

	/**
	 * Lists all users of the organisation with their photo bytes converted to a String with the
	 * platform charset and the byte field cleared; respond timestamps are left as they are.
	 */
	@Override
	public List<Object> fetchAllUsersWithPhoto(int orgId) throws AppException {
		WorkflowDAO workflowDAO = null;
		List<Object> userDetailsEOList = null;
		List<Object> userDetailsVOList = new ArrayList<>();
		SpringBeanUtils springBeanUtils = new SpringBeanUtils();
		try {
			workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();
			userDetailsEOList = workflowDAO.fetchAllUsersWithPhoto(orgId);
			userDetailsVOList = springBeanUtils.populateEOListToVOList(userDetailsEOList, userDetailsVOList,
					new UserDetailsVO());
			for (Object object : userDetailsVOList) {
				UserDetailsVO userDetailsVO = (UserDetailsVO) object;
				byte[] photoByte = userDetailsVO.getPhotoByte();
				if (photoByte != null) {
					userDetailsVO.setPhoto(new String(photoByte));
					userDetailsVO.setPhotoByte(null);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException(Workflow.class.getSimpleName(), "fetchAllUsersWithPhoto", exception.getMessage(),
					exception);
		}
		return userDetailsVOList;
	}

	/**
	 * Uses the caller's session and does no transaction handling, so it can run inside a
	 * transaction the caller already opened; returns null when no workflow matches the name and
	 * sprint name.
	 */
	@Override
	public WorkflowVO fetch(Session session, String workflowName, String sprintName) throws AppException {
		WorkflowDAO workflowDAO = null;
		WorkflowVO workflowVO = null;
		WorkflowEO workflowEO = null;
		SpringBeanUtils springBeanUtils = null;
		try {
			springBeanUtils = new SpringBeanUtils();
			workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();
			workflowEO = workflowDAO.fetch(session, workflowName, sprintName);
			if (workflowEO != null) {
				workflowVO = (WorkflowVO) springBeanUtils.populateEOToVO(workflowEO, new WorkflowVO());
			}
		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "fetch", exception.getMessage(), exception);
		}
		return workflowVO;
	}

	/**
	 * Same as the session variant above, matching on name only; returns null when no workflow
	 * matches.
	 */
	@Override
	public WorkflowVO fetch(Session session, String workflowName) throws AppException {
		WorkflowDAO workflowDAO = null;
		WorkflowVO workflowVO = null;
		WorkflowEO workflowEO = null;
		SpringBeanUtils springBeanUtils = null;
		try {
			springBeanUtils = new SpringBeanUtils();
			workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();
			workflowEO = workflowDAO.fetch(session, workflowName);
			if (workflowEO != null) {
				workflowVO = (WorkflowVO) springBeanUtils.populateEOToVO(workflowEO, new WorkflowVO());
			}
		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "fetch", exception.getMessage(), exception);
		}

		return workflowVO;
	}

	/**
	 * Same as the session variants above, matching on workflow id; returns null when no workflow
	 * matches.
	 */
	@Override
	public WorkflowVO fetch(Session session, int workflowId) throws AppException {

		WorkflowDAO workflowDAO = null;
		WorkflowVO workflowVO = null;
		WorkflowEO workflowEO = null;
		SpringBeanUtils springBeanUtils = null;
		try {
			springBeanUtils = new SpringBeanUtils();
			workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();
			workflowEO = workflowDAO.fetch(session, workflowId);
			if (workflowEO != null) {
				workflowVO = (WorkflowVO) springBeanUtils.populateEOToVO(workflowEO, new WorkflowVO());
			}
		} catch (Exception exception) {
			throw new AppException(Workflow.class.getSimpleName(), "fetch", exception.getMessage(), exception);
		}

		return workflowVO;
	}

	/**
	 * Reads the endpoint URL for a service type from i18n/en/UserDefineValues.properties under the
	 * install path, using the key publisher.<type in lower case>.endpoint.url; "REST" gives
	 * publisher.rest.endpoint.url. A missing file, missing key or null type yields null, since
	 * errors are only printed.
	 */
	@SuppressWarnings("resource")
	public String getEndpointUrl(String serviceType) throws AppException {

		Properties properties = null;
		FileInputStream inputStream = null;
		String endpointUrl = null;

		try {
			properties = new Properties();
			inputStream = new FileInputStream(BaseConstants.NODE_INSTALL_PATH + "/i18n/en/UserDefineValues.properties");
			properties.load(inputStream);

			endpointUrl = properties.getProperty("publisher." + serviceType.toLowerCase() + ".endpoint.url");

		} catch (Exception exception) {
			exception.printStackTrace();

		} finally {
			// closeQuietly accepts a null stream, so this is fine when the file could not be
			// opened.
			IOUtils.closeQuietly(inputStream);
		}
		return endpointUrl;
	}

	/**
	 * Returns an email template's content as one line. With a positive execution id and a stored
	 * template, the template is written to a per-execution file, variables are taken from the
	 * execution context and Velocity renders it; otherwise the raw template is decoded as is. The
	 * result has its lines trimmed and joined.
	 */
	@Override
	public String getEmailTemplateDetails(int emailTemplateId, int workflowExecutionId, int index, UserProfileVO userProfileVO)
			throws AppException {
		WorkFlowContextUtil workflowContextUtil = null;
		ContextContract context = null;
		Map<String, String> replaceMap = null;
		EmailTemplateContract emailTemplateContract = null;
		EmailTemplateVO emailTemplateVO = null;
		byte[] emailTemplateObject = null;
		String emailTemplateObjectAsString = null;
		String filePath = null;
		String[] result = null;
		try {
			emailTemplateContract = new EmailTemplate();
			emailTemplateVO = (EmailTemplateVO) emailTemplateContract.fetch(emailTemplateId, userProfileVO.getOrgId());
			emailTemplateObject = emailTemplateVO.getEmailTemplateObject();

			// If the workflowExecution id is greater than 0 and templateObject is not
			// null, write the template to a file and render it with the context values
			if (workflowExecutionId > 0 && emailTemplateObject != null) {

				filePath = BaseConstants.NODE_INSTALL_PATH + "/core/email/template";
				File file = new File(filePath);
				// mkdirs creates any missing parent directories before the template file is
				// written.
				if (!file.exists()) {
					file.mkdirs();
				}
				// The file name TEMPLATE_<execution id>_<org id>.html is shared with getReplaceMap
				// and processMessageTemplate, which read the same file; rendering the same
				// execution and organisation again overwrites it.
				FileUtils.writeByteArrayToFile(new File(filePath + "/TEMPLATE_" + workflowExecutionId + "_"
						+ userProfileVO.getOrgId() + ".html"), emailTemplateObject);

				workflowContextUtil = new WorkFlowContextUtil();
				// The context is loaded from the execution's stored context file, and its
				// VARIABLES attribute supplies the values used in the replace map.
				context = workflowContextUtil.getContextFromFile(workflowExecutionId, userProfileVO);
				replaceMap = getReplaceMap(context, index, workflowExecutionId, userProfileVO);

				emailTemplateObjectAsString = processMessageTemplate(context,
						"TEMPLATE_" + workflowExecutionId + "_" + userProfileVO.getOrgId(), replaceMap);

			} else {
				if (emailTemplateObject != null) {
					// Without an execution id the template is returned unrendered, with
					// placeholders left as written and bytes decoded with the platform charset.
					emailTemplateObjectAsString = new String(emailTemplateObject);
				}
			}

			// Removing next line delimiter (\r\n) and replacing with empty
			result = emailTemplateObjectAsString.split("\\r\\n|\\n|\\r");

			// Single-line content is left as is, untrimmed; with more lines each is trimmed and
			// they are joined, so "<p>\r\n  Hi\r\n</p>" becomes "<p>Hi</p>".
			if (result.length > 1) {
				emailTemplateObjectAsString = "";
				for (int i = 0; i <= result.length - 1; i++) {
					emailTemplateObjectAsString += result[i].trim();
				}
			}
		} catch (Exception exception) {
			throw new AppException("WorkFlow", "getEmailTemplateDetails", exception.getMessage(),
					exception);
		}
		return emailTemplateObjectAsString;
	}

	// Getting a Replace Map while rendering template in workflow
	private Map<String, String> getReplaceMap(ContextContract context, int index, int workflowExecutionId, UserProfileVO userProfileVO) {

		String filePath = null;
		String nextLine = null;
		BufferedReader bufferedReader = null;
		boolean start = false;
		String key = "";
		List<String> keyList = new ArrayList<String>();
		Map<String, VariableVO> variableMap = null;
		Map<String, String> replaceMap = new HashMap<String, String>();
		try {
			filePath = BaseConstants.NODE_INSTALL_PATH + "/core/email/template/" + "TEMPLATE_"
					+ workflowExecutionId + "_" + userProfileVO.getOrgId() + ".html";
			bufferedReader = new BufferedReader(new FileReader(filePath));
			// Reading in from the input stream and get the value if there is any
			// placeHolder
			while ((nextLine = bufferedReader.readLine()) != null) {

				// Lines without "$" are skipped; start is already false there because every
				// reference ends on the line where it began.
				if (nextLine.trim().contains("$")) {
					for (int i = 0; i < nextLine.length(); i++) {
						char val = nextLine.charAt(i);
						// A key is the run of letters, digits, "_" and "-" after "$", as Velocity
						// reads a name, and ends at any other character or at the end of the line.
						if (start && (Character.isLetterOrDigit(val) || val == '_' || val == '-')) {
							key += Character.toString(val);

						}

						// A "$" opens a key; a second "$" right after does not end it, since "$"
						// is excluded from the end condition, so "$$x" yields "x".
						if (Character.toString(val).equalsIgnoreCase("$")) {
							start = true;

						}
						// A key ends at the first character outside letters, digits, "_", "-" and
						// "$", or at the last character of the line. "Dear $user_name, id $id"
						// yields "user_name" at the comma and "id" at the end of the line; a "$"
						// followed by a space yields an empty key.
						if (start && !(Character.isLetterOrDigit(val) || val == '_' || val == '-' || val == '$')
								|| start && nextLine.length() == (i + 1)) {
							keyList.add(key);
							start = false;
							key = "";
						}
					}
				}

			}

			// VARIABLES maps names prefixed with "@" to VariableVO, so the key "amount" is looked
			// up as "@amount".
			variableMap = (Map<String, VariableVO>) context.getAttribute("VARIABLES");

			if (keyList != null && keyList.size() > 0) {
				for (String keyVaue : keyList) {
					keyVaue = keyVaue.trim();
					if (variableMap.containsKey("@" + keyVaue)) {
						VariableVO variableVO = variableMap.get("@" + keyVaue);
						// The value is put as its toString(); a key found several times just puts
						// the same value again.
						replaceMap.put(keyVaue, variableVO.getValue().toString());
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		return replaceMap;

	}

	// Getting a data From Replace Map using velocity Template
	private String processMessageTemplate(ContextContract context, String templateFileName, Map<String, String> replaceMap) {

		Properties prop = new Properties();
		prop.put("resource.loader", "file");
		prop.put("file.resource.loader.description", "Velocity File Resource Loader");
		prop.put("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
		prop.put("file.resource.loader.path", BaseConstants.NODE_INSTALL_PATH + "/core/email/template");
		prop.put("file.resource.loader.cache", "false");
		prop.put("file.resource.loader.modificationCheckInterval", "5");
		VelocityContext vc = new VelocityContext();

		if (replaceMap != null && replaceMap.size() > 0) {
			for (Map.Entry<String, String> replace : replaceMap.entrySet()) {
				vc.put(replace.getKey(), replace.getValue());
			}
		}
		VelocityEngine ve = new VelocityEngine(prop);
		ve.init();
		Template template = ve.getTemplate(templateFileName + ".html");
		StringWriter writer = new StringWriter();
		template.merge(vc, writer);
		return writer.toString();
	}

	/**
	 * Passes the user's confirmation response to the engine and returns its reply; any failure, of
	 * any type, is rethrown as IOException carrying the original message and cause.
	 */
	@Override
	public String userConfirmationResume(int execId, int workflowId, String userConfirmationValidateKey,
			String emailUserName, String status, String comment, int index, UserProfileVO userProfileVO)
			throws IOException, SAXException, ParserConfigurationException {

		String returnResponse = "";
		WorkflowEngineContract workflowEngineContract = null;
		try {
			workflowEngineContract = new WorkflowEngine();
			returnResponse = workflowEngineContract.userConfirmationResume(execId, workflowId,
					userConfirmationValidateKey, emailUserName, status, comment, index,userProfileVO);

		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
		return returnResponse;

	}

	/**
	 * Passes the approval response to the engine and returns its reply; any failure is rethrown as
	 * IOException carrying the original message and cause.
	 */
	@Override
	public String approvalResume(int execId, int workflowId, String approvalValidateKey, String emailUserName,
			String status, String comment, int index, UserProfileVO userProfileVO)
			throws IOException, SAXException, ParserConfigurationException {

		String returnResponse = "";
		WorkflowEngineContract workflowEngineContract = null;
		try {
			workflowEngineContract = new WorkflowEngine();
			returnResponse = workflowEngineContract.approvalResume(execId, workflowId, approvalValidateKey,
					emailUserName, status, comment, index,userProfileVO);

		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
		return returnResponse;

	}

	/**
	 * Builds a WorkflowVO holding only the user's record privileges for the PFM object. A failure
	 * is printed and not rethrown, so the caller then gets the empty WorkflowVO created first
	 * instead of an exception.
	 */
	@Override
	public WorkflowVO setDefaultValues(UserProfileVO userProfileVO, String pfmObjectName) throws AppException {
		WorkflowVO workflowVO = null;
		try {
			workflowVO = new WorkflowVO();
			workflowVO = getRecordPrivilegeVOJSON(userProfileVO, pfmObjectName);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return workflowVO;
	}

	/**
	 * Fetches the sharing privilege of the PFM object for the user and attaches it to a new
	 * WorkflowVO. Only when a non-empty private privilege string is present is it turned into a
	 * map, whose "EXECUTE" entry becomes the execute record privilege; otherwise that field is
	 * left unset.
	 */
	private WorkflowVO getRecordPrivilegeVOJSON(UserProfileVO userProfileVO, String pfmObjectName) throws AppException {
		boolean isObjectPrivatePrivilegeAvailable = false;
		Map<String, String> privatePrivilegeMap = null;
		int orgId = 0;
		int userId = 0;
		RecordPrivilegeVO recordPrivilegeVO = null;
		WorkflowVO workflowVO = null;
		try {
			workflowVO = new WorkflowVO();
			orgId = userProfileVO.getOrgId();
			userId = userProfileVO.getUserId();
			recordPrivilegeVO = RecordSharingUtil.fetchObjectSharingPrivilege(pfmObjectName, orgId, userId);
			isObjectPrivatePrivilegeAvailable = recordPrivilegeVO.getObjlpPrivatePrivilege() != null
					&& !recordPrivilegeVO.getObjlpPrivatePrivilege().equals("");
			if (isObjectPrivatePrivilegeAvailable) {
				privatePrivilegeMap = RecordSharingUtil.getObjectPrivatePrivilegeMap(pfmObjectName,
						recordPrivilegeVO.getObjlpPrivatePrivilege(), orgId);
			}
			if (privatePrivilegeMap != null) {
				workflowVO.setExecuteRecordPrivilege(privatePrivilegeMap.get("EXECUTE"));
			}
			workflowVO.setRecordPrivilegeVO(recordPrivilegeVO);
		} catch (AppException appException) {
			throw appException;
		} catch (Exception exception) {
			throw new AppException("WorkFlow", "getRecordPrivilegeVOJSON", exception.getMessage(),
					exception);
		}
		return workflowVO;
	}

	/**
	 * Hands the raw JSON bytes to the engine's receiveResume and returns its output JSON string;
	 * AppException passes through and other exceptions are wrapped.
	 */
	@Override
	public String receiveResume(byte[] jsonBytes) throws AppException {
		String outputJsonString = "";
		WorkflowEngineContract workflowEngineContract = null;
		try {
			workflowEngineContract = new WorkflowEngine();
			outputJsonString = workflowEngineContract.receiveResume(jsonBytes);
		} catch (AppException appException) {
			throw appException;
		} catch (Exception exception) {
			throw new AppException("WorkFlow", "receiveResume", exception.getMessage(), exception);
		}
		return outputJsonString;
	}

	/**
	 * Returns the DAO's JSON description of the caller of the given execution; failures are
	 * printed and wrapped in AppException.
	 */
	@Override
	public JSONObject fillCallerDetails(int executionId, int OrgId) throws AppException{
		WorkflowDAO workflowDAO=null;
		JSONObject jsonObject=null;
		try{ 
			workflowDAO=WorkflowDAOFactory.getInstance().getWorkflowDAO();
			jsonObject=workflowDAO.getCallerObjectDetails(executionId,OrgId);
		}catch(Exception exception)
		{
			exception.printStackTrace();
			throw new AppException("WorkFlow", "fillCallerDetails", exception.getMessage(),exception);
		}
		
		return jsonObject;
	}
	
	/**
	 * Hands the dependent activity list with the organisation and sprint name to the DAO's
	 * setObjectId; nothing is returned and failures are printed and wrapped.
	 */
	@Override
	public void updateDependantActivityVO(List<Map<String, Object>> dependantActivityList,int orgId,String sprintName) throws AppException {
		WorkflowDAO workflowDAO=null;
		try{
			workflowDAO=WorkflowDAOFactory.getInstance().getWorkflowDAO();
			workflowDAO.setObjectId(dependantActivityList,orgId,sprintName);
		}catch(Exception exception)
		{
			exception.printStackTrace();
			throw new AppException("WorkFlow", "insertDepandantActivity", exception.getMessage(),exception);
		}
		
	}
	
	/**
	 * Hands the dependent activity list to the DAO's dependentActivityEntry for the given workflow
	 * and organisation; failures are printed and wrapped in AppException.
	 */
	@Override
	public void insertDependentActivity(List<Map<String, Object>> dependantActivityList,int orgId,int workflowId) throws AppException {
		WorkflowDAO workflowDAO=null;
		try{
			workflowDAO=WorkflowDAOFactory.getInstance().getWorkflowDAO();
			workflowDAO.dependentActivityEntry(dependantActivityList,orgId,workflowId);
		}catch(Exception exception)
		{
			exception.printStackTrace();
			throw new AppException("WorkFlow", "insertDepandantActivity", exception.getMessage(),exception);
		}
	}
}
