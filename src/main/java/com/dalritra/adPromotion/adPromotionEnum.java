/*
 * Only a holder for the nested AD_DIRECTION enum, LEFT or RIGHT.
 */
package com.dalritra.adPromotion;

public class adPromotionEnum {
	public enum AD_DIRECTION { LEFT, RIGHT }
}
