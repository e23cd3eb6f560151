package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

// Stand-in for the ad service: a plain screen with one command, no ads fetched. Closing it ends the
// MIDlet when shown at "end" (the menu's exit), else sets the previous screen current again.
public final class AdScreen implements CommandListener
{
  private MIDlet midlet;
  private Displayable previous;
  private boolean atEnd;

  public AdScreen(MIDlet midlet, Hashtable params)
  {
    this.midlet = midlet;
    this.atEnd = "end".equals(params.get("showAt"));
    Display display = Display.getDisplay(midlet);
    this.previous = display.getCurrent();
    Form ad = new Form("Advertisement");
    ad.append("Stand-in ad, zone " + params.get("zoneId"));
    ad.addCommand(new Command(this.atEnd ? "Exit" : "Close", Command.OK, 0));
    ad.setCommandListener(this);
    display.setCurrent(ad);
  }

  public void commandAction(Command command, Displayable displayable)
  {
    if (this.atEnd)
    {
      this.midlet.notifyDestroyed();
      return;
    }
    Display.getDisplay(this.midlet).setCurrent(this.previous);
  }
}
