/*
 * Two enums pair each constant with a fixed int code: one for the login account type, one for the
 * result kind carried in handler messages.
 */
package com.miviren.voyager.library.sharesdk;

public  class EnumSet {

	public enum AccountType {
		SINA(1), Tencent(2), QZone(3), Wechat(6);
		private int mValue;

		private AccountType(int value) {
			this.mValue = value;
		}

		public int getValue() {
			return this.mValue;
		}
	}

	public enum ResultType {
		COMPLETE(1), CANCEL(2), ERROR(3);
		private int mValue;

		private ResultType(int value) {
			this.mValue = value;
		}

		public int getValue() {
			return this.mValue;
		}
	}
}
