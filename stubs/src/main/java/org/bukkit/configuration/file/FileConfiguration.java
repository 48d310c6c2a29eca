/*
 * Stand-in for the Bukkit API's FileConfiguration: a configuration that is saved as YAML. With
 * copyDefaults on, saving first copies in every default the file lacks.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

	private final Options options = new Options();

	public FileConfiguration(Map<String, Object> values) {
		super(values, null);
	}

	public Options options() {
		return options;
	}

	/**
	 * A null argument is accepted here and simply removes the defaults, unlike Bukkit, which
	 * throws on null.
	 */
	public void setDefaults(ConfigurationSection defaults) {
		this.defaults = defaults;
	}

	public void save(File file) throws IOException {
		if (options.copyDefaults) {
			copyMissingDefaults();
		}
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try {
			new Yaml(dumperOptions).dump(values, writer);
		} finally {
			writer.close();
		}
	}

	public class Options {

		private boolean copyDefaults;

		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}
}
