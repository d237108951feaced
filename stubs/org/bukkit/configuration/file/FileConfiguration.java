/* Stand-in for the Bukkit API (no registry here serves it): a YAML configuration read and written with SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Values by dotted path ("a.b.c") into nested maps, with the defaults behind them.
 */
public class FileConfiguration {
	private final Map<?, ?> root;
	private final FileConfiguration defaults;

	/**
	 * @param in YAML to read, or null for an empty configuration
	 * @param defaults answers paths that this one lacks, or null
	 */
	public FileConfiguration(InputStream in, FileConfiguration defaults) {
		Map<?, ?> read = in == null ? null : new Yaml().load(in);
		this.root = read == null ? new LinkedHashMap<>() : read;
		this.defaults = defaults;
	}

	public Object get(String path) {
		Object node = root;
		for (String key : path.split("\\.")) {
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		}
		return node == null && defaults != null ? defaults.get(path) : node;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public double getDouble(String path) {
		Object value = get(path);
		// A non-number gives 0 here; Bukkit would fall back to the default's number.
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public long getLong(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	/** This configuration's own values, without its defaults, as YAML. */
	public String saveToString() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(root);
	}
}
