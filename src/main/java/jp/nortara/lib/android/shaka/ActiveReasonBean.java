/*
 * Records which of four triggers fired; isActive is true if any flag is set, and toId packs the
 * flags into one bit mask.
 */
package jp.nortara.lib.android.shaka;

public class ActiveReasonBean {
	public boolean isFindWifi;
	public boolean isLostWifi;
	public boolean isChangeSector;
	public boolean isChangeAcc;
	public ActiveReasonBean() {
		
	}
	
	public boolean isActive() {
		return (isFindWifi || isLostWifi || isChangeSector || isChangeAcc);
	}
	
	/**
	 * Each flag owns one bit, so ids run from 0 to 15; a sector change with Wi-Fi lost gives 0x02
	 * + 0x08 = 10.
	 */
	public int toId() {
		int id = 0x00;
		if(isChangeAcc) {
			id += 0x01;
		}
		if(isChangeSector) {
			id += 0x02;
		}
		if(isFindWifi) {
			id += 0x04;
		}
		if(isLostWifi) {
			id += 0x08;
		}
		
		return id;
	}
}
