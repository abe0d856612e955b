/*
 * Loads a model from a raw resource into public arrays in one pass, all inside the constructor.
 * The stream is read as big-endian data: three int sizes, then weightSize int codes, then for each
 * record weightSize bytes, then powerSpectrumSize doubles of spectrum and again of deviation. Each
 * row is logged as it is read. A read failure is logged rather than thrown, so any fields not yet
 * reached keep their defaults of null or zero.
 */
package jp.nortara.lib.android.shaka;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;

import jp.nortara.lib.android.common.LogCatDebug;

public class ModelFileData {
	public int powerSpectrumSize;
	public int recordSize;
	public int weightSize;
	public int[] weightCode;
	public byte[] weight;
	public double[] powerSpectrum;
	public double[] powerSpectrumDiviation;
	
	public ModelFileData(Context context, int resourceId) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(context.getResources().openRawResource(resourceId));
			
			// The order of these three header ints fixes how every later byte is read, so the file
			// must be written in the same order.
			powerSpectrumSize = in.readInt();
			LogCatDebug.d(getClass(), powerSpectrumSize);
			recordSize = in.readInt();
			LogCatDebug.d(getClass(), recordSize);
			weightSize = in.readInt();
			LogCatDebug.d(getClass(), weightSize);
			
			StringBuffer sb = new StringBuffer();
			weightCode = new int[weightSize];
			for(int i=0; i<weightCode.length; i++) {
				weightCode[i] = in.readInt();
				sb.append(","+ weightCode[i]);
			}
			// This drops the leading comma; with a row size of zero the buffer is empty, so the
			// call throws and the outer catch ends loading.
			sb.deleteCharAt(0);
			LogCatDebug.d(getClass(), sb);
			sb.delete(0, sb.length());
			
			// The arrays are flat and row-major, with record i and column j at i*weightSize + j;
			// for weightSize 4, record 2 column 1 sits at index 9.
			weight = new byte[weightSize * recordSize];
			for(int i=0; i<recordSize; i++) {
				for(int j=0; j<weightSize; j++) {
					weight[i*weightSize + j] = in.readByte();
					sb.append(","+ weight[i*weightSize + j]);
				}
				sb.deleteCharAt(0);
				LogCatDebug.d(getClass(), sb);
				sb.delete(0, sb.length());
			}
			
			powerSpectrum = new double[powerSpectrumSize * recordSize];
			for(int i=0; i<recordSize; i++) {
				for(int j=0; j<powerSpectrumSize; j++) {
					powerSpectrum[i*powerSpectrumSize + j] = in.readDouble();
					sb.append(","+ powerSpectrum[i*powerSpectrumSize + j]);
				}
				sb.deleteCharAt(0);
				LogCatDebug.d(getClass(), sb);
				sb.delete(0, sb.length());
			}
			
			// The deviation table has the same shape and indexing as powerSpectrum and follows it
			// directly in the stream.
			powerSpectrumDiviation = new double[powerSpectrumSize * recordSize];
			for(int i=0; i<recordSize; i++) {
				for(int j=0; j<powerSpectrumSize; j++) {
					powerSpectrumDiviation[i*powerSpectrumSize + j] = in.readDouble();
					sb.append(","+ powerSpectrumDiviation[i*powerSpectrumSize + j]);
				}
				sb.deleteCharAt(0);
				LogCatDebug.d(getClass(), sb);
				sb.delete(0, sb.length());
			}
			in.close();
		} catch(Exception e) {
			LogCatDebug.e(getClass(), e.toString());
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogCatDebug.w(e);
				}
			}
		}
	}
}
