// Stand-in for the external SOAP service a receive step calls: serves its WSDL and records each callback (url, globalId) in WF_RECEIVE_INPUT_RESUME through ReceiveInputService, so RestClient can answer it.
package com.evravan.workflow.engine;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;

@Path("/soap/receive")
public class ReceiveSoapStandIn {

	private static final String WSDL = "<definitions name=\"ReceiveStandIn\" targetNamespace=\"urn:receive-stand-in\""
			+ " xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
			+ " xmlns:tns=\"urn:receive-stand-in\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<types><xsd:schema targetNamespace=\"urn:receive-stand-in\" elementFormDefault=\"qualified\">"
			+ "<xsd:element name=\"receive\"><xsd:complexType><xsd:sequence>"
			+ "<xsd:element name=\"url\" type=\"xsd:string\"/><xsd:element name=\"globalId\" type=\"xsd:string\"/>"
			+ "<xsd:element name=\"args01\" type=\"xsd:string\"/><xsd:element name=\"args02\" type=\"xsd:string\"/>"
			+ "</xsd:sequence></xsd:complexType></xsd:element>"
			+ "<xsd:element name=\"receiveResponse\"><xsd:complexType><xsd:sequence>"
			+ "<xsd:element name=\"status\" type=\"xsd:string\"/></xsd:sequence></xsd:complexType></xsd:element>"
			+ "</xsd:schema></types>"
			+ "<message name=\"receiveRequest\"><part name=\"parameters\" element=\"tns:receive\"/></message>"
			+ "<message name=\"receiveResponse\"><part name=\"parameters\" element=\"tns:receiveResponse\"/></message>"
			+ "<portType name=\"ReceivePortType\"><operation name=\"receive\"><input message=\"tns:receiveRequest\"/>"
			+ "<output message=\"tns:receiveResponse\"/></operation></portType>"
			+ "<binding name=\"ReceiveBinding\" type=\"tns:ReceivePortType\">"
			+ "<soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
			+ "<operation name=\"receive\"><soap:operation soapAction=\"urn:receive\"/>"
			+ "<input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation></binding>"
			+ "<service name=\"ReceiveService\"><port name=\"ReceivePort\" binding=\"tns:ReceiveBinding\">"
			+ "<soap:address location=\"%s\"/></port></service></definitions>";

	/** The WSDL, its address being this resource as it was called (e.g. .../rest/soap/receive?wsdl). */
	@GET
	@Produces("text/xml")
	public String wsdl(@Context UriInfo uriInfo) {
		return String.format(WSDL, uriInfo.getAbsolutePath());
	}

	@POST
	@Consumes({ "text/xml", "application/soap+xml" })
	@Produces("text/xml")
	public String receive(byte[] soapBytes) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(soapBytes));
		JSONObject callback = new JSONObject();
		callback.put("url", document.getElementsByTagNameNS("*", "url").item(0).getTextContent());
		callback.put("globalId", document.getElementsByTagNameNS("*", "globalId").item(0).getTextContent());
		new ReceiveInputService().getReceiptActivityClient(callback.toString().getBytes(StandardCharsets.UTF_8));
		return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<receiveResponse xmlns=\"urn:receive-stand-in\"><status>RECORDED</status></receiveResponse>"
				+ "</s:Body></s:Envelope>";
	}
}
