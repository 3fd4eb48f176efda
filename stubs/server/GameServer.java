/*
 * Stand-in for the roulette game's server, which cannot be had here. Run it with
 *   java stubs/server/GameServer.java stubs/server/data.txt [HTTP port, default 18080]
 * It reads its tables and countries from the data file and keeps members in memory as they
 * register. It answers:
 *  - HTTP POST forms by page_id (login, member_regist, country_info, table) with the XML that the
 *    app's parsers read: <nubee><code>0</code><errorMessage/>...</nubee>, or a non-zero code with
 *    a message;
 *  - as an HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT), so that the app's
 *    appli.maker.example and graph.facebook.com/ID/picture (a PNG computed from the ID) come here;
 *  - TCP 10003, the player list: a table's port as a line in, each seated player's Facebook id as
 *    a line out, then it closes.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class GameServer {

	static final int PLAYER_LIST_PORT = 10003;
	static final int FIRST_LOGIN_BONUS = 1000;
	static final int DAILY_BONUS = 500;

	static class Table {
		String name, host;
		int rule, port;
		List<String> players = new ArrayList<>();
	}

	static class Member {
		int id, chips;
		String password;
		LocalDate lastLogin;
	}

	static final List<Table> tables = new ArrayList<>();
	static final Map<String, String> countries = new java.util.LinkedHashMap<>();
	static final Map<String, Member> members = new HashMap<>();
	static int nextMemberId = 1001;

	public static void main(String[] args) throws IOException {
		for (String line : Files.readAllLines(Paths.get(args[0]))) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("table")) {
				// table NAME RULE(0 American, 1 European) PORT HOST FACEBOOK_ID...
				Table t = new Table();
				t.name = f[1];
				t.rule = Integer.parseInt(f[2]);
				t.port = Integer.parseInt(f[3]);
				t.host = f[4];
				for (int i = 5; i < f.length; i++) {
					t.players.add(f[i]);
				}
				tables.add(t);
			} else if (f[0].equals("country")) {
				// country CODE NAME
				countries.put(f[1], line.trim().split("\\s+", 3)[2]);
			}
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", GameServer::handle);
		http.start();
		Thread playerList = new Thread(GameServer::servePlayerList);
		playerList.start();
		System.out.println("game server: HTTP on localhost:" + port + ", player list on " + PLAYER_LIST_PORT);
	}

	static void servePlayerList() {
		try (ServerSocket server = new ServerSocket(PLAYER_LIST_PORT)) {
			for (;;) {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					String port = in.readLine();
					for (Table t : tables) {
						if (port != null && String.valueOf(t.port).equals(port.trim())) {
							t.players.forEach(out::println);
						}
					}
				} catch (Exception e) {
					System.out.println("player list: " + e);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestURI().getHost();
		String path = ex.getRequestURI().getPath();
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
		if ("graph.facebook.com".equals(host) && path.endsWith("/picture")) {
			send(ex, "image/png", picture(path.split("/")[1]));
		} else if (ex.getRequestMethod().equals("POST")) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> form = new HashMap<>();
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			send(ex, "text/xml; charset=UTF-8", page(form).getBytes(StandardCharsets.UTF_8));
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		}
	}

	static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A 50x50 picture in a colour computed from the Facebook id. */
	static byte[] picture(String facebookId) throws IOException {
		// Unlike graph.facebook.com, which answers /ID/picture with that user's profile photo,
		// this server returns a plain 50x50 PNG of one colour derived from the id's hash, so the
		// same id always gets the same picture.
		BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		int rgb = facebookId.hashCode() * 0x9E3779B1;
		for (int y = 0; y < 50; y++) {
			for (int x = 0; x < 50; x++) {
				image.setRGB(x, y, rgb & 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static synchronized String page(Map<String, String> form) {
		String pageId = String.valueOf(form.get("page_id"));
		StringBuilder xml = new StringBuilder();
		switch (pageId) {
		case "login": {
			Member m = members.get(form.get("nubee_id"));
			if (m == null) {
				return error(1, "This Nubee ID is not registered.");
			}
			if (!m.password.equals(form.get("password"))) {
				return error(2, "The password is wrong.");
			}
			LocalDate today = LocalDate.now();
			if (m.lastLogin == null) {
				m.chips += FIRST_LOGIN_BONUS;
				element(xml, "firstLoginBonus", "" + FIRST_LOGIN_BONUS);
			}
			if (!today.equals(m.lastLogin)) {
				m.chips += DAILY_BONUS;
				element(xml, "bonus", "" + DAILY_BONUS);
			}
			m.lastLogin = today;
			element(xml, "Id", "" + m.id);
			element(xml, "email", form.get("nubee_id"));
			element(xml, "totalChip", "" + m.chips);
			break;
		}
		case "member_regist": {
			String mail = form.get("nubee_id");
			if (members.containsKey(mail)) {
				return error(3, "This Nubee ID is already registered.");
			}
			Member m = new Member();
			m.id = nextMemberId++;
			m.password = form.get("regpassword");
			members.put(mail, m);
			element(xml, "Id", "" + m.id);
			element(xml, "email", mail);
			break;
		}
		case "country_info":
			countries.forEach((code, name) -> {
				xml.append("<entry>");
				element(xml, "countryCode", code);
				element(xml, "countryName", name);
				xml.append("</entry>");
			});
			break;
		case "table":
			for (Table t : tables) {
				xml.append("<entry>");
				element(xml, "name", t.name);
				element(xml, "rule", "" + t.rule);
				element(xml, "hostName", t.host);
				element(xml, "port", "" + t.port);
				element(xml, "sitDownPlayerCount", "" + t.players.size());
				xml.append("</entry>");
			}
			break;
		default:
			return error(9, "Unknown page_id: " + pageId);
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nubee><code>0</code><errorMessage/>" + xml + "</nubee>";
	}

	static String error(int code, String message) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><nubee>");
		element(xml, "code", "" + code);
		element(xml, "errorMessage", message);
		return xml.append("</nubee>").toString();
	}

	static void element(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>')
				.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
				.append("</").append(name).append('>');
	}
}
