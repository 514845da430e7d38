/*
 * Turns a ProcessVO tree into an XML workflow definition, returns it as text and saves it as a
 * file under the node install path. generateWorkflowProcessXml starts a new buffer and passes the
 * activity list to ProcessVOSequenceWriter.overWriteSeqId before anything is written. It then
 * writes the process element, its variables and its activities. activityListObjectGeneration picks
 * each activity's element by its runtime type and calls itself again for the nested lists of
 * container activities. Every method appends to the one buffer field. Most methods catch and print
 * their own exceptions, so generation carries on after a failure, keeping whatever text was
 * already appended.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.base.constants.BaseConstants;
import com.evravan.workflow.enumeration.ActionTypeEnum;
import com.evravan.workflow.enumeration.ActivityTypeEnum;
import com.evravan.workflow.vo.ActivityVO;
import com.evravan.workflow.vo.ApprovalVO;
import com.evravan.workflow.vo.AssignVO;
import com.evravan.workflow.vo.CopyVO;
import com.evravan.workflow.vo.DoWhileVO;
import com.evravan.workflow.vo.ElseIfVO;
import com.evravan.workflow.vo.ExitVO;
import com.evravan.workflow.vo.ForEachVO;
import com.evravan.workflow.vo.IfVO;
import com.evravan.workflow.vo.JsonProcessorVO;
import com.evravan.workflow.vo.NotificationVO;
import com.evravan.workflow.vo.ParallelizeVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.ReceiveVO;
import com.evravan.workflow.vo.SeriesVO;
import com.evravan.workflow.vo.UserConfirmationVO;
import com.evravan.workflow.vo.VariableVO;
import com.evravan.workflow.vo.WhileVO;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class WorkflowXMLGenerator {

	/**
	 * Output being built for the current call. generateWorkflowProcessXml replaces it at the start
	 * of each call, and every private method appends to it, so those methods need that call to
	 * have run first. Two calls running at once on one instance would share and replace this
	 * field.
	 */
	private StringBuffer buffer;

	/**
	 * A null value is written as empty text. Line breaks and tabs are written as character
	 * references, because a parser turns them into spaces inside an attribute value.
	 */
	private static String xmlEscape(Object value) {
		// escapeXml runs before the three replacements. If the order were reversed, the & of each
		// added reference would be escaped again, and a newline would come out as &amp;#10;.
		// Example: Tom "A" & co becomes Tom &quot;A&quot; &amp; co.
		return value == null ? ""
				: StringEscapeUtils.escapeXml(value.toString()).replace("\r", "&#13;").replace("\n", "&#10;")
						.replace("\t", "&#9;");
	}

	/**
	 * Only the CDATA end marker is changed, because CDATA content is otherwise taken literally.
	 * Example: a]]>b becomes a]]]]><![CDATA[>b, so the first section closes after a]] and a second
	 * section begins with >b. A parser joins the two back into a]]>b. Null becomes empty text.
	 */
	private static String cdataText(Object value) {
		return value == null ? "" : value.toString().replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * Returns the XML text, or empty text when processVO is null or an exception reaches the catch
	 * below. Exceptions in the activity helpers and in the file write are caught inside those
	 * methods, so they never reach here, and the text is still returned when the file could not be
	 * saved. ".xml" is added to fileName when the file is written.
	 */
	public String generateWorkflowProcessXml(ProcessVO processVO, String fileName) {
		String xmlString = "";
		// A new buffer for each call lets one generator be reused for several processes in turn
		// without earlier output carrying over.
		this.buffer = new StringBuffer();
		ProcessVOSequenceWriter sequenceWriter = new ProcessVOSequenceWriter();
		try {
			if (processVO != null) {
				// This runs before any element is written, so every seqId attribute below reads
				// whatever values this call leaves in the VOs.
				sequenceWriter.overWriteSeqId(processVO.getActivityList());
				buffer.append("<?xml version= \"1.0\" encoding= \"UTF-8\"?> \n");
				buffer.append("<process name=\"" + xmlEscape(processVO.getName()) + "\">" + "\n");
				// A non-null but empty map still writes an empty variables element, because
				// variableListGeneration returns at once for an empty map. A null map writes no
				// variables element at all.
				if (processVO.getVariableMap() != null) {
					buffer.append("<variables> \n");
					variableListGeneration(processVO.getVariableMap());
					buffer.append("</variables> \n");
				}
				// Top-level activities follow the variables inside process. A null list adds
				// nothing, so the result is then an empty process element.
				activityListObjectGeneration(processVO.getActivityList());
				buffer.append("</process> \n");
				xmlString = buffer.toString();
				// The file is written only after the whole string is built, so the file and the
				// returned text are identical.
				writeProcessXMLFile(xmlString, fileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlString;
	}

	/**
	 * Recursive: each variable's child map is written inside that variable's element, one level of
	 * recursion per level of nesting, and a null or empty child map ends it. There is no try/catch
	 * here, so an exception propagates to generateWorkflowProcessXml, which then returns empty
	 * text and writes no file.
	 */
	private void variableListGeneration(Map<String, VariableVO> variableVOMap) {
		if (variableVOMap == null || variableVOMap.size() <= 0) {
			return;
		}
		Iterator<Map.Entry<String, VariableVO>> iterator = variableVOMap.entrySet().iterator();
		VariableVO variableVO = null;
		while (iterator.hasNext()) {
			Map.Entry<String, VariableVO> mapEntry = iterator.next();
			// The value is looked up again by key and is not taken from the entry. A null VO in
			// the map would throw at getValue just below.
			variableVO = variableVOMap.get(mapEntry.getKey());
			// A number value is written in its shortest plain form and written back into the VO,
			// so the caller's map changes too: Gson reads the designer's 5 as 5.0, which is written
			// as 5. Text values, such as "12.50" or "ops@example.com", are written as they are.
			if (variableVO.getValue() instanceof Number) {
				// Another trace: a Double whose toString is 1.0E7 parses to a BigDecimal.
				// stripTrailingZeros gives 1E+7, and toPlainString turns that into 10000000. A
				// value of 1.50 becomes 1.5.
				variableVO.setValue(new BigDecimal(variableVO.getValue().toString()).stripTrailingZeros().toPlainString());
			}
			// The space after = is allowed by XML, so name= "x" reads the same as name="x". The
			// same holds for the other spaced attributes in this class.
			buffer.append("\n <variable name= \"" + xmlEscape(variableVO.getVariableName()) + "\"");
			buffer.append(" displayName=\"" + xmlEscape(variableVO.getDisplayName()) + "\"");
			// Booleans are appended directly as true or false, which need no escaping.
			buffer.append(" required=\"" + variableVO.isMandatory() + "\"");

			// An unset value is left out, so it loads back unset (null) rather than as empty text.
			buffer.append(" dataType=\"" + xmlEscape(variableVO.getDataType()) + "\""
					+ (variableVO.getValue() == null ? "" : " value=\"" + xmlEscape(variableVO.getValue()) + "\"")
					+ " type=\"" + xmlEscape(variableVO.getType()) + "\"" + " sourceType=\"" + xmlEscape(variableVO.getSourceType()) + "\""
					+ " sourceName=\"" + xmlEscape(variableVO.getSourceName()) + "\"" + " parameter=\""
					+ variableVO.isParameter() + "\"" + " displayStructure=\"" + xmlEscape(variableVO.getDisplayStructure()) + "\""
					+ " parameterIndex=\"" + xmlEscape(variableVO.getParameterIndex()) + "\"" + " valueSetName=\""
					+ xmlEscape(variableVO.getValueSetName()) + "\"" + " parameterValueLabel=\""
					+ xmlEscape(variableVO.getParameterValueLabel()) + "\"" + ">");

			// Every variable gets its closing tag here, whether or not it has children, so the
			// open tag above always ends with a plain >.
			variableListGeneration(variableVO.getChildVariableVOMap());
			buffer.append("</variable>");
		}
	}

	/**
	 * Writes a receive element whose attributes come from the VO, then one input element and one
	 * output element for each map entry. They appear in the maps' iteration order. On an exception
	 * the text appended so far stays in the buffer and is printed, and generation carries on.
	 */
	private void receiveXmlGeneration(ReceiveVO receiveVO) {
		Iterator<Map.Entry<String, String>> iterator;
		try {
			buffer.append("<receive workflowId=\"" + xmlEscape(receiveVO.getWorkflowId()) + "\"" + " seqId=\""
					+ xmlEscape(receiveVO.getSeqId()) + "\"" + " name= \"" + xmlEscape(receiveVO.getName()) + "\"" + " active=\""
					+ receiveVO.isActive() + "\"" + " description=\""
					+ xmlEscape(receiveVO.getDescription()) + "\"" + " webServiceType=\""
					+ xmlEscape(receiveVO.getWebServiceType()) + "\"" + " url=\"" + xmlEscape(receiveVO.getUrl()) + "\"" + " wsdl=\""
					+ xmlEscape(receiveVO.getWsdl()) + "\"" + " serviceName=\"" + xmlEscape(receiveVO.getServiceName()) + "\""
					+ " operationName=\"" + xmlEscape(receiveVO.getOperationName()) + "\"" + " portName=\""
					+ xmlEscape(receiveVO.getPortName()) + "\"" + " userName=\"" + xmlEscape(receiveVO.getUserName()) + "\"" + " password=\""
					+ xmlEscape(receiveVO.getPassword()) + "\"" + " xpath=\"" + xmlEscape(receiveVO.getXpath()) + "\""
					+ " isSessionIdRequired=\"" + receiveVO.isSessionIdRequired() + "\"" + "  referenceId=\""
					+ xmlEscape(receiveVO.getReferenceId()) + "\"" + " referenceType=\"" + xmlEscape(receiveVO.getReferenceType()) + "\"> \n");
			// A null input map is skipped, and an empty one writes no input elements. The output
			// map below is handled the same way.
			if (receiveVO.getInputMap() != null) {
				iterator = receiveVO.getInputMap().entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> mapEntry = iterator.next();
					buffer.append("\t\t<input name=\"" + xmlEscape(mapEntry.getKey()) + "\" value=\"" + xmlEscape(mapEntry.getValue())
							+ "\"/> \n");
				}
			}
			if (receiveVO.getOutputMap() != null) {
				iterator = receiveVO.getOutputMap().entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> mapEntry = iterator.next();
					buffer.append("\t\t<output name=\"" + xmlEscape(mapEntry.getKey()) + "\" value=\"" + xmlEscape(mapEntry.getValue())
							+ "\"/> \n");
				}
			}
			buffer.append("</receive> \n");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes each copy as from/to child elements in list order. The values become escaped element
	 * text, not attributes.
	 */
	private void assignXmlGeneration(AssignVO assignVO) {
		CopyVO copyVO = null;
		try {
			buffer.append("<assign workflowId=\"" + xmlEscape(assignVO.getWorkflowId()) + "\"" + " seqId=\"" + xmlEscape(assignVO.getSeqId())
					+ "\"" + " name= \"" + xmlEscape(assignVO.getName()) + "\"" + " active=\"" + assignVO.isActive() + "\""
					+ " description=\"" + xmlEscape(assignVO.getDescription()) + "\"> \n");
			if (assignVO.getCopyList() != null) {
				for (int j = 0; j < assignVO.getCopyList().size(); j++) {
					copyVO = assignVO.getCopyList().get(j);
					buffer.append(" <copy> \n");
					buffer.append("	<from>" + xmlEscape(copyVO.getFrom()) + "</from>\n");
					buffer.append("	<to>" + xmlEscape(copyVO.getTo()) + "</to>\n");
					buffer.append(" </copy> \n");
				}
			}
			buffer.append("</assign> \n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The if branch's activities are written directly inside the if element, before any elseif or
	 * else children, and each of those recurses into its own activity list. A null elseif list or
	 * a null ElseVO simply leaves out those children.
	 */
	private void ifXmlGeneration(IfVO ifVo) {

		ElseIfVO elseIfVO = null;
		try {
			buffer.append("<if workflowId=\"" + xmlEscape(ifVo.getWorkflowId()) + "\"" + " seqId=\"" + xmlEscape(ifVo.getSeqId()) + "\""
					+ " name= \"" + xmlEscape(ifVo.getName()) + "\"" + " active=\"" + ifVo.isActive() + "\"" + " description=\""
					+ xmlEscape(ifVo.getDescription()) + "\"" + " condition=\""
					+ xmlEscape(ifVo.getCondition()) + "\"> \n");

			activityListObjectGeneration(ifVo.getActivityList());
			if (ifVo.getElseIfList() != null) {
				for (int i = 0; i < ifVo.getElseIfList().size(); i++) {
					elseIfVO = ifVo.getElseIfList().get(i);
					buffer.append("<elseif workflowId=\"" + xmlEscape(elseIfVO.getWorkflowId()) + "\"" + " seqId=\""
							+ xmlEscape(elseIfVO.getSeqId()) + "\"" + " name=\"" + xmlEscape(elseIfVO.getName()) + "\"" + " active=\""
							+ elseIfVO.isActive() + "\"" + " description=\""
							+ xmlEscape(elseIfVO.getDescription()) + "\"" + " condition=\""
							+ xmlEscape(elseIfVO.getCondition()) + "\"> \n");
					activityListObjectGeneration(elseIfVO.getActivityList());
					buffer.append("</elseif> \n");
				}
			}
			if (ifVo.getElseVO() != null) {
				// The else element takes its workflowId from the enclosing IfVO. Its seqId, name,
				// active flag and description come from the ElseVO.
				buffer.append(" <else workflowId=\"" + xmlEscape(ifVo.getWorkflowId()) + "\"" + " seqId=\""
						+ xmlEscape(ifVo.getElseVO().getSeqId()) + "\"" + " name=\"" + xmlEscape(ifVo.getElseVO().getName()) + "\""
						+ " active=\"" + ifVo.getElseVO().isActive() + "\"" + " description=\""
						+ xmlEscape(ifVo.getElseVO().getDescription()) + "\"> \n");
				activityListObjectGeneration(ifVo.getElseVO().getActivityList());
				buffer.append("</else> \n");
			}
			buffer.append("</if> \n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses each entry's element by testing instanceof in the order below, and the first match
	 * wins. A null entry or an object of no listed type matches no test and is skipped without
	 * output. The loop sits inside the try, so an exception from an inline branch such as while or
	 * forEach ends this list. Later siblings are then not written, while the caller's own list
	 * continues.
	 */
	private void activityListObjectGeneration(List<AppVO> activityList) {
		Object processObject = new Object();
		ReceiveVO receiveVO = null;
		AssignVO assignVO = null;
		IfVO ifVO = null;
		WhileVO whileVO = null;
		ForEachVO forEachVO = null;
		DoWhileVO doWhileVO = null;
		ParallelizeVO parallelizeVO = null;
		SeriesVO seriesVO = null;
		ActivityVO activityVO = null;
		NotificationVO notificationVO = null;
		ApprovalVO approvalVO = null;
		UserConfirmationVO userConfirmationVO = null;
		ExitVO exitVO = null;
		JsonProcessorVO jsonProcessorVO = null;

		try {
			if (activityList != null) {
				for (int i = 0; i < activityList.size(); i++) {
					processObject = activityList.get(i);
					if (processObject instanceof ReceiveVO) {
						receiveVO = (ReceiveVO) processObject;
						if (receiveVO != null)
							receiveXmlGeneration(receiveVO);
					} else if (processObject instanceof AssignVO) {
						assignVO = (AssignVO) processObject;
						if (assignVO != null)
							assignXmlGeneration(assignVO);
					} else if (processObject instanceof IfVO) {
						ifVO = (IfVO) processObject;
						if (ifVO != null)
							ifXmlGeneration(ifVO);
					} else if (processObject instanceof WhileVO) {
						whileVO = (WhileVO) processObject;
						// Besides the condition, a while element carries type and
						// appIteratorVariable. Its body is written by recursing into its activity
						// list.
						buffer.append("<while workflowId=\"" + xmlEscape(whileVO.getWorkflowId()) + "\"" + " seqId=\""
								+ xmlEscape(whileVO.getSeqId()) + "\"" + " name=\"" + xmlEscape(whileVO.getName()) + "\"" + " active=\""
								+ whileVO.isActive() + "\"" + " description=\""
								+ xmlEscape(whileVO.getDescription()) + "\"" + " condition=\""
								+ xmlEscape(whileVO.getCondition()) + "\"" + " type=\""
								+ xmlEscape(whileVO.getType()) + "\"" + " appIteratorVariable=\"" + xmlEscape(whileVO.getAppIteratorVariable())
								+ "\"> \n");
						activityListObjectGeneration(whileVO.getActivityList());
						buffer.append("</while> \n");
					} else if (processObject instanceof ForEachVO) {
						forEachVO = (ForEachVO) processObject;
						// startValue, endValue and incrValue are written through xmlEscape, which
						// accepts any object and writes its toString text.
						buffer.append("<forEach workflowId=\"" + xmlEscape(forEachVO.getWorkflowId()) + "\"" + " seqId=\""
								+ xmlEscape(forEachVO.getSeqId()) + "\"" + " name=\"" + xmlEscape(forEachVO.getName()) + "\"" + " active=\""
								+ forEachVO.isActive() + "\"" + " description=\""
								+ xmlEscape(forEachVO.getDescription()) + "\"" + " startValue=\""
								+ xmlEscape(forEachVO.getStartValue()) + "\"" + " endValue=\"" + xmlEscape(forEachVO.getEndValue()) + "\""
								+ " incrValue=\"" + xmlEscape(forEachVO.getIncrValue()) + "\"> \n");
						activityListObjectGeneration(forEachVO.getActivityList());
						buffer.append("</forEach> \n");
					} else if (processObject instanceof DoWhileVO) {
						doWhileVO = (DoWhileVO) processObject;
						buffer.append("<doWhile workflowId=\"" + xmlEscape(doWhileVO.getWorkflowId()) + "\"" + " seqId=\""
								+ xmlEscape(doWhileVO.getSeqId()) + "\"" + " name=\"" + xmlEscape(doWhileVO.getName()) + "\"" + " active=\""
								+ doWhileVO.isActive() + "\"" + " description=\""
								+ xmlEscape(doWhileVO.getDescription()) + "\"" + " condition=\""
								+ xmlEscape(doWhileVO.getCondition()) + "\"> \n");
						activityListObjectGeneration(doWhileVO.getActivityList());
						buffer.append("</doWhile> \n");
					} else if (processObject instanceof ParallelizeVO) {
						parallelizeVO = (ParallelizeVO) processObject;
						// The children come only from getSeriesActivityList. Each series child
						// here also carries referenceType and referenceId, which the standalone
						// series element below does not write.
						buffer.append("<parallelize workflowId=\"" + xmlEscape(parallelizeVO.getWorkflowId()) + "\"" + " seqId = \""
								+ xmlEscape(parallelizeVO.getSeqId()) + "\"" + " name =\"" + xmlEscape(parallelizeVO.getName()) + "\""
								+ " active=\"" + parallelizeVO.isActive() + "\"" + " description=\""
								+ xmlEscape(parallelizeVO.getDescription()) + "\""
								+ " referenceId=\"" + xmlEscape(parallelizeVO.getReferenceId()) + "\"" + " referenceType=\""
								+ xmlEscape(parallelizeVO.getReferenceType()) + "\"> \n");
						if (parallelizeVO.getSeriesActivityList() != null) {
							for (int j = 0; j < parallelizeVO.getSeriesActivityList().size(); j++) {
								seriesVO = parallelizeVO.getSeriesActivityList().get(j);
								buffer.append("<series workflowId=\"" + xmlEscape(seriesVO.getWorkflowId()) + "\"" + " seqId=\""
										+ xmlEscape(seriesVO.getSeqId()) + "\"" + " name =\"" + xmlEscape(seriesVO.getName()) + "\""
										+ " active=\"" + seriesVO.isActive() + "\"" + " description=\""
										+ xmlEscape(seriesVO.getDescription()) + "\""
										+ " referenceType=\"" + xmlEscape(seriesVO.getReferenceType()) + "\"" + " referenceId=\""
										+ xmlEscape(seriesVO.getReferenceId()) + "\"> \n");
								activityListObjectGeneration(seriesVO.getActivityList());
								buffer.append("</series> \n");
							}
						}
						buffer.append("</parallelize> \n");
					} else if (processObject instanceof SeriesVO) {
						seriesVO = (SeriesVO) processObject;
						buffer.append("<series workflowId=\"" + xmlEscape(seriesVO.getWorkflowId()) + "\"" + " seqId=\""
								+ xmlEscape(seriesVO.getSeqId()) + "\"" + " name =\"" + xmlEscape(seriesVO.getName()) + "\"" + " active=\""
								+ seriesVO.isActive() + "\"" + " description=\""
								+ xmlEscape(seriesVO.getDescription()) + "\"> \n");
						activityListObjectGeneration(seriesVO.getActivityList());
						buffer.append("</series> \n");
					} else if (processObject instanceof JsonProcessorVO) {
						jsonProcessorVO = (JsonProcessorVO) processObject;
						// A jsonProcessor element is written with no children. All of its settings
						// are attributes, so the closing tag follows straight after.
						buffer.append(
								"<jsonProcessor workflowId=\"" + xmlEscape(jsonProcessorVO.getWorkflowId()) + "\"" + " seqId=\""
										+ xmlEscape(jsonProcessorVO.getSeqId()) + "\"" + " name =\"" + xmlEscape(jsonProcessorVO.getName())
										+ "\"" + " active=\"" + jsonProcessorVO.isActive() + "\"" + " description=\""
										+ xmlEscape(jsonProcessorVO.getDescription()) + "\""
										+ " jsonIteratorVariable=\"" + xmlEscape(jsonProcessorVO.getJsonIteratorVariable()) + "\""
										+ " jsonStructure=\""
										+ xmlEscape(jsonProcessorVO.getJsonStructure()) + "\""
										+ " recordsPerBatch=\"" + xmlEscape(jsonProcessorVO.getRecordsPerBatch()) + "\""
										+ " outputJsonAs=\"" + xmlEscape(jsonProcessorVO.getOutputJsonAs()) + "\"> \n");
						buffer.append("</jsonProcessor> \n");
					} else if (processObject instanceof ActivityVO) {
						activityVO = (ActivityVO) processObject;
						if (activityVO != null)
							activityVOXmlGeneration(activityVO);
					} else if (processObject instanceof NotificationVO) {
						notificationVO = (NotificationVO) processObject;
						buffer.append("<notification workflowId=\"" + xmlEscape(notificationVO.getWorkflowId()) + "\"" + " seqId=\""
								+ xmlEscape(notificationVO.getSeqId()) + "\"" + " name=\"" + xmlEscape(notificationVO.getName()) + "\""
								+ " active=\"" + notificationVO.isActive() + "\"" + " description=\""
								+ xmlEscape(notificationVO.getDescription()) + "\""
								+ " referenceType=\"" + xmlEscape(notificationVO.getReferenceType()) + "\"" + " referenceId=\""
								+ xmlEscape(notificationVO.getReferenceId()) + "\"> \n");
						// The embedded ActivityVO is written inside notification.
						// activityVOXmlGeneration checks for null itself, so a missing activity
						// writes no activity element.
						activityVOXmlGeneration(notificationVO.getActivityVO());
						buffer.append("</notification> \n");
					} else if (processObject instanceof ApprovalVO) {
						approvalVO = (ApprovalVO) processObject;
						buffer.append("<approval workflowId=\"" + xmlEscape(approvalVO.getWorkflowId()) + "\"" + " seqId=\""
								+ xmlEscape(approvalVO.getSeqId()) + "\"" + " name=\"" + xmlEscape(approvalVO.getName()) + "\"" + " active=\""
								+ approvalVO.isActive() + "\"" + " description=\""
								+ xmlEscape(approvalVO.getDescription()) + "\"" + "  type=\""
								+ xmlEscape(approvalVO.getType()) + "\"" + " level=\"" + xmlEscape(approvalVO.getLevel()) + "\""
								+ " referenceType=\"" + xmlEscape(approvalVO.getReferenceType()) + "\"" + " referenceId=\""
								+ xmlEscape(approvalVO.getReferenceId()) + "\"" + " executionId=\"" + xmlEscape(approvalVO.getExecutionId())
								+ "\"> \n");
						if (approvalVO.getActivityVO() != null) {
							activityVOXmlGeneration(approvalVO.getActivityVO());
						}
						buffer.append("</approval> \n");
					} else if (processObject instanceof UserConfirmationVO) {
						userConfirmationVO = (UserConfirmationVO) processObject;
						buffer.append("<userConfirmation workflowId=\"" + xmlEscape(userConfirmationVO.getWorkflowId()) + "\""
								+ " seqId=\"" + xmlEscape(userConfirmationVO.getSeqId()) + "\"" + " name=\""
								+ xmlEscape(userConfirmationVO.getName()) + "\"" + " active=\"" + userConfirmationVO.isActive()
								+ "\"" + " executionId=\"" + xmlEscape(userConfirmationVO.getExecutionId()) + "\"" + " description=\""
								+ xmlEscape(userConfirmationVO.getDescription()) + "\"" + "  type=\""
								+ xmlEscape(userConfirmationVO.getType()) + "\"> \n");
						// As with notification, a null embedded activity leaves the
						// userConfirmation element empty.
						activityVOXmlGeneration(userConfirmationVO.getActivityVO());
						buffer.append("</userConfirmation> \n");
					} else if (processObject instanceof ExitVO) {
						exitVO = (ExitVO) processObject;
						buffer.append("<exit workflowId=\"" + xmlEscape(exitVO.getWorkflowId()) + "\"" + " seqId=\""
								+ xmlEscape(exitVO.getSeqId()) + "\"" + " name=\"" + xmlEscape(exitVO.getName()) + "\"" + " active=\""
								+ exitVO.isActive() + "\"" + " description=\""
								+ xmlEscape(exitVO.getDescription()) + "\"> \n");
						// An exit element holds its own nested activity list, written by
						// recursion.
						activityListObjectGeneration(exitVO.getActivityList());
						buffer.append("</exit> \n");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes an activity element whose body depends on type. SUBPROCESS and DATAFLOW types get a
	 * subprocess child with in_param and out_param entries. Every other type gets an action child.
	 * getType must be non-null, because it is compared with equals before any null check.
	 */
	private void activityVOXmlGeneration(ActivityVO activityVO) {
		Iterator<Map.Entry<String, String>> iterator;
		try {
			if (activityVO != null) {
				buffer.append("<activity workflowId=\"" + xmlEscape(activityVO.getWorkflowId()) + "\"" + " seqId=\""
						+ xmlEscape(activityVO.getSeqId()) + "\"" + " name=\"" + xmlEscape(activityVO.getName()) + "\"" + " active=\""
						+ activityVO.isActive() + "\"" + " description=\""
						+ xmlEscape(activityVO.getDescription()) + "\"" + " type=\""
						+ xmlEscape(activityVO.getType()) + "\"" + " referenceType=\"" + xmlEscape(activityVO.getReferenceType()) + "\""
						+ " referenceId=\"" + xmlEscape(activityVO.getReferenceId()) + "\"> \n");
				// The action element is opened only for types other than SUBPROCESS and DATAFLOW.
				// The closing choice further down tests the same condition, so each open tag has
				// its matching close.
				if (!activityVO.getType().equals(ActivityTypeEnum.SUBPROCESS.toString()) && !activityVO.getType().equals(ActivityTypeEnum.DATAFLOW.toString())) {
					buffer.append("	<action type=\"" + xmlEscape(activityVO.getAction().getType()) + "\"" + "  object=\""
							+ xmlEscape(activityVO.getAction().getObject()) + "\"" + " objectName=\""
							+ xmlEscape(activityVO.getAction().getObjectName()) + "\"" + " objectSprintName=\""
							+ xmlEscape(activityVO.getAction().getObjectSprintName()) + "\"" + " objectDisplayName=\""
							+ xmlEscape(activityVO.getAction().getObjectDisplayName()) + "\""
							+ " beanId=\"" + xmlEscape(activityVO.getAction().getBeanId()) + "\"" + " appShortCode=\""
							+ xmlEscape(activityVO.getAction().getAppShortCode()) + "\"" + "");
					// Only the DATA_OBJECT and DATA_EXTRACT reference types add enableIterator,
					// each read from its own getter. A null or other reference type adds no
					// attribute. The reference type is checked for null first because equals is
					// called on it.
					if (activityVO.getReferenceType() != null
							&& activityVO.getReferenceType().equals(ActivityTypeEnum.DATA_OBJECT.toString())) {
						buffer.append(" enableIterator = \"" + xmlEscape(activityVO.getAction().getDoEnableIterator()) + "\"");
					}
					if (activityVO.getReferenceType() != null
							&& activityVO.getReferenceType().equals(ActivityTypeEnum.DATA_EXTRACT.toString())) {
						buffer.append(" enableIterator = \"" + xmlEscape(activityVO.getAction().getDeEnableIterator()) + "\"");
					}
					buffer.append("> \n");
				}

				// NOTIFICATION, APPROVAL and CONFIRM activities all go to generateNotificationXML.
				// For these three types the method_param and output_param maps in the last branch
				// are not written.
				if (activityVO.getType().equals(ActivityTypeEnum.NOTIFICATION.toString())) {
					generateNotificationXML(activityVO);
				} else if(activityVO.getType().equals(ActivityTypeEnum.APPROVAL.toString())){
					generateNotificationXML(activityVO);	
				} else if(activityVO.getType().equals(ActivityTypeEnum.CONFIRM.toString())){
					generateNotificationXML(activityVO);	
				}else if (activityVO.getType().equals(ActivityTypeEnum.SUBPROCESS.toString()) || activityVO.getType().equals(ActivityTypeEnum.DATAFLOW.toString())) {
					// getSubProcessVO must be non-null for these types. Its fields become
					// attributes, while the workflowId still comes from the outer activity.
					buffer.append("	<subprocess workflowId=\"" + xmlEscape(activityVO.getWorkflowId()) + "\"" + " seqId=\""
							+ xmlEscape(activityVO.getSubProcessVO().getSeqId()) + "\" name = \""
							+ xmlEscape(activityVO.getSubProcessVO().getName()) + "\" " + "active=\""
							+ activityVO.getSubProcessVO().isActive() + "\" description=\""
							+ xmlEscape(activityVO.getSubProcessVO().getDescription()) + "\""
							+ " processId=\"" + xmlEscape(activityVO.getSubProcessVO().getProcessId()) + "\"" + " processName=\""
							+ xmlEscape(activityVO.getSubProcessVO().getProcessName()) + "\"" + " sprintName=\""
							+ xmlEscape(activityVO.getSubProcessVO().getSprintName()) + "\"" + " processDisplayName=\""
							+ xmlEscape(activityVO.getSubProcessVO().getProcessDisplayName()) + "\""
							+ " executableId=\"" + xmlEscape(activityVO.getSubProcessVO().getExecutableId()) + "\""
							+ " processType=\"" + xmlEscape(activityVO.getSubProcessVO().getProcessType()) + "\""
							+ " > \n");
					if (activityVO.getSubProcessVO().getInputParamMap() != null) {
						iterator = activityVO.getSubProcessVO().getInputParamMap().entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, String> mapEntry = iterator.next();
							buffer.append("\t\t<in_param name=\"" + xmlEscape(mapEntry.getKey()) + "\" value=\"" + xmlEscape(mapEntry.getValue())
									+ "\"/> \n");
						}
					}
					if (activityVO.getSubProcessVO().getOutputParamMap() != null) {
						iterator = activityVO.getSubProcessVO().getOutputParamMap().entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, String> mapEntry = iterator.next();
							buffer.append("\t\t<out_param name=\"" + xmlEscape(mapEntry.getKey()) + "\" value=\"" + xmlEscape(mapEntry.getValue())
									+ "\"/> \n");
						}
					}
				} else {
					// The remaining types write method parameters first and then output
					// parameters. A null map is skipped and an empty one writes nothing.
					if (activityVO.getAction().getMethodParamMap() != null) {
						iterator = activityVO.getAction().getMethodParamMap().entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, String> mapEntry = iterator.next();
							buffer.append("\t\t<method_param name=\"" + xmlEscape(mapEntry.getKey()) + "\" value=\""
									+ xmlEscape(mapEntry.getValue()) + "\"/> \n");
						}
					}
					if (activityVO.getAction().getOutputParamMap() != null) {
						iterator = activityVO.getAction().getOutputParamMap().entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, String> mapEntry = iterator.next();
							buffer.append("\t\t<output_param name=\"" + xmlEscape(mapEntry.getKey()) + "\" value=\""
									+ xmlEscape(mapEntry.getValue()) + "\"/> \n");
						}
					}
				}

				// This mirrors the condition used when the action element was opened, so a
				// subprocess is closed for SUBPROCESS and DATAFLOW and an action for every other
				// type.
				if (activityVO.getType().equals(ActivityTypeEnum.SUBPROCESS.toString()) || activityVO.getType().equals(ActivityTypeEnum.DATAFLOW.toString())) {
					buffer.append("</subprocess>");
				} else {
					buffer.append("	</action> \n");
				}
				buffer.append("</activity> \n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The action type is split on commas, and each part turns on one block by exact match. Blocks
	 * are always written in the order email, push, user, whatever their order in the type text.
	 * split does not trim, so a part with a leading space, as in EMAIL, PUSH, does not equal the
	 * enum's text and turns on nothing.
	 */
	private void generateNotificationXML(ActivityVO activityVO) {
		
		try {
			List<String> actionType = Arrays.asList(activityVO.getAction().getType().split(","));
			
			if (actionType.contains(ActionTypeEnum.EMAIL.toString())) {
				buffer.append("	<email>\n");
				buffer.append("	<account_name>" + xmlEscape(activityVO.getAction().getEmailVO().getName()) + "</account_name>\n");
				buffer.append("	<account>" + xmlEscape(activityVO.getAction().getEmailVO().getAccount()) + "</account>\n");
				buffer.append("	<replyTo>" + xmlEscape(activityVO.getAction().getEmailVO().getReplyTo()) + "</replyTo>\n");
				buffer.append("	<subject>" + xmlEscape(activityVO.getAction().getEmailVO().getSubject()) + "</subject>\n");
				buffer.append("	<toVariable>" + xmlEscape(activityVO.getAction().getEmailVO().getToVariable()) + "</toVariable>\n");
				buffer.append("	<ccVariable>" + xmlEscape(activityVO.getAction().getEmailVO().getCcVariable()) + "</ccVariable>\n");
				buffer.append("	<bccVariable>" + xmlEscape(activityVO.getAction().getEmailVO().getBccVariable()) + "</bccVariable>\n");
				buffer.append("	<inputJsonVariable>" + xmlEscape(activityVO.getAction().getEmailVO().getInputJsonVariable()) + "</inputJsonVariable>\n");
				buffer.append("	<dynamicMailAddressRequired>" + xmlEscape(activityVO.getAction().getEmailVO().getDynamicMailAddressRequired()) + "</dynamicMailAddressRequired>\n");				
		
				//IS ASYNC,Extra Email Properties
				if ("Y".equals(activityVO.getAction().getEmailVO().getIsAsync())) {
					buffer.append("	<isAsync>Y</isAsync>\n");
				}else {
					buffer.append("	<isAsync>N</isAsync>\n");
				}
				
				// No space around the CDATA sections: the parser keeps every character of the element.
				buffer.append("	<extraEmailProperties><![CDATA[" + cdataText(activityVO.getAction().getEmailVO().getExtraEmailProperties()) + "]]></extraEmailProperties>\n");
				// Unlike the other fields, message text and extra properties go into CDATA, so
				// their markup is kept as raw text rather than escaped. cdataText splits any ]]>
				// so the section cannot end early.
				buffer.append("	<messageText><![CDATA[" + cdataText(activityVO.getAction().getEmailVO().getMessageText()) + "]]></messageText>\n");
				
				buffer.append("	<messageType>" + xmlEscape(activityVO.getAction().getEmailVO().getMessageType()) + "</messageType>\n");
				buffer.append("	<messageTemplate>" + xmlEscape(activityVO.getAction().getEmailVO().getMessageTemplate()) + "</messageTemplate>\n");
				// The template id is joined by string concatenation without xmlEscape, so a null
				// id is written as the text null.
				buffer.append("	<messageTemplateId>" + activityVO.getAction().getEmailVO().getMessageTemplateId()+ "</messageTemplateId>\n");
				
				buffer.append("	<tolist>\n");
				// The to, cc and bcc lists must be non-null, because size is called on each. Email
				// recipients are written one per element, with no userGroup grouping.
				for (int i = 0; i < activityVO.getAction().getEmailVO().getToList().size(); i++) {
					buffer.append(
							"	<toid>" + xmlEscape(activityVO.getAction().getEmailVO().getToList().get(i)) + "</toid>\n");
				}
				buffer.append("	</tolist>\n");
				
				buffer.append("	<cclist>\n");
				for (int i = 0; i < activityVO.getAction().getEmailVO().getCcList().size(); i++) {
					buffer.append(
							"	<ccid>" + xmlEscape(activityVO.getAction().getEmailVO().getCcList().get(i)) + "</ccid>\n");
				}
				buffer.append("	</cclist>\n");
				
				buffer.append("	<bcclist>\n");
				for (int i = 0; i < activityVO.getAction().getEmailVO().getBccList().size(); i++) {
					buffer.append(
							"	<bccid>" + xmlEscape(activityVO.getAction().getEmailVO().getBccList().get(i)) + "</bccid>\n");
				}
				buffer.append("	</bcclist>\n");
				
				buffer.append("	</email>\n");
			}
				if (actionType.contains(ActionTypeEnum.PUSH.toString())) {
					CopyVO copyVO = null;
					// The push element's object attribute must come from a non-null
					// PushNotificationVO. The copy list and the user list are each optional here.
					buffer.append("	<push object=\"" + xmlEscape(activityVO.getAction().getPushNotificationVO().getObject()) + "\">\n");
					    buffer.append("	<messageText>" + xmlEscape(activityVO.getAction().getPushNotificationVO().getMessageText())+"</messageText>\n");
						buffer.append("	<messageTemplate>" + xmlEscape(activityVO.getAction().getPushNotificationVO().getMessageTemplate())+"</messageTemplate>\n");
						if (activityVO.getAction().getPushNotificationVO().getCopyList() != null) {
							for (int j = 0; j < activityVO.getAction().getPushNotificationVO().getCopyList().size(); j++) {
								copyVO = activityVO.getAction().getPushNotificationVO().getCopyList().get(j);
								buffer.append(" <copy> \n");
								buffer.append("	<from>" + xmlEscape(copyVO.getFrom()) + "</from>\n");
								buffer.append("	<to>" + xmlEscape(copyVO.getTo()) + "</to>\n");
								buffer.append(" </copy> \n");
							}
						}
						if (activityVO.getAction().getPushNotificationVO().getUserList() != null) {
							// Push users are written as a tolist, grouped through
							// recipientListXml.
							recipientListXml("tolist", "toid", activityVO.getAction().getPushNotificationVO().getUserList());
						}
						buffer.append("	</push>\n");
				}
			
				if (actionType.contains(ActionTypeEnum.USER.toString())) {
					buffer.append("	<user object=\"" + xmlEscape(activityVO.getAction().getUserNotificationVO().getObject()) + "\"> \n");
					buffer.append("	<messageType>" + xmlEscape(activityVO.getAction().getUserNotificationVO().getMessageType()) + "</messageType>\n");
					buffer.append("	<subject>" + xmlEscape(activityVO.getAction().getUserNotificationVO().getSubject()) + "</subject>\n");
					buffer.append("	<messageText>" + xmlEscape(activityVO.getAction().getUserNotificationVO().getMessageText()) + "</messageText> \n");
					buffer.append("	<messageTemplate>" + xmlEscape(activityVO.getAction().getUserNotificationVO().getMessageTemplate()) + "</messageTemplate> \n");					
					buffer.append("	<messageTemplateId>" + activityVO.getAction().getUserNotificationVO().getMessageTemplateId()	+ "</messageTemplateId> \n");
					
					// The user block passes all three lists without a null check, and
					// recipientListXml iterates each one. A null list throws, and the catch below
					// prints it, so the rest of the user element is not written.
					recipientListXml("tolist", "toid", activityVO.getAction().getUserNotificationVO().getToList());
					recipientListXml("cclist", "ccid", activityVO.getAction().getUserNotificationVO().getCcList());
					recipientListXml("bcclist", "bccid", activityVO.getAction().getUserNotificationVO().getBccList());
					buffer.append("	</user>\n");
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Writes one list of user-notification recipients. An entry of three parts, group:x:y, is
	 * written as x:y inside a userGroup element named after the group; any other entry is written
	 * as it is. Neighbouring entries of one group share one userGroup element.
	 */
	private void recipientListXml(String listTag, String idTag, List<String> recipients) {
		// Holds the name of the userGroup element currently open, or null when none is open. Trace
		// for g1:a:b, g1:c:d, u1, g1:e:f: a g1 group opens holding a:b and c:d, closes before u1,
		// and a second g1 group opens for e:f. Only entries that split into exactly three parts
		// are grouped: a:b and a:b:c:d are written as they are.
		String openGroup = null;
		buffer.append("	<" + listTag + ">\n");
		for (String recipient : recipients) {
			// split drops trailing empty strings, so g:x: gives two parts and g:: gives one. Both
			// are written as they are rather than grouped.
			String[] parts = recipient.split(":");
			String group = parts.length == 3 ? parts[0] : null;
			// A group is closed before a new one is opened, so userGroup elements never overlap. A
			// plain entry also closes an open group, because its group value is null.
			if (openGroup != null && !openGroup.equals(group)) {
				buffer.append("	</userGroup>\n");
				openGroup = null;
			}
			if (group != null && openGroup == null) {
				buffer.append("	<userGroup name=\"" + xmlEscape(group) + "\">\n");
				openGroup = group;
			}
			String id = group == null ? recipient : parts[1] + ":" + parts[2];
			buffer.append("	<" + idTag + ">" + xmlEscape(id) + "</" + idTag + ">\n");
		}
		if (openGroup != null) {
			buffer.append("	</userGroup>\n");
		}
		buffer.append("	</" + listTag + ">\n");
	}

	/**
	 * Saves the text as NODE_INSTALL_PATH/workflow/xml/fileName.xml. mkdirs creates any missing
	 * parent folders, and FileWriter replaces an existing file of that name. Exceptions are
	 * printed and not rethrown, so the caller receives no signal that the write failed.
	 */
	public void writeProcessXMLFile(String xmlString, String fileName) {
		FileWriter fw = null;
		String filePath = "";
		File file = null;
		try {
			System.out.println(" Install Path : " + BaseConstants.NODE_INSTALL_PATH);
			filePath = BaseConstants.NODE_INSTALL_PATH + "/" + "workflow" + "/" + "xml";
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			fw = new FileWriter(filePath + "/" + fileName + ".xml");
			fw.write(xmlString);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
