package com.fsn.cauly.mraview;

/**
 * Stand-in of the Cauly SDK's ad item (not the real SDK): the data of one ad or offer.
 */
public class AdItem {
	public CharSequence title, description;
	public String adId, trackingCode, infoText, imageUrl, backgroundImageUrl, rewardIconUrl, linkUrl, packageName;
	public String iconUrl, thumbnailUrl, bannerImageUrl, resultText, priceText;
	public String landingUrl, referer, contentUrl, readyPe, creativeType, sizeText, appCode, itemId, campaignId;
	public int autoHideSeconds, clickType, itemType, layoutType, rewardAmount, reward, type, adType, productType, width, height;
	public boolean isPremium;
}
