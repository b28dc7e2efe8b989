// Stand-in for the UMeng social SDK (com.umeng.socialize.bean.Gender): an account's gender.
package com.umeng.socialize.bean;

public enum Gender {
	MALE
}
