/*
 * Shared values: ad sizes in dp as width-height pairs, alignment codes, connect and read timeouts
 * of 10000 ms, and the user agent that GetAdDataTask sends.
 */
package com.obdanex.cgatead;

public interface ObdanexConstants {
	public class SIZE {
		public static int[] BANNER_320X50 = {320,50};
		public static int[] ICON_57X57 = {57,57};
		public static int[] ICON_320X57 = {320,57};
	}
	public class HORIZONTAL {
		public static int LEFT = 1;
		public static int CENTER_HORIZONTAL = 2;
		public static int RIGHT = 3;
		
	}
	public class VERTICAL {
		public static int TOP = 1;
		public static int CENTER_VERTICAL = 2;
		public static int BOTTOM =3;
	}
    public static final int CONNECTION_TIME_OUT = 10000;
    public static final int SO_TIME_OUT = 10000;
	/**
	 * A mobile Safari user-agent string set on every ad request.
	 */
	public static final String OBDANEX_UA = "Mozilla/5.0 (iPhone; CPU iPhone OS 7_0 like Mac OS X; en-us) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11A465 Safari/9537.53";
}
