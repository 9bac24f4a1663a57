/*
 * Integration tests that start a real CraftBukkit server in this process and then drive the
 * GoldenHeads plugin with fake players built from server internals. Each game action runs on the
 * server's main thread through sync, and the results are checked on the test thread. One test
 * checks the head a player drops on death. The other crafts a golden head from that head and eight
 * gold ingots, then compares the effects of eating it with those of a plain golden apple.
 */
package net.wellalix.goldenheads;

import static org.junit.Assert.*;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.Callable;

import net.minecraft.server.v1_8_R3.*;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.craftbukkit.Main;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.BeforeClass;
import org.junit.Test;

public class GoldenHeadsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// The server will not start unless the working directory holds an accepted EULA file.
		Files.write(Paths.get("eula.txt"), "eula=true".getBytes());
		Main.main(new String[] { "--noconsole", "-o", "false", "-h", "127.0.0.1", "-P", "." });
		// Checks every 100 ms, for at most 1200 tries (about two minutes), until the server exists
		// and GoldenHeads is enabled; on timeout the loop just ends.
		for (int i = 0; i < 1200 && (Bukkit.getServer() == null || !Bukkit.getPluginManager().isPluginEnabled("GoldenHeads")); i++) {
			Thread.sleep(100);
		}
	}

	private static <T> T sync(Callable<T> task) throws Exception {
		// callSyncMethod queues the task for the main thread, and get() blocks the test until it
		// has run, wrapping any failure in an ExecutionException.
		return Bukkit.getScheduler().callSyncMethod(Bukkit.getPluginManager().getPlugin("GoldenHeads"), task).get();
	}

	private static Player player(String name) {
		MinecraftServer server = MinecraftServer.getServer();
		WorldServer world = server.getWorldServer(0);
		EntityPlayer entity = new EntityPlayer(server, world, new GameProfile(UUID.randomUUID(), name), new PlayerInteractManager(world));
		new PlayerConnection(server, new NetworkManager(EnumProtocolDirection.SERVERBOUND), entity);
		return entity.getBukkitEntity();
	}

	private static ItemStack headOf(Player p) {
		p.setHealth(0);
		// Killing the player drops items, and reduce keeps the last Item entity in the world,
		// taken here to be the head; get() throws if no item exists.
		return p.getWorld().getEntitiesByClass(Item.class).stream().reduce((a, b) -> b).get().getItemStack();
	}

	@Test
	public void deadPlayerDropsOwnHead() throws Exception {
		SkullMeta meta = (SkullMeta) sync(() -> headOf(player("Steve"))).getItemMeta();
		assertEquals(ChatColor.GOLD + "Steve's head", meta.getDisplayName());
		assertEquals("Steve", meta.getOwner());
	}

	@Test
	public void craftedGoldenHeadGivesRegeneration() throws Exception {
		Player p = sync(() -> player("Notch"));
		ItemStack goldenHead = sync(() -> {
			ItemStack head = headOf(player("Herobrine"));
			Inventory table = p.openWorkbench(null, true).getTopInventory();
			for (int i = 1; i <= 9; i++) {
				// Slot 0 of the workbench is the result and slots 1 to 9 are the grid, so i == 5
				// puts the head in the centre, surrounded by eight gold ingots.
				table.setItem(i, i == 5 ? head : new ItemStack(Material.GOLD_INGOT));
			}
			return table.getItem(0);
		});
		assertEquals(ChatColor.GOLD + "Golden Head", goldenHead.getItemMeta().getDisplayName());
		// Firing the event does not run vanilla eating, so any effect must come from the plugin; a
		// plain golden apple must add none.
		assertTrue(eat(p, new ItemStack(Material.GOLDEN_APPLE)).isEmpty());
		// 200 ticks at amplifier 1 is 10 seconds of Regeneration II.
		assertTrue(eat(p, goldenHead).contains(new PotionEffect(PotionEffectType.REGENERATION, 200, 1)));
	}

	private static Collection<PotionEffect> eat(Player p, ItemStack food) throws Exception {
		return sync(() -> {
			// Only the event is fired; the food is not taken from any inventory.
			Bukkit.getPluginManager().callEvent(new PlayerItemConsumeEvent(p, food));
			return p.getActivePotionEffects();
		});
	}
}
