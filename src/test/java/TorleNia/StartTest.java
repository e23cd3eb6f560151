/*
 * Checks a fresh start: the canvas first, then screen 10, where a tap at the bottom leads to
 * screen 9 showing AppState.loginMessage.
 */
package TorleNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest
{
  @Test
  public void splashThenInstructionsThenSkipToLogin() throws Exception
  {
    Phone.start();
    assertSame(PhotoManagerCanvas.class, Phone.current().getClass());
    Phone.waitFor(10);
    Phone.tap(120, 312);
    Phone.waitFor(9);
    assertEquals(AppState.loginMessage, ((PhotoManagerCanvas)Phone.current()).statusMessage);
  }
}
