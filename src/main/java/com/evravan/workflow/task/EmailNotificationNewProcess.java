/*
 * Sends a workflow email notification by building one transformation request and posting it to the
 * template transformation service, once per batch of data. notify reads the variables and the
 * user, org and execution ids from the context and frames recipients and subject from the EmailVO.
 * It then takes the data either from the named JSON variable or, when that variable carries a
 * filePath, from every file in the execution's folder on each file node of the org. One request
 * object is shared across batches, so the calls must stay sequential.
 */
package com.evravan.workflow.task;

import com.evravan.appplatform.colloborate.notify.TemplateTransformation;
import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.node.NodeManager;
import com.evravan.appplatform.node.RoundRobinNode;
import com.evravan.appplatform.vo.PfmNodeInfoVO;
import com.evravan.base.constants.BaseConstants;
import com.evravan.base.security.StringEncrypter;
import com.evravan.core.vo.EmailAddressVO;
import com.evravan.core.vo.EmailConfigVO;
import com.evravan.core.vo.TemplateTransformationJsonVO;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.vo.EmailVO;
import com.evravan.workflow.vo.VariableVO;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * This class handles the email sending process.
 */
public class EmailNotificationNewProcess {
 
	/**
	 * Entry point; index is not read. Any failure, including a missing context attribute or
	 * variable, is printed and swallowed, so the caller never sees the declared AppException.
	 */
	public void notify(ContextContract context, EmailVO emailVO, int index) throws AppException {
		TemplateTransformationJsonVO templateTransformationJsonVO = null;
		VariableVO variableVO=null;
		Object variableValue=null;
		Map<String, VariableVO> variableMap = null;
		JsonElement    jsonVariableData=null;
		JsonObject     jsonProcessData=null;
		JsonArray      tempJsonArr=null;
		int userId = 0, orgId=0, executionId = 0, batchCount=1; 
		
		try {
			// Unchecked casts: the context must hold a Map under VARIABLES and Integer values
			// under USER_ID, ORG_ID and EXEC_ID; otherwise a ClassCastException or
			// NullPointerException ends the method in the catch below.
			variableMap = (Map<String, VariableVO>) context.getAttribute("VARIABLES");
			userId = (int) context.getAttribute("USER_ID");
			orgId = (int) context.getAttribute("ORG_ID");
			executionId = (int) context.getAttribute("EXEC_ID");
			
			variableVO=variableMap.get(emailVO.getInputJsonVariable());
			variableValue=variableVO.getValue();
			
			
			//Email Config frame
			templateTransformationJsonVO = new TemplateTransformationJsonVO();
			templateTransformationJsonVO.setEmailConfig(frameMailConfigJson(emailVO));
			templateTransformationJsonVO.setExecutionId(executionId);
			templateTransformationJsonVO.setUserId(userId);
			templateTransformationJsonVO.setOrgId(orgId);
			templateTransformationJsonVO.setSourceType("INTF_PROCESS_FLOWS");
			templateTransformationJsonVO.setCallerId("");
			templateTransformationJsonVO.setCallerName("");
			templateTransformationJsonVO.setLastCallerId("");
			templateTransformationJsonVO.setLastCallerName("");
			
			
			//dataJsonFrame using
			jsonVariableData=new JsonParser().parse(variableValue.toString());
			if(jsonVariableData instanceof JsonObject){
				jsonProcessData=jsonVariableData.getAsJsonObject();
				
				// Only the presence and non-emptiness of filePath are checked; its value is never
				// used, because the folder is rebuilt from the org and execution ids. getAsString
				// throws if filePath is not a primitive.
				if (jsonProcessData.has("filePath")&&!"".equals(jsonProcessData.get("filePath").getAsString())) {
					//file content existing json process call
					fileContentIterationProcess(orgId, executionId, templateTransformationJsonVO, batchCount);
				
				} else {
					
					// A single object is wrapped as a one-element array so the service always
					// receives an array; for example, {"a":1} is sent as [{"a":1}] with batch id
					// 1.
					tempJsonArr=new JsonArray();
					tempJsonArr.add(jsonProcessData);
					
					dataJsonSettingProcess(tempJsonArr, batchCount, templateTransformationJsonVO);
					
				}
				
			}else if (jsonVariableData instanceof JsonArray) {
				//notification data json => 1 [{},{},{}]->Set DATA
				dataJsonSettingProcess(jsonVariableData.getAsJsonArray(), batchCount, templateTransformationJsonVO);
			}

		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Json Data set process and run Transformation service
	 * @param tempJsonArr
	 * @param batchCount
	 * @param templateTransformationJsonVO
	 * @throws AppException
	 */
	private void dataJsonSettingProcess(JsonArray tempJsonArr, int batchCount,
			TemplateTransformationJsonVO templateTransformationJsonVO) throws AppException{
		
		try {
			
			// Overwrites the data and batch id on the shared request, so the previous batch's
			// values are replaced, not merged, before serialization.
			templateTransformationJsonVO.setData(new Gson().toJson(tempJsonArr));
			templateTransformationJsonVO.setBatchId(batchCount);

			callTransformationProcess(templateTransformationJsonVO);
			
		}catch (Exception e) {
			throw new AppException(this.getClass().getName(), "dataJsonSettingProcess", e.getMessage(), e);
		}
	}
	
	/**
	 * Send data to transformation service and result print.
	 * @param templateTransformationJsonVO
	 * @throws AppException
	 */
	private void callTransformationProcess(TemplateTransformationJsonVO templateTransformationJsonVO) throws AppException{
		TemplateTransformation templateTransformation=null;
		String finalInputJson="";
		String responseString="";
		
		try {
			
			// The whole request (config, ids and data) is serialized into one JSON string. The
			// response is only printed and never checked, so whatever it reports does not stop
			// later batches.
			finalInputJson=new Gson().toJson(templateTransformationJsonVO);
			
			//Send for Transformation
			templateTransformation = new TemplateTransformation();
			responseString=templateTransformation.callTransformationService(finalInputJson);
			System.out.println("Template Transformation Result => : "+responseString);
			
		}catch (Exception e) {
			throw new AppException(this.getClass().getName(), "callTransformationProcess", e.getMessage(), e);
		}
	}
	
	/**
	 * set and frame email config data
	 * @param emailVO
	 * @return
	 * @throws AppException
	 */
	private EmailConfigVO frameMailConfigJson(EmailVO emailVO) throws AppException {
		EmailConfigVO configVO = null;
		
		try {
			configVO = new EmailConfigVO();
			// To, cc and bcc are framed the same way, and each yields a one-element list holding
			// its static and dynamic entries.
			configVO.setToAddress(frameRecipientList(emailVO.getToList(), emailVO.getToVariable()));
			configVO.setCcAddress(frameRecipientList(emailVO.getCcList(), emailVO.getCcVariable()));
			configVO.setBccAddress(frameRecipientList(emailVO.getBccList(), emailVO.getBccVariable()));
				
			configVO.setSubject(emailVO.getSubject());
				
			if(emailVO.getExtraEmailProperties()!= null && !emailVO.getExtraEmailProperties().isEmpty()) {
				configVO.setExtraEmailProperties(emailVO.getExtraEmailProperties());
			}
			
		} catch (Exception e) {
			throw new AppException(this.getClass().getName(), "frameMailConfigJson", e.getMessage(), e);
		}
		
		return configVO;
	}
	
	/**
	 * Filter and frame email address data
	 * @param staticList
	 * @param dynamicVariable
	 * @return
	 * @throws AppException
	 */
	private List<EmailAddressVO> frameRecipientList(List<String> staticList, String dynamicVariable) throws AppException{
		EmailAddressVO addressVO = null;
		List<EmailAddressVO> addressList = null;
		
		try {
			addressVO = new EmailAddressVO();
			addressList = new LinkedList<EmailAddressVO>();
			
			// Static entries are kept only if they contain @; for example, a list with one entry
			// containing @ and one without keeps just the first. A null list throws, and the error
			// is rethrown as AppException.
			Predicate<String> checkDomain = e -> e.contains("@");
			addressVO.setStaticInput(staticList.stream()
					.filter(checkDomain)
					.collect(Collectors.toList())
					.toArray(new String[0]));
			// The variable is split on commas and empty pieces are dropped: "x,,y" gives [x, y]
			// and "" gives an empty array. Pieces are not trimmed, so "x, y" keeps the space
			// before y.
			addressVO.setDynamicInput(Arrays.stream(dynamicVariable.split(","))
					.filter(s -> !s.isEmpty())
					.toArray(String[]::new));
			addressList.add(addressVO);
			
		}catch (Exception e) {
			throw new AppException(this.getClass().getName(), "frameRecipientList", e.getMessage(), e);
		}
		
		return addressList;
	}
	
	/**
	 * this email notification method invoked when file path variable has value properly. 
	 * all files under the execution folder are taken from all node paths.
	 * 
	 * @param orgId
	 * @param executionId
	 * @param templateTransformationJsonVO
	 * @param batchCount 
	 * @throws IOException 
	 * @throws AppException 
	 */
	private void fileContentIterationProcess(int orgId, int executionId, TemplateTransformationJsonVO templateTransformationJsonVO, int batchCount) throws AppException, IOException{
		List<PfmNodeInfoVO> nodeList=null;
		StringJoiner folderName=null;
		
		try {
			// The folder name is JC_<org>_<execution>; for example, org 7 and execution 42 give
			// JC_7_42, which is looked up under <base>/workflow on each node.
			folderName=new StringJoiner("_");
			folderName.add("JC");
			folderName.add(orgId+"");
			folderName.add(executionId+"");

			//file nodes of the org
			RoundRobinNode roundRobinNode=NodeManager.getNodeMembers().get(orgId+"_"+"file");
			// The loop runs over a copy, so changes made to the node manager's list during the
			// loop do not affect it.
			nodeList=new ArrayList<>(roundRobinNode.getNodeList());//copy of the node list
			
			//fetch files and iterate process
			for (PfmNodeInfoVO nodeInfoVO : nodeList) {
				// Only the MODE values D and S read anything. Each node is handed batchCount 1,
				// because the int is passed by value, so batch ids restart on every node.
				if ("D".equals(BaseConstants.MODE)) {
					callJschConnectionProcess(nodeInfoVO, folderName.toString(), templateTransformationJsonVO, batchCount);
				} else if ("S".equals(BaseConstants.MODE)) {
					callSingleModeProcess(nodeInfoVO, folderName.toString(), batchCount, templateTransformationJsonVO);
				}
				
			}
			
		}catch (Exception e) {
			throw new AppException(this.getClass().getName(), "fileContentIterationProcess", e.getMessage(), e);
		}
	}
	
	/**
	 * reads the json files of the node folder over sftp and runs the transformation for each
	 * 
	 * @param nodeInfoVO
	 * @param folderName
	 * @param templateTransformationJsonVO
	 * @param batchCount 
	 * @throws IOException 
	 * @throws AppException 
	 */
	private void callJschConnectionProcess(PfmNodeInfoVO nodeInfoVO, String folderName, TemplateTransformationJsonVO templateTransformationJsonVO, int batchCount) throws AppException, IOException {
		StringBuilder  response=null;
		InputStream stream=null;
		BufferedReader br = null;
		String inputLine=null;
		JSch jsch=null;
		Session session=null;
		Properties config=null;
		ChannelSftp channelSftp=null;
		Vector<ChannelSftp.LsEntry> filelist=null;
		JsonArray      fileDataArr=null;
		
		try {
			jsch = new JSch();
            // Host keys are loaded from the user's known_hosts if that file exists. With strict
            // checking on, a host missing from that file fails to connect, the stack trace is
            // printed, and processing moves on to the next node.
            File knownHosts = new File(System.getProperty("user.home"), ".ssh/known_hosts");
            if (knownHosts.isFile()) {
            	jsch.setKnownHosts(knownHosts.getAbsolutePath());
            }
            config = new Properties();
            // As used here, entity3 is the login user, entity5 the port (a non-numeric value
            // throws), entity4 the encrypted password and entity2 the base directory.
            session = jsch.getSession(nodeInfoVO.getEntity3(), nodeInfoVO.getHostName(), Integer.parseInt(nodeInfoVO.getEntity5()));
            config.put("StrictHostKeyChecking", "yes");
            session.setConfig(config);
            session.setPassword(StringEncrypter.decrypt(nodeInfoVO.getEntity4()));
            session.connect();
			
            channelSftp = (ChannelSftp) session.openChannel("sftp");
			channelSftp.connect();
			channelSftp.cd(nodeInfoVO.getEntity2()+"/workflow/"+folderName);
			
			filelist = new Vector<ChannelSftp.LsEntry>();
			filelist = channelSftp.ls(nodeInfoVO.getEntity2()+"/workflow/"+folderName);
			
			if (!filelist.isEmpty()) {
				for (ChannelSftp.LsEntry entry : filelist) {
					//verify .json file or not
					if (entry.getFilename().contains(".json")) {
						// Only names containing .json are read, which also skips the . and ..
						// entries of the listing; the cd above lets get() use bare names. The
						// lines of each file are concatenated without separators.
						stream = channelSftp.get(entry.getFilename()); //get file input stream
						br=new BufferedReader(new InputStreamReader(stream));
						response = new StringBuilder();
						
						while ((inputLine = br.readLine()) != null) {
							response.append(inputLine);
						}
						br.close();
						
						// Each file must hold one JSON array; any other content throws, and the
						// catch ends the loop, so later files on this node are not sent.
						fileDataArr= new JsonParser().parse(response.toString()).getAsJsonArray();
						//set data and run transformation.
						dataJsonSettingProcess(fileDataArr, batchCount, templateTransformationJsonVO);
						// Batch ids count up per file on this node: the first .json file is sent
						// as batch 1 and the second as batch 2.
						batchCount+=1;
					}
					
				}
			} else {
				System.out.println(" File not found for this directory =>  " + nodeInfoVO.getEntity2()+"/workflow/"+folderName);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (channelSftp != null)
			channelSftp.disconnect();
            if (session != null)
            session.disconnect();
            if (stream != null)
            stream.close();
            if (br != null)
            br.close();
		}
	}
	
	/**
	 * single mode: reads the files of the local node folder and runs the transformation for each
	 * 
	 * @param nodeInfoVO
	 * @param folderName
	 * @param batchCount 
	 * @param templateTransformationJsonVO
	 */
	private void callSingleModeProcess(PfmNodeInfoVO nodeInfoVO, String folderName, int batchCount, TemplateTransformationJsonVO templateTransformationJsonVO) throws AppException{
		File file = null;
		JsonArray  fileDataArr = null;
		
		try {
			file = new File(nodeInfoVO.getEntity2()+"/workflow/"+folderName);
			//verify file size and process
			if (file.listFiles().length > 0) {
				for (File fileContent : file.listFiles()) {
					//current file content fetch
					try (FileReader reader = new FileReader(fileContent)) {
						// The reader is closed before the batch is sent. A file that is not a JSON
						// array throws and stops the remaining files, and the catch only prints,
						// so the caller moves on to the next node.
						fileDataArr= new JsonParser().parse(reader).getAsJsonArray();
					}
					
					//set data and run transformation.
					dataJsonSettingProcess(fileDataArr, batchCount, templateTransformationJsonVO);
					batchCount+=1;
				}
			} else {
				System.out.println(" File not found for this directory =>  " + nodeInfoVO.getEntity2()+"/workflow/"+folderName);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
