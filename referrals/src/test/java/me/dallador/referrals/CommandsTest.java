package me.dallador.referrals;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The six commands as players and the console type them, with their refusals.
 */
public class CommandsTest extends ServerTestBase {

	@Test
	public void generateCodeMakesARandomTenCharacterCode() throws Exception {
		start();
		String out = run("join Alice", "as Alice /generatecode", "as Alice /codes");
		// (?s) lets .* cross line breaks. The group captures the ten letters and digits from the
		// new-code message, and \1 requires /codes to list that same code as the last line of
		// output.
		assertTrue(out, out.matches("(?s).*\\[to Alice\\] \u00a7aYour new referral code is \u00a7e([0-9A-Za-z]{10})\n.*\\[to Alice\\] \u00a7e- \\1\n"));
	}

	@Test
	public void generateCodeRefusals() throws Exception {
		// With maxCodes 1, Alice's second code "more" is refused. Custom codes let both players
		// ask for the same text "mine".
		start("maxCodes: 1", "allowCustomCodes: true");
		// Bob asks for "mine" after Alice already holds it, which is expected to give "That code
		// cannot be used". A bare /generatecode runs as the console. The perm line sets a
		// per-player value, which wins over the plugin.yml default.
		String out = run("join Alice 10.0.0.1", "join Bob 10.0.0.2", "as Alice /generatecode mine", "as Bob /generatecode mine", "as Alice /generatecode more",
				"as Bob /generatecode a b", "/generatecode", "perm Bob referrals.generate false", "as Bob /generatecode");
		assertTrue(out, out.contains("[to Bob] \u00a7cThat code cannot be used."));
		assertTrue(out, out.contains("[to Alice] \u00a7cYou hold as many codes as you may."));
		assertTrue(out, out.contains("[to Bob] \u00a7c/generatecode <code>"));
		assertTrue(out, out.contains("[console] \u00a7cOnly players can use this command."));
		assertTrue(out, out.contains("[to Bob] \u00a7cYou do not have permission to do that."));
		// referrals.nomax lets Alice past maxCodes, as in canGenerateCodes, so "more" is added
		// beside "mine".
		out = run("perm Alice referrals.nomax true", "as Alice /generatecode more", "as Alice /codes");
		assertTrue(out, out.contains("[to Alice] \u00a7e- mine\n[to Alice] \u00a7e- more"));
	}

	@Test
	public void generateCodeWaitsForPlayTimeAndRefusesWhenNamesAreCodes() throws Exception {
		// A player who has just joined has played 0 minutes, so all 5 required minutes remain.
		start("requiredPlayTime: 5");
		String out = run("join Alice", "as Alice /generatecode");
		assertTrue(out, out.contains("[to Alice] \u00a7cPlay \u00a7e5\u00a7c more minutes before you make a code."));
		stop();
		// Restarting with a new configuration rewrites config.yml, so requiredPlayTime no longer
		// applies here.
		start("usePlayerNames: true");
		out = run("join Alice", "as Alice /generatecode");
		assertTrue(out, out.contains("[to Alice] \u00a7cPlayer names are the codes here"));
	}

	@Test
	public void codesListsTheSendersCodes() throws Exception {
		start("allowCustomCodes: true");
		String out = run("join Alice", "as Alice /codes", "as Alice /generatecode mine", "as Alice /codes");
		assertTrue(out, out.contains("[to Alice] \u00a7cYou have no referral codes."));
		assertTrue(out, out.contains("[to Alice] \u00a7aYour referral codes:\n[to Alice] \u00a7e- mine\n"));
	}

	@Test
	public void redeemCodeTellsBothPlayers() throws Exception {
		start("allowCustomCodes: true");
		String out = run(ALICE_REFERS_BOB);
		assertTrue(out, out.contains("[to Bob] \u00a7aYou have been referred by \u00a7eAlice\u00a7a!"));
		assertTrue(out, out.contains("[to Alice] \u00a7eBob\u00a7a has redeemed your referral code!"));
	}

