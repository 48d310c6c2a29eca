package me.dallador.referrals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/**
 * Start, stop and restart, and the texts of messages.yml.
 */
public class StartTest extends ServerTestBase {

	@Test
	public void startWritesTheDataFilesAndCallsUpdaterAndMetrics() throws Exception {
		String log = start();
		for (String name : new String[] { "config.yml", "messages.yml", "referrers.ref", "referralsLog.txt" }) {
			assertTrue(name, dataFile(name).isFile());
		}
		// The written defaults include removeOldUsersCodes 14, the idle limit that EventsTest
		// relies on.
		assertTrue(new String(Files.readAllBytes(dataFile("config.yml").toPath()), "UTF-8").contains("removeOldUsersCodes: 14"));
		assertTrue(log, log.contains("Update check asked for Referrals"));
		assertTrue(log, log.contains("Metrics started for Referrals"));
	}

	@Test
	public void codesAndReferralsSurviveARestart() throws Exception {
		start("allowCustomCodes: true");
		run("join Alice 10.0.0.1", "as Alice /generatecode first", "as Alice /generatecode second", "join Bob 10.0.0.2", "as Bob /redeemcode first");
		restart();
		run("join Alice 10.0.0.1", "join Bob 10.0.0.2");
		// "first" was spent when Bob redeemed it, since codes are single-use without
		// usePlayerNames. Only "second" should survive the restart. Bob's referral should also
		// survive, so he still cannot redeem again.
		String out = run("as Alice /codes", "as Alice /referstats", "as Bob /redeemcode second");
		assertTrue(out, out.contains("[to Alice] \u00a7e- second"));
		assertFalse(out, out.contains("- first"));
		assertTrue(out, out.contains("You have referred \u00a7e1"));
		assertTrue(out, out.contains("[to Bob] \u00a7cYou have already redeemed a referral code."));
	}

	@Test
	public void anUnreadableReferrersFileIsKeptAside() throws Exception {
		start();
		stop();
		// The referrers file is overwritten with bytes that are not a serialized map. A join and a
		// stop then drive a load and a save, after which the bad content is expected under
		// referrers.ref.unreadable.
		Files.write(dataFile("referrers.ref").toPath(), "not a map".getBytes("UTF-8"));
		start();
		run("join Alice");
		stop();
		assertEquals("not a map", new String(Files.readAllBytes(dataFile("referrers.ref.unreadable").toPath()), "UTF-8"));
	}

	@Test
	public void anEditedMessageIsWhatAPlayerSees() throws Exception {
		start();
		stop();
		// The ampersand colour code in the edited text is expected to reach the player as a
		// section-sign code.
		Files.write(dataFile("messages.yml").toPath(), "MESSAGE_NO_CODES: '&dNothing yet'\n".getBytes("UTF-8"));
		start();
		String out = run("join Alice", "as Alice /codes");
		assertTrue(out, out.contains("[to Alice] \u00a7dNothing yet"));
	}
}
