/*
 * Runs over-the-air updates for registered modules. It asks a SOAP update server which modules
 * have newer versions, downloads each package, checks its MD5 checksum, then has each module back
 * itself up and apply the update. It records what changed so revert can undo it later. init must
 * run first: it sets the context, creates the update, revert, download and package folders under
 * the app files directory, and registers the default modules. update runs the whole pipeline on
 * the caller's thread, while calcelUpdate can be called from another thread and acts through
 * shared volatile flags and the in-flight HTTP request.
 */
package com.ixtetor.wifi.update;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Xml;

import com.ixtetor.wifi.database.ACNConfigDb;
import org.apache.commons.codec.digest.DigestUtils;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Singleton obtained through getInstance. Methods read mContext and the folder paths, which only
 * init assigns, so init must be called once before any update, check, or revert method. Listener
 * callbacks run on whichever thread is executing the operation.
 */
public class ACNUpdateManager{

    private static final String TAG = "ACNUpdateManager";
    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile ACNUpdateManager instance = null;

    /**
     * the local device has no update
     */
    public static final int UPDATE_NO_UPDATE_FOUND = 50;

    /**
     * the local device has an update available
     */
    public static final int UPDATE_FIND_UPDATE = 51;

    /**
     * Error codes returned by this class's methods or thrown inside ACNOperationException. For
     * example, getUpdatePackagesInfo throws ERR_UPDATE_UNKNOWN_RESPONSE_CODE for a reply code
     * other than 50 or 51. They are mixed with codes from IxtetorWifiRoaming and with the literal
     * 1000.
     */
    public static final int ERR_NO_MODULE_FOUND =       0x41B;
    public static final int ERR_NO_UPDATE_FOUND =       0x41C;
    public static final int ERR_UPDATE_DEPENDENCE_ERR = 0x41D;
    public static final int ERR_UPDATE_MODULE_UNREGISTERED = 0x41E;
    public static final int ERR_UPDATE_RESPONSE_CONTENT_ERR = 0x41F;
    public static final int ERR_UPDATE_CANNOT_REVERT = 0x420;
    public static final int ERR_UPDATE_UNKNOWN_RESPONSE_CODE = 0x421;
    public static final int ERR_UPDATE_PARTLY_SUCCESS = 0x422;
    public static final int ERR_UPDATE_CANCELED = 0x423;
    public static final int ERR_UPDATE_TIMEOUT = 0x424;

    /**
     * Chunk size for copying a download response into its file; each read may fill less than the
     * whole buffer.
     */
    private static final int BUFFER_SIZE = 4096;
    public static final String UP_MODULE_NAME_ROAMING_JAR =   "roamingjar";
    public static final String UP_MODULE_NAME_ROAMING_CFG =   "configdb";
    public static final String UP_MODULE_NAME_ROAMING_PB  = "phonebook";

    /**
     * Registry from the name returned by a module's getModuleInfo().getName() to the module.
     * getLocalModulesInfo builds the request from it, and updateModules and revert look modules up
     * by the name the server sends back, so that name must equal the registered one. Registering
     * the same name again replaces the earlier module.
     */
    private Map  mRegisteredModules = new HashMap();

    /**
     * The GET that is currently downloading a package. It is kept in a field so calcelUpdate on
     * another thread can abort it; update sets it back to null when it finishes.
     */
    private HttpGet mHttpDownloader;
    private Context mContext;
    private String updateFolder;
    private String revertFolder;
    private String downloadFolder;
    private String updatePackageFolder;
    private String updateServerURL;
    /**
     * Shared between the thread running update and any thread calling calcelUpdate, hence
     * volatile. mUpdating rejects a second concurrent update. mCancelUpdate is polled between
     * download steps and is reset together with mUpdating at the end of update.
     */
    private volatile boolean mUpdating;
    private volatile boolean mCancelUpdate;
    private Listener mListener;

    private ACNUpdateManager(){
        //do nothing
    }

    /**
     * Serialises the version check request as a SOAP envelope: general device information, then
     * one module element with name and version per local module. The result is returned as a
     * string, and getUpdateResponse posts it byte-for-byte.
     */
    private String buildPostBody(ACNUpdateGeneralInfo generalInfo, List localModulesInfo)
                    throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", null);
        //<soap:Envelope>
        serializer.startTag("", "soap:Envelope");
        serializer.attribute("", "xmlns:soap",
                        "http://schemas.xmlsoap.org/soap/envelope/");
        serializer.attribute("", "xmlns:xsi",
                        "http://www.w3.org/2001/XMLSchema-instance");
        serializer.attribute("", "xmlns:xsd",
                        "http://www.w3.org/2001/XMLSchema");

        //<soap:Body>
        serializer.startTag("", "soap:Body");
        //<checkVersion
        serializer.startTag("", "checkVersion");
        serializer.attribute("", "xmlns",
                        "http://serviceportal.wifi.ixtetor.com/");
        //<ACNUpdateRequest>
        serializer.startTag("", "ACNUpdateRequest");
        // Resetting the default namespace to empty keeps ACNUpdateRequest and its children out of
        // the service namespace declared on checkVersion.
        serializer.attribute("", "xmlns", "");
        //<generalInformation>
        serializer.startTag("", "generalInformation");
        serializer.startTag("", "CID");
        serializer.text(generalInfo.getCID());
        serializer.endTag("", "CID");

        serializer.startTag("", "DID");
        serializer.text(generalInfo.getDID());
        serializer.endTag("", "DID");

        serializer.startTag("", "OS");
        serializer.text(generalInfo.getOS());
        serializer.endTag("", "OS");

        serializer.startTag("", "OSVersion");
        serializer.text(generalInfo.getOSVersion());
        serializer.endTag("", "OSVersion");

        serializer.startTag("", "service");
        serializer.text(generalInfo.getService());
        serializer.endTag("", "service");

