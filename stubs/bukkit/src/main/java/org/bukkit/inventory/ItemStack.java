//Stand-in for the Bukkit API (see README)
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

/**
 * Unlike Bukkit, this stub has no enchantments or meta.
 */
public class ItemStack
{
	private final Material type;
	private int amount = 1;

	public ItemStack(Material type)
	{
		this.type = type;
	}

	public int getAmount()
	{
		return amount;
	}

	public void setAmount(int amount)
	{
		this.amount = amount;
	}

	public MaterialData getData()
	{
		return new MaterialData(type);
	}
}
