package jp.co.lanretix.checker_android.location;

import java.util.List;

/**
 * Callback for a finished fix, with the location requests it answers.
 */
public interface GPSLocationListener {
    /**
     * 測位終了時の測位情報・衛星情報を返す
     * @param gpsData 測位情報
     * @param satelliteList 衛星情報のリスト
     * */
    public void onGetLocation(GPSLocation.GpsData gpsData , List<GPSLocation.LocationRequest> satelliteList);

    public void onCallGpsCount(int count);
}
