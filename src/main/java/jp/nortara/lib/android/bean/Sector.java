/*
 * Describes one mobile cell, read from Android's CellLocation as CDMA or GSM data, with equality
 * and hashing decided by the cell id alone. Both constructors end in setLocation: one fetches the
 * current cell through TelephonyManager, the other takes a CellLocation directly.
 */
package jp.nortara.lib.android.bean;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

public class Sector {

  public int id;
  public double lat;
  public double lon;
  public SectorType type;

  /**
   * Only id is compared, so sectors of different types with the same id are equal, and every
   * UNKNOWN sector (id -1) equals every other.
   */
  @Override
  public boolean equals(Object o) {
    boolean flag = false;
    if (o == null) {
      return flag;
    }
    if (!(o instanceof Sector)) {
      return flag;
    }
    Sector other = (Sector)o;
    if (this.id == other.id) {
      flag = true;
    }
    return flag;
  }

  @Override
  public int hashCode() {
    return this.id;
  }

  public Sector(Context context) {
    TelephonyManager telephone = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    CellLocation location = telephone.getCellLocation();
    this.setLocation(location);
  }

  public Sector(CellLocation location) {
    this.setLocation(location);
  }

  private void setLocation(CellLocation location) {
    // A null location fails both instanceof tests and falls through to UNKNOWN with id -1.
    if (location instanceof CdmaCellLocation) {
      CdmaCellLocation cellLocation = (CdmaCellLocation)location;
      this.type = SectorType.CDMA;
      this.id = cellLocation.getBaseStationId();
      // Android gives CDMA base-station coordinates in quarter arc-seconds, and 4 × 3600 = 14400
      // of them make a degree, so 504000 becomes 35.0.
      this.lat = (double)cellLocation.getBaseStationLatitude() / 14400;
      this.lon = (double)cellLocation.getBaseStationLongitude() / 14400;
    } else if (location instanceof GsmCellLocation) {
      // The GSM branch sets no coordinates, so lat and lon keep their default 0.0.
      GsmCellLocation cellLocation = (GsmCellLocation)location;
      this.type = SectorType.GSM;
      this.id = cellLocation.getCid();
    } else {
      this.type = SectorType.UNKNOWN;
      this.id = -1;
    }
  }

  public enum SectorType {

    CDMA("cdma"),
    GSM("gsm"),
    UNKNOWN("unknown");

    private String string;

    SectorType(String string) {
      this.string = string;
    }

    @Override
    public final String toString() {
      return this.string;
    }

  }

}
