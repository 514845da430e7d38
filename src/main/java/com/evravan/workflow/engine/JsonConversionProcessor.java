/*
 * Turns the rows of a workflow iterator variable into JSON shaped by a template stored on the
 * activity, then stores the result in the variable "@<activity name>.JsonData" or writes it to
 * files. process wraps the run in activity start and complete calls and hands the iterator to
 * convertAppresultsetAsJson. That method builds an empty skeleton with initializeJsonObject, which
 * also fills the shared infoMap with each element's attributes and group settings. Each row then
 * goes through fillData and fillAttributeData. containsJsonData checks infoMap for an already seen
 * group key, which decides whether a row merges into an existing object or array element or starts
 * a new one.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.appplatform.node.NodeContext;
import com.evravan.base.fileserver.service.IConfigurationService;
import com.evravan.core.business.AppIterator;
import com.evravan.workflow.business.WorkflowStatusUpdater;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.vo.JsonProcessorVO;
import com.evravan.workflow.vo.VariableVO;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class JsonConversionProcessor extends ContextProcessor {
	public JsonConversionProcessor(ContextContract context) {
		super(context);
	}

	/**
	 * Returns a map whose "status" entry is true only when the conversion succeeded. When the
	 * iterator variable holds null or the string "null", no conversion runs and the activity is
	 * still marked COMPLETED with no output set. An exception anywhere sets status false and skips
	 * activityComplete.
	 */
	@Override
	public Map<String, Object> process(Object object, boolean isLooped, AppLogger workflowLogger, int index,
			int resumeindex) throws AppException, BusinessException, IOException {
		boolean statusFlag = true;
		Map<String, VariableVO> variableMap = null;
		JsonProcessorVO conversionActivityVO = null;
		VariableVO appIteratorVariableVO = null;
		AppIterator appIterator = null;
		Map<String, Object> returnDataMap = new LinkedHashMap<>();
		variableMap = getVariableMap();
		ActivityExecutionEO activityExecutionEO = null;
		WorkflowStatusUpdater workflowStatusUpdater = null;
		try {
			workflowLogger.writeDeepLog("Started json conversion process..");
			// A looped call skips setCurrentProcess, so CURR_PROCESS must already hold an entry at
			// index from the enclosing run, or list.get throws and status becomes false.
			if (!isLooped)
				setCurrentProcess(object, index, resumeindex);
			conversionActivityVO = (JsonProcessorVO) object;
			@SuppressWarnings("unchecked")
			List<String> list = (List<String>) getContext().getAttribute("CURR_PROCESS");
			workflowLogger.writeLine("Json Processor " + list.get(index));
			// An unknown iterator variable name gives a null VariableVO, so the next line throws
			// and the result is status false.
			appIteratorVariableVO = variableMap.get(conversionActivityVO.getJsonIteratorVariable());
			if (appIteratorVariableVO.getValue() != null && !appIteratorVariableVO.getValue().equals("null"))
				appIterator = (AppIterator) appIteratorVariableVO.getValue();

			workflowStatusUpdater = new WorkflowStatusUpdater(getContext());
			activityExecutionEO = workflowStatusUpdater.activityStart(object, index, workflowLogger, resumeindex);
			if (appIterator != null)
				statusFlag = convertAppresultsetAsJson(appIterator, conversionActivityVO, variableMap, workflowLogger);
			if (statusFlag) {
				workflowLogger.writeDeepLog("Completed json conversion process..");
				returnDataMap.put("status", true);
				activityExecutionEO.setStatus("COMPLETED");
			} else {
				workflowLogger.writeDeepLog("Json conversion process not completed due to Error..");
				returnDataMap.put("status", false);
				activityExecutionEO.setStatus("ERROR");
			}
			workflowStatusUpdater.activityComplete(activityExecutionEO, workflowLogger);
		} catch (Exception e) {
			e.printStackTrace();
			returnDataMap.put("status", false);
		}
		return returnDataMap;

	}

	/**
	 * Consumes the iterator until next returns null. With an object template every row is written
	 * into one object, so later non-null values overwrite earlier ones. With an array template its
	 * first element is the template, and rows are grouped into top-level objects by its
	 * GroupEnabledAttributes. That list is required there, otherwise the lookup throws and false
	 * is returned, as for any exception.
	 */
	@SuppressWarnings("unchecked")
	public boolean convertAppresultsetAsJson(AppIterator appIterator, JsonProcessorVO jsonProcessorVO,
			Map<String, VariableVO> variableMap, AppLogger workflowLogger) throws AppException {
		boolean arrayFlag = false;
		boolean existFlag = false;
		boolean statusFlag = true;
		int batchRecordCount = 0;
		int batchCount = 0;
		int count = 0;
		int fileCount = 0;
		String jsonStructure = "";
		Map<String, Object> appResultSetMap = null;
		HashMap<String, Object> infoMap = new LinkedHashMap<>();
		HashMap<String, Object> attributeListMap = new HashMap<>();
		JsonArray batchArray = new JsonArray();
		JsonObject initializeObj = new JsonObject();
		JsonArray groupEnabledAttribute = null;
		JsonElement inputData = null;
		try {
			jsonStructure = jsonProcessorVO.getJsonStructure();
			inputData = new JsonParser().parse(jsonStructure);
			if (inputData instanceof JsonObject)
				initializeObj = initializeJsonObject(inputData.getAsJsonObject(), infoMap, initializeObj, false, false);
			else
				initializeObj = initializeJsonObject(inputData.getAsJsonArray().get(0).getAsJsonObject(), infoMap,
						initializeObj, false, false);
			// This keeps the map built by the first skeleton; later rebuilds put a fresh map with
			// the same keys into infoMap.
			attributeListMap = (HashMap<String, Object>) infoMap.get("attributeList");
			batchRecordCount = jsonProcessorVO.getRecordsPerBatch();
			if (inputData instanceof JsonArray) {
				arrayFlag = true;
				groupEnabledAttribute = inputData.getAsJsonArray().get(0).getAsJsonObject()
						.get("GroupEnabledAttributes").getAsJsonArray();
			}
			appResultSetMap = appIterator.next();
			while (appResultSetMap != null) {
				if (arrayFlag) {
					existFlag = containsJsonData(appResultSetMap, groupEnabledAttribute,
							attributeListMap.get("ObjHeaderElement"), "ObjHeaderElement", infoMap,
							jsonProcessorVO.getJsonIteratorVariable(), variableMap);
					// The row's group values match a recorded top-level object, so the row is
					// merged into the open object, passing the real count so child arrays keep
					// their elements.
					if (existFlag)
						fillData(appResultSetMap, initializeObj, infoMap, null, count, variableMap,
								jsonProcessorVO.getJsonIteratorVariable());
					else {
						if (count != 0) {
							JsonObject jsObj = initializeObj;
							initializeObj = new JsonObject();
							batchArray.add(jsObj);
							// batchCount counts groups started in the current batch and is checked
							// before the new group is counted. With RecordsPerBatch 2 and groups
							// A, B, C: B closes A (1 is not 2), C closes B and writes [A,B] as
							// JC_1.json, and C is written as JC_2.json after the loop. A batch
							// size no count reaches keeps everything for the final write.
							if (batchCount == batchRecordCount && jsonProcessorVO.getOutputJsonAs().equals("File")) {
								writeJsonFile(batchArray.toString(), fileCount);
								batchArray = new JsonArray();
								batchCount = 0;
								fileCount++;
							}
							// The group keys of the closed group's children are dropped, so a child of
							// this group is not taken for one of that group. The skeleton below records
							// the structure again.
							infoMap.keySet().removeIf(infoKey -> !infoKey.endsWith("_ObjHeaderElement"));
							// Only the first template element is used, as in the first skeleton.
							initializeObj = initializeJsonObject(inputData.getAsJsonArray().get(0).getAsJsonObject(),
									infoMap, initializeObj, false, false);
						}
						// A new group is filled as a first row (0), so its skeleton elements are dropped.
						fillData(appResultSetMap, initializeObj, infoMap, null, 0, variableMap,
								jsonProcessorVO.getJsonIteratorVariable());
						// Writes the row's top-level attributes and records its group key as
						// "<values>_ObjHeaderElement", which containsJsonData looks for on later
						// rows.
						if (attributeListMap.containsKey("ObjHeaderElement"))
							fillAttributeData(appResultSetMap, (HashMap<String, String>) attributeListMap.get("ObjHeaderElement"),
									initializeObj, "O", groupEnabledAttribute, infoMap, "ObjHeaderElement",
									variableMap, jsonProcessorVO.getJsonIteratorVariable());
						batchCount++;
					}
				} else {
					// Without grouping the count keeps rising, so the skeleton element of each
					// child array is dropped only on the first row.
					fillData(appResultSetMap, initializeObj, infoMap, null, count, variableMap,
							jsonProcessorVO.getJsonIteratorVariable());
					if (attributeListMap.containsKey("ObjHeaderElement"))
						fillAttributeData(appResultSetMap, (HashMap<String, String>) attributeListMap.get("ObjHeaderElement"),
								initializeObj, "O", null, infoMap, "ObjHeaderElement", variableMap,
								jsonProcessorVO.getJsonIteratorVariable());
				}
				count++;
				appResultSetMap = appIterator.next();
			}
			// The last open object is never closed inside the loop, so it is added here; with no
			// rows at all the empty skeleton is added.
			if (arrayFlag)
				batchArray.add(initializeObj);
			if (jsonProcessorVO.getOutputJsonAs().equals("File")) {
				// The stored value is this folder name wrapped as {"filePath": ...}, without the
				// "workflow/" prefix or the file names under it.
				String filePath = "JC_" + getContext().getAttribute("ORG_ID").toString() + "_"
						+ getContext().getAttribute("EXEC_ID").toString();
				// The final write uses the current fileCount, so after n full batches it becomes
				// JC_<n+1>.json; with no full batch there is one file, JC_1.json.
				writeJsonFile(arrayFlag ? batchArray.toString() : initializeObj.toString(), fileCount);
				JsonObject jsonFileDetail = new JsonObject();
				jsonFileDetail.addProperty("filePath", filePath);
				// The output variable must already exist in variableMap, otherwise setValue is
				// called on null and false is returned.
				variableMap.get(
						"@" + jsonProcessorVO.getName() + ".JsonData")
						.setValue(jsonFileDetail.toString());
			} else {
				if (arrayFlag)
					variableMap
							.get("@" + jsonProcessorVO.getName() + ".JsonData")
							.setValue(batchArray.toString());
				else
					variableMap
							.get("@" + jsonProcessorVO.getName() + ".JsonData")
							.setValue(initializeObj.toString());
			}
		} catch (Exception e) {
			statusFlag = false;
			e.printStackTrace();
		}
		return statusFlag;
	}

	/**
	 * Walks the entries of dataJson, or of its first element when it is an array, and for each
	 * nested object or array writes the row's attributes and recurses. Scalar entries are skipped,
	 * as their values come from fillAttributeData at the parent level. childData is non-null only
	 * while a new array element is being built; nested objects then get fresh copies inside it. An
	 * exception is printed and the rest of the row is skipped.
	 */
	@SuppressWarnings("unchecked")
	private void fillData(Map<String, Object> appResultSet, JsonElement dataJson, HashMap<String, Object> infoMap,
			JsonObject childData, int count, Map<String, VariableVO> variableMap, String iteratorName)
			throws AppException {
		boolean existFlag = false;
		HashMap<String, Object> attributeListMap = new HashMap<>();
		HashMap<String, String> attribute = new HashMap<>();
		JsonArray groupEnabledAttribute = null;
		JsonElement arrayData = null;
		JsonObject childJson = null;
		Set<Map.Entry<String, JsonElement>> entrySet = null;
		try {
			if (dataJson instanceof JsonObject)
				entrySet = dataJson.getAsJsonObject().entrySet();
			else if (dataJson instanceof JsonArray && dataJson.getAsJsonArray().size() > 0)
				entrySet = dataJson.getAsJsonArray().get(0).getAsJsonObject().entrySet();

			if (infoMap.get("attributeList") != null)
				attributeListMap = (HashMap<String, Object>) infoMap.get("attributeList");
			if (entrySet != null) {
				for (Map.Entry<String, JsonElement> entry : entrySet) {
					if (entry.getValue() instanceof JsonObject || entry.getValue() instanceof JsonArray) {
						attribute = (HashMap<String, String>) attributeListMap.get(entry.getKey());
						// Group settings are kept in infoMap by element name as a JSON string and
						// parsed again here.
						if (infoMap.get(entry.getKey()) != null)
							groupEnabledAttribute = new JsonParser().parse((String) infoMap.get(entry.getKey()))
									.getAsJsonArray();
						if (entry.getValue() instanceof JsonObject) {
							if (childData != null) {
								childJson = new JsonObject();
								fillAttributeData(appResultSet, attribute, childJson, "O", groupEnabledAttribute, infoMap,
										entry.getKey(), variableMap, iteratorName);
								childData.add(entry.getKey(), childJson);
							} else
								fillAttributeData(appResultSet, attribute, entry.getValue(), "O", groupEnabledAttribute,
										infoMap, entry.getKey(), variableMap, iteratorName);
							// The recursion walks the template's own object with childData null,
							// so deeper elements are filled there rather than into childJson.
							fillData(appResultSet, entry.getValue().getAsJsonObject(), infoMap, null, count, variableMap,
									iteratorName);
						} else {
							// True when this row's group values were already recorded under this
							// element name; then the row descends into the array with the same
							// childData, so only deeper arrays may add elements.
							existFlag = containsJsonData(appResultSet, groupEnabledAttribute,
									attributeListMap.get(entry.getKey()), entry.getKey(), infoMap, iteratorName,
									variableMap);
							// A new group for this array: an element is built from the row's
							// attributes, its own children are filled into it through childData,
							// and it is appended.
							if (!existFlag) {
								arrayData = fillAttributeData(appResultSet, attribute,
										entry.getValue().getAsJsonArray(), "A", groupEnabledAttribute, infoMap,
										entry.getKey(), variableMap, iteratorName);
								if (childData != null) {
									// Inside a new parent element the array starts empty, so the
									// new element is its first.
									childData.add(entry.getKey(), new JsonArray());
									fillData(appResultSet, entry.getValue().getAsJsonArray(), infoMap,
											arrayData.getAsJsonObject(), count, variableMap, iteratorName);
									childData.get(entry.getKey()).getAsJsonArray().add(arrayData);
								} else {
									fillData(appResultSet, entry.getValue().getAsJsonArray(), infoMap,
											arrayData.getAsJsonObject(), count, variableMap, iteratorName);
									// On the first row of an object the array still holds the
									// skeleton element from initializeJsonObject, so it is dropped
									// before the first real element is added.
									if (count == 0 && entry.getValue().getAsJsonArray().size() > 0)
										entry.getValue().getAsJsonArray().remove(0);
									entry.getValue().getAsJsonArray().add(arrayData);

								}
							} else
								fillData(appResultSet, entry.getValue().getAsJsonArray(), infoMap, childData, count,
										variableMap, iteratorName);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the row's values for one template element's attributes, either onto dataJson ("O") or
	 * into a new object that is returned ("A"; for "O" the returned object stays empty). The group
	 * key joins with "_" the values of the grouping attributes, or of every attribute when no
	 * group list is given. Example: attributes {id: "ID", name: "NAME"}, group list
	 * [{"attributeName":"id"}] and ID 7 give key "7" and infoMap entry "7_orders" for element
	 * orders.
	 */
	private JsonElement fillAttributeData(Map<String, Object> appResultSet, HashMap<String, String> attribute,
			JsonElement dataJson, String objectType, JsonArray groupEnabledAttribute, HashMap<String, Object> infoMap,
			String key, Map<String, VariableVO> variableMap, String iteratorName) throws AppException {
		int count = 0;
		String groupKey = "";
		JsonObject arryData = new JsonObject();
		String columnName = "";
		try {
			for (Entry<String, String> attributeDtl : attribute.entrySet()) {
				columnName = getColumnName(variableMap, attributeDtl.getValue().toUpperCase(), iteratorName);
				if (groupEnabledAttribute != null) {
					for (JsonElement jsonElement : groupEnabledAttribute) {
						if (attributeDtl.getKey()
								.equals(jsonElement.getAsJsonObject().get("attributeName").getAsString())) {
							if (count == 0) {
								if (appResultSet.get(columnName) != null)
									groupKey = appResultSet.get(columnName).toString();
							} else if (appResultSet.get(columnName) != null)
								groupKey = groupKey + "_"
										+ appResultSet.get(columnName).toString();
							count++;
						}
					}
				} else {
					if (count == 0) {
						// In this branch the resolved column name is upper-cased before the
						// lookup, unlike the grouped branch and the value copy below.
						if (appResultSet.get(columnName.toUpperCase()) != null)
							groupKey = appResultSet.get(columnName.toUpperCase()).toString();
					} else if (appResultSet.get(columnName.toUpperCase()) != null)
						groupKey = groupKey + "_" + appResultSet.get(columnName.toUpperCase()).toString();
					count++;
				}
				// A null row value adds no property, so the attribute is left out rather than set
				// to null.
				if (appResultSet.get(columnName) != null) {
					if (objectType.equals("O"))
						dataJson.getAsJsonObject().addProperty(attributeDtl.getKey(),
								appResultSet.get(columnName).toString());
					else
						arryData.addProperty(attributeDtl.getKey(), appResultSet.get(columnName).toString());
				}
			}
			// remember the group key so later rows with the same values are merged
			infoMap.put(groupKey + "_" + key, groupKey);
			return arryData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arryData;
	}

	/**
	 * Rebuilds a row's group key for one element and reports whether infoMap already holds
	 * "<values>_<element name>". Values are joined in the order of the group list, while
	 * fillAttributeData joins them in attribute order, so keys match only when those orders agree.
	 * Without a group list, or when a group attribute is missing from the element's attributes and
	 * the lookup throws, the result is false and the row starts a new object or element.
	 */
	@SuppressWarnings("unchecked")
	private boolean containsJsonData(Map<String, Object> appResultSet, JsonArray groupEnabledAttribute, Object entrykey,
			String key, HashMap<String, Object> infoMap, String iteratorName, Map<String, VariableVO> variableMap)
			throws AppException {
		boolean containsFlag = false;
		int count = 0;
		String resultSetValue = "";
		String columnName = "";
		try {
			LinkedHashMap<String, String> keyMap = (LinkedHashMap<String, String>) entrykey;
			if (groupEnabledAttribute != null) {
				for (JsonElement jsonElement : groupEnabledAttribute) {
					columnName = getColumnName(variableMap,
							keyMap.get(jsonElement.getAsJsonObject().get("attributeName").getAsString()).toUpperCase(),
							iteratorName);
					if (count == 0) {
						if (appResultSet.get(columnName) != null)
							resultSetValue = appResultSet.get(columnName).toString();
					} else if (appResultSet.get(columnName) != null)
						resultSetValue = resultSetValue + "_" + appResultSet.get(columnName);
					count++;
				}
				if (infoMap.containsKey(resultSetValue + "_" + key))
					containsFlag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return containsFlag;
	}

	/**
	 * Builds the empty skeleton of a template: nested objects become empty objects, arrays hold
	 * one skeleton element only when their first element has nested structure, and scalar values
	 * are not copied. It also records in infoMap, per element name, the scalar attributes and the
	 * GroupEnabledAttributes JSON string. recursiveFlag makes a nested call keep existing children
	 * of dataJson; headerElementFlag stops nested calls from registering their element as
	 * ObjHeaderElement.
	 */
	private JsonObject initializeJsonObject(JsonObject jsonStructure, HashMap<String, Object> infoMap,
			JsonObject dataJson, boolean recursiveFlag, boolean headerElementFlag) {
		try {
			JsonObject childJson;
			Set<Entry<String, JsonElement>> entrySet = jsonStructure.entrySet();
			if (!headerElementFlag)
				addElemetAgainstKey(infoMap, "ObjHeaderElement", jsonStructure);
			for (Entry<String, JsonElement> entry : entrySet) {
				if (entry.getKey().equals("GroupEnabledAttributes"))
					continue;
				if (entry.getValue() instanceof JsonObject) {
					if (!recursiveFlag) {
						dataJson.add(entry.getKey(), new JsonObject());
						addElemetAgainstKey(infoMap, entry.getKey(), entry.getValue().getAsJsonObject());
						if (entry.getValue().getAsJsonObject().get("GroupEnabledAttributes") != null)
							infoMap.put(entry.getKey(),
									entry.getValue().getAsJsonObject().get("GroupEnabledAttributes").toString());
					} else {
						if (!dataJson.has(entry.getKey())) {
							dataJson.add(entry.getKey(), new JsonObject());
							addElemetAgainstKey(infoMap, entry.getKey(), entry.getValue().getAsJsonObject());
							if (entry.getValue().getAsJsonObject().get("GroupEnabledAttributes") != null)
								infoMap.put(entry.getKey(),
										entry.getValue().getAsJsonObject().get("GroupEnabledAttributes").toString());
						}
					}
					// The child is built inside the existing child object and re-added, which
					// moves it to the end of dataJson's key order.
					childJson = initializeJsonObject(entry.getValue().getAsJsonObject(), infoMap,
							dataJson.get(entry.getKey()).getAsJsonObject(), true, true);
					dataJson.remove(entry.getKey());
					dataJson.add(entry.getKey(), childJson);
				} else if (entry.getValue() instanceof JsonArray) {
					if (!recursiveFlag)
						dataJson.add(entry.getKey(), new JsonArray());
					else {
						if (!dataJson.has(entry.getKey()))
							dataJson.add(entry.getKey(), new JsonArray());
					}

					// only the first element of the array describes the structure
					for (JsonElement element : entry.getValue().getAsJsonArray()) {
						JsonObject chJson = initializeJsonObject(element.getAsJsonObject(), infoMap, new JsonObject(),
								recursiveFlag, true);
						// An element with only scalar attributes yields "{}", so the array stays
						// empty and fillData has no skeleton element to drop.
						if (!chJson.toString().equals("{}")) {
							dataJson.remove(entry.getKey());
							dataJson.add(entry.getKey(), new JsonArray());
							dataJson.get(entry.getKey()).getAsJsonArray().add(chJson);
						}
						addElemetAgainstKey(infoMap, entry.getKey(), element.getAsJsonObject());
						if (element.getAsJsonObject().get("GroupEnabledAttributes") != null)
							infoMap.put(entry.getKey(), element.getAsJsonObject().get("GroupEnabledAttributes").toString());
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataJson;
	}

	/**
	 * Stores a template element's scalar values, attribute name to display name, under its element
	 * name in infoMap's "attributeList". Entries are keyed by name alone, so two elements with the
	 * same name at different depths share one entry and the later one wins.
	 */
	@SuppressWarnings("unchecked")
	private void addElemetAgainstKey(HashMap<String, Object> infoMap, String key, JsonObject jsonStructure) {
		HashMap<String, String> elementDetail = new LinkedHashMap<>();
		HashMap<String, Object> attributeList = new LinkedHashMap<>();
		try {

			Set<Entry<String, JsonElement>> entrySet = jsonStructure.entrySet();
			for (Entry<String, JsonElement> entry : entrySet) {
				if (!(entry.getValue() instanceof JsonObject) && !(entry.getValue() instanceof JsonArray))
					elementDetail.put(entry.getKey(), entry.getValue().getAsString());
			}
			if (infoMap.containsKey("attributeList"))
				attributeList = (LinkedHashMap<String, Object>) infoMap.get("attributeList");
			attributeList.put(key, elementDetail);
			infoMap.remove(attributeList);
			infoMap.put("attributeList", attributeList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Files go to "workflow/JC_<org>_<exec>/JC_<fileCount+1>.json". A failure is printed and thrown
	 * on, so the conversion fails.
	 */
	private void writeJsonFile(String jsonContent, int fileCount) throws ClassNotFoundException, IOException, AppException {
		String fileName = "";
		String folderName = "";
		try {
			folderName = "JC_" + getContext().getAttribute("ORG_ID").toString() + "_"
					+ getContext().getAttribute("EXEC_ID").toString();
			fileName = "JC_" + (fileCount + 1) + ".json";
			IConfigurationService service = null;
			// The service is looked up on each call from ORG_ID and USER_ID, which must be Integer
			// attributes for these casts to succeed.
			service = (IConfigurationService) NodeContext.getContext((int) getContext().getAttribute("ORG_ID"), "file",
					(int) getContext().getAttribute("USER_ID"), "configuration");
			// getBytes encodes with the platform default charset.
			service.writeFile(fileName, "workflow/" + folderName, jsonContent.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("JsonConversionProcessor", "writeJsonFile", e.getMessage(), e);
		}
	}

	/**
	 * Finds the iterator's child variable whose display name equals key exactly and returns its
	 * map key, the name used in the row maps. Callers upper-case key, so only upper-case display
	 * names can match. No match, or a missing iterator variable, gives an empty string.
	 */
	private String getColumnName(Map<String, VariableVO> variableMap, String key, String iteratorName) {
		String columnName = "";
		VariableVO variableVO = null;
		try {
			variableVO = variableMap.get(iteratorName);
			Set<Entry<String, VariableVO>> entrySet = variableVO.getChildVariableVOMap().entrySet();
			for (Entry<String, VariableVO> entry : entrySet) {
				if (entry.getValue().getDisplayName().equals(key)) {
					columnName = entry.getKey();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return columnName;
	}
}
