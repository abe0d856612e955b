/*
 * Gathers firmware data from the device and from NepitalUtil, and classifies the two versions into
 * a numeric status code. It also checks whether a server is reachable, using a URL decrypted with
 * a key from a string resource. It unpacks a downloaded zip into firmware bytes. extractZip writes
 * the temp zip name and the extracted entry name to shared preferences before those files exist,
 * so deleteTmpFile can remove leftovers later and clear both keys.
 */
package com.lanretix.android.nepital.network.connection;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.R;
import com.lanretix.android.nepital.api.Crypto;
import com.lanretix.android.nepital.network.data.Stored;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * CUBEのファームウェアに関するクラス
 *
 */
public class FirmwareUtil
{
    // ==== 定数 ==== //
    private static final String TAG = FirmwareUtil.class.getName();
    /**
     * This is the zip password, used only when the archive reports that it is encrypted.
     */
    private static final String PASS = "bmVwaXRhbDIwMTIxMTMw";
    /**
     * This is the first argument to Crypto.decrypt in isAdelieAccessible; the key comes from a
     * string resource.
     */
    private static final String SEED = "z;dm,&$,KzoP7AseU7d(c}-7lZ1-;s8;";
    /**
     * Sent as the user agent by the reachability check.
     */
    private static final String FIRMWARE_USER_AGENT = "nepital";

    /**
     * ファームウェアを取得する
     * @return
     */
    public static byte[] getFirmware(Context context)
    {
        return NepitalUtil.getFirmware(context);
    }

    /**
     * 現在作業中のファームウェアの状態を取得する
     * @return
     */
    public static int getFirmwareStatus(String version, String isHwVersionMatched, String firmVersionCube, boolean isUpdateNeeded)
    {
        // NEPITALサーバとの通信成功
        if( isHwVersionMatched != null )
        {
            // Codes 1-4 come back when isHwVersionMatched is non-null, codes 5-8 when only
            // firmVersionCube is non-null, and -1 when both are null. A match picks 1/3 or 5/7, a
            // mismatch picks 2/4 or 6/8, and isUpdateNeeded picks the first of each pair. For
            // example, with isHwVersionMatched null, firmVersionCube equal to version and no
            // update needed, the result is 7.
            if( isHwVersionMatched.equals(version) == true )//ver and HW ver match
            {
                if( isUpdateNeeded == true )
                {
                    return 1;
                }
                else
                {
                    return 3;
                }
            }
            else                                            //ver and HW ver not matches
            {
                if( isUpdateNeeded == true )
                {
                    return 2;
                }
                else
                {
                    return 4;
                }

            }
        }
        // NEPITALサーバーとの通信失敗
        // CUBEサーバーとの通信成功
        else if( firmVersionCube != null )
        {
            if( firmVersionCube.equals(version) == true )//ver and HW ver match
            {
                if( isUpdateNeeded == true )
                {
                    return 5;
                }
                else
                {
                    return 7;
                }
            }
            else                                            //ver and HW ver not matches
            {
                if( isUpdateNeeded == true )
                {
                    return 6;
                }
                else
                {
                    return 8;
                }
            }
        }
        // NEPITALサーバとCUBEサーバ両方との通信失敗
        else
        {
            return -1;
        }
    }

    /**
     * CUBE機器のファームウェアのバージョンを取得する
     * @param ipAddress
     * @return
     */
    public static String getFirmwareVersionCube(int ipAddress)
    {
        // CUBEのファームウェアバージョンを取得する。失敗した場合は1回だけ再取得する
        String firmVerCube = CubeUtil.getFirmwareVersion(ipAddress);
        if(firmVerCube == null)
        {
            firmVerCube = CubeUtil.getFirmwareVersion(ipAddress);
            if(firmVerCube == null)
            {
                // A null here means both attempts failed.
                return null;
            }
        }
        return firmVerCube;
    }

    /**
     * Nepital機器のファームウェアのバージョンを取得する
     * @return String
     */
    public static String getFirmwareVersionNepital(Context context)
    {
        return NepitalUtil.getFirmwareVersion(context);
    }

    /**
     * adelieサーバに接続できるかどうかを返す
     * @return
     */
    public static boolean isAdelieAccessible(final Context context)
    {
        String url = "";
        try
        {
            // If decryption fails, the server is reported as unreachable without any network call.
            url = Crypto.decrypt(SEED, context.getString(R.string.nepital_firmware_server));
        }
        catch(Exception e)
        {
            return false;
        }
        // 4000 is passed to the HTTP check as its time limit.
        return InternetUtil.isHttpConnected(url, FIRMWARE_USER_AGENT, 4000);
    }

