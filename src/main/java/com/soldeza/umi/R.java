package com.soldeza.umi;

public final class R {
	private R() {}
	public static final class id {
		public static final int popup = 2131362543;
		private id() {}
	}
	public static final class layout {
		public static final int popup;
		static {
			popup = 2131558630;
		}
		private layout() {}
	}
}
