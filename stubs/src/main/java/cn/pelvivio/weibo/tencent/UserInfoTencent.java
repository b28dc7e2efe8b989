// Stand-in for the Tencent weibo SDK helper (cn.pelvivio.weibo.tencent.UserInfoTencent): a
// user/info answer.
package cn.pelvivio.weibo.tencent;

public class UserInfoTencent {
	private String openid = "";
	private String name = "";
	private String nick = "";
	private String head = "";

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}
}