        serializer.startTag("", "lastUpdateDatetime");
        serializer.text(generalInfo.getLastUpdateTime());
        serializer.endTag("", "lastUpdateDatetime");

        serializer.startTag("", "testFlag");
        // The test flag is read from the config database each time a request is built, so a
        // changed flag takes effect on the next check.
        serializer.text(String.valueOf(ACNConfigDb.getInstance().getTestFlag()));
        serializer.endTag("", "testFlag");

        //</generalInformation>
        serializer.endTag("", "generalInformation");
        //<modules>
        serializer.startTag("", "modules");

        // Each entry must be an ACNModuleInfo, or the cast fails. An empty list still produces an
        // empty modules element.
        for (Iterator i = localModulesInfo.iterator(); i.hasNext();) {
            ACNModuleInfo moduleInfo = (ACNModuleInfo) i.next();

            serializer.startTag("", "module");
            serializer.startTag("", "name");
            serializer.text(moduleInfo.getName());
            serializer.endTag("", "name");

            serializer.startTag("", "version");
            serializer.text(moduleInfo.getVersion());
            serializer.endTag("", "version");
            //</module>
            serializer.endTag("", "module");
        }

        //</modules>
        serializer.endTag("", "modules");
        //</ACNUpdateRequest>
        serializer.endTag("", "ACNUpdateRequest");
        //</checkVersion>
        serializer.endTag("", "checkVersion");
        //</soap:Body>
        serializer.endTag("", "soap:Body");
        //</soap:Envelope>
        serializer.endTag("", "soap:Envelope");
        serializer.endDocument();

