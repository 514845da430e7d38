package com.evravan.appplatform.soap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.evravan.appplatform.vo.ElementVO;
import com.predic8.wsdl.BindingOperation;
import com.predic8.wsdl.Definitions;
import com.predic8.wsdl.Operation;
import com.predic8.wsdl.Port;
import com.predic8.wsdl.Service;
import com.predic8.wsdl.WSDLParser;
import com.predic8.wstool.creator.RequestTemplateCreator;
import com.predic8.wstool.creator.SOARequestCreator;

import groovy.xml.MarkupBuilder;

/**
 * WSDL/SOAP client: reads a WSDL, builds requests for its operations and posts them to the port's address.
 * Element xpaths are the local names from the envelope down, for example /Envelope/Body/register/url.
 */
public class ProxyClient {

	private static final int TIMEOUT_MILLIS = 60000;

	private final String wsdlUrl;
	private final Definitions definitions;
	private Port lastPort;
	private String lastOperationName;

	public ProxyClient(String wsdlUrl) {
		this.wsdlUrl = wsdlUrl;
		this.definitions = new WSDLParser().parse(wsdlUrl);
	}

	/**
	 * The names of the operations of all port types, each once.
	 */
	public List<String> getOperationNames() {
		Set<String> names = new LinkedHashSet<>();
		for (Operation operation : definitions.getOperations()) {
			names.add(operation.getName());
		}
		return new ArrayList<>(names);
	}

	public List<Service> getServices() {
		return definitions.getServices();
	}

	/**
	 * The port of that name in the service of that name; throws IllegalArgumentException if there is none.
	 */
	public Port getPort(String serviceName, String portName) {
		for (Service service : definitions.getServices()) {
			if (service.getName().equals(serviceName)) {
				for (Port port : service.getPorts()) {
					if (port.getName().equals(portName)) {
						return port;
					}
				}
			}
		}
		throw new IllegalArgumentException("No port " + portName + " in service " + serviceName + " of " + wsdlUrl);
	}

	/**
	 * A SOAP request for the operation with placeholder values in its fields.
	 */
	public String createSOAPRequestTemplate(String portName, String operationName, String bindingName) {
		StringWriter writer = new StringWriter();
		SOARequestCreator creator = new SOARequestCreator(definitions, new RequestTemplateCreator(),
				new MarkupBuilder(writer));
		creator.createRequest(portName, operationName, bindingName);
		lastPort = findPort(portName);
		lastOperationName = operationName;
		return writer.toString();
	}

	/**
	 * The leaf elements of the request body by xpath (first occurrence of each path); the body is taken from the
	 * given request, so the operation name is not needed to find it.
	 */
	public Map<String, ElementVO> getXpathMap(String operationName, String soapXml) throws Exception {
		Map<String, ElementVO> xpathMap = new LinkedHashMap<>();
		Element body = findBody(parse(soapXml));
		if (body != null) {
			collectLeaves(body, bodyPath(body), (xpath, element) -> {
				if (!xpathMap.containsKey(xpath)) {
					ElementVO elementVO = new ElementVO();
					elementVO.setXpath(xpath);
					elementVO.setName(element.getLocalName());
					xpathMap.put(xpath, elementVO);
				}
			});
		}
		return xpathMap;
	}

	/**
	 * The request for the operation with the leaves named by the map's xpaths set to its values; other leaves are
	 * left empty (a path that occurs more than once gets the value in each place).
	 */
	public String createSOAPRequest(String portName, String operationName, String bindingName,
			Map<String, String> valuesByXpath) throws Exception {
		Document document = parse(createSOAPRequestTemplate(portName, operationName, bindingName));
		Element body = findBody(document);
		if (body != null) {
			collectLeaves(body, bodyPath(body), (xpath, element) -> {
				String value = valuesByXpath == null ? null : valuesByXpath.get(xpath);
				element.setTextContent(value == null ? "" : value);
			});
		}
		return serialize(document);
	}

