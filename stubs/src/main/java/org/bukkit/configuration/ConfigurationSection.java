/*
 * Stand-in for the Bukkit API's ConfigurationSection: values read by dotted path from a map, with
 * a defaults section for what the map lacks.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

	protected final Map<String, Object> values;
	protected ConfigurationSection defaults;

	public ConfigurationSection(Map<String, Object> values, ConfigurationSection defaults) {
		this.values = values;
		this.defaults = defaults;
	}

	public Object get(String path) {
		Object value = values;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		if (value == null && defaults != null) {
			return defaults.get(path);
		}
		return value;
	}

	/** The section at this path, or null when the path holds no section. */
	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		if (!(value instanceof Map)) {
			return null;
		}
		return new ConfigurationSection((Map<String, Object>) value, defaults == null ? null : defaults.getConfigurationSection(path));
	}

	/** The keys of this section; only the top level is asked for. */
	public Set<String> getKeys(boolean deep) {
		return values.keySet();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	/** Each entry of the list at this path as text; empty when the path holds no list. */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List) {
			for (Object entry : (List<?>) value) {
				list.add(String.valueOf(entry));
			}
		}
		return list;
	}

	/** Copies in, at every level, each default value that this section lacks. */
	protected void copyMissingDefaults() {
		if (defaults == null) {
			return;
		}
		for (Map.Entry<String, Object> entry : defaults.values.entrySet()) {
			Object own = values.get(entry.getKey());
			if (own == null) {
				values.put(entry.getKey(), entry.getValue());
			} else if (own instanceof Map) {
				getConfigurationSection(entry.getKey()).copyMissingDefaults();
			}
		}
	}
}
