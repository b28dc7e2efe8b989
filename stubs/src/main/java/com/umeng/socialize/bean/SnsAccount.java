// Stand-in for the UMeng social SDK (com.umeng.socialize.bean.SnsAccount): the account that
// comments are written under.
package com.umeng.socialize.bean;

public class SnsAccount {
	private String userName;
	private Gender gender;
	private String accountIconUrl;
	private String usid;

	public SnsAccount(String userName, Gender gender, String accountIconUrl, String usid) {
		this.userName = userName;
		this.gender = gender;
		this.accountIconUrl = accountIconUrl;
		this.usid = usid;
	}
}
