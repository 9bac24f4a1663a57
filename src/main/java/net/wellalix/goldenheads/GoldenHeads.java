/*
 * Drops a named player head when a player dies, lets eight gold ingots around that head be crafted
 * into a renamed golden apple, and gives regeneration to whoever eats that apple. onEnable
 * registers the listener and the recipe, the death handler makes the ingredient, and the consume
 * handler spots the crafted item only by its lore, so both lore lists must stay identical.
 */
package net.wellalix.goldenheads;

import be.seveningful.nickmyname.utils.NicksCache;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class GoldenHeads extends JavaPlugin implements Listener {
	
	@Override
	public void onEnable() {
		PluginManager pm = getServer().getPluginManager();
		// Registering this instance is what makes the two event handlers below receive events.
		pm.registerEvents(this,  this);
		ItemStack goldenApple = new ItemStack(Material.GOLDEN_APPLE);
		ItemMeta goldenAppleMeta = goldenApple.getItemMeta();
		goldenAppleMeta.setDisplayName(ChatColor.GOLD + "Golden Head");
		List<String> Lore = new ArrayList<>();
		Lore.add(ChatColor.YELLOW + "Eat this to heal 4 hearts");
		Lore.add(ChatColor.YELLOW + "and get 2 absorption hearts.");
		goldenAppleMeta.setLore(Lore);
		goldenApple.setItemMeta(goldenAppleMeta);
		
		ShapedRecipe goldenAppleRecipe = new ShapedRecipe(goldenApple);
		// G fills the eight border slots and H the centre, so one craft takes 8 gold ingots and 1
		// head.
		goldenAppleRecipe.shape("GGG", "GHG", "GGG");
		// Damage value 3 is the player head variant of the skull item
		ItemStack head = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
		
		goldenAppleRecipe.setIngredient('G', Material.GOLD_INGOT);
		goldenAppleRecipe.setIngredient('H', Material.SKULL_ITEM);
		// This replaces the 'H' ingredient set on the line above, so the centre slot needs skull
		// data value 3 and not just any skull.
		goldenAppleRecipe.setIngredient('H', head.getData());
		getServer().addRecipe(goldenAppleRecipe);
	}
	
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e) {
		Player p = e.getEntity().getPlayer();
		
		ItemStack head = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
		SkullMeta headMeta = (SkullMeta) head.getItemMeta();
		// NicksCache is only touched when the NickMyName plugin is loaded.
		if (getServer().getPluginManager().getPlugin("NickMyName") != null) {
		// Compat. with Player Nicknames
			if (NicksCache.isNicked(p.getUniqueId())) {
				// Nicked players get their nickname in the name, and no owner is set.
				headMeta.setDisplayName(ChatColor.GOLD + NicksCache.getNick(p.getUniqueId()) + "'s head");
            } else {
                headMeta.setDisplayName(ChatColor.GOLD + p.getName() + "'s head");
                headMeta.setOwner(p.getName());
                }
			} else {
				headMeta.setDisplayName(ChatColor.GOLD + p.getName() + "'s head");
				headMeta.setOwner(p.getName());
			}
		List<String> Lore = new ArrayList<>();
		Lore.add(ChatColor.YELLOW + "Combine the head with gold to get a golden head.");
		headMeta.setLore(Lore);
		head.setItemMeta(headMeta);
		p.getWorld().dropItem(p.getLocation(), head);
	}
	
	@EventHandler
	public void onPlayerItemConsume(PlayerItemConsumeEvent e) {
		Player p = e.getPlayer();
		List<String> Lore = new ArrayList<>();
		Lore.add(ChatColor.YELLOW + "Eat this to heal 4 hearts");
		Lore.add(ChatColor.YELLOW + "and get 2 absorption hearts.");
		// The match compares the full lore lists, colour codes included, against the lore set in
		// onEnable.
		if (Lore.equals(e.getItem().getItemMeta().getLore())) { 
		// 200 ticks is 10 seconds at 20 ticks per second, and amplifier 1 is Regeneration II.
		p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 200, 1));
		}
	}
}
