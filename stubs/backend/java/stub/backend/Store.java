/*
 * Part of the stand-in for the app's REST backend, which cannot be had here (see README).
 */
package stub.backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The server's data: named tables of rows, seeded from every *.json file of the seed folder (each an
 * object of table name to rows; files that name the same table add rows to it).
 */
public class Store {
    private final Path seedDir;
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();

    public Store(Path seedDir) {
        this.seedDir = seedDir;
        reset();
    }

    /** Drops every change and loads the seed again. */
    @SuppressWarnings("unchecked")
    public synchronized void reset() {
        tables.clear();
        try (Stream<Path> files = Files.list(seedDir)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().collect(Collectors.toList())) {
                Map<String, Object> seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                for (Map.Entry<String, Object> e : seed.entrySet()) {
                    for (Object row : (List<Object>) e.getValue()) {
                        table(e.getKey()).add(new LinkedHashMap<>((Map<String, Object>) row));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the seed in " + seedDir, e);
        }
    }

    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Rows of the table where each key/value pair matches, values compared as text. */
    public synchronized List<Map<String, Object>> where(String table, Object... keyValues) {
        return find(table, row -> {
            for (int i = 0; i < keyValues.length; i += 2) {
                if (!same(row.get((String) keyValues[i]), keyValues[i + 1])) return false;
            }
            return true;
        });
    }

    public synchronized List<Map<String, Object>> find(String table, Predicate<Map<String, Object>> test) {
        return table(table).stream().filter(test).collect(Collectors.toList());
    }

    /** The first matching row, or null. */
    public synchronized Map<String, Object> one(String table, Object... keyValues) {
        List<Map<String, Object>> rows = where(table, keyValues);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds the row, giving it the next id when it has none. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        if (!row.containsKey("id")) {
            long max = 0;
            for (Map<String, Object> r : table(table)) {
                if (r.get("id") instanceof Number) max = Math.max(max, ((Number) r.get("id")).longValue());
            }
            row.put("id", max + 1);
        }
        table(table).add(row);
        return row;
    }

    public synchronized void delete(String table, Map<String, Object> row) {
        table(table).remove(row);
    }

    public static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        return Objects.equals(String.valueOf(a), String.valueOf(b));
    }

    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
