// Stand-in for the Renren SDK (cn.pelvivio.weibo.renren.StatusSetResponseBean): the answer to a
// published status (result 1: published).
package cn.pelvivio.weibo.renren;

public class StatusSetResponseBean {
	private int result;

	public StatusSetResponseBean(int result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "result: " + result;
	}
}
