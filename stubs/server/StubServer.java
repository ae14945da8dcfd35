// A small working stand-in for the app's configuration, sticker pack and promo feed server, written from the app's calls.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import app.ads.download.ResourcePaths;

/**
 * Serves, on 127.0.0.1 at the port of the app's server_url setting, the documents under
 * stubs/server/data (read from the working directory):
 * <ul>
 * <li>/config/ads.json: the ad and update configuration array (AdConfigHelper.processAdConfig);</li>
 * <li>/config/stickers.json: the sticker catalogue (AdSettings with its items);</li>
 * <li>/ads/promo.json: the promo feed (adsApp), and /ads/collage.html, a promo's link;</li>
 * <li>for each packs/NAME.dat: /resource/s/NAME.dat, and /libs/codef/NAME.io, a zip of one small
 * PNG per colour listed in the .dat, encrypted with the password the app hands zip4j
 * (ResourcePaths.encodedKey), built at start;</li>
 * <li>any other *.png (pack covers, promo icons and covers): a small PNG made at start or on
 * request.</li>
 * </ul>
 * "${base}" in a document becomes http://127.0.0.1:PORT. Any other path answers 404.
 */
public class StubServer {
    private static HttpServer server;
    private static final Map<String, byte[]> documents = new ConcurrentHashMap<>();

    /**
     * Starts the server on 127.0.0.1:port unless it is already running; the documents are read
     * afresh, so a document replaced by serve() comes back.
     */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        String base = "http://127.0.0.1:" + port;
        File data = new File("stubs/server/data");
        documents.clear();
        documents.put("/config/ads.json", read(new File(data, "ads.json"), base));
        documents.put("/config/stickers.json", read(new File(data, "stickers.json"), base));
        documents.put("/ads/promo.json", read(new File(data, "promo.json"), base));
        documents.put("/ads/collage.html", read(new File(data, "collage.html"), base));
        for (File dat : new File(data, "packs").listFiles()) {
            String name = dat.getName().substring(0, dat.getName().length() - ".dat".length());
            documents.put("/resource/s/" + name + ".dat", Files.readAllBytes(dat.toPath()));
            documents.put("/libs/codef/" + name + ".io", packArchive(read(dat)));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", StubServer::answer);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Replaces the document at path with body until the next start; a null body makes the path
     * answer 404.
     */
    public static void serve(String path, String body) {
        if (body == null) {
            documents.remove(path);
        } else {
            documents.put(path, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = documents.get(path);
        if (body == null && path.endsWith(".png")) {
            body = png(path.hashCode() | 0xff000000);
        }
        // Each answer closes its connection, so no client keeps one to a server that has stopped.
        exchange.getResponseHeaders().set("Connection", "close");
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] read(File file, String base) throws IOException {
        return read(file).replace("${base}", base).getBytes(StandardCharsets.UTF_8);
    }

    /** An 8x8 PNG of one colour. */
    private static byte[] png(int argb) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The pack's .io: N.png for each colour of its "stickers" list, in an encrypted zip. */
    private static byte[] packArchive(String pack) throws IOException {
        File dir = Files.createTempDirectory("stub-pack").toFile();
        try {
            JSONArray colours = new JSONObject(pack).getJSONArray("stickers");
            ArrayList<File> files = new ArrayList<>();
            for (int i = 0; i < colours.length(); i++) {
                File file = new File(dir, (i + 1) + ".png");
                Files.write(file.toPath(), png(0xff000000 | Integer.parseInt(colours.getString(i).substring(1), 16)));
                files.add(file);
            }
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(new String(ResourcePaths.encodedKey));
            File zip = new File(dir, "pack.io");
            new ZipFile(zip).addFiles(files, parameters);
            return Files.readAllBytes(zip.toPath());
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            for (File file : dir.listFiles()) {
                file.delete();
            }
            dir.delete();
        }
    }
}
