/*
 * Runs the vote-for-admin plug-in end to end and checks what it prints, what it charges and which
 * lp lines it sends to the console. Before each test a new server loads the compiled classes and
 * three players join with fixed balances, alice being the only op. Each run call clears the
 * captured output first, so an assertion sees only what its own lines printed, while server and
 * plug-in state carry over from call to call within a test.
 */
package me.yourname.voteforadmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Loads the plug-in from target/classes into a fresh stand-in server and drives it as players would.
class VoteForAdminTest {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void loadPlugin() throws Exception {
        // Auto-flush makes each printed line readable at once, and the constructor makes this
        // server the one Bukkit's static calls reach.
        server = new Server(new PrintStream(output, true, StandardCharsets.UTF_8));
        server.load(Path.of("target/classes"));
        // Join order fixes the vote menu's slots: the tests' clicks on 0 and 2 pick alice and
        // carol, so slot 1 is bob.
        run("join alice 2000000 op", "join bob 1500000", "join carol 500000");
    }

    // Carries out the console lines and returns what they printed.
    private String run(String... lines) throws Exception {
        output.reset();
        for (String line : lines) server.handle(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    private double balance(String name) {
        return server.economy.getBalance(Bukkit.getOfflinePlayer(name));
    }

    private String lp(String name) {
        return "[console] lp user " + Bukkit.getOfflinePlayer(name).getUniqueId() + " parent ";
    }

    @Test
    void paidStartNeedsTwoPayersWithTheMoney() throws Exception {
        // Slot 3 confirms paying and slot 5 cancels; carol's 500,000 is too little for the fee,
        // and her balance stays untouched.
        assertTrue(run("carol /startvote", "carol click 3").contains("[to carol] §cBạn không có đủ tiền"));
        assertTrue(run("bob /startvote", "bob click 5").contains("[to bob] §cBạn đã huỷ"));
        assertEquals(500_000, balance("carol"));
        // One payer is not enough; the start comes with bob's payment, taking alice from 2,000,000
        // to 1,000,000 and bob from 1,500,000 to 500,000.
        assertFalse(run("alice /startvote", "alice click 3").contains("[broadcast]"));
        assertTrue(run("bob /startvote", "bob click 3").contains("[broadcast] §eCuộc bình chọn admin đã bắt đầu"));
        assertEquals(1_000_000, balance("alice"));
        assertEquals(500_000, balance("bob"));
    }

    @Test
    void lonePayerIsRefundedAfterFiveMinutes() throws Exception {
        // Paying twice charges alice once; 299 seconds is 5,980 ticks, one second short of the
        // five-minute refund.
        run("alice /startvote", "alice click 3", "alice /startvote", "alice click 3", "wait 299");
        assertEquals(1_000_000, balance("alice"));
        assertTrue(run("wait 1").contains("[to alice] §aKhông đủ người"));
        assertEquals(2_000_000, balance("alice"));
    }

    @Test
    void debugStartIsFreeForOpsOnly() throws Exception {
        // A non-op asking for the debug start gets the confirmation menu, not a free start.
        assertTrue(run("bob /startvote debug").contains("[menu bob] Xác nhận mở bình chọn"));
        // alice's debug start costs nothing, and bob's click in his still-open menu takes nothing
        // either.
        assertTrue(run("alice /startvote debug", "bob click 3").contains("[broadcast] §a[DEBUG]"));
        assertEquals(2_000_000, balance("alice"));
        assertEquals(1_500_000, balance("bob"));
    }

    @Test
    void secondClickReplacesTheFirstPick() throws Exception {
        assertTrue(run("bob /voteadmin").contains("[to bob] §cChưa có cuộc bình chọn"));
        run("alice /startvote debug", "alice /voteadmin", "alice click 0", "bob /voteadmin");
        assertTrue(run("bob click 0").contains("[to bob] §aBạn đã vote cho alice"));
        // Then one vote each of two is 50%, below 65%; counted twice, alice would have 2 of 2.
        run("bob /voteadmin", "bob click 1");
        // 181 seconds passes the 180-second countdown, and the split result grants no admin.
        assertFalse(run("wait 181").contains("addtemp"));
    }

    @Test
    void twoOfThreeVotesWinWhenTheCountdownEnds() throws Exception {
        run("alice /startvote debug", "alice /voteadmin", "alice click 0", "bob /voteadmin", "bob click 2",
            "carol /voteadmin", "carol click 2");
        // 2 of 3 is about 66.7%; the grant line appears only in the 181st second.
        assertFalse(run("wait 180").contains("addtemp"));
        assertTrue(run("wait 1").contains(lp("carol") + "addtemp admin 2h"));
    }

    @Test
    void onlyOpsStopTheVote() throws Exception {
        run("alice /startvote debug");
        assertTrue(run("bob /vote stop").contains("[to bob] §cBạn không có quyền"));
        assertTrue(run("alice /vote stop").contains("[broadcast] §cCuộc bình chọn admin đã bị hủy"));
        assertEquals("", run("wait 181"));
    }

    @Test
    void onlyOpsDeopKnownPlayers() throws Exception {
        assertTrue(run("alice /vote deop carol").startsWith(lp("carol") + "removetemp admin\n"));
        assertEquals("[to alice] §cNgười chơi không tồn tại hoặc chưa từng vào server.\n", run("alice /vote deop nobody"));
        assertEquals("[to bob] §cBạn không có quyền sử dụng lệnh này.\n", run("bob /vote deop carol"));
    }

    @Test
    void tabCompletesTheTypedWord() throws Exception {
        // The trailing space leaves an empty last word that both subcommands match, and "D"
        // matches deop regardless of case.
        assertEquals("[tab] [stop, deop]\n", run("bob tab /vote "));
        assertEquals("[tab] [deop]\n", run("bob tab /vote D"));
        assertEquals("[tab] [carol]\n", run("bob tab /vote deop c"));
    }
}
