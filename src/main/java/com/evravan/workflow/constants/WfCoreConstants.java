/*
 * Holds two public static mutable collections shared process-wide: a list of stopped-execution
 * strings and a concurrent String-to-object context map.
 */
package com.evravan.workflow.constants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class WfCoreConstants {

	public static List<String> STOPPED_EXECUTION_LIST   = new ArrayList<String>(); 
	public static ConcurrentHashMap<String, Object> CONTEXT_MAP  = new ConcurrentHashMap<String, Object>();
}
