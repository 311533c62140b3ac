package com.adsmogo.controller;

/**
 * Stand-in for the AdsMogo SDK: the configuration a layout would get from the AdsMogo server,
 * fixed here to banners (ad type 2) without location.
 */
public class AdsMogoConfigCenter {

	public final ConfigDataList adsMogoConfigDataList = new ConfigDataList();

	public int getAdType() {
		return 2;
	}

	public static class ConfigDataList {

		private final ConfigData current = new ConfigData();

		public ConfigData getCurConfigData() {
			return current;
		}
	}

	public static class ConfigData {

		private final Extra extra = new Extra();

		public Extra getExtra() {
			return extra;
		}
	}

	public static class Extra {

		public int locationOn = 0;
	}
}
