/* Stand-in for the Bukkit API's FileConfiguration: the top-level keys of a YAML file over bundled defaults, read with SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> values = new HashMap<>();

    /** Reads the defaults, then the file, where there is one, over them. */
    public FileConfiguration(InputStream defaults, File file) {
        try (InputStream in = defaults) {
            values.putAll(new Yaml().<Map<String, Object>>load(in));
            if (file.exists()) {
                try (InputStream overrides = new FileInputStream(file)) {
                    values.putAll(new Yaml().<Map<String, Object>>load(overrides));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        return values.get(path) instanceof Number number ? number.intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return values.get(path) instanceof Boolean bool && bool;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (values.get(path) instanceof List<?> items) {
            for (Object item : items) {
                list.add(String.valueOf(item));
            }
        }
        return list;
    }

    /** Defaults would be copied into the file when it is saved, which the plugin never asks for. */
    public FileConfiguration options() {
        return this;
    }

    public FileConfiguration copyDefaults(boolean value) {
        return this;
    }
}
