/*
 * Runs a Bukkit plugin that lets players pay through Vault to open a timed vote, vote for any
 * known player through a menu of heads, and, at a 65% share, grant a temporary LuckPerms admin
 * group from the console. Command handling and menu clicks share the vote maps and the
 * votingActive flag. Two paid confirmations (or one debug start) open the vote. The countdown task
 * then ends it, checks the result and clears all vote state.
 */
package me.yourname.voteforadmin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Serves as plugin, event listener and command executor at once, so onEnable registers this one
 * instance for every role.
 */
public class VoteForAdmin extends JavaPlugin implements Listener, TabExecutor {
    /**
     * Maps each voter's UUID to the UUID of the player they chose, so a voter holds at most one
     * vote.
     */
    private final Map<UUID, UUID> votes = new HashMap<>();
    /**
     * Tally per candidate UUID, kept in step with votes so the counts always sum to votes.size().
     */
    private final Map<UUID, Integer> voteCounts = new HashMap<>();
    /**
     * Players who confirmed a paid start request (or a debug start, stored as -1). Only the keys
     * are read here: their count starts the vote and their presence blocks a second charge or
     * allows a refund.
     */
    private final Map<UUID, Long> voteInitiatorTimestamps = new HashMap<>();

    private boolean votingActive = false;
    private Economy economy;
    /**
     * Price charged to open a request and refunded if no vote starts in time.
     */
    private final double VOTE_COST = 1_000_000;
    /**
     * Kept so a new countdown or /vote stop can cancel the running timer.
     */
    private BukkitRunnable voteCountdownTask;

    @Override
    public void onEnable() {
        // Each name must be a command the plugin declares, otherwise getCommand returns null and
        // enabling fails.
        getCommand("voteadmin").setExecutor(this);
        getCommand("startvote").setExecutor(this);
        getCommand("vote").setExecutor(this);
        Bukkit.getPluginManager().registerEvents(this, this);
        // If no Vault economy provider is registered, economy stays null and the confirm button
        // refuses every player as unable to pay.
        setupEconomy();
        getLogger().info("VoteForAdmin enabled.");
    }

