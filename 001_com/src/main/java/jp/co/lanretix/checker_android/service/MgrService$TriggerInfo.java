package jp.co.lanretix.checker_android.service;

public class MgrService$TriggerInfo {
	final MgrService service;
	public String app = null;
	public int type = 0;
	public String text = null;
	public boolean isfail = false;

	public MgrService$TriggerInfo(MgrService service, String setapp, int settype, String settext,
			boolean setisfail, int setappid, String setendLog) {
		this.service = service;
		app = setapp;
		type = settype;
		text = settext;
		isfail = setisfail;
	}
}
