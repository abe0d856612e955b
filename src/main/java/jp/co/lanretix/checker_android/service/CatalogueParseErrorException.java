/*
 * Checked exception whose message is the given text; it also keeps the MgrService it was created
 * for.
 */
package jp.co.lanretix.checker_android.service;

/**
 * カタログ不正のExceptionクラス.<br>
 */
class CatalogueParseErrorException extends Exception  {
	public CatalogueParseErrorException(MgrService mgrService, String str) {
		super(str);
		this.mgrService = mgrService;
	}
	
	final private MgrService mgrService;
}