    private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp != null) {
            economy = rsp.getProvider();
        }
        return economy != null;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Commands from the console or other non-player senders are silently accepted and do
        // nothing.
        if (!(sender instanceof Player player)) return true;

        if (label.equalsIgnoreCase("startvote")) {
            boolean isDebug = args.length > 0 && args[0].equalsIgnoreCase("debug");

            Inventory confirm = Bukkit.createInventory(null, 9, "Xác nhận mở bình chọn");

            ItemStack accept = new ItemStack(Material.GREEN_WOOL);
            ItemMeta acceptMeta = accept.getItemMeta();
            acceptMeta.setDisplayName("§aĐồng ý mở bình chọn (" + VOTE_COST + "$)");
            accept.setItemMeta(acceptMeta);

            ItemStack decline = new ItemStack(Material.RED_WOOL);
            ItemMeta declineMeta = decline.getItemMeta();
            declineMeta.setDisplayName("§cHuỷ bỏ");
            decline.setItemMeta(declineMeta);

            confirm.setItem(3, accept);
            confirm.setItem(5, decline);

            // A debug start skips the menu and payment and starts the vote at once with a single
            // initiator; without the permission the argument is ignored and the normal menu opens.
            if (isDebug && player.hasPermission("voteforadmin.debug")) {
                voteInitiatorTimestamps.put(player.getUniqueId(), -1L);
                votingActive = true;
                Bukkit.broadcastMessage("§a[DEBUG] Cuộc bình chọn admin đã bắt đầu!");
                startVoteCountdown();
                return true;
            }

            player.openInventory(confirm);
            return true;

        } else if (label.equalsIgnoreCase("voteadmin")) {
            if (!votingActive) {
                player.sendMessage("§cChưa có cuộc bình chọn nào đang diễn ra.");
                return true;
            }

            // Lists every player the server has seen, one head per slot; past 54 players the rest
            // are left out.
            Inventory inv = Bukkit.createInventory(null, 54, "Vote for Admin");
            int slot = 0;
            for (OfflinePlayer target : Bukkit.getOfflinePlayers()) {
                if (slot >= 54) break;
                ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
                SkullMeta meta = (SkullMeta) skull.getItemMeta();
                if (meta != null) {
                    meta.setOwningPlayer(target);
                    meta.setDisplayName("§e" + target.getName());
                    skull.setItemMeta(meta);
                }
                inv.setItem(slot++, skull);
            }

            player.openInventory(inv);
            return true;

        } else if (label.equalsIgnoreCase("vote") && args.length == 1 && args[0].equalsIgnoreCase("stop")) {
            if (!player.hasPermission("voteforadmin.stop")) {
                player.sendMessage("§cBạn không có quyền dừng cuộc bình chọn.");
                return true;
            }

            if (!votingActive) {
                player.sendMessage("§cKhông có cuộc bình chọn nào đang diễn ra.");
                return true;
            }

            votingActive = false;
            votes.clear();
            voteCounts.clear();
            voteInitiatorTimestamps.clear();
            if (voteCountdownTask != null) voteCountdownTask.cancel();

            Bukkit.broadcastMessage("§cCuộc bình chọn admin đã bị hủy bởi " + player.getName() + ".");
            return true;

        } else if (args.length == 2 && args[0].equalsIgnoreCase("deop")) {
            // Reached by /vote deop <name>, since the labels above are handled first.
            if (!player.hasPermission("voteforadmin.deop")) {
                player.sendMessage("§cBạn không có quyền sử dụng lệnh này.");
                return true;
            }

            String targetName = args[1];
            OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

            // hasPlayedBefore screens out names the server has never seen, because
            // getOfflinePlayer returns a player object even for unknown names.
            if (target == null || !target.hasPlayedBefore()) {
                player.sendMessage("§cNgười chơi không tồn tại hoặc chưa từng vào server.");
                return true;
            }

            // Removes the temporary admin group that checkMajority grants, run as the console so
            // the sender needs no LuckPerms rights.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                "lp user " + target.getUniqueId() + " parent removetemp admin"
            );

            player.sendMessage("§aĐã thu hồi quyền admin của " + targetName + ".");
            return true;
        }

        // Returning false makes Bukkit show the command's usage message.
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Offers the words onCommand checks for, keeping those that start with what is typed.
        List<String> options = new ArrayList<>();
        if (label.equalsIgnoreCase("startvote") && args.length == 1) {
            options.add("debug");
        } else if (label.equalsIgnoreCase("vote") && args.length == 1) {
            options.add("stop");
            options.add("deop");
        } else if (label.equalsIgnoreCase("vote") && args.length == 2 && args[0].equalsIgnoreCase("deop")) {
            for (OfflinePlayer target : Bukkit.getOfflinePlayers()) {
                options.add(target.getName());
            }
        }
        // Matching ignores case, so typing "St" after /vote still keeps "stop".
        String typed = args[args.length - 1];
        options.removeIf(option -> !option.regionMatches(true, 0, typed, 0, typed.length()));
        return options;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        String title = e.getView().getTitle();
        // The menus are recognized only by their titles, because both are created with no holder.
        if (!title.equals("Vote for Admin") && !title.equals("Xác nhận mở bình chọn")) return;

        // Cancelling before any other check keeps items from being moved in either menu, including
        // clicks that go on to do nothing.
        e.setCancelled(true);
        ItemStack clicked = e.getCurrentItem();
        // Clicks in the player's own inventory below the menu are blocked but otherwise ignored.
        if (clicked == null || e.getClickedInventory() != e.getView().getTopInventory()) return;

        if (title.equals("Vote for Admin")) {
            if (!votingActive || clicked.getType() != Material.PLAYER_HEAD) return;

            SkullMeta meta = (SkullMeta) clicked.getItemMeta();
            if (meta == null || meta.getOwningPlayer() == null) return;

            UUID targetId = meta.getOwningPlayer().getUniqueId();
            UUID voterId = player.getUniqueId();

            // Changing a vote moves it: if A voted X and now picks Y, X drops by one and Y rises
            // by one, so totals stay equal to the number of voters.
            if (votes.containsKey(voterId)) {
                UUID oldVote = votes.get(voterId);
                voteCounts.put(oldVote, voteCounts.getOrDefault(oldVote, 1) - 1);
            }

            votes.put(voterId, targetId);
            voteCounts.put(targetId, voteCounts.getOrDefault(targetId, 0) + 1);
            player.sendMessage("§aBạn đã vote cho " + meta.getOwningPlayer().getName() + " làm admin!");

        } else if (title.equals("Xác nhận mở bình chọn")) {
            if (clicked.getType() == Material.GREEN_WOOL) {
                // The balance check comes before any state change, so a player who cannot pay
                // leaves no pending request.
                if (economy == null || !economy.has(player, VOTE_COST)) {
                    player.sendMessage("§cBạn không có đủ tiền.");
                    player.closeInventory();
                    return;
                }

                UUID uuid = player.getUniqueId();
                // Charges once per pending request, and not while a vote runs.
                if (!votingActive && !voteInitiatorTimestamps.containsKey(uuid)) economy.withdrawPlayer(player, VOTE_COST);
                // The timestamp is refreshed even when no charge was made, so a second click still
                // counts as a single initiator.
                voteInitiatorTimestamps.put(uuid, System.currentTimeMillis());
                player.sendMessage("§aBạn đã yêu cầu mở bình chọn (đã trừ tiền).");

                // Two distinct confirmers start the vote; the second player's click triggers it
                // and no refund task is scheduled for them.
                if (!votingActive && voteInitiatorTimestamps.size() >= 2) {
                    votingActive = true;
                    Bukkit.broadcastMessage("§eCuộc bình chọn admin đã bắt đầu! Dùng /voteadmin để vote.");
                    startVoteCountdown();
                } else if (!votingActive) {
                    player.sendMessage("§eCần ít nhất 2 người xác nhận. Bạn sẽ được hoàn tiền sau 5 phút nếu không đủ.");
                    // 20 * 60 * 5 = 6000 ticks, five minutes at the standard 20 ticks per second.
                    // The refund happens only if the vote still has not started and the request
                    // was not cleared meanwhile.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            if (!votingActive && voteInitiatorTimestamps.containsKey(uuid)) {
                                voteInitiatorTimestamps.remove(uuid);
                                economy.depositPlayer(player, VOTE_COST);
                                player.sendMessage("§aKhông đủ người. Tiền đã được hoàn lại.");
                            }
                        }
                    }.runTaskLater(VoteForAdmin.this, 20 * 60 * 5);
                } else {
                    player.sendMessage("§cCuộc bình chọn đã bắt đầu rồi.");
                }
            } else if (clicked.getType() == Material.RED_WOOL) {
                player.sendMessage("§cBạn đã huỷ yêu cầu bình chọn.");
            }
            player.closeInventory();
        }
    }

    private void startVoteCountdown() {
        // Cancelling any previous timer keeps two countdowns from ticking down and ending the vote
        // twice.
        if (voteCountdownTask != null) voteCountdownTask.cancel();
        voteCountdownTask = new BukkitRunnable() {
            // Counts down once per run; the vote ends on the run that finds 0, about 181 seconds
            // after start.
            int seconds = 180;
            @Override
            public void run() {
                // Stops the timer without a result when /vote stop has cleared the flag.
                if (!votingActive) {
                    cancel();
                    return;
                }

                if (seconds <= 0) {
                    Bukkit.broadcastMessage("§6Thời gian bình chọn đã kết thúc!");
                    votingActive = false;
                    checkMajority();
                    cancel();
                    return;
                }

                // Titles appear at 180, 150, 60 and 30 seconds and then every second from 10 down
                // to 1, since 0 ends the vote above.
                if (seconds == 180 || seconds == 150 || seconds == 60 || seconds == 30 || seconds <= 10) {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        p.sendTitle("§6Vote admin còn:", "§e" + seconds + " giây", 10, 40, 10);
                    }
                }
                seconds--;
            }
        };
        // First run after 20 ticks, then every 20 ticks, which gives one-second steps.
        voteCountdownTask.runTaskTimer(this, 20L, 20L);
    }

    private void checkMajority() {
        // The share is taken over voters, not online players: 13 of 20 votes is 0.65 and wins, 12
        // of 20 is 0.60 and does not.
        int totalVotes = votes.size();
        for (Map.Entry<UUID, Integer> entry : voteCounts.entrySet()) {
            int voteCount = entry.getValue();
            // No division by zero can occur, because with no voters voteCounts is empty and the
            // loop body never runs.
            double percent = (double) voteCount / totalVotes;
            if (percent >= 0.65) {
                OfflinePlayer winner = Bukkit.getOfflinePlayer(entry.getKey());
                Bukkit.broadcastMessage("§e" + winner.getName() + " đã được vote làm admin! (§a" + (int)(percent * 100) + "%§e)");
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                    "lp user " + winner.getUniqueId() + " parent addtemp admin 2h"
                );
                // At 65% only one candidate can qualify, since two would need more than all the
                // votes.
                break;
            }
        }
        // Clears all vote state whether or not anyone won, so initiators are not refunded after a
        // vote has run.
        votes.clear();
        voteCounts.clear();
        voteInitiatorTimestamps.clear();
    }
}
