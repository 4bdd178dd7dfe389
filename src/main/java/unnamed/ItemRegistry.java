/*
 * Keeps a static map from name to SongInfo that is created on first use. Register keys an item by
 * its file name or by a given name, lookup returns null for null or unknown names, and unregister
 * removes an item by its file name.
 */
package unnamed;

import java.util.Hashtable;

public final class ItemRegistry
 {

  public static void register(SongInfo item)
  {
    String fileName = item.getFileName();
    // Items with a null or empty file name are skipped; a repeated name replaces the earlier item.
    if(fileName != null && !fileName.equals(""))
    {
    	if(items == null)
    		items = new Hashtable();
    	items.put(fileName, item);
    } 
  }

  public static void register(String name, SongInfo item)
  {
    // An empty or null name falls back to the item's file name; if that is null too, the item
    // is not registered.
    if(name == null || name.equals(""))
     name = item.getFileName();
    if(name == null)
      return;
    if(items == null)
    	items = new Hashtable();
    items.put(name, item);
  }

  public static SongInfo lookup(String name)
  {
    if(items == null)
    	items = new Hashtable();
    if(name == null)
      return null;
    if(items.containsKey(name))
    	return (SongInfo)items.get(name);
    else
      return null;
  }

  public static void unregister(SongInfo item)
  {
    if(items != null)
    {
      String name = item.getFileName();
      if(name != null && items.containsKey(name))
    	  items.remove(name);
    }
  }

  private ItemRegistry()
  {
    items = new Hashtable();
  }

  private static Hashtable items;
}
