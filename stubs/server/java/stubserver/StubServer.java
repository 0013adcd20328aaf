// 应用后台的替身（stand-in）：真正的后台（api.shopapp.example、workers.example、testworkers.example）
// 在这里无法获得，所以用 JDK 自带的 com.sun.net.httpserver 写一个能真正工作的小服务器。
// 它作为 HTTP 代理被应用访问（useAsProxy），按 Host + 路径分发；状态都在内存里，
// 启动时从 stubs/server/data/stubserver/ 下的数据文件装入。业务接口见 Api.java。
// 业务接口只走 HTTPS：代理的 CONNECT 隧道把 api.shopapp.example:443 接到本机一个 HttpsServer，
// 证书是首次启动时用 JDK 的 keytool 现做的自签证书，useAsProxy 让本 JVM 信任它（如同测试机装了它的根证书）。
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.alibaba.fastjson.JSONObject;

/**
 * Runs three loopback listeners that share one four-thread executor and one request handler: a
 * plain HttpServer that apps reach as an HTTP proxy, an HttpsServer, and a raw socket that accepts
 * CONNECT and pipes bytes to the HttpsServer port. Every request goes through serve, which turns
 * whatever dispatch returns, or any exception as a 500, into the reply, while dispatch picks the
 * answer by host and path from Api, the versions text, the resource files or generated images. The
 * TLS context is static and built once per JVM, so a second start() reuses the same certificate.
 * Call start() before useAsProxy() and the other accessors, and stop() closes all three listeners
 * and the executor.
 */
public class StubServer {
    static final String API_HOST = "api.shopapp.example";
    static final String WORKERS_HOST = "workers.example";
    static final String IMG_HOST = "testworkers.example";
    static final String IMG_BASE = "http://" + IMG_HOST;
    static final Charset UTF8 = Charset.forName("UTF-8");
    /** 首页中部横幅链接的页面, 标题决定 WebviewActivity 的跳转按钮。 */
    static final Map<String, String> PAGES = new LinkedHashMap<String, String>();
    static {
        PAGES.put("/wx/page/factory", "找工厂");
        PAGES.put("/wx/page/expert", "找专家");
        PAGES.put("/wx/page/order", "我的订单");
    }

    private static SSLContext tlsContext;

    private HttpServer server;
    private HttpsServer tls;
    private ServerSocket tunnel;
    private ExecutorService executor;
    private final Api api = new Api();
    private volatile String versions = readText("versions.txt");