        return writer.toString();
    }

    /**
     * Downloads every package in order and stops at the first failure. On failure it notifies the
     * listener with that module's name and new version and returns the error. Returns 0 only when
     * every package downloaded and verified without a cancel request.
     */
    private int downLoadAvailableUpdates(List updatesInfo) {
        if(updatesInfo==null) {
            ACNLog.d(TAG, "parameter is null");
            return IxtetorWifiRoaming.ERR_INVALID_PARAM;
        }

        if(updatesInfo.size() == 0) {
            ACNLog.d(TAG, "No update package to download.");
            return 0;
        }

        Iterator iter   = updatesInfo.iterator();

        // The cancel flag is checked before each package, so a cancel stops the run at the next
        // package boundary even if no transfer was aborted.
        while(iter.hasNext() && !mCancelUpdate) {

            ACNModuleUpdateInfo moduleInfo = (ACNModuleUpdateInfo)iter.next();
            int error = downloadUpdatePackage(moduleInfo);
            if(error!=0) {
                ACNLog.d(TAG, "download failed");
                if (mListener!=null)
                    mListener.onUpdate("com.ixtetor.wifi.roaming.action.DOWNLOAD_UPDATE_FAILED",
                                    new Object[]{moduleInfo.getModuleName(), moduleInfo.getNewVersion()});
                return error;
            }
        }

        // Cancelling during the last package can still leave the loop normally, so the flag is
        // checked again to report ERR_UPDATE_CANCELED rather than success.
        if(!mCancelUpdate)
            return 0;
        else
            return ACNUpdateManager.ERR_UPDATE_CANCELED;
    }

    /**
     * Fetches one package over HTTP GET into downloadFolder under the module name, then compares
     * its MD5 with the checksum from the server reply. On success it stores the file path on
     * moduleInfo and returns 0. Missing responses, path problems, I/O errors, cancellation, and
     * checksum mismatches each map to one of the returned error codes.
     */
    private int downloadUpdatePackage(ACNModuleUpdateInfo moduleInfo) {
        if(moduleInfo == null || ACNUtility.isStringEmptyOrNull(moduleInfo.getDownloadURL())) {
            return IxtetorWifiRoaming.ERR_INVALID_PARAM;
        }

        String url      = moduleInfo.getDownloadURL();
        ACNLog.d(TAG, "download: "+moduleInfo.getModuleName()+
                        " at url: "+url);
        HttpClient client   = new DefaultHttpClient();
        // Stored in the shared field so calcelUpdate can abort this exact request while execute or
        // the read loop is blocked.
        mHttpDownloader     = new HttpGet(url);


        HttpResponse response = null;
        // Transport exceptions are only printed. The response then stays null and control falls
        // through to the ERR_NO_UPDATE_FOUND return at the end.
        try {
            response = client.execute(mHttpDownloader);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(response != null) {
            HttpEntity entity   = response.getEntity();

            if(entity!=null) {
                InputStream in = null;

                try {
                    in = entity.getContent();
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                if(in == null) {
                    client.getConnectionManager().shutdown();
                    return ERR_NO_UPDATE_FOUND;
                }

                FileOutputStream outStream = null;
                // The module name from the server becomes the file name, so each module's download
                // overwrites the package left by an earlier run.
                String updateFilePath = downloadFolder+"/"+moduleInfo.getModuleName();
                File file = new File(updateFilePath);
                // The name must not resolve outside downloadFolder. For example, a name of
                // "../revert/x" resolves to the revert folder, fails the check, and returns
                // ERR_INVALID_PARAM before anything is written.
                if (!isInsideFolder(new File(downloadFolder), file)) {
                    ACNLog.e(TAG, "Invalid module name: " + moduleInfo.getModuleName());
                    IOUtils.closeQuietly(in);
                    client.getConnectionManager().shutdown();
                    return IxtetorWifiRoaming.ERR_INVALID_PARAM;
                }
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    outStream  = new FileOutputStream(updateFilePath);
                }
                catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                }

                if(outStream == null) {
                    IOUtils.closeQuietly(in);
                    client.getConnectionManager().shutdown();
                    return IxtetorWifiRoaming.ERR_FAILED;
                }

                int i       = 0;
                byte buff[] = new byte[BUFFER_SIZE];

                // When calcelUpdate aborts the request, the blocked read throws IOException. The
                // flag check in the catch then turns that into ERR_UPDATE_CANCELED instead of a
                // plain failure.
                try {
                    while ((i = in.read(buff)) != -1) {
                        outStream.write(buff, 0, i);
                    }
                } catch (IOException e) {
                    ACNLog.e(TAG, "Dowload failed with error: " + e.toString());
                    ACNLog.e(TAG, e);

                    if(mCancelUpdate) {
                        return ACNUpdateManager.ERR_UPDATE_CANCELED;
                    }
                    else {
                        return IxtetorWifiRoaming.ERR_FAILED;
                    }
                }
                finally {
                    // Runs after both a full copy and a read error, releasing the entity, both
                    // streams and the client's connections before the checksum step or the early
                    // return.
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(outStream);
                    client.getConnectionManager().shutdown();
                }

                //verify update package
                if(mCancelUpdate) {
                    return ACNUpdateManager.ERR_UPDATE_CANCELED;
                }

                // The file is hashed only if no cancel arrived after the copy; cancel is checked
                // once more after the stream opens, and that stream is closed before returning.
                FileInputStream verifyStream = null;

                try {
                    verifyStream = new FileInputStream(file);
                }
                catch(FileNotFoundException ex) {
                    ex.printStackTrace();
                    return IxtetorWifiRoaming.ERR_FAILED;
                }

                if(mCancelUpdate) {
                    IOUtils.closeQuietly(verifyStream);
                    return ACNUpdateManager.ERR_UPDATE_CANCELED;
                }

                String md5String    = null;
                try {
                    // md5Hex reads the whole file and returns 32 lowercase hex characters. The
                    // comparison ignores case, so a server checksum sent in uppercase still
                    // matches.
                    md5String = DigestUtils.md5Hex(verifyStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    return IxtetorWifiRoaming.ERR_FAILED;
                } finally {
                    IOUtils.closeQuietly(verifyStream);
                }

                if(md5String.equalsIgnoreCase(moduleInfo.getUpdateChecksum()) == false) {
                    ACNLog.d(TAG, "Checksum error");
                    return IxtetorWifiRoaming.ERR_FAILED;
                }

                //save update file path in updateInfo
                moduleInfo.setUpdateFilePath(updateFilePath);

                // The path recorded on moduleInfo is how the verified file reaches updateModules,
                // which passes this same object to the module's backup and update.
                return 0;
            }
        }

        // Reached when there is no response or the response has no entity.
        client.getConnectionManager().shutdown();
        return ERR_NO_UPDATE_FOUND;
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. The separator is appended
     * to the folder, so for a folder ".../download" a file in ".../download2" does not count as
     * inside. An IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lazily creates the single instance. The unsynchronised first check skips locking once the
     * instance exists, and the second check inside the lock stops two threads from both
     * constructing it.
     */
    public static ACNUpdateManager getInstance() {
        if(instance == null) {
            synchronized(ACNUpdateManager.class) {
                if(instance==null)
                    instance = new ACNUpdateManager();
            }
        }

        return instance;
    }

    /**
     * Collects the current ACNModuleInfo of every registered module, logging each through dump.
     * Returns null rather than an empty list when nothing is registered, which callers treat as
     * "no update".
     */
    private List getLocalModulesInfo() {

        Iterator iter = mRegisteredModules.values().iterator();
        List localModulesInfo = new ArrayList();

        while(iter.hasNext()) {
            ACNUpdateableModule module = (ACNUpdateableModule)iter.next();
            ACNModuleInfo moduleInfo = module.getModuleInfo();
            moduleInfo.dump();
            localModulesInfo.add(moduleInfo);
        }

        if(localModulesInfo.size() == 0)
         return null;

        return localModulesInfo;
    }

    /**
     * Assembles the device description for the request. Returns null when the config database has
     * no CustomerID, which makes getUpdatePackagesInfo give up. Needs mContext from init to reach
     * the TelephonyManager for the device ID.
     */
    private ACNUpdateGeneralInfo getUpdateGeneralInfo() {

        ACNUpdateGeneralInfo generalInfo    = null;
        String pid  = ACNConfigDb.getInstance().getValueForKey("CustomerID");

        if(ACNUtility.isStringEmptyOrNull(pid)) {
            ACNLog.d(TAG, "Can not get CCB SSID from config database");
        }
        else {
            TelephonyManager phoneMgr   = (TelephonyManager)mContext.
                                            getSystemService(Context.TELEPHONY_SERVICE);
            String did  = phoneMgr.getDeviceId();
            Date lastDate   = getLastUpdateDate();

            // On a first run there is no updateInfo.dat, so the current time is reported as the
            // last update time.
            if(lastDate == null)
                lastDate = new Date();

            String lastUpdateTime = lastDate.toGMTString();
            String service  = "WIFI";
            String os       = "Android";
            String osVersion    = Build.VERSION.RELEASE;
            generalInfo = new ACNUpdateGeneralInfo();
            generalInfo.setCID(pid);
            generalInfo.setDID(did);
            generalInfo.setLastUpdateTime(lastUpdateTime);
            generalInfo.setService(service);
            generalInfo.setOS(os);
            generalInfo.setOSVersion(osVersion);
        }

        return generalInfo;
    }

    /**
     * Runs the version check: general info, request body, server round trip, then a choice on the
     * reply code. It returns null for no modules, no general info, or an unusable reply. For code
     * 50 it also returns null, and for code 51 it returns the package list. Any other code throws
     * ERR_UPDATE_UNKNOWN_RESPONSE_CODE.
     */
    private List getUpdatePackagesInfo(List localModulesInfo)
                    throws ACNOperationException,
                    IOException,
                    ParserConfigurationException,
                    SAXException {

        if(localModulesInfo == null) {
            return null;
        }

        //get general info
        ACNUpdateGeneralInfo generalInfo = getUpdateGeneralInfo();

        if(generalInfo == null) {
            ACNLog.e(TAG, "Failed to get general information to do update.");
            return null;
        }
        //build request body
        String requestBody = buildPostBody(generalInfo, localModulesInfo);
        ACNLog.d(TAG, "Request:" + requestBody);

        if(ACNUtility.isStringEmptyOrNull(requestBody)) {
            ACNLog.e(TAG, "Failed to get post body for update request.");
            return null;
        }

        //do actual update operation
        ACNUpdateResponse updateResponse    = getUpdateResponse(requestBody);

        if(updateResponse == null) {
            ACNLog.d(TAG, "Can not get update response");
            return null;
        }

        List updatePackagesInfo = null;
        // Reply code 51 with no module elements also yields null here, because
        // getUpdatePackagesInfo on the response was never set.
        switch(updateResponse.getResponseCode()) {

            case UPDATE_NO_UPDATE_FOUND:
                ACNLog.d(TAG, "No update information found");
                break;
            case UPDATE_FIND_UPDATE:
                updatePackagesInfo = updateResponse.getUpdatePackagesInfo();
                break;
            default:
                ACNLog.w(TAG, "Update request return error code: "+updateResponse.getResponseCode());
                ACNLog.w(TAG, "Update request return reply message: "+updateResponse.getReplyMessage());
                throw new ACNOperationException(ERR_UPDATE_UNKNOWN_RESPONSE_CODE,
                                "Unknown update reponse code: "+updateResponse.getResponseCode());
        }
        return updatePackagesInfo;
    }

    /**
     * Posts the SOAP body and parses the reply with DOM. The first replyMessage element must hold
     * text of the form "code:message". Every module element anywhere in the reply becomes an
     * ACNModuleUpdateInfo built from its child elements. Network and parse failures propagate to
     * the caller as exceptions.
     */
    private ACNUpdateResponse getUpdateResponse(String requestBody)
    throws IOException,
    ParserConfigurationException,
    SAXException {
        ACNUpdateResponse updateResponse    = null;
        ACNLog.d(TAG, "Try to get update information at: "+updateServerURL);
        URL url = new URL(updateServerURL);
        HttpURLConnection connection    =
            (HttpURLConnection)url.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        byte[] requestBytes = requestBody.getBytes("UTF-8");
        // The fixed streaming length comes from the UTF-8 byte count, not the character count. For
        // example, a body containing "é" is one character but two bytes, so the stream length
        // matches what the writer sends.
        connection.setFixedLengthStreamingMode(requestBytes.length);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("User-Agent", "Ixtetor Wi-Fi/3.2.0");
        connection.setRequestProperty("SOAPAction", "http://wifi.ixtetor.com/ACNUpdateRequest");
        connection.setRequestProperty("Content-Length", String.valueOf(requestBytes.length));
        connection.connect();
        OutputStreamWriter writer   = new OutputStreamWriter(
                        connection.getOutputStream(), "UTF-8");
        writer.write(requestBody);
        writer.flush();
        writer.close();
        InputStream in  = connection.getInputStream();
        DocumentBuilder builder = null;
        DocumentBuilderFactory factory  = DocumentBuilderFactory.newInstance();
        builder = factory.newDocumentBuilder();
        Document document   = builder.parse(in);
        Element responseElt = document.getDocumentElement();
        NodeList messageNodeList    = responseElt.getElementsByTagName("replyMessage");
        Node messageNode    = messageNodeList.item(0);
        if(messageNode == null) {
            ACNLog.e(TAG, "Reply message error");
            return null;
        }
        Node messageTextNode = messageNode.getFirstChild();
        if(messageTextNode == null) {
            ACNLog.e(TAG, "Reply text is null");
            return null;
        }
        String messageText  = messageTextNode.getNodeValue();
        // For example, "51: update found" splits into "51" and " update found", giving code 51 and
        // the trimmed message "update found". A message containing a second colon gives three
        // fields and is rejected below.
        String[] fields = messageText.split(":");
        //create update response object
        updateResponse = new ACNUpdateResponse();
        if(fields.length != 2) {
            ACNLog.e(TAG, "Reply message error");
            return null;
        }

        updateResponse.setResponseCode(Integer.valueOf(fields[0]));
        //trim the begin " "
        updateResponse.setReplyMessage(fields[1].trim());
        // getElementsByTagName searches the whole reply, so a "module" element at any depth is
        // treated as an update entry.
        NodeList updateModuleList   = responseElt.getElementsByTagName("module");
        int updateModuleCount       = updateModuleList.getLength();

        if(updateModuleCount > 0) {
            List updatePackageList  = new ArrayList();

            for(int i=0; i<updateModuleCount; i++) {
                ACNModuleUpdateInfo updateInfo  = new ACNModuleUpdateInfo();
                Node moduleNode = updateModuleList.item(i);
                NodeList updateInfoList = moduleNode.getChildNodes();
                // Child nodes include whitespace text nodes between elements. Their names, such as
                // "#text", match none of the branches below and are ignored.
                for(int j=0; j < updateInfoList.getLength(); j++) {
                    Node infoNode   = updateInfoList.item(j);
                    String infoName = infoNode.getNodeName();

                    if(infoName.equalsIgnoreCase("name")) {
                        String moduleName   = infoNode.getFirstChild().getNodeValue();
                        updateInfo.setModuleName(moduleName);
                    }
                    else if(infoName.equalsIgnoreCase("version")) {
                        String version  = infoNode.getFirstChild().getNodeValue();
                        updateInfo.setNewVersion(version);
                    }
                    else if(infoName.equalsIgnoreCase("checksum")) {
                        String checksum = infoNode.getFirstChild().getNodeValue();
                        updateInfo.setUpdateChecksum(checksum);
                    }
                    else if(infoName.equalsIgnoreCase("restart")) {
                        String restartText  = infoNode.getFirstChild().getNodeValue();
                        boolean restart = Boolean.parseBoolean(restartText);
                        updateInfo.setRestart(restart);
                    }
                    else if(infoName.equalsIgnoreCase("url")) {
                        // The url element holds only a path. The UpdateDownloadURLPrefix value
                        // from the config database is placed in front of it, so the prefix must
                        // carry scheme and host.
                        String host =
                            ACNConfigDb.getInstance().getValueForKey("UpdateDownloadURLPrefix");
                        String downloadUrl  = infoNode.getFirstChild().getNodeValue();
                        downloadUrl = host + downloadUrl;
                        updateInfo.setDownloadURL(downloadUrl);
                    }
                    else if(infoName.equalsIgnoreCase("way")) {
                        String updateWay    = infoNode.getFirstChild().getNodeValue();
                        updateInfo.setUpdateWay(updateWay);
                    }
                    else if(infoNode.getNodeType() == Node.ELEMENT_NODE) {
                        ACNLog.w(TAG, "Unknown update response tag name:"
                                        +infoNode.getFirstChild().getNodeValue());
                    }
                }
                updatePackageList.add(updateInfo);
            }
            updateResponse.setUpdatePackagesInfo(updatePackageList);
        }
        return updateResponse;
    }

    /**
     * Registers the phone book and roaming jar wrappers under whatever names their getModuleInfo
     * reports.
     */
    private void registerDefaultModules() {
        ACNPhoneBookUpdateWrapper phoneBookUpdater  = new ACNPhoneBookUpdateWrapper();
        this.registerUpdateModule(phoneBookUpdater);

        ACNRoamingJarUpdateWrapper roamingJar =new ACNRoamingJarUpdateWrapper();
        this.registerUpdateModule(roamingJar);

    }

    /*
     * This method is invoked by method updateModules, when modules are updated
     * successfully. This method is to record the update information, so
     * that revert can get necessary information when needed.
     * @param updateTime The last update time
     * @param modulesInfo Update information for all successful update modules.
     * @return 0: success, non zero error code when failed.
     * */
    private int saveUpdateInfo(Date updateTime, ArrayList modulesInfo) {
        // Writes a serialised Date followed by the ArrayList to updateInfo.dat, replacing any
        // earlier file. getLastUpdateDate reads only the first object and getUpdatedModulesInfo
        // skips it to read the second, so this order must stay.
        int ret = 0;
        FileOutputStream out    = null;
        try {
            out    =
                new FileOutputStream(updateFolder+"/updateInfo.dat");
            ObjectOutputStream objectOut    =
                new ObjectOutputStream(out);
            objectOut.writeObject(updateTime);
            objectOut.writeObject(modulesInfo);
            objectOut.close();
        } catch (IOException e) {
            ACNLog.e(TAG, "Failed to save update information");
            ACNLog.e(TAG, e);
            ret = 1000;
        } finally {
            IOUtils.closeQuietly(out);
        }
        return ret;
    }


    /**
     *
     * @param localModulesInfo the list of local register modules
     * @param readyModulesInfo the list of modules which are ready to update
     * @return 0 on success, otherwise an error code
     */
    private int updateModules(List localModulesInfo, List readyModulesInfo) {
        // Applies each verified package through its registered module: first backup, then update.
        // Modules the server names but that are not registered are skipped. If a later module
        // fails after some succeeded, the successful ones are still saved and
        // ERR_UPDATE_PARTLY_SUCCESS is returned, so revert can undo them.
        ArrayList updatedModuleInfo = new ArrayList();

        if(localModulesInfo == null) {
            ACNLog.d(TAG, "localModulesInfo is null");
            return IxtetorWifiRoaming.ERR_INVALID_PARAM;
        }

        if(localModulesInfo.size() == 0) {
            ACNLog.d(TAG, "localModulesInfo contains no element");
            return IxtetorWifiRoaming.ERR_INVALID_PARAM;
        }

        if(readyModulesInfo.size() == 0) {
            ACNLog.d(TAG, "readyModulesInfo contains no element");
            return 0;
        }

        Iterator iter = readyModulesInfo.iterator();

        while(iter.hasNext()) {
            ACNModuleUpdateInfo moduleUpdateInfo    =
                (ACNModuleUpdateInfo)iter.next();
            String moduleName = moduleUpdateInfo.getModuleName();
            ACNUpdateableModule module =
                (ACNUpdateableModule)mRegisteredModules.get(moduleName);

            if(module == null) {
                ACNLog.e(TAG, "unregistred module: "+moduleName);
                continue;
            }

            //store old version in ACNModuleUpdateInfo
            String oldVersion   = module.getModuleInfo().getVersion();

            //backup install old version date, this date will be needed when revert
            Date updateDate = getLastUpdateDate();

            //backup local module
            String backupLocalModuleFileName   =
                revertFolder+"/"+module.getModuleInfo().getName();

            // The target is the module's current file and the backup goes to revertFolder under
            // the module's name. The last update date was read above before this run rewrites
            // updateInfo.dat, so it is the date of the version being replaced.
            moduleUpdateInfo.setTargetFilePath(module.getModuleInfo().getPath());
            moduleUpdateInfo.setBackupFilePath(backupLocalModuleFileName);

            // If a backup fails, the modules already updated in this run are recorded and the loop
            // stops. If none were updated yet, it returns a plain failure and leaves the saved
            // record of the previous run untouched.
            boolean success = module.backup(moduleUpdateInfo);
            if(!success) {
                ACNLog.e(TAG, "Failed to backup module: "+moduleName);
                if(updatedModuleInfo.size()!=0) {
                    saveUpdateInfo(new Date(), updatedModuleInfo);
                    return ACNUpdateManager.ERR_UPDATE_PARTLY_SUCCESS;
                }

                return IxtetorWifiRoaming.ERR_FAILED;
            }

            success = module.update(moduleUpdateInfo);
            if(!success) {
                ACNLog.e(TAG, "Failed to update module: "+moduleName);
                if(mListener!=null)
                    mListener.onUpdate("com.ixtetor.wifi.roaming.action.UPDATE_FAILED",
                                    new Object[]{moduleUpdateInfo.getModuleName(),
                                                 moduleUpdateInfo.getNewVersion()});
                if(updatedModuleInfo.size()!=0) {
                    saveUpdateInfo(new Date(), updatedModuleInfo);
                    return ACNUpdateManager.ERR_UPDATE_PARTLY_SUCCESS;
                }

                return IxtetorWifiRoaming.ERR_FAILED;
            }
            // Old version and date are set only after a successful update, so every saved entry
            // carries what revert needs to restore.
            moduleUpdateInfo.setOldVersion(oldVersion);
            moduleUpdateInfo.setOldVersionUpdateDate(updateDate);
            updatedModuleInfo.add(moduleUpdateInfo);
        }
        // If every ready module was unregistered, nothing is saved and 0 is still returned.
        if(updatedModuleInfo.size()!=0) {
            saveUpdateInfo(new Date(), updatedModuleInfo);
        }

        ACNLog.d(TAG, "Finish update");
        return 0;
    }

    /**
     * Requests cancellation of the running update. Returns ERR_FAILED when no update is running or
     * a cancel is already pending. Otherwise it sets the flag and aborts the in-flight download so
     * its blocked read fails at once. update clears the flag when it ends.
     */
    public int calcelUpdate() {
        ACNLog.d(TAG, "cancelUpdate");
        int ret     = 0;

        if(!mUpdating || mCancelUpdate)
            return IxtetorWifiRoaming.ERR_FAILED;
        else {
            mCancelUpdate = true;
            ACNLog.d(TAG, "cancelling Update");
            if(mHttpDownloader!=null && !mHttpDownloader.isAborted()) {
                ACNLog.d(TAG, "HttpDownloader.abort");
                mHttpDownloader.abort();
            }
        }

        return ret;
    }

    /**
     * Only asks the server whether updates exist and reports the result to the listener; nothing
     * is downloaded. Returns UPDATE_FIND_UPDATE or UPDATE_NO_UPDATE_FOUND, or an error code mapped
     * from the exception raised during the check.
     */
    public int checkAvailableUpdate() {
        int ret = 0;

        if(mListener!=null)
            mListener.onUpdate("com.ixtetor.wifi.roaming.action.START_TO_CHECK_UPDATE",
                            null);

        //save check time
        ACNConfigDb.getInstance().
            setValueForKey("UpdateLastCheckTime",
                            String.valueOf(System.currentTimeMillis()));

        List updatesInfo;
        // The check time is stored before the request, so isAllowedUpgrade also spaces out checks
        // that end in failure.
        try {
            updatesInfo = getUpdatePackagesInfo(getLocalModulesInfo());
        } catch(ACNOperationException ex) {
            ACNLog.w(TAG, "Check update failed with error: " +
                            ex.toString());
            if(mListener!=null)
                mListener.onUpdate("com.ixtetor.wifi.roaming.action.CHECK_UPDATE_FAILED",
                                null);
            return ex.getErrorCode();
        }
        catch(SocketTimeoutException ex) {
            // SocketTimeoutException is a subclass of IOException and is caught first, so timeouts
            // return ERR_UPDATE_TIMEOUT instead of the 1000 returned for other I/O errors.
            if(mListener!=null)
                mListener.onUpdate("com.ixtetor.wifi.roaming.action.CHECK_UPDATE_FAILED",
                                null);
            ACNLog.d(TAG, ex);
            return ERR_UPDATE_TIMEOUT;
        }
        catch(IOException ex) {
            if(mListener!=null)
                mListener.onUpdate("com.ixtetor.wifi.roaming.action.CHECK_UPDATE_FAILED",
                                null);
            ACNLog.d(TAG, ex);
            ret = 1000;
            return ret;
        }
        catch(ParserConfigurationException ex) {
            if(mListener!=null)
                mListener.onUpdate("com.ixtetor.wifi.roaming.action.CHECK_UPDATE_FAILED",
                                null);
            ACNLog.d(TAG, ex);
            ret = ERR_UPDATE_RESPONSE_CONTENT_ERR;
            return ret;
        }
        catch(SAXException ex) {
            if(mListener!=null)
                mListener.onUpdate("com.ixtetor.wifi.roaming.action.CHECK_UPDATE_FAILED",
                                null);
            ACNLog.d(TAG, ex);
            ret = ERR_UPDATE_RESPONSE_CONTENT_ERR;
            return ret;
        }

        // null covers every case where getUpdatePackagesInfo gave up quietly as well as reply code
        // 50, so all of them report NO_UPDATE_FOUND.
        if(updatesInfo == null || updatesInfo.size() == 0) {
            ACNLog.d(TAG, "No update found");
            if(mListener!=null)
                mListener.onUpdate("com.ixtetor.wifi.roaming.action.NO_UPDATE_FOUND", null);
            return UPDATE_NO_UPDATE_FOUND;
        }

        if(mListener != null) {
            // The map sent with UPDATE_FOUND goes from module name to new version. If the reply
            // lists a name twice, the later entry wins.
            Map<String, String> map = new HashMap();
            for (int i=0; i<updatesInfo.size(); i++) {
                map.put(((ACNModuleUpdateInfo)updatesInfo.get(i)).getModuleName(), 
                        ((ACNModuleUpdateInfo)updatesInfo.get(i)).getNewVersion());
            }
            mListener.onUpdate("com.ixtetor.wifi.roaming.action.UPDATE_FOUND", 
                    new Object[]{map});
        }

        return UPDATE_FIND_UPDATE;
    }

    /**
     * @return the last update date
     */
    public Date getLastUpdateDate() {
        // Returns null when updateInfo.dat is absent or unreadable. Only the first serialised
        // object is read, so the module list stored after it is never loaded here.
        Date date = null;

        String filename = updateFolder+"/updateInfo.dat";
        File file = new File(filename);
        if(!file.exists()) {
            return date;
        }

        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;

        try {
            fileInputStream = new FileInputStream(filename);
            objectInputStream = new ObjectInputStream(fileInputStream);
            date = (Date)objectInputStream.readObject();
        }
        catch(IOException ex) {
            ACNLog.w(TAG, "getLastUpdateDate: " +
                            ex);
            date = null;
        }
        catch(ClassNotFoundException ex) {
            ACNLog.w(TAG,
                            "getLastUpdateDate: " +
                                ex);
            date = null;
        }
        finally {
            IOUtils.closeQuietly(objectInputStream);
            IOUtils.closeQuietly(fileInputStream);
        }

        return date;
    }

    /**
     * @return the update modules' information
     * */
    public ArrayList getUpdatedModulesInfo() {
        // Reads back the module list that saveUpdateInfo wrote, discarding the leading Date.
        // Returns null when the file is missing or cannot be deserialised, which revert treats as
        // nothing to revert.
        ArrayList modulesInfo = null;
        FileInputStream in  = null;

        try {
            in  =
                new FileInputStream(updateFolder+"/updateInfo.dat");
            ObjectInputStream objectIn  =
                new ObjectInputStream(in);
            /* last update date */
            objectIn.readObject();
            modulesInfo = (ArrayList)objectIn.readObject();
            objectIn.close();
        } catch (IOException e) {
            ACNLog.w(TAG, "Failed to get update information with exception: "+
                            e.toString());
            modulesInfo = null;
        } catch (ClassNotFoundException e) {
            ACNLog.w(TAG, "Failed to get update information with exception: "+
                            e.toString());
            modulesInfo = null;
        } finally {
            IOUtils.closeQuietly(in);
        }

        return modulesInfo;
    }

    /*
     * Creates the update folders and registers the default update modules.
     * */
    public void init(Context context,
                     String updateServerURL) {
        // Sets up the four folders under the app files directory, each created only if absent,
        // then stores the server URL and registers the default modules. Calling init again
        // re-registers those modules, which replaces the earlier instances.
        mContext        = context;
        File filePath   = mContext.getFilesDir();

        if(!filePath.exists())
            filePath.mkdirs();

        String rootPath =  mContext.getFilesDir().getAbsolutePath();
        updateFolder    = rootPath + File.separator + "update";
        revertFolder    = updateFolder+File.separator+"revert";
        downloadFolder  = updateFolder+File.separator+"download";
        updatePackageFolder = updateFolder+File.separator+"updatePackage";
        File updateFilePath = new File(updateFolder);

        if(!updateFilePath.exists())
            updateFilePath.mkdirs();

        File revertFilePath = new File(revertFolder);

        if(!revertFilePath.exists()) {
            revertFilePath.mkdirs();
        }

        File downloadFilePath = new File(downloadFolder);

        if(!downloadFilePath.exists()) {
            downloadFilePath.mkdirs();
        }

        File updatePackagePath = new File(updatePackageFolder);

        if(!updatePackagePath.exists()) {
            updatePackagePath.mkdirs();
        }

        this.updateServerURL    = updateServerURL;
        this.registerDefaultModules();
    }

    /**
     * is allowed to upgrade
     * @param networkType the current network type
     * @param subtype the current network subtype
     * @return true if an update check is allowed now
     */
    public boolean isAllowedUpgrade(int networkType, int subtype) {
        // Allows a check only on a network type the config database permits, and then only if no
        // check time is stored or the configured number of days has passed since the last check. A
        // missing duration disallows checking.
        boolean allow    = false;
        ACNConfigDb configDb    = ACNConfigDb.getInstance();

        if(configDb.isAllowUpdateNetwork(networkType, subtype)) {
            String timeText;
            timeText = configDb.
                getValueForKey("UpdateLastCheckTime");
            if(timeText == null) {
                ACNLog.d(TAG, "No update check time found");
                allow = true;
            }
            else {
                ACNLog.d(TAG, "Find last update check time");
                long checkTime = Long.parseLong(timeText);
                String  checkDurationText   =
                    configDb.getValueForKey("UpdateCheckDuration");
                if(checkDurationText != null) {
                    // The cast to long happens before the multiplication, so large day counts do
                    // not overflow int. For example, 30 days gives 2,592,000,000 ms, which is
                    // above the int maximum of 2,147,483,647.
                    long checkDuration  = (long)Integer.parseInt(checkDurationText)*24*60*60*1000;
                    // For example, with a duration of 7 days (604,800,000 ms), a check stored at
                    // time T is allowed again once the clock reaches T + 604,800,000.
                    if(checkTime+checkDuration <=
                       System.currentTimeMillis())
                        allow = true;
                    else
                        allow = false;
                }
                else {
                    ACNLog.e(TAG, "Invalid config db:check duration");
                    allow = false;
                }
            }
        }
        else {
            allow = false;
        }

        return allow;
    }

    public boolean isUpdating() {
        return mUpdating;
    }

    /**
     * This method is to register module to update manager. After registration,
     * the module's backup/update/revert methods can be called by update manager
     * to do the real update/revert job.
     * @param module the module to register
     * @return 0 on success, otherwise an error code
     * */
    public int registerUpdateModule(ACNUpdateableModule module) {
        // Adds the module under its reported name and returns 0. A duplicate name logs an error
        // but still replaces the earlier module. If ACNOperationException is raised while getting
        // the module info, nothing is registered and 1000 is returned.
        int ret     = 0;

        try {
            Object obj  =
                mRegisteredModules.put(module.getModuleInfo().getName(), module);
            if(obj!=null)
                ACNLog.e(TAG, "Re-register module: "+module.getModuleInfo().getName());
        } catch(ACNOperationException ex) {
            ACNLog.e(TAG, "Failed to register module: " +
                            ex);
            ret = 1000;
        }

        return ret;
    }

    /*
     * Do revert to last update
     * */
    public int revert() {

        //get old version info
        ArrayList updateModules =
            this.getUpdatedModulesInfo();
        // Uses the list saved by the last successful or partial update. Each entry carries the
        // target, backup path, old version and old date set by updateModules. The file is left in
        // place after a revert.
        if(updateModules == null) {
            ACNLog.d(TAG, "Can not do revert, because updatedModulesInfo is null");
            return ACNUpdateManager.ERR_UPDATE_CANNOT_REVERT;
        }

        // Modules are reverted in saved order, and the first missing or failing module stops the
        // loop. Modules already reverted stay reverted, and the PhonebookLastUpdateTime reset
        // below is skipped.
        Iterator iter   = updateModules.iterator();

        //revert back to old version.
        while(iter.hasNext()) {
            ACNModuleUpdateInfo moduleUpdateInfo    = (ACNModuleUpdateInfo)iter.next();
            ACNUpdateableModule module      = (ACNUpdateableModule)mRegisteredModules.
                get(moduleUpdateInfo.getModuleName());

            if(module == null) {
                ACNLog.d(TAG, "Can not find register update module: "+moduleUpdateInfo.getModuleName());
                return IxtetorWifiRoaming.ERR_FAILED;
            }

            boolean success = module.revert(moduleUpdateInfo);

            if(!success) {
                ACNLog.d(TAG, "Failed to update module: "+moduleUpdateInfo.getModuleName());
                return IxtetorWifiRoaming.ERR_FAILED;
            }
        }
		
		//clear PhonebookLastUpdateTime after the revert
        ACNConfigDb.getInstance().setValueForKey("PhonebookLastUpdateTime", "");

        return 0;
    }

    /**
     * set listener
     * @param listener the listener notified of update events
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Runs the full pipeline: version check, download and verify, then apply through
     * updateModules. Returns 0 on success or an error code. Early returns inside the try still
     * pass through the finally block, so the listener always gets exactly one final success,
     * failed or canceled action.
     */
    public int update() {

        int ret = 1000;

        // This rejection happens before the try, so the finally block does not run and the running
        // update's flags are left alone.
        if(mUpdating)
            return IxtetorWifiRoaming.ERR_FAILED;

        mUpdating = true;

        if(mListener!=null)
            mListener.onUpdate("com.ixtetor.wifi.roaming.action.START_DOWNLOAD_UPDATE", null);
        try {
            List localModulesInfo = getLocalModulesInfo();

            if(localModulesInfo == null) {
                ACNLog.d(TAG, "No update found");
                ret = ERR_NO_UPDATE_FOUND;
                return ret;
            }

            List updatePackagesInfo = getUpdatePackagesInfo(localModulesInfo);

            if(updatePackagesInfo == null) {
                ACNLog.d(TAG, "No update found");
                ret = ERR_NO_UPDATE_FOUND;
                return ret;
            }

            // Cancel is checked before downloading and again after it, so a cancel during the
            // version check or between packages stops the run before any module is changed.
            if(mCancelUpdate)
            {
                ret = ACNUpdateManager.ERR_UPDATE_CANCELED;
                return ret;
            }

            ret = downLoadAvailableUpdates(updatePackagesInfo);

            if(mCancelUpdate)
            {
                ret = ACNUpdateManager.ERR_UPDATE_CANCELED;
                return ret;
            }

            if(ret!=0)
            {
                ACNLog.d(TAG, "Failed to download update packages");
                return ret;
            }

            // reported as a failure if updating the modules throws
            ret = 1000;
            ret = this.updateModules(localModulesInfo, updatePackagesInfo);
        }
        catch(ACNOperationException ex) {
            ACNLog.d(TAG, "Update failed with error: " +
                            ex.toString());
            ACNLog.e(TAG, ex);
            ret     = 1000;
        }
        catch(SocketTimeoutException ex)
        {
            ACNLog.d(TAG, ex);
            ret     = ERR_UPDATE_TIMEOUT;
        }
        catch(IOException ex) {
            ACNLog.d(TAG, ex);
            ret = 1000;
        }
        catch(ParserConfigurationException ex) {
            ACNLog.d(TAG, ex);
            ret = ERR_UPDATE_RESPONSE_CONTENT_ERR;
        }
        catch(SAXException ex) {
            ACNLog.d(TAG, ex);
            ret = ERR_UPDATE_RESPONSE_CONTENT_ERR;
        }
        finally {

            // Only a full success stamps PhonebookLastUpdateTime in "yyyy-MM-dd HH:mm:ss" format
            // and reports UPDATE_SUCCESS. Any nonzero result, including ERR_NO_UPDATE_FOUND and
            // ERR_UPDATE_PARTLY_SUCCESS, reports UPDATE_CANCELED if a cancel was requested and
            // UPDATE_FAILED otherwise.
            if(ret == 0)
            {
                ACNLog.d(TAG, "Update success, update last update time in cfg db");
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                String sTime = formatter.format(new Date());	// get String for current time
                ACNConfigDb.getInstance().setValueForKey("PhonebookLastUpdateTime", sTime);
                if(mListener!=null)
                    mListener.onUpdate("com.ixtetor.wifi.roaming.action.UPDATE_SUCCESS", null);

            }
            else
            {
                if (mListener!=null)
                    mListener.onUpdate(mCancelUpdate?"com.ixtetor.wifi.roaming.action.UPDATE_CANCELED":"com.ixtetor.wifi.roaming.action.UPDATE_FAILED", null);
            }

            // Resetting both flags and the request here readies the manager for the next update
            // and makes later calcelUpdate calls return ERR_FAILED until then.
            mCancelUpdate=false;
            mUpdating = false;
            mHttpDownloader = null;
        }

        return ret;
    }

    /**
     * Receives progress as action strings. The params value is null for most actions.
     * DOWNLOAD_UPDATE_FAILED and the per-module UPDATE_FAILED from updateModules carry the module
     * name and new version. UPDATE_FOUND carries one Map from module name to new version.
     */
    public interface Listener {
        public void onUpdate(String action, Object[] params);
    }
}