    /**
     * Cubeサーバにファームウェアを書き込む
     * @param ipAddress
     * @param firmware
     * @return
     */
    public static boolean uploadFirmware(int ipAddress, byte[] firmware)
    {
        return CubeUtil.uploadFirmware(ipAddress, firmware);
    }

    /**
     * ダウンロードしたzipファイルを解凍する
     * @param context
     * @param data
     * @return
     *      解凍されたファームウェアファイル
     */
    public static byte[] extractZip(Context context, byte[] data) throws IOException, CloneNotSupportedException
    {
        byte[] firmware = null;
        SharedPreferences prefs = Stored.get(context);
        File file = null;
        File zipFile = null;

        try
        {
            // The temp file is created in the app's files directory, and its name is committed to
            // preferences before any data is written, so deleteTmpFile can find it if the process
            // dies mid-way.
            file = File.createTempFile("nepitalTmp", ".zip", context.getFilesDir()); //$NON-NLS-1$ //$NON-NLS-2$
            prefs.edit().putString("CubeFirmwareTmpFile", file.getName()).commit();
            // deleteOnExit is only a backstop, since the finally block deletes the file on every
            // path.
            file.deleteOnExit();

            // 書き出し
            FileOutputStream fileOut = new FileOutputStream(file);
            try
            {
                fileOut.write(data);
            }
            finally
            {
                fileOut.close();
            }

            ZipFile zip = new ZipFile(file);
            if(zip.isEncrypted())
            {
                zip.setPassword(FirmwareUtil.PASS);
            }

            // Only the first entry is extracted. An archive with no entries makes get(0) throw
            // IndexOutOfBoundsException, which is not a ZipException, so it propagates after the
            // finally block.
            FileHeader fileHeader = (FileHeader) zip.getFileHeaders().get(0);
            String extractDir = context.getFilesDir() + File.separator + "extract" + File.separator; //$NON-NLS-1$
            File extractTarget = new File(extractDir, fileHeader.getFileName());
            // Rejects entry names that resolve outside the extract directory. For example,
            // "../x.bin" canonicalizes to the files directory and fails the prefix check.
            if(!extractTarget.getCanonicalPath().startsWith(new File(extractDir).getCanonicalPath() + File.separator))
            {
                throw new ZipException("invalid entry name: " + fileHeader.getFileName()); //$NON-NLS-1$
            }
            // The entry name is recorded before extraction, for the same cleanup reason as the
            // temp zip name.
            prefs.edit().putString("CubeFirmwareExtractFile", fileHeader.getFileName()).commit();
            zip.extractFile(fileHeader, extractDir);
            zipFile = new File(extractDir + fileHeader.getFileName());

            // The buffer is sized from the extracted file's length, cast to int.
            firmware = new byte[(int) zipFile.length()];

            // 読み込み
            BufferedInputStream bi = new BufferedInputStream(new FileInputStream(zipFile));
            try
            {
                bi.read(firmware);
            }
            finally
            {
                bi.close();
            }
        }
        catch(ZipException e)
        {
            // On a ZipException the method returns null. These deletes repeat the ones in the
            // finally block, which runs in every case.
            LogUtil.d(TAG, "ZIP extract failed" + e.getMessage());

            if(file != null)
            {
                file.delete();
            }

            if(zipFile != null)
            {
                zipFile.delete();
            }
        }
        finally
        {
            // Both files are removed on every path, success included, so only the returned bytes
            // remain. The preference keys are left for deleteTmpFile to clear.
            if(file != null)
                file.delete();

            if(zipFile != null)
                zipFile.delete();
        }
        return firmware;
    }

    /**
     * 中途半端なファームウェアテンポラリファイルを削除し、およびSharedPreferenceも削除
     */
    public static boolean deleteTmpFile(Context context)
    {
        SharedPreferences prefs = Stored.get(context);
        String cubeFwTmpFileName = prefs.getString("CubeFirmwareTmpFile", null);
        String cubeFwFileName = prefs.getString("CubeFirmwareExtractFile", null);
        // When no temp name was recorded, nothing is deleted and the method returns true. When
        // only the extract name is missing, the second path ends in the literal text "null".
        if(cubeFwTmpFileName != null)
        {
            try
            {
                File cubeFwTmpFile = new File(context.getFilesDir() + File.separator + cubeFwTmpFileName);
                cubeFwTmpFile.delete();
                File cubeFw = new File(context.getFilesDir() + File.separator + "extract" + File.separator + cubeFwFileName); //$NON-NLS-1$
                cubeFw.delete();
                // The keys are removed after both deletes are attempted, and delete() returning
                // false for a missing file does not prevent this.
                prefs.edit().remove("CubeFirmwareTmpFile").remove("CubeFirmwareExtractFile").commit();
            }
            catch(Exception e)
            {
                return false;
            }
        }
        return true;
    }
}
