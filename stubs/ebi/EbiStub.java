/*
 * Stand-in for EBI's SRS (wgetz) and dbfetch servers, which these machines cannot reach. The app
 * reaches it as its HTTP proxy (http.proxyHost and http.proxyPort), so Rest's addresses stay. It
 * answers from a flat file of made-up EMBL entries, each ended by "//".
 * Start: java stubs/ebi/EbiStub.java [port, 8089] [data file, stubs/embl.dat]
 */
package ebi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EbiStub {
	private static final Pattern PHRASE = Pattern.compile("([&|]?)\"([^\"]*)\"");
	private static final String ENTRY_PATH = "/Tools/dbfetch/dbfetch/embl/";
	private final List<String> entries = new ArrayList<>();

	private EbiStub(Path data) throws IOException {
		String entry = "";
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			entry += line + "\n";
			if (line.startsWith("//")) {
				entries.add(entry);
				entry = "";
			}
		}
	}

	public static HttpServer start(int port, Path data) throws IOException {
		EbiStub stub = new EbiStub(data);
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/srsbin/cgi-bin/wgetz",
				exchange -> reply(exchange, stub.search(exchange.getRequestURI().getRawQuery())));
		server.createContext(ENTRY_PATH, exchange -> {
			String path = exchange.getRequestURI().getPath();
			reply(exchange, stub.fetch(path.substring(path.indexOf(ENTRY_PATH) + ENTRY_PATH.length())));
		});
		server.start();
		return server;
	}

	/**
	 * Reads "-id+noSession+[division:"a"&"b"|"c"]+...+-bv+FIRST+-lv+COUNT" and answers the AC and
	 * DE lines of the hits from FIRST (1-based), COUNT at most.
	 */
	String search(String rawQuery) {
		int open = rawQuery.indexOf('['), close = rawQuery.lastIndexOf(']');
		String expression = URLDecoder.decode(rawQuery.substring(open + 1, close), StandardCharsets.UTF_8);
		List<String> options = Arrays.asList(rawQuery.substring(close + 1).split("\\+"));
		int first = option(options, "-bv", 1), count = option(options, "-lv", Integer.MAX_VALUE);
		int colon = expression.indexOf(':');
		String division = expression.substring(0, colon);
		String lineCode = division.equals("embl-description") ? "DE" : division.equals("embl-acc") ? "AC" : "";
		String answer = "";
		int found = 0;
		for (String entry : entries) {
			Boolean hit = null;
			Matcher phrases = PHRASE.matcher(expression.substring(colon + 1));
			while (phrases.find()) {
				boolean holds = holds(entry, lineCode, phrases.group(2));
				hit = hit == null ? holds : phrases.group(1).equals("|") ? hit || holds : hit && holds;
			}
			if (Boolean.TRUE.equals(hit) && ++found >= first && found - first < count) {
				for (String line : entry.split("\n")) {
					if (line.startsWith("AC ") || line.startsWith("DE ")) {
						answer += line + "\n";
					}
				}
			}
		}
		return answer;
	}

	private static int option(List<String> options, String name, int absent) {
		int at = options.indexOf(name);
		return at < 0 ? absent : Integer.parseInt(options.get(at + 1));
	}

	/** True when a line of the division (its two-letter code; "" for any) holds the phrase, case aside. */
	private static boolean holds(String entry, String lineCode, String phrase) {
		for (String line : entry.split("\n")) {
			if (line.startsWith(lineCode) && line.length() > 2
					&& line.substring(2).toLowerCase().contains(phrase.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/** The whole entry that lists the accession on an AC line, or "" when none does. */
	String fetch(String accession) {
		for (String entry : entries) {
			for (String line : entry.split("\n")) {
				if (line.startsWith("AC ") && Arrays.asList(line.substring(2).trim().split("[;\\s]+")).contains(accession)) {
					return entry;
				}
			}
		}
		return "";
	}

	private static void reply(HttpExchange exchange, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/embl.dat");
		System.out.println("EBI stand-in on 127.0.0.1:" + start(port, data).getAddress().getPort());
	}
}
