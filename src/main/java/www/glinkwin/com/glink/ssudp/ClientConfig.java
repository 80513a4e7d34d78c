package www.glinkwin.com.glink.ssudp;

/**
 * Configuration of one robot link. The native ssudpNewClient reads these fields by name.
 */
public class ClientConfig {
	public String strcid;
	public String strpwd;
	public String struuid;
	public int self_addr_ip;

	public ClientConfig(String strcid, String strpwd, String struuid) {
		this.strcid = strcid;
		this.strpwd = strpwd;
		this.struuid = struuid;
	}
}
