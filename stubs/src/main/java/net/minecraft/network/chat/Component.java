// Stand-in for Minecraft's Component: a literal or translatable text. Translations come from every
// assets/<namespace>/lang/en_us.json on the class path, read once; an unknown key shows as itself.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Component {
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Map<String, String> language;

    private final String text;
    private final boolean translate;

    private Component(String text, boolean translate) {
        this.text = text;
        this.translate = translate;
    }

    public static Component literal(String text) {
        return new Component(text, false);
    }

    public static Component translatable(String key) {
        return new Component(key, true);
    }

    public static Component empty() {
        return new Component("", false);
    }

    public String getString() {
        return translate ? language().getOrDefault(text, text) : text;
    }

    /**
     * Translations load once from every en_us.json on the class path and never reload; the game
     * loads the chosen language, with en_us as fallback, through its resource manager and reloads
     * it when resources reload.
     */
    private static synchronized Map<String, String> language() {
        if (language == null) {
            Map<String, String> map = new HashMap<>();
            for (URL url : langFiles()) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject obj = JsonParser.parseReader(in).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                        map.put(e.getKey(), e.getValue().getAsString());
                    }
                } catch (IOException | RuntimeException e) {
                    throw new IllegalStateException("Unreadable language file " + url, e);
                }
            }
            language = map;
        }
        return language;
    }

    /** Every en_us.json under assets/ in the class path's folders and jars. */
    private static Set<URL> langFiles() {
        Set<URL> found = new LinkedHashSet<>();
        try {
            Enumeration<URL> roots = Component.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) scanRoot(roots.nextElement(), found);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot list the class path's assets", e);
        }
        return found;
    }

    private static void scanRoot(URL assets, Set<URL> found) throws IOException {
        if ("file".equals(assets.getProtocol())) {
            try {
                scanFolder(Paths.get(assets.toURI()), found);
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
        } else if ("jar".equals(assets.getProtocol())) {
            URLConnection c = assets.openConnection();
            c.setUseCaches(false);
            if (c instanceof JarURLConnection jc) {
                scanJar(jc.getJarFile(), jc.getJarFileURL().toString(), found);
            }
        }
    }

    private static void scanFolder(Path assets, Set<URL> found) throws IOException {
        if (!Files.isDirectory(assets)) return;
        try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
            for (Path ns : namespaces) {
                Path lang = ns.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(lang)) found.add(lang.toUri().toURL());
            }
        }
    }

    private static void scanJar(JarFile jar, String jarUrl, Set<URL> found) throws IOException {
        try (jar) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (LANG_ENTRY.matcher(name).matches()) found.add(new URL("jar:" + jarUrl + "!/" + name));
            }
        }
    }
}
