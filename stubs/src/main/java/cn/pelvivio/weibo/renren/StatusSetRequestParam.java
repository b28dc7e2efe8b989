// Stand-in for the Renren SDK (cn.pelvivio.weibo.renren.StatusSetRequestParam): a status to publish.
package cn.pelvivio.weibo.renren;

public class StatusSetRequestParam {
	private String status;

	public StatusSetRequestParam(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
