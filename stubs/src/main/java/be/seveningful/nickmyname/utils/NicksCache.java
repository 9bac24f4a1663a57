// Stand-in for the NickMyName plugin.
package be.seveningful.nickmyname.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class NicksCache extends JavaPlugin {

	private static final Map<UUID, String> nicks = new HashMap<>();

	public static boolean isNicked(UUID uuid) {
		return nicks.containsKey(uuid);
	}

	public static String getNick(UUID uuid) {
		return nicks.get(uuid);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (!(sender instanceof Player) || args.length != 1) {
			return false;
		}
		nicks.put(((Player) sender).getUniqueId(), args[0]);
		return true;
	}
}
