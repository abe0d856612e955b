/*
 * Pauses and restores Qualcomm CNE's WQE setting and pushes policy strings to it, reaching the
 * vendor classes only through reflection on framework jars. Each public method first checks
 * Customize.isCnE for the device model. isCneSetting and updatePolicy try the cneapiclient
 * CNEManager client first; if building it throws, they fall back to private helpers that fetch the
 * "cneservice" binder from ServiceManager and wrap it with ICNEManager$Stub.asInterface. pauseCne
 * and resumeCne share a boolean in the default SharedPreferences, so resume re-enables CNE only
 * when pause itself turned it off. The helpers catch the reflective exceptions they expect, print
 * them, and answer with null, false or no action.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * QualcommのCNEを解除・再設定するクラス
 *
 */
public class CneControl {
	/**
	 * Sentinel index meaning no matching method or field was found; -1 can never be a real array
	 * index, so every search loop below compares against it.
	 */
	final int CNE_DEFAULT_NUM = -1;
	/**
	 * Jar with the com.quicinc.cne classes used by the binder-based helpers, loaded through
	 * CnePathClassLoader.
	 */
	final String CNE_JAR_FILE_PATH = "/system/framework/com.quicinc.cne.jar";
	/**
	 * Jar with the cneapiclient CNEManager client that the public methods try first; a new
	 * PathClassLoader over it is built on each call.
	 */
	final String CNE_API_FILE_PATH = "/system/framework/cneapiclient.jar";
	/**
	 * SharedPreferences key that is true between a pauseCne that disabled CNE and the resumeCne
	 * that restores it.
	 */
	private final static String CNE_PAUSE_KEY = "CneControl.CNE_PAUSE_KEY";
	/**
	 * Value that isCnE requires when getWQEEnabled returns an Integer rather than a boolean.
	 */
	private int ISCNE_WQE_ON = 2;
	/**
	 * Built in the constructor on CNE models, or by getCnEService otherwise; isCnE, setCnE and the
	 * policy helpers call getCnEService first, which sets it before they load ICNEManager.
	 */
	private PathClassLoader CnePathClassLoader;

	/**
	 * On models Customize.isCnE rejects, the loader stays null until getCnEService creates it.
	 */
	public CneControl() {
		if (Customize.isCnE(Build.MODEL)) {
			CnePathClassLoader = new PathClassLoader(
				CNE_JAR_FILE_PATH, ClassLoader.getSystemClassLoader());
		}
	}

	/**
	 * CNEサービスを取得する
	 *
	 * @return CNEサービス(未取得の場合はnull)
	 */
	@SuppressWarnings("rawtypes")
	private Object getCnEService() {
		Object service = null;
		try {
			// getService is found by scanning public methods by name; if several share the name
			// the last one wins, and if none exists null is returned.
			Class serviceManager =
					ClassLoader.getSystemClassLoader()
						.loadClass("android.os.ServiceManager");
			Method[] resultMethod = serviceManager.getMethods();
			int methodNumber = CNE_DEFAULT_NUM;
			for (int num = 0; num < resultMethod.length; num++) {
				if (resultMethod[num].getName().equals("getService")) {
					methodNumber = num;
				}
			}
			if (methodNumber == CNE_DEFAULT_NUM) {
				return service;
			}
			// The raw binder registered as "cneservice" is cast to IBinder and handed to
			// asInterface below to obtain a callable proxy.
			Object binder = resultMethod[methodNumber].invoke(null, "cneservice");

			// Created here when the constructor skipped it, so the helpers also run on models
			// Customize.isCnE rejects.
			if (CnePathClassLoader == null) {
				CnePathClassLoader = new PathClassLoader(
					CNE_JAR_FILE_PATH, ClassLoader.getSystemClassLoader());
			}

			// asInterface is searched among the stub's declared methods; if it is absent, service
			// stays null.
			Class cneStub = CnePathClassLoader.loadClass(
					"com.quicinc.cne.ICNEManager$Stub");
			Method[] resultMethod2 = cneStub.getDeclaredMethods();

			int methodNumber2 = CNE_DEFAULT_NUM;
			for (int num = 0; num < resultMethod2.length; num++) {
				if (resultMethod2[num].getName().equals("asInterface")) {
					methodNumber2 = num;
				}
			}
			if (methodNumber2 != CNE_DEFAULT_NUM) {
				service =
					resultMethod2[methodNumber2].invoke(null,
							(IBinder) binder);
			}

		} catch (ClassNotFoundException e) {
			// Each failure is printed and reported as no service; callers treat null as CNE being
			// unavailable.
			e.printStackTrace();
			service = null;
		} catch (SecurityException e) {
			e.printStackTrace();
			service = null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			service = null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			service = null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			service = null;
		}

		return service;
	}