    /** 启动一个新的、已装入种子数据的服务器，监听回环地址上的空闲端口。 */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        s.executor = Executors.newFixedThreadPool(4);
        s.server.setExecutor(s.executor);
        final StubServer self = s;
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                self.serve(ex);
            }
        };
        s.server.createContext("/", handler);
        s.server.start();
        s.tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        s.tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        s.tls.setExecutor(s.executor);
        s.tls.createContext("/", handler);
        s.tls.start();
        s.tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                self.acceptTunnels();
            }
        }, "stub-tunnel");
        acceptor.setDaemon(true);
        acceptor.start();
        return s;
    }

    /** 自签证书（CN 与 SAN 都是 api.shopapp.example），本 JVM 里只做一次；同一个上下文既出示它也信任它。 */
    static synchronized SSLContext tlsContext() throws IOException {
        if (tlsContext == null) {
            try {
                File store = File.createTempFile("stub-tls", ".p12");
                store.delete();
                store.deleteOnExit();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                        "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                        "-validity", "3650", "-dname", "CN=" + API_HOST, "-ext", "SAN=dns:" + API_HOST,
                        "-storetype", "PKCS12", "-keystore", store.getPath(),
                        "-storepass", "stubpass", "-keypass", "stubpass")
                        .redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    ks.load(in, "stubpass".toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, "stubpass".toCharArray());
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(ks);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                tlsContext = context;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return tlsContext;
    }

    /** 代理的 HTTPS 入口：只为 api.shopapp.example:443 开隧道（微信 api.weixin.qq.com 必须失败）。 */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                final Socket client = tunnel.accept();
                // 隧道连接会被客户端留着复用，各占一个线程，不占处理请求的线程池
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        openTunnel(client);
                    }
                }, "stub-tunnel-down");
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                // 停止时 accept 被关闭
            }
        }
    }

    private void openTunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    client.close();
                    return;
                }
                head.write(b);
            }
            String[] request = head.toString("ISO-8859-1").split("\r\n")[0].split(" ");
            OutputStream out = client.getOutputStream();
            if (request.length < 2 || !request[0].equals("CONNECT") || !request[1].equalsIgnoreCase(API_HOST + ":443")) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(UTF8));
                client.close();
                return;
            }
            final Socket server = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort());
            out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(UTF8));
            out.flush();
            Thread up = new Thread(new Runnable() {
                @Override
                public void run() {
                    pipe(client, server);
                }
            }, "stub-tunnel-up");
            up.setDaemon(true);
            up.start();
            pipe(server, client);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** 把 from 读到的字节原样写给 to，读完后关掉两头。 */
    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // 另一头已关闭
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
    }

    /** 让本 JVM 的 HTTP(S) 请求都经由本服务器（作为代理）发出，并信任它的证书。 */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        System.clearProperty("http.nonProxyHosts");
        HttpsURLConnection.setDefaultSSLSocketFactory(tlsContext.getSocketFactory());
    }

    /** 最近一次给该手机号发出的验证码；没有则为 null。 */
    public String captchaFor(String phone) {
        return api.captchaFor(phone);
    }

    /** 替换 http://workers.example/app/android/versions.txt 的内容（properties 文本）。 */
    public void setVersions(String text) {
        versions = text;
    }

    /** 之后发出的 token 的有效期（秒）。 */
    public void setTokenLifetimes(int expiresIn, int refreshTokenExpiresIn) {
        api.setTokenLifetimes(expiresIn, refreshTokenExpiresIn);
    }

    /** 让所有已发出的 token 失效（例如后台强制下线），之后的 /auth/ 调用得到 errCode 401。 */
    public void revokeTokens() {
        api.revokeTokens();
    }

    /** 后台操作：把订单推进到某个状态（应用里没有确认、生产、完工的界面），并记一条进度。 */
    public void setOrderStatus(long orderId, String status, String memo) {
        api.setOrderStatus(orderId, status, memo);
    }

    /** 订单在服务器上的当前内容（副本，含 status 进度和 pay 分期），没有则为 null。 */
    public JSONObject order(long orderId) {
        return api.order(orderId);
    }

    /** 账号在服务器上的当前内容（副本，含 password、channelId、headerImg），没有则为 null。 */
    public JSONObject user(long userId) {
        return api.user(userId);
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            resp = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.text(500, "text/plain; charset=UTF-8", "stub server error: " + e);
        }
        try {
            if (resp.body == null) {
                ex.sendResponseHeaders(resp.status, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", resp.contentType);
                ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
                OutputStream out = ex.getResponseBody();
                out.write(resp.body);
                out.close();
            }
        } finally {
            ex.close();
        }
    }

    private Resp dispatch(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        // 隧道只在 acceptTunnels 的端口上开；JDK 的 HttpServer 多半在到这里之前就断开了 CONNECT 连接
        if ("CONNECT".equalsIgnoreCase(method) || uri.getPath() == null) {
            return Resp.text(403, "text/plain; charset=UTF-8", "tunnels are not served");
        }
        // 经隧道来的 HTTPS 请求只带路径，主机名在 Host 头里
        String host = uri.getHost() != null ? uri.getHost()
                : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = uri.getPath();
        if (API_HOST.equalsIgnoreCase(host) && !(ex instanceof HttpsExchange)) {
            return Resp.text(403, "text/plain; charset=UTF-8", "the api is served over https only");
        }
        if (API_HOST.equalsIgnoreCase(host) && path.startsWith("/api/v1/")) {
            Req req = Req.parse(ex);
            if (path.equals("/api/v1/data/updateData")) {
                return updateData(req.header("etag"));
            }
            JSONObject result = api.handle(req, path.substring("/api/v1/".length()));
            if (result != null) {
                return Resp.json(result);
            }
            return Resp.text(404, "text/plain; charset=UTF-8", "no such api: " + path);
        }
        if (WORKERS_HOST.equalsIgnoreCase(host)) {
            if (path.equals("/app/android/versions.txt")) {
                return Resp.text(200, "text/plain; charset=UTF-8", versions);
            }
            if (path.equals("/wx/customer/supplierIntro")) {
                return Resp.text(200, "text/html; charset=UTF-8", readText("supplierIntro.html"));
            }
            String title = PAGES.get(path);
            if (title != null) {
                return Resp.text(200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>"
                        + title + "</title></head><body><h1>" + title + "</h1></body></html>");
            }
        }
        if (IMG_HOST.equalsIgnoreCase(host) && "GET".equals(method)) {
            if (path.startsWith("/upload/")) {
                Api.Upload up = api.upload(path.substring("/upload/".length()));
                return up == null ? Resp.text(404, "text/plain; charset=UTF-8", "no such file")
                        : new Resp(200, up.contentType, up.bytes);
            }
            if (path.matches("/.+\\.(jpg|jpeg|png)")) {
                // Any GET for a .jpg, .jpeg or .png path on the image host gets a generated
                // 160×120 PNG labelled image/png, even when the name ends in .jpg, where a real
                // file host would return the stored image; only paths under /upload/ give back
                // bytes that were actually uploaded.
                return new Resp(200, "image/png", placeholderPng(path));
            }
        }
        return Resp.text(502, "text/plain; charset=UTF-8", "not served by the stand-in: " + host + path);
    }

    /**
     * 数据更新包：etag 为应用本地的 update_time（yyyy-MM-dd HH:mm:ss）。updates.sql 每行以
     * 19 位时间戳开头、后跟一条 SQL；比 etag 新的行连同 home.json 打成 zip
     * （条目 update.sql、home.json），脚本末行把 wks_updatetime 改成最新的时间戳。没有更新时回 304。
     */
    private Resp updateData(String etag) throws IOException {
        String since = etag == null ? "" : etag.trim();
        StringBuilder sql = new StringBuilder();
        String newest = null;
        for (String line : readText("updates.sql").split("\r?\n")) {
            if (line.length() < 21 || line.startsWith("--")) {
                continue;
            }
            String time = line.substring(0, 19);
            if (time.compareTo(since) > 0) {
                sql.append(line.substring(20).trim()).append('\n');
                if (newest == null || time.compareTo(newest) > 0) {
                    newest = time;
                }
            }
        }
        if (newest == null) {
            return new Resp(304, null, null);
        }
        sql.append("UPDATE wks_updatetime SET update_time='").append(newest).append("' WHERE id=1;\n");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("update.sql"));
        zip.write(sql.toString().getBytes(UTF8));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("home.json"));
        zip.write(readText("home.json").getBytes(UTF8));
        zip.closeEntry();
        zip.close();
        return new Resp(200, "application/zip", bytes.toByteArray());
    }

    static String readText(String name) {
        InputStream in = StubServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("missing stub server data file " + name);
        }
        try {
            return new String(readAll(in), UTF8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** 基础数据里引用的图片（此处拿不到原图）：按路径生成一张单色 PNG，同一路径颜色不变。 */
    static byte[] placeholderPng(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** 一个响应：状态码、类型、内容（body 为 null 表示没有内容）。 */
    static class Resp {
        final int status;
        final String contentType;
        final byte[] body;

        Resp(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Resp text(int status, String contentType, String text) {
            return new Resp(status, contentType, text.getBytes(UTF8));
        }

        static Resp json(JSONObject json) {
            return text(200, "application/json; charset=UTF-8", json.toJSONString());
        }
    }

    /** 一个上传的文件部分。 */
    static class Part {
        String contentType;
        byte[] bytes;
    }

    /** 解析后的请求：查询串、表单或 multipart 的字符串参数（可重复），以及文件部分。 */
    static class Req {
        Headers headers;
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        final Map<String, List<Part>> files = new LinkedHashMap<String, List<Part>>();

        static Req parse(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.headers = ex.getRequestHeaders();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                r.parseForm(query);
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = r.header("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                r.parseMultipart(body, type);
            } else if (body.length > 0) {
                r.parseForm(new String(body, UTF8));
            }
            return r;
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        /** 第一个值；没有这个参数时为 null。 */
        String param(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> list(String name) {
            List<String> v = params.get(name);
            return v == null ? new ArrayList<String>() : v;
        }

        List<Part> files(String name) {
            List<Part> v = files.get(name);
            return v == null ? new ArrayList<Part>() : v;
        }

        private void add(String name, String value) {
            List<String> v = params.get(name);
            if (v == null) {
                v = new ArrayList<String>();
                params.put(name, v);
            }
            v.add(value);
        }

        private void parseForm(String text) throws IOException {
            for (String pair : text.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                add(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }

        private void parseMultipart(byte[] body, String type) {
            int b = type.indexOf("boundary=");
            if (b < 0) {
                return;
            }
            String boundary = type.substring(b + "boundary=".length()).trim();
            if (boundary.indexOf(';') >= 0) {
                boundary = boundary.substring(0, boundary.indexOf(';'));
            }
            if (boundary.startsWith("\"")) {
                boundary = boundary.substring(1, boundary.length() - 1);
            }
            byte[] delim = ("--" + boundary).getBytes(UTF8);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int end = next - 2; // 内容后的 CRLF
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
                if (headEnd < 0 || headEnd > end) {
                    break;
                }
                String name = null, filename = null, ctype = null;
                for (String line : new String(body, start, headEnd - start, UTF8).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        name = attr(line, "name");
                        filename = attr(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        ctype = line.substring("content-type:".length()).trim();
                    }
                }
                byte[] content = new byte[Math.max(0, end - headEnd - 4)];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                if (name != null) {
                    if (filename != null) {
                        Part p = new Part();
                        p.contentType = ctype;
                        p.bytes = content;
                        List<Part> v = files.get(name);
                        if (v == null) {
                            v = new ArrayList<Part>();
                            files.put(name, v);
                        }
                        v.add(p);
                    } else {
                        add(name, new String(content, UTF8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String line, String key) {
            int i = 0;
            while ((i = line.indexOf(key + "=\"", i)) >= 0) {
                char before = i == 0 ? ' ' : line.charAt(i - 1);
                if (before == ' ' || before == ';') {
                    int s = i + key.length() + 2;
                    int e = s;
                    while (e < line.length() && !(line.charAt(e) == '"' && line.charAt(e - 1) != '\\')) {
                        e++;
                    }
                    return line.substring(s, e).replace("\\\"", "\"");
                }
                i++;
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = from; i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) {
                    if (data[i + j] != what[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
