// Stand-in for the UMeng social SDK (com.umeng.socialize.bean.SnsAccount): the account that
// comments are written under.
package com.umeng.socialize.bean;

public class SnsAccount {

	public SnsAccount(String userName, Gender gender, String accountIconUrl, String usid) {
	}
}