	/**
	 * POSTs the SOAP request to the address of the port last used by this client (or the first SOAP port of the
	 * WSDL) and returns the leaf elements of the response body by name. With basic authentication when user is set.
	 * When failOnError is true an HTTP status of 400 or more throws an IOException holding the response; otherwise
	 * the fault's leaves are returned.
	 */
	public Map<String, String> invokeService(String wsdlUrl, String soapXml, String user, String password,
			boolean failOnError) throws Exception {
		Definitions target = wsdlUrl == null || wsdlUrl.equals(this.wsdlUrl) ? definitions : new WSDLParser().parse(wsdlUrl);
		Port port = target == definitions && lastPort != null ? lastPort : firstSoapPort(target);
		if (port == null || port.getAddress() == null) {
			throw new IOException("No SOAP port address in " + wsdlUrl);
		}
		boolean soap12 = "SOAP12".equals(String.valueOf(port.getBinding().getProtocol()));
		String soapAction = soapAction(port, soapXml);
		HttpPost post = new HttpPost(port.getAddress().getLocation());
		post.setConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS).setSocketTimeout(TIMEOUT_MILLIS)
				.setConnectionRequestTimeout(TIMEOUT_MILLIS).build());
		if (soap12) {
			post.setEntity(new StringEntity(soapXml, ContentType.create("application/soap+xml", StandardCharsets.UTF_8)));
		} else {
			post.setEntity(new StringEntity(soapXml, ContentType.create("text/xml", StandardCharsets.UTF_8)));
			post.setHeader("SOAPAction", "\"" + soapAction + "\"");
		}
		if (user != null) {
			String credentials = user + ":" + (password == null ? "" : password);
			post.setHeader("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		String text;
		int status;
		try (CloseableHttpClient client = HttpClients.createSystem();
				CloseableHttpResponse response = client.execute(post)) {
			status = response.getStatusLine().getStatusCode();
			text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		}
		if (failOnError && status >= 400) {
			throw new IOException("SOAP call to " + post.getURI() + " returned HTTP " + status + ": " + text);
		}
		Map<String, String> result = new LinkedHashMap<>();
		Element body = text.trim().isEmpty() ? null : findBody(parse(text));
		if (body != null) {
			collectLeafTexts(body, result);
		}
		return result;
	}

	private Port findPort(String portName) {
		for (Service service : definitions.getServices()) {
			for (Port port : service.getPorts()) {
				if (port.getName().equals(portName)) {
					return port;
				}
			}
		}
		return null;
	}

	private static Port firstSoapPort(Definitions target) {
		for (Service service : target.getServices()) {
			for (Port port : service.getPorts()) {
				if (port.getBinding() != null && String.valueOf(port.getBinding().getProtocol()).startsWith("SOAP")) {
					return port;
				}
			}
		}
		return null;
	}

	/**
	 * The soapAction of the operation last used, or of the binding operation named like the body's first element.
	 */
	private String soapAction(Port port, String soapXml) throws Exception {
		String name = lastOperationName;
		if (name == null || port.getBinding().getOperation(name) == null) {
			Element body = findBody(parse(soapXml));
			Element first = body == null ? null : firstChildElement(body);
			name = first == null ? null : first.getLocalName();
		}
		BindingOperation operation = name == null ? null : port.getBinding().getOperation(name);
		String action = operation == null || operation.getOperation() == null ? null
				: operation.getOperation().getSoapAction();
		return action == null ? "" : action;
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static String serialize(Document document) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}

	private static Element findBody(Document document) {
		for (Node node = document.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && "Body".equals(node.getLocalName())) {
				return (Element) node;
			}
		}
		return null;
	}

	private static Element firstChildElement(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	private static String bodyPath(Element body) {
		return "/" + body.getParentNode().getLocalName() + "/" + body.getLocalName();
	}

	/**
	 * Walks the elements under parent and hands each leaf (an element without child elements) with its xpath to
	 * the visitor.
	 */
	private static void collectLeaves(Element parent, String path, BiConsumer<String, Element> visitor) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				Element element = (Element) node;
				String xpath = path + "/" + element.getLocalName();
				if (firstChildElement(element) == null) {
					visitor.accept(xpath, element);
				} else {
					collectLeaves(element, xpath, visitor);
				}
			}
		}
	}

	private static void collectLeafTexts(Element parent, Map<String, String> result) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				Element element = (Element) node;
				if (firstChildElement(element) == null) {
					result.putIfAbsent(element.getLocalName(), element.getTextContent());
				} else {
					collectLeafTexts(element, result);
				}
			}
		}
	}
}
