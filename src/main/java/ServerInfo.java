/**
 * One row of the server list: its "host:port" address, the label shown and its status (-1 is
 * maintenance).
 */
public final class ServerInfo {

    public String address;
    public String label;
    public int status;

    public ServerInfo(String address, String label, int status) {
        this.address = address;
        this.label = label;
        this.status = status;
    }
}
