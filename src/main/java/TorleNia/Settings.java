/*
 * The constructor opens or creates the store and pads it to four records holding "null", so any
 * index from 0 to 3 can be read or written. store is static and set only by the constructor, which
 * must run before read or write.
 */
package TorleNia;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// The app's settings in one RMS record store, one record a value: 0 user id, 1 access token, 3 the app's uid.
public final class Settings
{
  private static final int COUNT = 4;
  private static RecordStore store;

  public Settings()
  {
    try
    {
      store = RecordStore.openRecordStore("PhotoManager", true);
      while (store.getNumRecords() < COUNT)
      {
        byte[] unset = "null".getBytes();
        store.addRecord(unset, 0, unset.length);
      }
    }
    catch (RecordStoreException e)
    {
      e.printStackTrace();
    }
  }

  public static String read(int index)
  {
    try
    {
      // RMS record ids start at 1, hence index + 1. A read error returns "null", the same text as
      // an unset value.
      return new String(store.getRecord(index + 1));
    }
    catch (RecordStoreException e)
    {
      return "null";
    }
  }

  public static void write(int index, String value)
  {
    try
    {
      byte[] data = String.valueOf(value).getBytes();
      store.setRecord(index + 1, data, 0, data.length);
    }
    catch (RecordStoreException e)
    {
      e.printStackTrace();
    }
  }
}