	@Test
	public void redeemCodeRefusals() throws Exception {
		start("allowCustomCodes: true");
		// Carol shares Alice's IP address. Dave quits and joins again, so he is expected to count
		// as no longer on his first login.
		run("join Alice 10.0.0.1", "as Alice /generatecode a1", "as Alice /generatecode a2", "join Bob 10.0.0.2", "as Bob /generatecode b1",
				"join Carol 10.0.0.1", "join Dave 10.0.0.4", "quit Dave", "join Dave 10.0.0.4");
		// Order matters. Bob's bad attempts come first, then a1 succeeds, so a2 meets "already
		// redeemed". Alice then cannot redeem b1, because she referred Bob.
		String out = run("as Bob /redeemcode", "as Bob /redeemcode nothing", "as Bob /redeemcode b1", "as Carol /redeemcode a1", "as Dave /redeemcode a1",
				"as Bob /redeemcode a1", "as Bob /redeemcode a2", "as Alice /redeemcode b1", "/redeemcode a2");
		assertTrue(out, out.contains("[to Bob] \u00a7c/redeemcode <code>"));
		assertTrue(out, out.contains("[to Bob] \u00a7cThat code cannot be used."));
		assertTrue(out, out.contains("[to Bob] \u00a7cYou cannot redeem your own code."));
		assertTrue(out, out.contains("[to Carol] \u00a7cYou cannot redeem the code of a player on your own IP address."));
		assertTrue(out, out.contains("[to Dave] \u00a7cCodes can only be redeemed on your first login."));
		assertTrue(out, out.contains("[to Bob] \u00a7cYou have already redeemed a referral code."));
		assertTrue(out, out.contains("[to Alice] \u00a7cYou cannot redeem the code of a player you referred."));
		assertTrue(out, out.contains("[console] \u00a7cOnly players can use this command."));
	}

	@Test
	public void referStatsShowsCountsAndRefusesAnUnknownPlayer() throws Exception {
		start("allowCustomCodes: true");
		run(ALICE_REFERS_BOB);
		String out = run("as Bob /referstats", "as Bob /referstats Alice", "as Bob /referstats Nobody", "/refertop");
		assertTrue(out, out.contains("[to Bob] \u00a7aYou have referred \u00a7e0\u00a7a players."));
		assertTrue(out, out.contains("[to Bob] \u00a7eAlice\u00a7a has referred \u00a7e1\u00a7a players."));
		assertTrue(out, out.contains("[to Bob] \u00a7cNobody has never played here."));
		// A ranked /refertop line reads "N. NAME", so this checks that looking up Nobody put no
		// Nobody entry into the ranking.
		assertFalse(out, out.contains(". Nobody"));
	}

	@Test
	public void referTopPagesByTenWithRanksGoingOn() throws Exception {
		start("allowCustomCodes: true");
		run(ALICE_REFERS_BOB);
		// Alice, Bob and ten more players make twelve referrers. Page 1 shows ranks 1 to 10, and
		// page 2 goes on with 11 and 12.
		for (int i = 1; i <= 10; i++) {
			run("join Player" + i);
		}
		String first = run("/refertop");
		assertTrue(first, first.startsWith("[console] \u00a76Top referrers, page 1:\n[console] \u00a7e1. Alice\u00a7a: 1\n"));
		assertTrue(first, first.contains("\u00a7e10. ") && !first.contains("\u00a7e11. "));
		String second = run("/refertop 2");
		assertTrue(second, second.startsWith("[console] \u00a76Top referrers, page 2:\n[console] \u00a7e11. "));
		assertTrue(second, second.contains("\u00a7e12. ") && !second.contains("\u00a7e13. "));
		String refused = run("/refertop two", "/refertop 0");
		assertTrue(refused, refused.contains("[console] \u00a7ctwo is not a number.\n[console] \u00a7c0 is not a page."));
	}

	@Test
	public void fixReferrersResetsPlayTimeForOpsOnly() throws Exception {
		start("requiredPlayTime: 1");
		run("join Alice");
		// The two backdated minutes exceed requiredPlayTime 1, so Alice could make a code until
		// the reset. Alice is no op, so only the console's /fixreferrers takes effect.
		backdateLogin("Alice", 2);
		String out = run("as Alice /fixreferrers", "/fixreferrers", "as Alice /generatecode");
		assertTrue(out, out.contains("[to Alice] \u00a7cYou do not have permission to do that."));
		assertTrue(out, out.contains("[console] \u00a7aEvery stored play time has been reset."));
		assertTrue(out, out.contains("[to Alice] \u00a7cPlay \u00a7e1\u00a7c more minutes"));
	}
}
