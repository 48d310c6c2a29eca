/*
 * Holds every Referrer in a HashMap keyed by exact player name and saves the whole map with Java
 * serialization to referrers.ref in the data folder. getReferrer doubles as a create-on-miss
 * lookup, while ReferrerExists only checks. Rankings are built by sorting a copy of the values by
 * referral count.
 */
package me.dallador.referrals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.Player;

public class ReferralsInfo 
{
	private static Comparator<Referrer> COMPARATOR = new Comparator<Referrer>()
	{
		@Override
		public int compare(Referrer o1, Referrer o2) 
		{
			// Sorts ascending by number of referrals.
			return o1.getReferrals().size() - o2.getReferrals().size();
		}	
	};
	
	HashMap<String, Referrer> referrers = new HashMap<String, Referrer>();
	Referrals main;
	
	public ReferralsInfo(Referrals main)
	{
		this.main = main;
	}
	
	public void fixReferrers()
	{
		// Rebuilds the values array on every pass. The map itself is not changed; only the
		// referrer field of entries whose value is null is set to an empty string.
		for(int i = 0; i < referrers.size(); i++)
		{
			Referrer r = referrers.values().toArray(new Referrer[0])[i];
			
			if((r.getReferrer() == null))
			{
				r.setReferrer("");
			}
		}
	}
	
	public List<Referrer> getTopReferrers(int from, int to)
	{
		// Builds the top `to` entries, then keeps indices from `from` up to `to` - 1. For example,
		// from 10 and to 20 with 15 referrers yields indices 10 to 14. A `from` at or past the
		// list size returns an empty list.
		List<Referrer> top = getTopReferrers(to);
		List<Referrer> result = new ArrayList<Referrer>();
		
		int num = to;
		
		if(from > top.size())
			return result;
		
		if(num > top.size())
		{
			num = top.size();
		}
		
		for(int i = from; i < num; i++)
		{
			result.add(top.get(i));
		}
		
		return result;
	}
	
	public List<Referrer> getTopReferrers(int numtop)
	{
		List<Referrer> top = new ArrayList<Referrer>();
		
		for(Referrer r : referrers.values())
		{
			top.add(r);
		}
		
		// Sorts ascending, then reverses so the highest count comes first. Ties end up in reverse
		// HashMap iteration order, so their relative order is not fixed.
		Collections.sort(top, COMPARATOR);
		top = invertArray(top);
		
		List<Referrer> result = new ArrayList<Referrer>();
		
		int num = numtop;
		
		if(num > top.size())
		{
			num = top.size();
		}
		
		for(int i = 0; i < num; i++)
		{
			result.add(top.get(i));
		}
		
		return result;
	}
	
	public List<Referrer> invertArray(List<Referrer> unReversed) 
	{

	    List<Referrer> reversed = new ArrayList<Referrer>();

	    for (int i = 0; i < unReversed.size(); i++) 
	    {
	        // Inserting each element at index 0 reverses the list, at a cost quadratic in its
	        // size.
	        reversed.add(0, unReversed.get(i));
	    }     
	    return reversed;
	}

	public Referrer getReferrerByCode(String code)
	{
		Referrer r = null;
		// Returns the first referrer in map iteration order whose codes match, or null when none
		// does.
		for(Referrer ref : referrers.values())
		{
			if(ref.hasReferralCode(code))
			{
				r = ref;
				break;
			}
		}
		return r;
	}
	
	/**
	 * The lookup is case-sensitive on the name. A miss creates a new Referrer and stores it, so
	 * this never returns null.
	 */
	public Referrer getReferrer(String name)
	{
		if(referrers.containsKey(name))
			return referrers.get(name);
		
		Referrer r = new Referrer(name);
		referrers.put(name, r);
		
		return r;
	}
	
	public String generateCode(Player player) 
	{
		return getReferrer(player).generateCode();
	}

	public Referrer getReferrer(Player p) 
	{
		return getReferrer(p.getName());
	}
	
	public boolean codeExists(String code) 
	{
		if (getReferrerByCode(code) != null)
			return true;
		return false;
	}
	
	public boolean ReferrerExists(String name)
	{
		return referrers.containsKey(name);
	}
	
	public HashMap<String, Referrer> getReferrers()
	{
		return this.referrers;
	}
	
	public void save()
	{
		File file = getReferrersFile(main.getDataFolder());
		save(referrers, file);
	}
	
	public void load()
	{
		File file = getReferrersFile(main.getDataFolder());
		referrers = load(file);
		// A failed or unreadable load starts with an empty map instead of stopping startup. The
		// unreadable file is kept as referrers.ref.unreadable, so the next save does not overwrite it.
		if(referrers == null)
		{
			file.renameTo(new File(file.getPath() + ".unreadable"));
			referrers = new HashMap<String, Referrer>();
		}
	}
	
	/**
	 * Any exception, including a non-serializable element, is printed and swallowed, so the caller
	 * is not told that the write failed.
	 */
	public static void save(Object object, File f) 
	{
		try 
		{
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
	        oos.writeObject(object);
	        oos.flush();
	        oos.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The cast to T is unchecked here, so a wrong type surfaces as a ClassCastException in the
	 * caller. Any exception inside, including a missing or corrupt file, is printed and yields
	 * null.
	 */
	public static <T> T load(File f)
	{
	    try (FileInputStream fis = new FileInputStream(f); ObjectInputStream ois = new ObjectInputStream(fis))
	    {
	        return (T) ois.readObject();
	    } 
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    return null;
	}
	
	/**
	 * Returns the file (dataFolder)/referrers.ref which stores the referrers,
	 * creating it with an empty map if it does not exist yet.
	 */
	public static File getReferrersFile(File dataFolder)
	{
		File file = new File(dataFolder, "referrers.ref");	
		if(!file.exists())
		{
			try 
			{
				file.createNewFile();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			save(new HashMap<String, Referrer>(), file);
		}
		
		return file;
	}

}
