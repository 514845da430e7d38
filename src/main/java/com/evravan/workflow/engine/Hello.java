/*
 * Jersey resource on a two-segment path whose GET handler is chosen by the requested media type.
 * Plain text and XML return fixed text, and HTML places both path segments into the page.
 */
package com.evravan.workflow.engine;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.StringEscapeUtils;

@Path("/hello/{titleMsg}/{welcomeMsg}")
public class Hello {
	
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	public String sayPlainTextHello() {
		return "Hello Jersey Plain";
	}

	@GET
	@Produces(MediaType.TEXT_XML)
	public String sayXMLHello() {
		return "<?xml version=\"1.0\"?>" + "<hello> Hello Jersey" + "</hello>";
	}

	@GET
	@Produces(MediaType.TEXT_HTML)
	public String sayHtmlHello(@PathParam("titleMsg") String titleMsg, @PathParam("welcomeMsg") String welcomeMsg) {
		// Both segments are HTML-escaped so path text cannot form markup in the page.
		return "<html> " + "<title>" + StringEscapeUtils.escapeHtml(titleMsg) + "</title>" + "<body><h1>"
				+ StringEscapeUtils.escapeHtml(welcomeMsg) + "</h1></body>" + "</html> ";
	}
}
