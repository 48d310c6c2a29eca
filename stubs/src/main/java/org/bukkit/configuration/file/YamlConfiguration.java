/*
 * Stand-in for the Bukkit API's YamlConfiguration: reads a YAML file or stream through SnakeYAML.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	public YamlConfiguration(Map<String, Object> values) {
		super(values);
	}

	/** An empty configuration when the file does not exist. */
	public static YamlConfiguration loadConfiguration(File file) {
		try {
			return loadConfiguration(file.exists() ? new FileInputStream(file) : null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Reads and closes the stream. */
	public static YamlConfiguration loadConfiguration(InputStream stream) {
		Map<String, Object> values = null;
		if (stream != null) {
			try {
				values = new Yaml().load(new InputStreamReader(stream, StandardCharsets.UTF_8));
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}
		return new YamlConfiguration(values == null ? new LinkedHashMap<String, Object>() : values);
	}
}
