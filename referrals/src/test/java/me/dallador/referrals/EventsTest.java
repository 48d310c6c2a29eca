package me.dallador.referrals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * Join, quit, the hourly upkeep, prizes, the economy hook-up and the referral log.
 */
public class EventsTest extends ServerTestBase {

	@Test
	public void aNewPlayerIsWelcomedAfterTheDelayAndAReturningOneGetsOwedRewards() throws Exception {
		start("loginMessageDelay: 40", "allowCustomCodes: true");
		// Waiting 39 stays one short of the 40 login delay. The next single wait reaches it.
		assertFalse(run("join Alice 10.0.0.1", "wait 39").contains("Welcome"));
		assertTrue(run("wait 1").contains("[to Alice] \u00a7aWelcome!"));
		// Alice quits before Bob redeems, so giveRewards finds her offline and queues the referral
		// in owedReferralAwards. Her next join pays it out: the message, the dispatched command
		// and one gold ingot. She is a returning player, so she gets no welcome.
		run("as Alice /generatecode mine", "quit Alice", "join Bob 10.0.0.2", "as Bob /redeemcode mine");
		String out = run("join Alice 10.0.0.1", "wait 40", "inv Alice");
		assertTrue(out, out.contains("[to Alice] \u00a7eBob\u00a7a has redeemed your referral code!"));
		assertTrue(out, out.contains("[dispatch] say Alice referred Bob"));
		assertTrue(out, out.contains("[inv Alice] [GOLD_INGOT:0 x1]"));
		assertFalse(out, out.contains("[to Alice] \u00a7aWelcome"));
	}

	@Test
	public void quitAddsTheSessionsPlayTime() throws Exception {
		start("requiredPlayTime: 2");
		run("join Alice");
		// Three backdated minutes exceed requiredPlayTime 2, and quitting folds that session into
		// her stored time.
		backdateLogin("Alice", 3);
		String out = run("quit Alice", "join Alice", "as Alice /generatecode");
		assertTrue(out, out.contains("[to Alice] \u00a7aYour new referral code is"));
	}

	@Test
	public void upkeepAtStartClearsTheCodesOfAPlayerIdlePastTheLimit() throws Exception {
		start("allowCustomCodes: true");
		run("join Alice", "as Alice /generatecode mine", "quit Alice");
		stop();
		File file = new File(folder.getRoot(), "players.properties");
		Properties players = new Properties();
		players.load(new FileReader(file));
		// A players.properties record is "firstPlayed,lastPlayed". Setting the last play to 20
		// days ago puts Alice past the default removeOldUsersCodes of 14.
		players.setProperty("Alice", "0," + (System.currentTimeMillis() - 20L * 24 * 60 * 60 * 1000));
		players.store(new FileWriter(file), null);
		start();
		assertTrue(run("join Alice", "as Alice /codes").contains("[to Alice] \u00a7cYou have no referral codes."));
	}

	@Test
	public void hourlyUpkeepMakesEachPlayersNameTheirCode() throws Exception {
		start("usePlayerNames: true");
		run("join Alice 10.0.0.1", "join Bob 10.0.0.2");
		assertFalse(run("as Bob /redeemcode Alice").contains("referred by"));
		// 72000 ticks is an hour at Minecraft's 20 ticks a second.
		String out = run("wait 72000", "as Bob /redeemcode Alice");
		assertTrue(out, out.contains("[to Bob] \u00a7aYou have been referred by \u00a7eAlice"));
	}

	@Test
	public void theNthReferralGivesItsPrizeInsteadOfEvery() throws Exception {
		start("useEconomy: true", "allowCustomCodes: true", "Prizes:",
				"  onRedeem: {money: 10, commands: [], items: []}",
				"  onEvery: {money: 100, commands: ['say @p referred @r'], items: ['GOLD_INGOT:0:1']}",
				"  on2: {money: 500, commands: ['say @p got @r'], items: ['diamond:0:2']}");
		run(ALICE_REFERS_BOB);
		run("as Alice /generatecode second", "join Carol 10.0.0.3");
		// Carol is Alice's second referral, so specialPrizes key 2 (on2) replaces onEvery. Alice's
		// balance is 100 from Bob plus 500 from Carol, or 600. Her inventory holds Bob's gold
		// ingot and Carol's two diamonds. Carol gets 10 from onRedeem.
		String out = run("as Carol /redeemcode second", "balance Alice", "inv Alice", "balance Carol");
		assertTrue(out, out.contains("[dispatch] say Alice got Carol"));
		assertFalse(out, out.contains("say Alice referred Carol"));
		assertTrue(out, out.contains("[balance Alice] 600.0"));
		assertTrue(out, out.contains("[inv Alice] [GOLD_INGOT:0 x1, DIAMOND:0 x2]"));
		assertTrue(out, out.contains("[balance Carol] 10.0"));
	}

	@Test
	public void withoutVaultEconomyIsTurnedOff() throws Exception {
		// Passing false registers neither the Vault plug-in nor an economy.
		String log = start(false, "useEconomy: true", "allowCustomCodes: true");
		assertTrue(log, log.contains("[Referrals] Vault-Economy integration failed"));
		String out = run(ALICE_REFERS_BOB);
		assertTrue(out, out.contains("[to Alice] \u00a7eBob\u00a7a has redeemed your referral code!"));
		assertFalse(out, out.contains("Exception"));
	}

	@Test
	public void aReferralWritesOneDatedLineToTheLog() throws Exception {
		start("showReferralsLog: true", "allowCustomCodes: true");
		run(ALICE_REFERS_BOB);
		List<String> lines = Files.readAllLines(dataFile("referralsLog.txt").toPath());
		// The first line is not checked. The second must be the single dated referral entry.
		assertEquals(2, lines.size());
		assertTrue(lines.get(1), lines.get(1).matches("\\[\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\] Player Bob has been referred by Alice"));
	}
}
