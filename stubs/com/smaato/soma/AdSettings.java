package com.smaato.soma;

/**
 * Stand-in for the Smaato SDK: publisher, ad space, format and dimension of the banners asked for.
 */
public class AdSettings {

	private int publisherId;
	private int adspaceId;
	private AdType adType = AdType.ALL;
	private AdDimension adDimension;

	public int getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(int publisherId) {
		this.publisherId = publisherId;
	}

	public int getAdspaceId() {
		return adspaceId;
	}

	public void setAdspaceId(int adspaceId) {
		this.adspaceId = adspaceId;
	}

	public void setAdType(AdType adType) {
		this.adType = adType;
	}

	public void setAdDimension(AdDimension adDimension) {
		this.adDimension = adDimension;
	}

	/**
	 * The query part of a request; publisher and ad space only when set, as AdDownloader adds
	 * "0" for them otherwise.
	 */
	public String getRequestString() {
		StringBuilder s = new StringBuilder("format=").append(adType.name().toLowerCase());
		if (publisherId != 0) {
			s.append("&pub=").append(publisherId);
		}
		if (adspaceId != 0) {
			s.append("&adspace=").append(adspaceId);
		}
		if (adDimension != null) {
			s.append("&dimension=").append(adDimension.name().toLowerCase());
		}
		return s.toString();
	}
}
