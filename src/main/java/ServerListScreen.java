/*
 * Shows a scrollable list of ServerInfo entries, moves a wrap-around selection with two keys, and
 * connects to and logs in on the chosen server. handleInput changes selectedIndex and
 * scrollTarget, animate eases scrollOffset and slideX toward their targets each frame, and
 * paint paints the rows using those offsets. connect reads the servers and password
 * fields, so both must be filled before it is called.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ServerListScreen extends BaseScreen
{
  private int selectedIndex;
  private int scrollTarget;
  private int scrollOffset;
  private int scrollVelocity;
  private int scrollAccel;
  private int slideX;
  protected String password;
  protected Vector servers;
  /**
   * Loaded once for all instances; if loading fails, the stack trace is printed and the images
   * stay null.
   */
  private static Image serverIcon;
  private static Image loginBackground;

  static
  {
    try
    {
      serverIcon = Image.createImage("/sv.png");
      loginBackground = Image.createImage("/imgBg/login.png");
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public ServerListScreen()
  {
    // One action object backs both the left and the center command, so either key selects the
    // highlighted server.
    SelectServerAction selectAction = new SelectServerAction(this);
    this.leftCommand = new MenuItem("Chọn", selectAction);
    this.centerCommand = new MenuItem("", selectAction);
    this.rightCommand = new MenuItem("Đóng", new CloseScreenAction(this));
  }

  /**
   * The connection is opened only when none is up; login is then sent in both cases with the
   * lowercased account name.
   */
  protected final void connect()
  {
    if (!Connection.getInstance().connected)
    {
      Display2.showStatus("Đang kết nối");
      // Server addresses are stored as "host:port"
      ServerInfo server = (ServerInfo)this.servers.elementAt(this.selectedIndex);
      // The address is split at its first colon: "host:5000" gives host "host" and port 5000.
      // Without a colon, indexOf returns -1 and substring(0, -1) throws
      // StringIndexOutOfBoundsException.
      int colon = server.address.indexOf(":");
      String host = server.address.substring(0, colon);
      String port = server.address.substring(colon + 1);
      Connection.getInstance().open(host, Integer.parseInt(port));

      NetworkClient.getInstance().sync();
    }
    else
    {
      Display2.showStatus("Đang đăng nhập");
    }

    NetworkClient.getInstance().login(Display2.account.toLowerCase(), this.password, "1.3");
  }

  public final void paint(Graphics graphics)
  {
    graphics.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
    BaseScreen.drawBackground(graphics);
    // slideX shifts the whole screen sideways, and animateScroll brings it back to 0.
    graphics.translate(this.slideX, 0);
    graphics.drawImage(loginBackground, 10, 3, 0);
    graphics.setColor(21663);
    graphics.fillRect(0, 35, Display2.screenWidth, BaseScreen.lineHeight);

    graphics.translate(0, BaseScreen.lineHeight + 35);

    graphics.setClip(0, 1, Display2.screenWidth, Display2.screenHeight - 35 - 28 - BaseScreen.lineHeight);

    graphics.translate(0, 5);
    // Subtracting scrollOffset moves the rows up as the list scrolls; the clip above keeps them
    // inside the band between header and footer.
    graphics.translate(0, -this.scrollOffset);

    int y = 0;

    // Row j is drawn at y = 20 * j before scrolling: 18 pixels of row and 2 of gap.
    for (int j = 0; j < this.servers.size(); j++) {
      RoomListScreen.arrow.drawFrame(0, 10, y, 0, graphics);
      RoomListScreen.arrow.drawFrame(1, Display2.screenWidth - 14, y, 0, graphics);
      graphics.setColor(16777215);
      graphics.fillRect(14, y, Display2.screenWidth - 26, 18);
      graphics.setColor(12040119);
      graphics.fillRect(13, y, Display2.screenWidth - 26, 1);
      graphics.fillRect(13, y + 17, Display2.screenWidth - 26, 1);

      if (j == this.selectedIndex) {
        RoomListScreen.selector.drawFrame(0, 10, y, 0, graphics);

        // The middle selector frame is tiled every 20 pixels; with a width of 240 that is (240 -
        // 44) / 20 = 9 tiles, from x 30 to 190.
        for (int k = 0; k < (Display2.screenWidth - 44) / 20; k++)
          RoomListScreen.selector.drawFrame(1, 30 + k * 20, y, 0, graphics);

        RoomListScreen.selector.drawFrame(2, Display2.screenWidth - 30, y, 0, graphics);
      }

      ServerInfo server = (ServerInfo)this.servers.elementAt(j);

      graphics.drawImage(serverIcon, 20, y + 1, 0);

      TextRenderer.normal.drawString(graphics, server.label, 35, y, 0);

      // A status of -1 adds a right-aligned label to the row.
      if (server.status == -1) {
        TextRenderer.normal.drawString(graphics, "Bảo trì", Display2.screenWidth - 10, y + 4, 1);
      }

      y += 20;
    }

    super.paint(graphics);
  }

  public final void handleInput()
  {
    super.handleInput();
    int moved = 0;

    // Selection wraps: stepping past the last row goes to 0, and stepping below 0 goes to the last
    // row.
    if (Display2.keys[8]) {
      Display2.keys[8] = false;
      this.selectedIndex += 1;

      if (this.selectedIndex == this.servers.size()) {
        this.selectedIndex = 0;
      }
      moved = 1;
    } else if (Display2.keys[2]) {
      Display2.keys[2] = false;
      this.selectedIndex -= 1;

      if (this.selectedIndex < 0) {
        this.selectedIndex = (this.servers.size() - 1);
      }
      moved = 1;
    }

    if (moved != 0)
    {
      // paint starts row 0 at y 60 and clips the rows at screenHeight - 27: this target keeps the
      // selected row two rows above the bottom of that band. It is clamped first to the target
      // that shows the last row at the bottom and then to 0, so a short list does not scroll.
      this.scrollTarget = (this.selectedIndex * 20 - (Display2.screenHeight - 145));

      if (this.scrollTarget > (this.servers.size() - 1) * 20 - (Display2.screenHeight - 105)) {
        this.scrollTarget = (this.servers.size() - 1) * 20 - (Display2.screenHeight - 105);
      }
      if (this.scrollTarget < 0) {
        this.scrollTarget = 0;
      }
      // On the first or last row, the offset jumps straight to the target instead of easing.
      if ((this.selectedIndex >= this.servers.size() - 1) || (this.selectedIndex == 0)) {
        this.scrollOffset = this.scrollTarget;
      }

    }
  }

  public final void animate()
  {
    if (this.slideX != 0) {
      // Halves slideX toward zero each frame: -40, -20, -10, -5, -3, -2, -1. The snap is needed
      // because -1 + (1 >> 1) stays -1 forever.
      this.slideX += (-this.slideX >> 1);

      if (this.slideX == -1) {
        this.slideX = 0;
      }
    }
    // Ease the list toward its target using a fixed-point velocity (4 fractional bits)
    if (this.scrollOffset != this.scrollTarget)
    {
      // Example: target 40 and offset 0 give accel 160, offset moves by 10 and velocity keeps 0;
      // the next step gives accel 120, a move of 7 and a kept remainder of 8.
      this.scrollAccel = (this.scrollTarget - this.scrollOffset << 2);
      this.scrollVelocity += this.scrollAccel;
      this.scrollOffset += this.scrollVelocity >> 4;
      this.scrollVelocity &= 15;
    }
  }
}
