package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import server.ServerState.Release;
import server.ServerState.Work;

/**
 * Stand-in for the app's own server, which can't be had: a small HTTP server (plain JDK) that
 * answers every address the app calls once the setting app.server points the app at it (see
 * com.lanlevan.main.net.ServerSetting): the api/mobile2/ actions, the upload host, the older
 * api/mobile/ actions, version.xml and the APK it names, the agreement and service pages, scene
 * XML, images and share pages of works, and reverse geocoding of places. Its answers come from its
 * state (ServerState), which tests seed through {@link #state()}.
 *
 * Start on its own: java -cp <classes>:<gson> server.ReplacementServer [port] (default 8080), then
 * run the app with -Dapp.server=http://127.0.0.1:<port>.
 */
public class ReplacementServer {
    private final ServerState state = new ServerState();
    private final Mobile2Api mobile2 = new Mobile2Api(state);
    private final MobileApi mobile = new MobileApi(state, mobile2);
    private HttpServer http;
    private ExecutorService executor;

    /** Starts listening on the loopback address; port 0 takes a free port. */
    public ReplacementServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The address to give the app as app.server. */
    public String getBaseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public HttpServer getHttpServer() {
        return http;
    }

    public ServerState state() {
        return state;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(new Request(exchange));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.text(500, "text/plain", "server error: " + e);
        }
        if (reply == null) {
            reply = Reply.notFound();
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    Reply route(Request r) {
        String path = r.path;
        if (path.startsWith("/api/mobile2/")) {
            return mobile2.handle(path.substring("/api/mobile2/".length()), r);
        } else if (path.startsWith("/api/mobile/")) {
            return mobile.handle(path.substring("/api/mobile/".length()), r);
        } else if (path.equals("/") && "POST".equals(r.method)) {
            return mobile2.upload(r);
        } else if (path.startsWith("/files/")) {
            ServerState.StoredFile f = state.file(path.substring("/files/".length()));
            return f == null ? null : new Reply(200, f.contentType, f.bytes);
        } else if (path.startsWith("/scene/") && path.endsWith(".xml")) {
            return scene(r, number(path.substring("/scene/".length(), path.length() - ".xml".length())));
        } else if (path.startsWith("/pano/show/")) {
            return showPage(r, number(path.substring("/pano/show/".length())));
        } else if (path.endsWith("/version.xml") || path.equals("/versions/app-camera/android.xml") || path.equals("/versions_android.xml")) {
            return versionXml(r);
        } else if (path.startsWith("/apk/")) {
            Release release = state.release();
            return release == null || !path.equals("/apk/" + release.fileName) ? null
                    : new Reply(200, "application/vnd.android.package-archive", release.apk);
        } else if (path.startsWith("/geocoder/v2")) {
            return geocode(r);
        }
        String page = state.page(path);
        return page == null ? null : Reply.text(200, "text/html", page);
    }

    /** The scene document the player loads from a work's app_config. */
    private Reply scene(Request r, int id) {
        Work w = state.work(id);
        if (w == null) {
            return null;
        }
        String image = r.base + "/files/" + w.image;
        String rect = w.cutsize.length() > 0 ? " rectdata=\"" + xml(w.cutsize) + "\"" : "";
        return Reply.text(200, "text/xml", "<DetuVr>"
                + "<settings init=\"pano1\" initmode=\"default\" enablevr=\"false\" title=\"" + xml(w.name) + "\"/>"
                + "<scenes><scene name=\"pano1\" title=\"" + xml(w.name) + "\" thumburl=\"" + xml(image) + "\">"
                + "<preview url=\"" + xml(image) + "\"/>"
                + "<image type=\"sphere\" url=\"" + xml(image) + "\"" + rect + "/>"
                + "<view hlookat=\"0\" fov=\"60\" defovmax=\"95\"/></scene></scenes></DetuVr>");
    }

    /** The web page of a work (its share address). */
    private Reply showPage(Request r, int id) {
        Work w = state.work(id);
        if (w == null) {
            return null;
        }
        return Reply.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + xml(w.name)
                + "</title></head><body><h1>" + xml(w.name) + "</h1><p>" + xml(w.owner.nickname) + " " + xml(w.address)
                + "</p><img style=\"width:100%\" src=\"" + xml(r.base + "/files/" + w.image) + "\"/></body></html>");
    }

    /** The release document AppUpdater reads (VersionInfo, root "dict"). */
    private Reply versionXml(Request r) {
        Release release = state.release();
        if (release == null) {
            return null;
        }
        return Reply.text(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><dict>"
                + "<key>" + xml(release.versionName) + "</key>"
                + "<string>" + xml(release.description) + "</string>"
                + "<string-en>" + xml(release.descriptionEn) + "</string-en>"
                + "<md5>" + release.md5 + "</md5>"
                + "<must>" + (release.must ? 1 : 0) + "</must>"
                + "<url>" + xml(r.base + "/apk/" + release.fileName) + "</url></dict>");
    }

    /** Reverse geocoding ("lat,lng") to the nearest seeded place, in the map service's JSON shape. */
    private Reply geocode(Request r) {
        String location = r.get("location", "");
        String[] latLng = location.split(",");
        ServerState.Place place = null;
        if (latLng.length == 2) {
            try {
                place = state.nearestPlace(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
            } catch (NumberFormatException e) {
                place = null;
            }
        }
        if (place == null) {
            return null;
        }
        com.google.gson.JsonObject component = new com.google.gson.JsonObject();
        component.addProperty("province", place.province);
        component.addProperty("city", place.city);
        component.addProperty("district", place.district);
        com.google.gson.JsonObject result = new com.google.gson.JsonObject();
        result.addProperty("formatted_address", place.province + place.city + place.district);
        result.add("addressComponent", component);
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("status", 0);
        o.add("result", result);
        return Reply.json(o);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String xml(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ReplacementServer server = new ReplacementServer().start(port);
        // the service always shows a banner: the Find tab's banner takes at least one item
        String banner = server.state().storeFile("banner.jpg", "image/jpeg", ServerState.jpeg(new java.awt.Color(40, 120, 200), 720, 300));
        server.state().addCarousel("活动", "/files/" + banner, "online", server.getBaseUrl() + "/match/appcj/home");
        System.out.println("[replacement server] listening on " + server.getBaseUrl()
                + " - start the app with -Dapp.server=" + server.getBaseUrl());
    }
}
