package com.evravan.workflow.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.evravan.core.vo.ParameterVO;

/** Job 7: the designer asks an application's Spring bean (ORD.orderBean, a test bean) for its parameters. */
class SpringActivityParamsTest {

	@Test
	void beanParameterStructureIsAnsweredByTheBean() throws Exception {
		Map<String, Map<String, ParameterVO>> structure = new SpringActivityParams().getParamStruture("orderBean", 1,
				"ORD", 1);

		assertEquals(List.of("inputMap", "outputMap"), List.copyOf(structure.keySet()));
		assertEquals("qty", structure.get("inputMap").get("qty").getParameterName());
		assertEquals("total", structure.get("outputMap").get("total").getParameterName());
	}
}
