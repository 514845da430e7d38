package com.evravan.workflow.engine;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import com.evravan.workflow.business.Workflow;

/**
 * The callback a receive step sends out (publisher.<type>.endpoint.url + "/wfc/resume"): the JSON body
 * (globalId and the receive step's output fields) resumes the paused run.
 */
@Path("/wfc/resume")
public class ReceiveResumeService {

	@POST
	@Consumes("application/json")
	@Produces("text/plain")
	public String resume(byte[] jsonBytes) throws Exception {
		return new Workflow().receiveResume(jsonBytes);
	}
}
