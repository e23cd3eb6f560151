/*
 * Checks that the exit item shows the Advertisement screen and that its Exit command leaves no
 * PhotoManagerMIDlet running.
 */
package TorleNia;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
  @Test
  public void exitShowsTheEndAdThenEndsTheMidlet() throws Exception
  {
    Phone.start();
    Phone.logIn();
    MenuTest.item(5);
    Phone.waitForTitle("Advertisement");
    Phone.command("Exit");
    Thread.sleep(500);
    assertFalse(MIDletBridge.getCurrentMIDlet() instanceof PhotoManagerMIDlet);
  }
}
