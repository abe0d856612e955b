/*
 * Carries one estimation result across a binder boundary as a Parcelable: a timestamp and mode
 * label, several integer spectrum and weight arrays, top-index values, classification integers,
 * activity values, a walk count and a base latitude and longitude. The all-field constructor
 * builds a result on the producing side. writeToParcel flattens it, and CREATOR rebuilds it on the
 * receiving side through the Parcel constructor. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them, because a parcel holds values in sequence with no
 * field names.
 */
package jp.nortara.shaka.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class IEstResult implements Parcelable {
	
	public long time = 0;
	public String timeString = "";
	public String mode = "";
	/**
	 * The four array fields start as null, and writeToParcel reads their lengths, so each must be
	 * set to an array (possibly empty) before the object is written.
	 */
	public int[] rawPowerSpectrum = null;
	public int[] symbolizedPowerSpectrum = null;
	public int[] symbolizedWeight = null;
	public double[] summarySymbolizedWeight = null;
	public int symbolizedWeightTopIndex = 0;
	public int summarySymbolizedWeightTopIndex = 0;
	public int randomForest = 0;
	public int result = 0;
	public int isActive = 0;
	public double activeValue = 0;
	public float isActiveSummary = (float) 0.0;
	public int walkCnt = 0;
	public double baseLat = 0;
	public double baseLon = 0;

	/**
	 * Used by the framework to unmarshal IEstResult values, and arrays of them, from a parcel.
	 */
	public static final Creator CREATOR = new Parcelable.Creator() {
		public IEstResult createFromParcel(android.os.Parcel source) {
			return new IEstResult(source);
		}
		public IEstResult[] newArray(int size) {
			return new IEstResult[size];
		}
	};
	
	public IEstResult(long time, String timeString, String mode, int[] rawPowerSpectrum, 
			int[]  symbolizedPowerSpectrum, int[] symbolizedWeight, double[] summarySymbolizedWeight, 
			int symbolizedWeightTopIndex, int summarySymbolizedWeightTopIndex,
			int randomForest, int result, int isActive, double activeValue, float isActiveSummary,
			int walkCnt, double baseLat, double baseLon) {
		this.time = time;
		this.timeString = timeString;
		this.mode = mode;
		this.rawPowerSpectrum = rawPowerSpectrum;
		this.symbolizedPowerSpectrum = symbolizedPowerSpectrum;
		this.symbolizedWeight = symbolizedWeight;
		this.symbolizedWeightTopIndex = symbolizedWeightTopIndex;
		this.summarySymbolizedWeightTopIndex = summarySymbolizedWeightTopIndex;
		this.summarySymbolizedWeight = summarySymbolizedWeight;
		this.randomForest = randomForest;
		this.result = result;
		this.isActive = isActive;
		this.activeValue = activeValue;
		this.isActiveSummary = isActiveSummary;
		this.walkCnt = walkCnt;
		this.baseLat = baseLat;
		this.baseLon = baseLon;
	}

	public IEstResult(Parcel parcel) {
		this.time = parcel.readLong();
		this.timeString = parcel.readString();
		this.mode = parcel.readString();
		
		// Each array is preceded by its own length so it can be allocated at the right size before
		// readIntArray or readDoubleArray fills it; those calls also compare against the size
		// written with the array and fail on a mismatch.
		this.rawPowerSpectrum = new int[parcel.readInt()];
		parcel.readIntArray(this.rawPowerSpectrum);
		
		this.symbolizedPowerSpectrum = new int[parcel.readInt()];
		parcel.readIntArray(this.symbolizedPowerSpectrum);
		
		this.symbolizedWeight = new int[parcel.readInt()];
		parcel.readIntArray(this.symbolizedWeight);
		
		this.summarySymbolizedWeight = new double[parcel.readInt()];
		parcel.readDoubleArray(this.summarySymbolizedWeight);
		
		this.symbolizedWeightTopIndex = parcel.readInt();
		this.summarySymbolizedWeightTopIndex = parcel.readInt();
		
		this.randomForest = parcel.readInt();
		this.result = parcel.readInt();
		this.isActive = parcel.readInt();
		this.activeValue = parcel.readDouble();
		this.isActiveSummary = parcel.readFloat();
		this.walkCnt = parcel.readInt();
		this.baseLat = parcel.readDouble();
		this.baseLon = parcel.readDouble();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.time);
		dest.writeString(this.timeString);
		dest.writeString(this.mode);

		// Writes the length first and then the array through writeIntArray, matching the two reads
		// per array in the Parcel constructor; a null array here throws NullPointerException.
		dest.writeInt(this.rawPowerSpectrum.length);
		dest.writeIntArray(this.rawPowerSpectrum);
		
		dest.writeInt(this.symbolizedPowerSpectrum.length);
		dest.writeIntArray(this.symbolizedPowerSpectrum);
		
		dest.writeInt(this.symbolizedWeight.length);
		dest.writeIntArray(this.symbolizedWeight);
		
		dest.writeInt(this.summarySymbolizedWeight.length);
		dest.writeDoubleArray(this.summarySymbolizedWeight);
		
		dest.writeInt(this.symbolizedWeightTopIndex);
		dest.writeInt(this.summarySymbolizedWeightTopIndex);
		
		dest.writeInt(this.randomForest);
		dest.writeInt(this.result);
		dest.writeInt(this.isActive);
		dest.writeDouble(this.activeValue);
		dest.writeFloat(this.isActiveSummary);
		dest.writeInt(walkCnt);
		dest.writeDouble(this.baseLat);
		dest.writeDouble(this.baseLon);
	}

}
