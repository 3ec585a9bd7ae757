/*
 * Stand-in for the conversion servers s3.docservice.example and s4.docservice.example that
 * DocumentToPdfFragment and the pdf2word.html asset page talk to. The conversions are done for
 * real by LibreOffice headless (soffice); runs and tests map both host names to 127.0.0.1 with
 * -Djdk.net.hosts.file=stubs/docservice/hosts. It answers over HTTPS with the self-signed
 * certificate for both names in stubs/docservice/docservice.p12 (made once with keytool, password
 * docservice), which runs and tests trust with -Djavax.net.ssl.trustStore=<that file>.
 *
 * Requests answered (any host; doubled slashes in paths are taken as one):
 *   POST /convert/app.php, POST /convert/app-win.php  multipart fields localfile (the office
 *        file) and randomname: converts it to <randomname>.pdf; 200 "ok", 500 when it fails.
 *   GET  /convert/p3r68-cdx67/<name>  a converted file (.pdf or .docx), 404 when there is none.
 *   POST /convert/pdf2word.php  multipart field localfile (a PDF): converts it to .docx and
 *        answers a page linking to https://<host>/convert/p3r68-cdx67/<name>.docx.
 * Every request sent to a host name put in setFailing is answered 503.
 *
 * Start by hand, from the project folder:
 *   java -cp <classes> docservice.DocService [port (443)] [failing host]
 */
package docservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DocService implements HttpHandler {
    private static final String FOLDER = "/convert/p3r68-cdx67/";
    private static final String KEY_STORE = "stubs/docservice/docservice.p12";
    private static final char[] KEY_STORE_PASSWORD = "docservice".toCharArray();

    private final File dir;
    private final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
    private HttpsServer server;
    private ExecutorService executor;

    public DocService(File dir) {
        this.dir = dir;
    }

    /**
     * Starts an HTTPS server on 127.0.0.1:port keeping its files in a new temporary folder; its key
     * is read from KEY_STORE, relative to the working folder (the project folder).
     */
    public static DocService start(int port) throws IOException {
        File dir = File.createTempFile("docservice", "");
        dir.delete();
        dir.mkdirs();
        DocService service = new DocService(dir);
        service.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(KEY_STORE);
            keys.load(in, KEY_STORE_PASSWORD);
            in.close();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEY_STORE_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            service.server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        service.server.createContext("/", service);
        service.executor = Executors.newCachedThreadPool();
        service.server.setExecutor(service.executor);
        service.server.start();
        return service;
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /** While on, every request to this host name (e.g. s3.docservice.example) gets a 503. */
    public void setFailing(String host, boolean on) {
        if (on) {
            failing.add(host);
        } else {
            failing.remove(host);
        }
    }

    public static void main(String[] args) throws IOException {
        DocService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        if (args.length > 1) {
            service.setFailing(args[1], true);
        }
        System.out.println("docservice listening, files in " + service.dir);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String hostPort = ex.getRequestHeaders().getFirst("Host");
            String host = hostPort == null ? "" : hostPort.replaceFirst(":\\d+$", "");
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath().replaceAll("/+", "/"), "UTF-8");
            if (failing.contains(host)) {
                send(ex, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith(FOLDER)) {
                File file = converted(path.substring(FOLDER.length()));
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else if (file.getName().endsWith(".docx")) {
                    ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
                    send(ex, 200, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", read(new FileInputStream(file)));
                } else {
                    send(ex, 200, "application/pdf", read(new FileInputStream(file)));
                }
            } else if ("POST".equals(ex.getRequestMethod())
                    && (path.equals("/convert/app.php") || path.equals("/convert/app-win.php"))) {
                Map<String, Part> parts = parseMultipart(ex);
                Part file = parts.get("localfile");
                Part name = parts.get("randomname");
                if (file == null || name == null
                        || convert(file, new String(name.data, StandardCharsets.UTF_8), "pdf", null) == null) {
                    send(ex, 500, "text/plain", "conversion failed".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                }
            } else if ("POST".equals(ex.getRequestMethod()) && path.equals("/convert/pdf2word.php")) {
                Part file = parseMultipart(ex).get("localfile");
                File out = file == null ? null
                        : convert(file, "word" + System.currentTimeMillis(), "docx:MS Word 2007 XML", "writer_pdf_import");
                if (out == null) {
                    send(ex, 500, "text/plain", "conversion failed".getBytes(StandardCharsets.UTF_8));
                } else {
                    String link = "https://" + hostPort + FOLDER + out.getName();
                    String page = "<!DOCTYPE html><html><body><a href=\"" + link + "\">" + out.getName()
                            + "</a></body></html>";
                    send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The converted file of that name, or null; waits for a conversion in progress (it may be the
     * one asked for, when the client stopped waiting for the upload's answer).
     */
    private synchronized File converted(String name) {
        File file = new File(dir, new File(name).getName());
        return file.isFile() ? file : null;
    }

    /**
     * Saves the upload as base.<its extension> and has soffice convert it into dir; returns the
     * converted file, or null when soffice made none. One conversion at a time, as soffice runs
     * share one profile (kept in the temporary folder, so only the first run ever sets it up).
     */
    private synchronized File convert(Part upload, String base, String format, String inFilter)
            throws IOException, InterruptedException {
        base = new File(base).getName();
        String fileName = upload.fileName == null ? "" : upload.fileName;
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
        File work = new File(dir, "in");
        work.mkdirs();
        File in = new File(work, base + ext);
        FileOutputStream os = new FileOutputStream(in);
        os.write(upload.data);
        os.close();
        File out = new File(dir, base + "." + format.replaceFirst(":.*", ""));
        out.delete();
        ProcessBuilder pb = new ProcessBuilder("soffice",
                "-env:UserInstallation=" + new File(System.getProperty("java.io.tmpdir"), "docservice-profile").toURI(), "--headless");
        if (inFilter != null) {
            pb.command().add("--infilter=" + inFilter);
        }
        pb.command().add("--convert-to");
        pb.command().add(format);
        pb.command().add("--outdir");
        pb.command().add(dir.getAbsolutePath());
        pb.command().add(in.getAbsolutePath());
        pb.redirectErrorStream(true);
        Process p = pb.start();
        read(p.getInputStream());
        p.waitFor();
        in.delete();
        return out.isFile() && out.length() > 0 ? out : null;
    }

    private static class Part {
        String fileName;
        byte[] data;
    }

    /** Splits a multipart/form-data body into its parts by field name. */
    private static Map<String, Part> parseMultipart(HttpExchange ex) throws IOException {
        Map<String, Part> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replaceFirst(";.*", "").replace("\"", "");
        byte[] body = read(ex.getRequestBody());
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            if (name != null) {
                Part part = new Part();
                part.fileName = attribute(headers, "filename");
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2; // the CRLF before the delimiter
                part.data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, part.data, 0, part.data.length);
                parts.put(name, part);
            }
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                for (String item : line.split(";")) {
                    item = item.trim();
                    if (item.startsWith(key + "=")) {
                        return item.substring(key.length() + 1).replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