	/**
	 * CNEの稼動状態を取得する
	 *
	 * @return CNE設定中ならtrue
	 */
	private boolean isCnE() {
		// Starts true and is cleared by any mismatch or caught failure, so only a successful call
		// returning the expected value yields true.
		boolean isCnE = true;
		Object cneService = getCnEService();
		if (cneService == null) {
			return false;
		}
		try {
			Class cne = CnePathClassLoader.loadClass(
								"com.quicinc.cne.ICNEManager");
			Method method = cne.getMethod("getWQEEnabled");

			// An Integer result must equal ISCNE_WQE_ON, so 2 gives true and 1 gives false; any
			// other type must print as "true".
			Object result = method.invoke(cneService);
			if (result.getClass().equals(Integer.class)) {
				if (Integer.valueOf(result.toString()).intValue()
						!= ISCNE_WQE_ON) {
					isCnE = false;
				}
			} else {
				if (!result.toString().equals("true")) {
					isCnE = false;
				}
			}

		} catch (IllegalAccessException e) {
			e.printStackTrace();
			isCnE = false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			isCnE = false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			isCnE = false;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			isCnE = false;
		}

		return isCnE;
	}

	/**
	 * CNEを設定する
	 *
	 * @param isCnE CNEを設定する場合はtrue
	 */
	private void setCnE(final boolean isCnE) {
		Object cneService = getCnEService();
		if (cneService == null) {
			return;
		}
		try {
			Class cne = CnePathClassLoader.loadClass(
								"com.quicinc.cne.ICNEManager");
			// setWQEEnabled is matched by name and invoked with the boolean boxed; failures are
			// only printed, so callers cannot tell whether the change took effect.
			Method[] resultMethod = cne.getMethods();
			int methodNumber = CNE_DEFAULT_NUM;
			for (int num = 0; num < resultMethod.length; num++) {
				if (resultMethod[num].getName().equals("setWQEEnabled")) {
					methodNumber = num;
				}
			}
			if (methodNumber != CNE_DEFAULT_NUM) {
				resultMethod[methodNumber].invoke(cneService,
						isCnE);
			}

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * CNEサービスのupdateOperatorPolicyをリフレクションで呼び出す
	 *
	 * @param command ポリシー
	 * @return 成功ならtrue
	 */
	private boolean updateOperatorPolicyByRefrection(String command) {
		// Stays true unless the call returns something that does not print as "true" or a caught
		// exception occurs; a missing service or method returns false at once.
		boolean result = true;
		Object cneService = getCnEService();
		if (cneService == null) {
			return false;
		}
		try {
			Class cne = CnePathClassLoader.loadClass(
								"com.quicinc.cne.ICNEManager");
			Method[] resultMethod = cne.getMethods();
			int methodNumber = CNE_DEFAULT_NUM;
			for (int num = 0; num < resultMethod.length; num++) {
				if (resultMethod[num].getName().equals("updateOperatorPolicy")) {
					methodNumber = num;
				}
			}
			if (methodNumber == CNE_DEFAULT_NUM) {
				return false;
			}
			// Compared by string form, so a Boolean true and the string "true" both count as
			// success.
			Object resultValue =
				resultMethod[methodNumber].invoke(cneService, command);
			if (!resultValue.toString().equals("true")) {
				result = false;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (SecurityException e) {
			e.printStackTrace();
			result = false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			result = false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			result = false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * CNEサービスのupdatePolicyをANDSFポリシー種別でリフレクション呼び出しする
	 *
	 * @param command ポリシー
	 * @return 呼び出せた場合はtrue
	 */
	private boolean updatePolicyByRefrection(String command) {
		// Unlike the operator variant, success here means the call completed without an exception;
		// updatePolicy's return value is ignored.
		boolean result = false;
		Object cneService = getCnEService();
		if (cneService == null) {
			return false;
		}
		try {
			Class cne = CnePathClassLoader.loadClass(
								"com.quicinc.cne.ICNEManager");
			Method[] resultMethod = cne.getMethods();
			int methodNumber = CNE_DEFAULT_NUM;
			for (int num = 0; num < resultMethod.length; num++) {
				if (resultMethod[num].getName().equals("updatePolicy")) {
					methodNumber = num;
				}
			}
			if (methodNumber == CNE_DEFAULT_NUM) {
				return result;
			}
			// The policy type comes from POLICY_TYPE_ANDSF in com.quicinc.cne.CNE, searched among
			// declared fields so a non-public one also matches; setAccessible lets it be read.
			Class cne2 = CnePathClassLoader.loadClass(
								"com.quicinc.cne.CNE");
			Field[] resultField = cne2.getDeclaredFields();
			int fieldNumber = CNE_DEFAULT_NUM;
			for (int num = 0; num < resultField.length; num++) {
				if (resultField[num]
						.getName().equals("POLICY_TYPE_ANDSF")) {
					fieldNumber = num;
				}
			}
			if (fieldNumber != CNE_DEFAULT_NUM) {
				resultField[fieldNumber].setAccessible(true);
				Object filedValue =
					resultField[fieldNumber].getInt(cneService);
				resultMethod[methodNumber].invoke(cneService,
					filedValue, command);
				result = true;
			}
		} catch (Exception e) {
			// The catch-all turns any failure into false, which lets updatePolicy go on to the
			// operator variant.
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * CNEの稼動状態を取得する
	 *
	 * @param ctx アプリケーションのコンテキスト
	 * @return CNE設定中ならtrue
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean isCneSetting(final Context ctx) {
		// Stays false on models Customize.isCnE rejects, without touching any CNE class.
		boolean isSetting = false;

		if (Customize.isCnE(Build.MODEL)) {
			try {
				String jarPath = CNE_API_FILE_PATH;
				// A fresh loader and CNEManager instance over the application context are created
				// on every call; nothing is cached between calls.
				PathClassLoader pcl = new PathClassLoader(
					jarPath, ClassLoader.getSystemClassLoader());

				Class cls = pcl.loadClass(
					"com.quicinc.cneapiclient.CNEManager");
				Constructor cn = cls.getConstructor(Context.class);
				Object object = cn.newInstance(ctx.getApplicationContext());

				if (object != null) {
					Method method = cls.getMethod("getWQEEnabled");
					if (method != null) {
						// Parsed with Boolean.valueOf on the string form, so only a
						// case-insensitive "true" gives true; an Integer 2 gives false here,
						// unlike in isCnE.
						isSetting =
							Boolean.valueOf(method.invoke(object).toString());
					}
				}
			} catch (Exception e) {
				// Any failure of the client path, such as a missing jar, class or method, falls
				// back to the binder-based isCnE.
				e.printStackTrace();
				isSetting = isCnE();
			}
		}

		return isSetting;
	}

	/**
	 * CNEを一旦解除する。
	 * 当クラスからの連続使用により、CNEを無効にし続けないようにする
	 *
	 * @param ctx アプリケーションのコンテキスト
	 */
	public void pauseCne(final Context ctx) {
		// The preference is written only when CNE is currently on, so a second pause finds CNE off
		// and cannot disturb a pending resume.
		if (Customize.isCnE(Build.MODEL)) {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			if (isCneSetting(ctx)) {
				Editor editor = pref.edit();
				// The flag is committed before setCnE runs, and setCnE returns nothing, so the
				// flag records the attempt rather than its outcome.
				editor.putBoolean(CNE_PAUSE_KEY, true);
				editor.commit();
				setCnE(false);
			}
		}
	}

	/**
	 * 一旦解除したCNEを再設定する
	 *
	 * @param ctx アプリケーションのコンテキスト
	 */
	public void resumeCne(final Context ctx) {
		if (Customize.isCnE(Build.MODEL)) {
			SharedPreferences pref =
					PreferenceManager.getDefaultSharedPreferences(ctx);
			// Both conditions are needed: CNE must be off now and the flag must show this class
			// turned it off, so CNE disabled elsewhere is left alone.
			if (!isCneSetting(ctx) && pref.getBoolean(CNE_PAUSE_KEY, false)) {
				setCnE(true);
				// Clearing the flag after setCnE matches one pause with at most one resume.
				Editor editor = pref.edit();
				editor.putBoolean(CNE_PAUSE_KEY, false);
				editor.commit();
			}
		}
	}

	/**
	 * CNEのポリシーを更新する
	 *
	 * @param ctx アプリケーションのコンテキスト
	 * @param command ポリシー
	 * @return 更新できた場合はtrue
	 */
	@SuppressWarnings("unchecked")
	public boolean updatePolicy(final Context ctx, final String command) {
		if (Customize.isCnE(Build.MODEL)) {
			// Attempts in order: client updatePolicy with the ANDSF type, then client
			// updateOperatorPolicy; only if loading or constructing the client throws are
			// updatePolicyByRefrection and then updateOperatorPolicyByRefrection used.
			boolean result = false;
			try {
				String jarPath = CNE_API_FILE_PATH;
				PathClassLoader pcl =
					new PathClassLoader(jarPath,
						ClassLoader.getSystemClassLoader());

				@SuppressWarnings("rawtypes")
				Class cls = pcl.loadClass(
					"com.quicinc.cneapiclient.CNEManager");
				@SuppressWarnings("rawtypes")
				Constructor cn = cls.getConstructor(Context.class);
				Object object = cn.newInstance(ctx.getApplicationContext());

				if (object != null) {
					boolean isSuccess = false;
					try {
						Method method =
							cls.getMethod("updatePolicy",
								Integer.class, String.class);
						Field field =
							cls.getDeclaredField("POLICY_TYPE_ANDSF");
						if (method != null && field != null) {
							field.setAccessible(true);
							Object filedValue = field.getInt(cls);
							method.invoke(object,
								filedValue, command);
							// Success means the call returned without an exception; its return
							// value is not inspected.
							isSuccess = true;
							result = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The operator call is tried only when the ANDSF call failed or could not be
					// found.
					if (!isSuccess) {
						try {
							Method method = cls.getMethod("updateOperatorPolicy",
									String.class);
							if (method != null) {
								method.invoke(object, command);
								result = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Runs only when the client path itself failed; the binder helpers' outcome
				// becomes the result.
				boolean success =
						updatePolicyByRefrection(command);
				if (!success) {
					success =
						updateOperatorPolicyByRefrection(command);
				}
				result = success;
			}

			return result;
		}

		// Models Customize.isCnE rejects never reach CNE and report failure.
		return false;
	}

}
