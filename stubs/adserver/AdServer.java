package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad server, which is not rebuilt here: serves the files of one folder over
 * HTTP on a loopback port (404 for any other path) and prints the path of every request it
 * gets. Reports are requests to paths that hold no file, so they are answered 404 and kept in
 * requests().
 */
public class AdServer {

	final File root;
	final HttpServer server;
	final List<String> requests = new ArrayList<String>();

	public AdServer(File root, int port) throws Exception {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		synchronized (requests) {
			requests.add(path);
		}
		System.out.println("ad server: " + exchange.getRequestMethod() + " " + path);
		File file = new File(root, path).getCanonicalFile();
		boolean found = file.isFile() && file.getPath().startsWith(root.getPath() + File.separator);
		byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// http://127.0.0.1:port followed by path
	public String url(String path) {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
	}

	// The paths requested so far, in the order they came
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}

	// java stubs/adserver/AdServer.java FOLDER [PORT]
	public static void main(String[] args) throws Exception {
		AdServer server = new AdServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("ad server: serving " + server.root + " at " + server.url("/"));
	}
}
