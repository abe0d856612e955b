/*
 * Holds an IPv4 address as four ints and steps it octet by octet from a start address toward an
 * end address.
 */
package jp.co.galsalia.net;

public class NetvIp {

	private int[] Ip;
	
	/**
	 * Expects at least four dot-separated decimal parts: fewer throw
	 * ArrayIndexOutOfBoundsException, parts past the fourth are ignored, and values are not
	 * range-checked.
	 */
	public NetvIp(String iparr) {
		String[] ipa = iparr.split("\\.");
		Ip = new int[4]; 
		Ip[0] = Integer.parseInt( ipa[0] );
		Ip[1] = Integer.parseInt( ipa[1] );
		Ip[2] = Integer.parseInt( ipa[2] );
		Ip[3] = Integer.parseInt( ipa[3] );
	}
	
	public NetvIp(int ip1,int ip2,int ip3,int ip4) {
		Ip = new int[4];
		Ip[0] = ip1;
		Ip[1] = ip2;
		Ip[2] = ip3;
		Ip[3] = ip4;
	}
	
	public NetvIp(NetvIp ip) {
		Ip = new int[4];
		Ip[0] = ip.Ip[0];
		Ip[1] = ip.Ip[1];
		Ip[2] = ip.Ip[2];
		Ip[3] = ip.Ip[3];
	}
	
	// endに向かってIPを一つ進める。endに達していればfalseを返す
	public boolean next(NetvIp start,NetvIp end) {
		boolean ret = false;
		int i1 = 0;
		while ((i1 < 4) && (Ip[i1] == end.Ip[i1])) {
			i1++;
		}
		if (i1 != 4) {
			for (int i2 = 4 - 1; i2 >= 0; i2--) {
				if (Ip[i2] == end.Ip[i2]) {
					Ip[i2] = start.Ip[i2];
				} else if( Ip[i2] < end.Ip[i2] ) {
					Ip[i2]++;
					ret = true;
					break;
				} else {
					// An octet above its end value counts down instead of up.
					Ip[i2]--;
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	
	public void setIp(int index,int ip) {
		Ip[index] = ip;
	}
	
	public String toString() {
		return ""+Ip[0]+"."+Ip[1]+"."+Ip[2]+"."+Ip[3];
	}

}
