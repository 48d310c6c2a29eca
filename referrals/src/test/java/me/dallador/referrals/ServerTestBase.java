package me.dallador.referrals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the built plug-in on the stand-in server in a folder of its own, and feeds it console lines.
 */
public abstract class ServerTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Alice makes the code "mine" and Bob, from another IP, redeems it; needs allowCustomCodes. */
	protected static final String[] ALICE_REFERS_BOB = { "join Alice 10.0.0.1", "as Alice /generatecode mine", "join Bob 10.0.0.2", "as Bob /redeemcode mine" };

	protected Server server;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	protected File dataFile(String name) {
		return new File(folder.getRoot(), "plugins/Referrals/" + name);
	}

	/** Starts the server with Vault; config lines, if any, are written to config.yml first. */
	protected String start(String... config) throws Exception {
		return start(true, config);
	}

	protected String start(boolean vault, String... config) throws Exception {
		if (config.length > 0) {
			dataFile("").mkdirs();
			Files.write(dataFile("config.yml").toPath(), Arrays.asList(config));
		}
		output.reset();
		server = new Server(folder.getRoot(), new PrintStream(output, true, "UTF-8"), vault);
		server.loadPlugin(new File("target/classes"));
		return output.toString("UTF-8");
	}

	protected void restart() throws Exception {
		stop();
		start();
	}

	/** Runs the lines and returns what they printed. */
	protected String run(String... lines) {
		output.reset();
		for (String line : lines) {
			server.command(line);
		}
		return new String(output.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Moves the player's login back, as if the session had lasted that many minutes. */
	protected void backdateLogin(String name, int minutes) throws Exception {
		Field loginTime = Referrer.class.getDeclaredField("loginTime");
		loginTime.setAccessible(true);
		loginTime.setLong(Referrals.info().getReferrer(name), System.currentTimeMillis() - minutes * 60000L);
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
