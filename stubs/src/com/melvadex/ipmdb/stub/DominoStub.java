/*
 * Stand-in for the Domino dashboard server that the app signs in to. No such server can be had
 * here, so this small replacement was written from the app's own callers alone. It serves the
 * users, favorite databases, dashboards, widgets and chart XML files of a data folder (see
 * stubs/data) and computes every answer from them:
 *   POST /names.nsf?Login                                 sign-in, session cookie
 *   POST /IPDashboard/IPMobile.nsf/IPDCommand?openagent    base64 XML command, DOWNLOADFILEPATH out
 *   POST /IPDashboard/IPMobile.nsf/imageExporter?openagent plain XML with a base64 JPEG, PDF out
 *   GET  /IPDashboard/IPMobile.nsf/out/<id>                the files behind those paths
 * Start: DominoStub <port> <data folder>; it listens on 127.0.0.1 only.
 */
package com.melvadex.ipmdb.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.w3c.dom.Element;

public class DominoStub {

	private static final String APP_DB = "/IPDashboard/IPMobile.nsf/";

	private final File data;
	private final HttpServer server;
	/** session id to user name */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** output id to the bytes served behind it */
	private final Map<String, byte[]> outputs = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		DominoStub stub = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Domino stand-in on 127.0.0.1:" + stub.port() + ", data " + args[1]);
	}

	public static DominoStub start(int port, File data) throws IOException {
		return new DominoStub(port, data);
	}

	private DominoStub(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = String.valueOf(ex.getRequestURI().getQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			// Only the Login command of names.nsf is served in this stub, so a ?Logout request
			// gets 401 or 404 and leaves the session in place, whereas Domino's ?Logout ends the
			// session.
			if (path.equals("/names.nsf") && query.equalsIgnoreCase("Login")) {
				login(ex, new String(body, StandardCharsets.UTF_8));
				return;
			}
			String user = sessionUser(ex);
			if (user == null) {
				reply(ex, 401, "text/html", "<html><body><h2>Not authorized</h2></body></html>".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals(APP_DB + "IPDCommand") && query.equalsIgnoreCase("openagent")) {
				String xml = new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8);
				String out = command(user, xml, host(ex));
				reply(ex, 200, "text/html", downloadPath(host(ex), store(Base64.getEncoder().encode(out.getBytes(StandardCharsets.UTF_8)))));
			} else if (path.equals(APP_DB + "imageExporter") && query.equalsIgnoreCase("openagent")) {
				Element params = params(new String(body, StandardCharsets.UTF_8));
				byte[] jpeg = Base64.getMimeDecoder().decode(params.getAttribute("imageContent"));
				reply(ex, 200, "text/html", downloadPath(host(ex), store(pdfOf(jpeg))));
			} else if (path.startsWith(APP_DB + "out/") && outputs.containsKey(path.substring(path.lastIndexOf('/') + 1))) {
				reply(ex, 200, "application/octet-stream", outputs.get(path.substring(path.lastIndexOf('/') + 1)));
			} else {
				reply(ex, 404, "text/html", "<html><body><h2>Not found</h2></body></html>".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void login(HttpExchange ex, String form) throws IOException {
		Map<String, String> fields = new HashMap<>();
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String user = fields.get("username");
		String password = load("users.properties").getProperty(String.valueOf(user));
		String title = "Server Login";
		if (password != null && password.equals(fields.get("password"))) {
			String session = UUID.randomUUID().toString();
			// Sessions here never expire, while Domino's session-based login ends a session after
			// its idle timeout.
			sessions.put(session, user);
			ex.getResponseHeaders().add("Set-Cookie", "DomAuthSessId=" + session + "; Path=/");
			// the page of the view named in redirectTo, e.g. "IPDashboard/IPMobile.nsf/IPMDBConfig?OpenView"
			String redirect = String.valueOf(fields.get("redirectTo")).split("\\?")[0];
			title = redirect.substring(redirect.lastIndexOf('/') + 1);
		}
		reply(ex, 200, "text/html", ("<html><body><h2>" + escape(title) + "</h2></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private String sessionUser(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String cookie : header.split(";")) {
				String[] kv = cookie.trim().split("=", 2);
				if (kv[0].equals("DomAuthSessId") && kv.length > 1 && sessions.containsKey(kv[1]))
					return sessions.get(kv[1]);
			}
		}
		return null;
	}

	private String command(String user, String xml, String host) throws Exception {
		Element params = params(xml);
		Element command = (Element) params.getParentNode();
		switch (command.getAttribute("Command")) {
		case "GetFavoriteDbs":
			return favorites(user);
		case "GetDashboardList":
			return dashboardList(user, params);
		case "GetDashboardData":
			return dashboardData(user, params, host);
		default:
			return "<Result><Errorcode Code=\"100\"/></Result>";
		}
	}

	private String favorites(String user) throws IOException {
		StringBuilder out = new StringBuilder("<Favorites><ServerInfo SessionTimeOut=\""
				+ escape(load("server.properties").getProperty("SessionTimeOut")) + "\"/>");
		List<String> ids = favoriteIds(user);
		for (String id : ids) {
			Properties db = load("databases/" + id + "/database.properties");
			out.append("<Database ID=\"").append(escape(id)).append("\" Title=\"").append(escape(db.getProperty("Title")))
					.append("\" Server=\"").append(escape(db.getProperty("Server"))).append("\" DB=\"")
					.append(escape(db.getProperty("DB"))).append("\"/>");
		}
		if (ids.isEmpty())
			out.append("<Errorcode Code=\"103\"/>");
		return out.append("</Favorites>").toString();
	}

	private String dashboardList(String user, Element params) throws IOException {
		StringBuilder out = new StringBuilder("<Dashboards>");
		File db = database(user, params);
		List<File> dashboards = dashboards(db);
		for (File dsb : dashboards) {
			Properties p = load(dsb, "dashboard.properties");
			out.append("<Dashboard DashboardName=\"").append(escape(p.getProperty("name"))).append("\" DashboardGUID=\"{")
					.append(escape(dsb.getName())).append("}\" LayoutID=\"").append(escape(p.getProperty("layout"))).append("\">");
			for (String widget : p.getProperty("widgets", "").split(",")) {
				String[] guidPos = widget.trim().split(":");
				if (guidPos.length == 2)
					out.append("<Widget WidGuid=\"").append(escape(guidPos[0])).append("\" WidPos=\"").append(escape(guidPos[1])).append("\"/>");
			}
			out.append("</Dashboard>");
		}
		if (dashboards.isEmpty())
			out.append("<Errorcode Code=\"104\"/>");
		return out.append("</Dashboards>").toString();
	}

	private String dashboardData(String user, Element params, String host) throws IOException {
		String guid = params.getAttribute("DashboardGUID").replace("{", "").replace("}", "");
		for (File dsb : dashboards(database(user, params))) {
			if (dsb.getName().equals(guid)) {
				ByteArrayOutputStream zip = new ByteArrayOutputStream();
				try (ZipOutputStream z = new ZipOutputStream(zip)) {
					for (File f : dsb.listFiles((dir, name) -> name.endsWith(".xml"))) {
						z.putNextEntry(new ZipEntry(guid + "/" + f.getName()));
						z.write(Files.readAllBytes(f.toPath()));
						z.closeEntry();
					}
				}
				return "<DashboardData DashboardName=\"" + escape(load(dsb, "dashboard.properties").getProperty("name"))
						+ "\" DashboardGUID=\"{" + escape(guid) + "}\" DataURL=\"" + escape(outputUrl(host, store(zip.toByteArray()))) + "\"/>";
			}
		}
		return "<DashboardData><Errorcode Code=\"105\"/></DashboardData>";
	}

	/** The user's favorite database whose Server and DB are those of the request; null if none. */
	private File database(String user, Element params) throws IOException {
		for (String id : favoriteIds(user)) {
			Properties db = load("databases/" + id + "/database.properties");
			if (db.getProperty("Server").equals(params.getAttribute("Server")) && db.getProperty("DB").equals(params.getAttribute("DBName")))
				return new File(data, "databases/" + id);
		}
		return null;
	}

	/** The dashboard folders of a database, by dashboard name. */
	private List<File> dashboards(File db) throws IOException {
		File[] folders = db == null ? null : db.listFiles(f -> new File(f, "dashboard.properties").isFile());
		List<File> list = folders == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(folders));
		Map<File, String> names = new HashMap<>();
		for (File f : list)
			names.put(f, load(f, "dashboard.properties").getProperty("name"));
		list.sort((a, b) -> names.get(a).compareToIgnoreCase(names.get(b)));
		return list;
	}

	private List<String> favoriteIds(String user) throws IOException {
		List<String> ids = new ArrayList<>();
		for (String id : load("favorites.properties").getProperty(user, "").split(",")) {
			if (id.trim().length() > 0)
				ids.add(id.trim());
		}
		return ids;
	}

	private static byte[] pdfOf(byte[] jpeg) throws IOException {
		try (PDDocument doc = new PDDocument()) {
			PDImageXObject image = PDImageXObject.createFromByteArray(doc, jpeg, "chart");
			PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
			doc.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
				content.drawImage(image, 0, 0);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	private static Element params(String xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		return (Element) root.getElementsByTagName("Params").item(0);
	}

	private String store(byte[] content) {
		String id = UUID.randomUUID().toString().replace("-", "");
		outputs.put(id, content);
		return id;
	}

	/** The server as the client named it, e.g. "http://127.0.0.1:8080". */
	private static String host(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host");
	}

	private static String outputUrl(String host, String id) {
		return host + APP_DB + "out/" + id;
	}

	private static byte[] downloadPath(String host, String id) {
		return ("<html><body><DOWNLOADFILEPATH>" + outputUrl(host, id) + "</DOWNLOADFILEPATH></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private Properties load(String name) throws IOException {
		return load(data, name);
	}

	private static Properties load(File folder, String name) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(folder, name))) {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		return p;
	}

	private static String escape(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
