/*
 * Scans one address range on its own thread, checking each address with NetvNetworkConnection.ping
 * and reporting hits through the shared NetvIpSearch. Its Finish flag stays false while a hit is
 * pending, so the search is not seen as exhausted. The flag is set when the range ends or an
 * exception occurs.
 */
package jp.co.galsalia.net;

class SearchRunnable implements Runnable {

	private NetvIp StartIp;
	private NetvIp ThisIp;
	private NetvIp EndIp;
	boolean Finish;
	final NetvIpSearch search;
	
	public SearchRunnable(NetvIpSearch search,NetvIp startip,NetvIp endip) {
		this.search = search;
		StartIp = startip;
		EndIp = endip;
		// A copy, so stepping ThisIp never changes the caller's start address.
		ThisIp = new NetvIp(StartIp);
		Finish = false;
	}

	public void run() {
		searchConnect();
	}
	
	/**
	 * Returns true when the range is exhausted, the reverse of NetvIp.next.
	 */
	public boolean next()
	{
		boolean ret = false;
		ret = ThisIp.next(StartIp, EndIp);
		if (!ret) {
			Finish = true;
		}
		ret = Finish;
		return ret;
	}
	
	private void searchConnect() {
		try {
			while (true) {
				if (!search.Pause) {
					String ts = ThisIp.toString();
					if( NetvNetworkConnection.ping(ts) ) {
						 setResult(ts);
						 // Returns without setting Finish; nextSearchConnect later restarts this
						 // runnable.
						 return;
					 }
					// Every runnable may already be finished, for example after finish();
					// returning here skips the IP_NONE message.
					if (search.checkFinish()) {
						return;
					}
					if (!ThisIp.next(StartIp, EndIp)) {
						break;
					}
				 } else {
						if (search.checkFinish()) {
							return;
						}
				 }
			 }
		} catch (java.lang.Exception e) {
			NetvDebug.err(this,"searchConnect error:"+e.toString());
		}
		Finish = true;
		// Only a thread that sees every runnable finished reports IP_NONE.
		if (search.checkFinish()){
			search.ResultHandler.sendEmptyMessage(NetvIpSearch.IP_NONE);
		}
	}
	
	private void setResult(String ts)
	{
		// Busy-waits while another thread's result is pending, and gives up if the search
		// finishes. The lock is the shared search, so only one thread reports at a time.
		synchronized (search) {
		while (search.Pause) {
			if( search.checkFinish() ) {
				return;
			}
		}
		// Recording itself lets nextSearchConnect resume this range, and setting Pause stops the
		// other threads pinging.
		search.ResultRunnable = this;
		search.IP = ts;
		search.Pause = true;
		search.ResultHandler.sendEmptyMessage(NetvIpSearch.GET_IP);
		}
	}

}
