/*
 * Runs a parallel host search in which each range added with addSearchIp gets its own
 * SearchRunnable, and start launches one thread per range. When a thread finds a responding
 * address, it pauses all threads and sends GET_IP to the handler. The owner then reads getResult
 * and calls nextSearchConnect to resume. IP_NONE is sent when every range is exhausted.
 */
package jp.co.galsalia.net;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;

public class NetvIpSearch {
	public static final int GET_IP = 0;
	public static final int IP_NONE = 1;

	/**
	 * Set while a reported result awaits the handler; threads stop pinging but keep polling
	 * checkFinish.
	 */
	volatile boolean	Pause;
	SearchRunnable		ResultRunnable;
	Handler				ResultHandler;
	private ArrayList	SearchRunnableList;
	String				IP;
	
	public NetvIpSearch(Handler hn) {
		IP = null;
		ResultHandler = hn;
		SearchRunnableList = new ArrayList();
		Pause = false;
	}
	
	public void addSearchIp(NetvIp start,NetvIp end){
		SearchRunnable rn = new SearchRunnable(this,start,end);
		SearchRunnableList.add(rn);
	}
	
	public void start(){
		Iterator it = SearchRunnableList.iterator();
		while (it.hasNext()) {
			SearchRunnable rn = (SearchRunnable)(it.next());
			new Thread(rn).start();
		}
	}
	
	/**
	 * Returns true for an empty list.
	 */
	final boolean checkFinish() {
		boolean ret = false;
		int c1 = 0;
		Iterator it = SearchRunnableList.iterator();
		while (it.hasNext()) {
			SearchRunnable rn = (SearchRunnable)(it.next());
			if (rn.Finish) c1++;
		}
		if (c1 == SearchRunnableList.size()) ret = true;
		return ret;
	}

	/**
	 * Marks every runnable finished so their loops return, and runnables that return this way send
	 * no IP_NONE.
	 */
	public void finish()
	{
		Iterator it = SearchRunnableList.iterator();
		while (it.hasNext()) {
			SearchRunnable rn = (SearchRunnable)(it.next());
			rn.Finish = true;
		}
	}

	public String getResult(){
		return IP;
	}
	
	/**
	 * Must follow a GET_IP report, because ResultRunnable is unset until then. The reporting
	 * thread has already exited, so a new thread resumes its range from the next address unless
	 * next reports the range finished.
	 */
	public void nextSearchConnect(){
		if (!ResultRunnable.next()) {
			new Thread(ResultRunnable).start();
		}
		Pause = false;
	}
	
}
