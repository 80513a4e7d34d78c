/*
 * Carries one reply text, set by PrivateUdpQueue to the payload or "Error".
 */
package www.glinkwin.com.glink.ssudp;

public class PrivateUdpRecv {
	public String msg = "";

	public PrivateUdpRecv(String response) {
		this.msg = response;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
